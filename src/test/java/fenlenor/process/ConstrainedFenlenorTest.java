package fenlenor.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fenlenor.parameter.ConstraintSet;
import fenlenor.parameter.SampleSize;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConstrainedFenlenorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
    * the README example: clades of 5, 13 and 18 with the 5-clade inside the 18-clade.
    */
  @Test
  public void readmeExampleHoldsALabelledCladeOfEachSize() throws Exception {
    // An S record gives a number, a clade size and a mutation count, as clade[2] shows with 13 and
    // 3.
    ConstrainedFenlenor cf = read("S 1 5 1\nS 2 13 3\nS 3 18 1\nR 1 3 5\n", 20);
    for (int run = 0; run < 10; run++) {
      Genealogy g = cf.generateGenealogy();
      // Sizes are listed ascending, the order in which labels are numbered.
      Node[] clade = labelled(g, new int[] {5, 13, 18});
      assertTrue(((DefaultNode) clade[3]).isAncestorOf(clade[1]));
      assertEquals(1, clade[1].getBranch().getMutation());
      assertEquals(3, clade[2].getBranch().getMutation());
      assertEquals(1, clade[3].getBranch().getMutation());
      // The weight of a constrained draw lies in (0, 1].
      double weight = cf.getProb()[1];
      assertTrue(weight > 0 && weight <= 1);
    }
  }

  /**
    * a fenlenor of the given sample size, seeded, with the constraints read from a file of
    * the given records.
    */
  ConstrainedFenlenor read(String records, int sampleSize) throws Exception {
    // newFile refuses an existing name, so read can be called only once per test.
    File f = tmp.newFile("clades.txt");
    Files.write(f.toPath(), records.getBytes());
    ConstrainedFenlenor cf = new ConstrainedFenlenor();
    cf.setParameter(new SampleSize(sampleSize));
    cf.setParameter(new ConstraintSet(Constraint.read(f.getPath())));
    // A fixed seed makes a failing run repeat.
    cf.setSeed(5);
    return cf;
  }

  /**
    * R 2 3 0: the 3-clade (number 2 once renumbered by size) and the 6-clade (3) share nothing.
    */
  @Test
  public void exclusiveCladesAreNeverNested() throws Exception {
    // Sorted by size, the clades 1, 3, 6 and 11 are records 4, 2, 3 and 1, so records 2 and 3 keep
    // their numbers.
    ConstrainedFenlenor cf = read("S 1 11 1\nS 2 3 2\nS 3 6 4\nS 4 1 5\n"
        + "R 2 3 0\nR 1 3 6\nR 1 4 1\n", 16);
    for (int run = 0; run < 30; run++) {
      Node[] clade = labelled(cf.generateGenealogy(), new int[] {1, 3, 6, 11});
      // The 3-clade cannot hold the 6-clade, so only this direction is checked.
      assertFalse(((DefaultNode) clade[3]).isAncestorOf(clade[2]));
    }
  }

  /**
    * without relations every size is still labelled and carries its mutation count.
    */
  @Test
  public void sizesWithoutRelationsAreLabelledWithTheirMutations() throws Exception {
    ConstrainedFenlenor cf = read("S 1 1 5\nS 2 4 2\nS 3 9 3\n", 12);
    Node[] clade = labelled(cf.generateGenealogy(), new int[] {1, 4, 9});
    assertEquals(5, clade[1].getBranch().getMutation());
    assertEquals(2, clade[2].getBranch().getMutation());
    assertEquals(3, clade[3].getBranch().getMutation());
  }

  /**
    * two clades of equal size inside a third, given as a Collection; simulate() then
    * sets branch lengths and Poisson mutation counts.
    */
  @Test
  public void equalSizesGoToDistinctNodes() {
    List list = new ArrayList();
    // The arguments are number, size and mutations, as in an S record.
    list.add(new Constraint.Size(1, 3, 0));
    list.add(new Constraint.Size(2, 3, 0));
    list.add(new Constraint.Size(3, 10, 0));
    list.add(new Constraint.Relation(1, 3, 3));
    list.add(new Constraint.Relation(2, 3, 3));
    ConstrainedFenlenor cf = new ConstrainedFenlenor();
    cf.setConstraint(list);
    cf.setSeed(6);
    for (int run = 0; run < 10; run++) {
      Genealogy g = (Genealogy) cf.simulate();
      Node[] clade = labelled(g, new int[] {3, 3, 10});
      assertTrue(((DefaultNode) clade[3]).isAncestorOf(clade[1]));
      assertTrue(((DefaultNode) clade[3]).isAncestorOf(clade[2]));
      // Only simulate sets lengths; results of generateGenealogy are not checked for them.
      assertTrue(clade[1].getBranch().getLength() > 0);
    }
  }

  /**
    * the root is labelled 0 and constraint k (1-based) labels exactly one node, of size
    * sizes[k-1]; returns those nodes by label.
    */
  static Node[] labelled(Genealogy g, int[] sizes) {
    List nodes = new ArrayList();
    collect(g.getRoot(), nodes);
    Node[] clade = new Node[sizes.length + 1];
    for (int i = 0; i < nodes.size(); i++) {
      Node n = (Node) nodes.get(i);
      // Unlabelled nodes are not clades.
      if (n.getUserObject() == null) {
        continue;
      }
      int k = ((Integer) n.getUserObject()).intValue();
      assertNull("label " + k + " twice", clade[k]);
      clade[k] = n;
    }
    // This tests identity, not equality: the label-0 node must be the root itself.
    assertTrue(clade[0] == g.getRoot());
    for (int k = 1; k <= sizes.length; k++) {
      assertEquals("size of clade " + k, sizes[k - 1], clade[k].getSize());
    }
    return clade;
  }

  /**
   * Preorder, with recursion as deep as the tree.
   */
  static void collect(Node n, List nodes) {
    nodes.add(n);
    for (int i = 0; i < n.getChildCount(); i++) {
      collect(n.getChildAt(i), nodes);
    }
  }

  @Test
  public void smallerSampleSizeGetsItsOwnRates() {
    ConstrainedFenlenor cf = new ConstrainedFenlenor(); // sample size 20
    cf.setParameter(new SampleSize(10));
    // rates[i] = (n - i + 1)(n - i) for n = 10: 10 x 9 = 90 at i = 1, down to 2 x 1 at i = 9;
    // index 0 is 0.
    assertArrayEquals(new double[] {0, 90, 72, 56, 42, 30, 20, 12, 6, 2}, cf.rates, 0.0);
    // Both arrays follow the new size instead of the default 20.
    assertEquals(10, cf.times.length);
  }
}
