/*
 * Checks that Enumerator walks through every index array below the given sizes with digit 0
 * changing fastest, and gives nothing when any size is 0. increaseIndex(d) must jump to the next
 * array in which digit d or a higher digit changes.
 */
package fenlenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnumeratorTest {

  @Test
  public void digitZeroMovesFastestAndZeroSizeGivesNothing() {
    Enumerator nr = new Enumerator();
    nr.setSize(new int[] {2, 3});
    // 2 x 3 = 6 arrays, with digit 0 wrapping first.
    int[][] expected = { {0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}, {1, 2}};
    for (int[] e : expected) {
      assertTrue(nr.hasNext());
      assertArrayEquals(e, (int[]) nr.next());
    }
    assertFalse(nr.hasNext());

    nr.setSize(new int[] {2, 0, 3});
    assertFalse(nr.hasNext());
  }

  @Test
  public void increaseIndexSkipsToNextChangeAtOrAboveDigit() {
    Enumerator nr = new Enumerator();
    nr.setSize(new int[] {2, 2, 2});
    nr.hasNext();
    nr.next(); // (0,0,0)
    // From (0,0,0), raising digit 1 clears the digits below it, so (1,0,0) is skipped.
    nr.increaseIndex(1);
    assertTrue(nr.hasNext());
    assertArrayEquals(new int[] {0, 1, 0}, (int[]) nr.next());
    assertTrue(nr.hasNext());
    int[] v = (int[]) nr.next(); // (1,1,0): raising digit 1 carries into digit 2
    assertArrayEquals(new int[] {1, 1, 0}, v);
    // Digit 1 is already at its top value 1, so the jump resets it and carries into digit 2,
    // giving (0,0,1).
    nr.increaseIndex(1);
    assertTrue(nr.hasNext());
    assertArrayEquals(new int[] {0, 0, 1}, (int[]) nr.next());
    nr.increaseIndex(2); // carry past the last digit
    assertFalse(nr.hasNext());
  }
}
