/*
 * Checks that Partition, given the sizes of the lines, finds for each remaining constraint every
 * bit mask of two or more lines whose sizes add up to it. findAll must return false when any
 * constraint has no such set. masks reads one constraint's masks back in sorted order, so the
 * order Partition stores them in does not matter.
 */
package fenlenor.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class PartitionTest {

  static int[] masks(Partition p, int c) {
    int[] m = new int[p.getPartNumber(c)];
    for (int i = 0; i < m.length; i++) {
      m[i] = p.getPartition(c, i);
    }
    Arrays.sort(m);
    return m;
  }

  @Test
  public void masksOfAtLeastTwoLinesPerRemainingConstraint() {
    Partition p = new Partition();
    p.setLines(4, new int[] {1, 2, 3, 1});
    // the 0 entry is done; 3 and 4 remain in this order
    assertTrue(p.findAll(new int[] {0, 3, 4}));
    assertEquals(2, p.getConstraintNumber());
    // 3 = lines {0,1} or {1,3}; line 2 alone is not a partition
    assertArrayEquals(new int[] {0x3, 0xA}, masks(p, 0));
    // 4 = {0,2}, {0,1,3}, {2,3}
    assertArrayEquals(new int[] {0x5, 0xB, 0xC}, masks(p, 1));
    // Counts the masks over both constraints: 2 + 3 = 5.
    assertEquals(5, p.getPartNumber());
  }

  @Test
  public void constraintWithoutPartitionFails() {
    Partition p = new Partition();
    p.setLines(2, new int[] {3, 5});
    assertFalse(p.findAll(new int[] {3}));   // only one line has size 3
    // 3 + 5 = 8 needs both lines, which gives mask 0x3.
    assertTrue(p.findAll(new int[] {8}));
    // No set of lines adds up to 9, so the whole call fails even though 8 has a partition.
    assertFalse(p.findAll(new int[] {8, 9}));
  }
}
