package fenlenor.dna;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of SequenceUtility, on a set of four haplotypes of 10 sites. Against the
 * outgroup h2 and h3 share a change at site 7, h3 has one at 3 and h4 at 1 and 10.
 */
public class SequenceUtilityTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * JUnit makes a fresh instance for each test, so setTrimInvariable in one test does not reach
   * another.
   */
  SequenceUtility su = new SequenceUtility();

  static Sequence seq(String name, String residues, int count) {
    Sequence a = new Sequence(name, residues);
    a.setCount(count);
    return a;
  }

  static Sequence outgroup() {
    return new Sequence("outgroup", "acgtacgtac");
  }

  /**
   * This is a modifiable ArrayList because tests append h5 or the outgroup to it.
   */
  static List haplotypes() {
    return new ArrayList(Arrays.asList(new Sequence[] {
        seq("h1", "acgtacgtac", 2),
        seq("h2", "acgtacttac", 1),
        seq("h3", "acctacttac", 1),
        seq("h4", "tcgtacgtat", 1)}));
  }

  @Test
  public void frequencySpectrumFillsEveryClassUpToAllButOneCopy() {
    // Sites 1-3 have 1, 2 and 3 of the 4 copies derived; at site 4 all 4 are, at site 5 one
    // individual is missing.
    List ind = Arrays.asList(new Sequence[] {
        new Sequence("outgroup", "aaaaa"),
        new Sequence("i1", "rgggn"),
        new Sequence("i2", "aArgg")});
    // There is one class per derived count from 1 to 3, so the all-derived site 4 and the site
    // with n add nothing.
    assertArrayEquals(new int[] {1, 1, 1}, su.getFreq(ind));
  }

  @Test
  public void consensusTakesTheMajorityAndSkipsOtherLetters() {
    List s = Arrays.asList(new Sequence[] {
        new Sequence("a", "acgtn"),
        new Sequence("b", "ACGTA"),
        new Sequence("c", "tcg-a"),
        new Sequence("d", "xcgtc")});
    // Site 1 takes a over t, with x skipped and case ignored; site 5 takes a from a and A over c,
    // with n skipped.
    assertEquals("acgta", su.consensus(s).getSequence());
  }

  @Test
  public void binaryMatrixAndItsSpectrum() {
    List s = haplotypes();
    StringBuffer[] bin = su.getBinary(s, outgroup());
    String[] rows = new String[bin.length];
    for (int i = 0; i < bin.length; i++) {
      rows[i] = bin[i].toString();
    }
    // Rows are h1 to h4, and columns are the variable sites 1, 3, 7 and 10 in order.
    assertArrayEquals(new String[] {"0000", "0010", "0110", "1001"}, rows);
    // Counts weighted by getCount: three singletons and one doubleton, 5 copies in all.
    s.add(outgroup());
    // getFreqSeq takes the outgroup last here, while getFreq above takes it first.
    assertArrayEquals(new int[] {3, 1, 0, 0}, su.getFreqSeq(s));
  }

  @Test
  public void mutationPatternCountsChangesAndBinsTheirSites() {
    // Two outgroups make two passes; the second, checked here, must start from empty bins.
    String out = captured(() -> su.mutationPattern(haplotypes(),
                                                   new Sequence[] {outgroup(), outgroup()}));
    // The matrix below runs a, g, c, t, rows from and columns to; site 7 counts once though two
    // haplotypes carry it.
    out = out.substring(out.lastIndexOf("Directional"));
    // a>t, g>c, g>t are transversions, c>t a transition.
    assertTrue(out, out.contains("0 0 0 1  \n0 0 1 1  \n0 0 0 1  \n0 0 0 0  \n"));
    // One transition, c>t, over three transversions.
    assertTrue(out, out.contains("Total =4 Transition/Transverion=" + (1 / 3.0)));
    // Sites 1, 3, 7 and 10 of 10 fall in bins 0, 2, 6 and 9.
    assertTrue(out, out.contains("0 1\n1 0\n2 1\n3 0\n4 0\n5 0\n6 1\n7 0\n8 0\n9 1\n"));
    // Ten bins expect 0.4 changes each: 4 x 0.6^2 / 0.4 + 6 x 0.4^2 / 0.4 = 3.6 + 2.4 = 6. The 9
    // skips "Chisqure=".
    double x2 = Double.parseDouble(out.substring(out.indexOf("Chisqure=") + 9).trim());
    assertEquals(6.0, x2, 1e-9);
  }

  @Test
  public void mutationPatternSkipsSitesWithMissingCalls() {
    List s = haplotypes();
    s.add(seq("h5", "ncgtacgtac", 1));
    String out = captured(() -> su.mutationPattern(s, new Sequence[] {outgroup()}));
    // site 1 is left out, so a>t is not counted
    assertTrue(out, out.contains("Directional Mutations after using outgroup 1\n0 0 0 0  \n"));
  }

  @Test
  public void distancesCountDifferingSites() {
    List s = haplotypes();
    // h1 counts twice, so individuals 0 and 1 are both h1.
    double[][] d = su.getDistance(s);
    // Row i is individual i + 1 against individuals 0 to i, so d[3] is h4 against h1, h1, h2 and
    // h3; per haplotype, row 2 is h4 against h1, h2 and h3.
    assertArrayEquals(new double[] {0}, d[0], 0);
    assertArrayEquals(new double[] {1, 1}, d[1], 0);
    assertArrayEquals(new double[] {2, 2, 1}, d[2], 0);
    assertArrayEquals(new double[] {2, 2, 3, 4}, d[3], 0);
    // Per haplotype, h1 counts once.
    assertArrayEquals(new double[] {2, 3, 4}, su.getHaplotypeDistance(s)[2], 0);
    Sequence[] h = (Sequence[]) s.toArray(new Sequence[4]);
    // h3 and h4 differ at all four variable sites.
    assertEquals(4.0, su.maxDifference(h), 0);
    // Pairs h1-h3, h1-h4 weigh 2, h2-h3, h2-h4 weigh 1: (2*2+2*2+1+3)/6.
    assertEquals(2.0, su.meanDifference(s.subList(0, 2), s.subList(2, 4)), 1e-12);
  }

  @Test
  public void trimDropsIndelAndInvariableSites() {
    List s = Arrays.asList(new Sequence[] {
        new Sequence("a", "ac-tg"),
        new Sequence("b", "acgtg"),
        new Sequence("c", "aTgxg")});
    // The result lists the kept sites: site 0 is invariable but kept, site 2 has - and site 3 has
    // x.
    assertArrayEquals(new int[] {0, 1, 4}, su.trim(s));
    assertEquals("aTg", ( (Sequence) s.get(2)).getSequence());

    su.setTrimInvariable(true);
    List other = Arrays.asList(new Sequence[] {new Sequence("o", "gat")});
    // Indices now refer to the three trimmed sites, and only s decides variability: site 0 differs
    // in other yet is dropped, and other loses the same sites.
    assertArrayEquals(new int[] {1}, su.trim(s, other));
    assertEquals("T", ( (Sequence) s.get(2)).getSequence());
    assertEquals("a", ( (Sequence) other.get(0)).getSequence());
  }

  @Test
  public void haplotypeFrequenciesFromAFile() throws Exception {
    File f = folder.newFile("freq.txt");
    // Each line holds one name and one count.
    Files.write(f.toPath(), "h3 2\nh1 3\n".getBytes());
    List s = haplotypes();

    List sample = su.getSample(s, f.getPath());
    // Both are 5 by chance: s keeps 2 + 1 + 1 + 1 and the sample has 3 + 2, so getSample leaves
    // the counts in s alone.
    assertEquals(5, su.sampleSize(s));
    assertEquals(5, su.sampleSize(sample));
    assertEquals(2, ( (Sequence) sample.get(2)).getCount());
    assertEquals("acctacttac", ( (Sequence) sample.get(2)).getSequence());

    su.setHaplotypeFrequency(s, f.getPath());
    int[] count = new int[4];
    for (int i = 0; i < 4; i++) {
      count[i] = ( (Sequence) s.get(i)).getCount();
    }
    // Haplotypes the file does not name get 0.
    assertArrayEquals(new int[] {3, 0, 2, 0}, count);
  }

  @Test
  public void individualsAreTwoHaplotypesPacked() {
    List s = haplotypes();
    List ind = su.makeIndividual(s);
    assertEquals(2, ind.size());
    String names = "";
    for (int i = 0; i < 2; i++) {
      Sequence a = (Sequence) ind.get(i);
      // An individual's name holds both haplotype names, split on + or _.
      String[] pair = a.getName().split("[+_]");
      names += pair[0] + pair[1];
      assertEquals(Sequence.pack(SequenceUtility.find(pair[0], s),
                                 SequenceUtility.find(pair[1], s)), a.getSequence());
    }
    char[] all = names.toCharArray();
    Arrays.sort(all);
    // Each of h1 to h4 appears once across the two individuals, whatever its count.
    assertEquals("1234hhhh", new String(all));

    // Two haplotypes always make the one individual h1/h2, whose halves printInd prints.
    List two = new ArrayList();
    su.makeIndividuals(haplotypes().subList(0, 2), two, new Random(1));
    // Site 7, with g in h1 and t in h2, packs to k.
    assertEquals("acgtacktac", ( (Sequence) two.get(0)).getSequence());
    String out = captured(() -> su.printInd(two));
    assertEquals("acgtacgtac null_a\nacgtacttac null_b\n", out);
  }

  static String captured(Runnable job) {
    // System.out is restored in finally, so a failing job does not leave later output captured.
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      job.run();
    }
    finally {
      System.setOut(old);
    }
    return buf.toString();
  }
}
