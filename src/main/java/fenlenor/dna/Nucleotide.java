package fenlenor.dna;

/**
 * The two-base ambiguity codes of diploid genotypes: r = a/g, y = c/t, m = a/c, k = g/t, s = c/g,
 * w = a/t.
 */
public class Nucleotide {
  // Code i stands for the two bases at 2i and 2i+1 of pairs.
  static final String codes = "rymksw";
  static final String pairs = "agctacgtcgat";

  /**
   * Splits a genotype letter into its two alleles, in lower case. A code gives its two bases, any
   * other letter (a base, 'x', '-' or 'n') gives itself twice.
   */
  public static char[] unpack(char c) {
    c = Character.toLowerCase(c);
    // Only lower-case codes match, so the letter is lowered first.
    int i = codes.indexOf(c);
    if (i < 0) {
      return new char[] {c, c};
    }
    return new char[] {pairs.charAt(2 * i), pairs.charAt(2 * i + 1)};
  }

  /**
   * The inverse of unpack for lower-case letters: equal letters give themselves, two different
   * bases give their code, and anything else gives 'n'.
   */
  static char pack(char a, char b) {
    if (a == b) {
      return a;
    }
    // The test below accepts a and b in either order.
    for (int i = 0; i < codes.length(); i++) {
      char x = pairs.charAt(2 * i);
      char y = pairs.charAt(2 * i + 1);
      if ( (a == x && b == y) || (a == y && b == x)) {
        return codes.charAt(i);
      }
    }
    // Two different non-bases, such as 'x' and '-', also end up here.
    return 'n';
  }
}
