/*
 * Tests Sequence's site-by-site difference and its packing of two sequences into one character per
 * site, checked by unpacking each code with Nucleotide.
 */
package fenlenor.dna;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class SequenceTest {
  @Test
  public void differenceCountsSitesIgnoringCaseAndSkippingMissingLetters() {
    Sequence a = new Sequence("a", "acgtacgt");
    Sequence b = new Sequence("b", "AcgAX-nc");
    // Site by site, t/A and t/c differ and a/A matches once case is ignored. The sites with X, -
    // or n on one side are skipped, which gives 2.
    assertEquals(2.0, Sequence.difference(a, b), 0);
    assertEquals(2.0, Sequence.difference(b, a), 0);
  }

  @Test
  public void packAndUnpackAreInverses() {
    String bases = "agct";
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        char x = bases.charAt(i);
        char y = bases.charAt(j);
        String code = Sequence.pack(new Sequence("x", "" + x),
                                    new Sequence("y", "" + Character.toUpperCase(y)));
        char[] want = {x, y};
        // Both sides are sorted, so the pair is compared without regard to the order in which
        // unpack returns the two bases.
        Arrays.sort(want);
        // makeIndividuals keeps the packed case, makeIndividual lower-cases it.
        char[] got = Nucleotide.unpack(code.charAt(0));
        char[] upper = Nucleotide.unpack(Character.toUpperCase(code.charAt(0)));
        Arrays.sort(got);
        Arrays.sort(upper);
        assertArrayEquals(code, want, got);
        assertArrayEquals(code, want, upper);
      }
    }
    // Missing letters stay whole, and a site missing on one side only is 'n'.
    assertEquals("-xnn", Sequence.pack(new Sequence("x", "-xna"), new Sequence("y", "-X-x")));
    for (char c : "-xn".toCharArray()) {
      assertArrayEquals(new char[] {c, c}, Nucleotide.unpack(c));
    }
  }
}
