package fenlenor.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConstraintTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Every item is followed by "; ", the last one too, so the expected strings end with "; ".
   */
  static String text(Object[] items) {
    StringBuilder sb = new StringBuilder();
    for (Object o : items) {
      sb.append(o).append("; ");
    }
    return sb.toString();
  }

  @Test
  public void readGivesRecordsBackAndRemoveRedundancyDropsImpliedRelations() throws Exception {
    File f = tmp.newFile("clades.txt");
    // 1 (size 2) lies in 3 (size 5), 3 in 4 (size 9), 2 (size 3) is apart from 3;
    // so 1 in 4 and 1 apart from 2 follow. The record cut short at the end is not read.
    Files.write(f.toPath(), ("S 1 2 1\nS 2 3 0\nS 3 5 3\nS 4 9 2\n"
        + "R 1 3 2\nR 3 4 5\nR 1 4 2\nR 2 3 0\nR 1 2 0\nR 2 4").getBytes());
    Constraint c = Constraint.read(f.getPath());

    assertEquals("No=1 B.size=2 Mut.#=1; No=2 B.size=3 Mut.#=0; "
        + "No=3 B.size=5 Mut.#=3; No=4 B.size=9 Mut.#=2; ", text(c.getAllSize()));
    assertEquals(5, c.getAllRelation().length);

    c.removeRedundancy();
    // The two implied relations, 1 in 4 and 1 apart from 2, are gone. The three given ones remain,
    // here listed by A.
    assertEquals("A=1 B=3 share=2; A=2 B=3 share=0; A=3 B=4 share=5; ",
        text(c.getAllRelation()));
    // No clade here has size 1, so this list matches the full one.
    assertEquals("A=1 B=3 share=2; A=2 B=3 share=0; A=3 B=4 share=5; ",
        text(c.getNonSingletonRelation()));
  }

  @Test
  public void renumberingMapsNewNumbersToTheOldOnes() {
    Constraint c = new Constraint();
    // by size the numbers run 2, 3, 1; the swaps relabel size 1 before it is reached
    c.addSize(2, 2, 1);
    c.addSize(3, 3, 1);
    c.addSize(1, 5, 1);
    // The array is indexed by new number, with slot 0 unused: new 1 is old 2 (size 2), new 2 is
    // old 3 (size 3), new 3 is old 1 (size 5).
    assertArrayEquals(new int[] {0, 2, 3, 1}, c.removeRedundancy());
  }
}
