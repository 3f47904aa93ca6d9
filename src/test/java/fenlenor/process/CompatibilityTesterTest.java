package fenlenor.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fenlenor.util.RnGenerator;
import org.junit.Test;

public class CompatibilityTesterTest {

  @Test
  public void joinsKeepTheConstraintReachable() {
    CompatibilityTester ct = new CompatibilityTester();
    // reset comes before isCompatible.
    ct.reset();
    int[] size = {3};
    // lines of sizes 1,1,2 make 3 only as {0,2} or {1,2}: joining 0 and 1 is not allowed
    assertTrue(ct.isCompatible(3, new int[] {1, 1, 2}, size));
    assertFalse(ct.isJoinable(0, 1));
    assertTrue(ct.isJoinable(0, 2));
    assertTrue(ct.isJoinable(1, 2));

    // Asserting n = 2 checks that exactly two pairs are offered; returning 1 picks the second, {1,
    // 2}.
    RnGenerator second = new RnGenerator() {
      public int nextInt(int n) {
        assertEquals(2, n);
        return 1;
      }
    };
    int[] pair = ct.getOneJoinable(second);
    assertArrayEquals(new int[] {1, 2}, pair);
    // Sizes 1 and 2 join to 3, the constrained size.
    int newSize = ct.join(pair[0], pair[1]);
    assertEquals(3, newSize);
    assertEquals(1, ct.updateConstraint(newSize, size));
    assertEquals(2.0 / 3, ct.getProb()[2], 1e-12);

    // lines 1 and 3 are left, no constraint: the last join is free
    assertTrue(ct.isJoinable(0, 1));
    assertEquals(4, ct.join(0, 1));
    // The free join leaves the value at 2/3.
    assertEquals(2.0 / 3, ct.getProb()[1], 1e-12);
  }

  @Test
  public void incompatibleLines() {
    CompatibilityTester ct = new CompatibilityTester();
    ct.reset();
    // no two lines of 2,2 add up to 3
    assertFalse(ct.isCompatible(2, new int[] {2, 2}, new int[] {3}));
    // 3 = {0,1} or {0,2} and 4 = {1,2}: they overlap without nesting
    assertFalse(ct.isCompatible(3, new int[] {1, 2, 2}, new int[] {3, 4}));
    // 3 = {0,1} inside 5 = {0,1,2}
    assertTrue(ct.isCompatible(3, new int[] {1, 2, 2}, new int[] {3, 5}));
  }
}
