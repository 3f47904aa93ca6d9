package fenlenor.dna;

import java.io.Serializable;

/**
 * A named DNA sequence with the number of individuals that carry it. The residues are a/g/c/t in
 * either case, 'x', '-' or 'n' for missing sites, and two-base ambiguity codes (see Nucleotide)
 * for diploid individuals.
 */
public class Sequence implements Serializable {
  String name;
  String sequence;
  /**
   * A new sequence stands for one carrier until setCount says otherwise.
   */
  int count = 1;
  boolean individual;
  boolean haplotypeKnown;

  public Sequence() {
  }

  public Sequence(String name, CharSequence sequence) {
    this.name = name;
    setSequence(sequence);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getSequence() {
    return sequence;
  }

  /**
   * Returns the first (k = 1) or second (k = 2) haplotype of a packed individual. The phase is not
   * known, so an ambiguity code gives its bases in the order Nucleotide lists them.
   */
  public String getSequence(int k) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < getLength(); i++) {
      // k must be 1 or 2, as it indexes the two-letter pair. The result is lower case, since
      // unpack lowers every letter.
      buf.append(Nucleotide.unpack(getNucleotideAt(i))[k - 1]);
    }
    return buf.toString();
  }

  public void setSequence(CharSequence sequence) {
    this.sequence = (sequence == null ? null : sequence.toString());
  }

  public int getLength() {
    // A null sequence has length 0, but getNucleotideAt still throws on it.
    return (sequence == null ? 0 : sequence.length());
  }

  public char getNucleotideAt(int i) {
    return sequence.charAt(i);
  }

  public void isIndividual(boolean individual) {
    this.individual = individual;
  }

  public void isHaplotypeKnown(boolean known) {
    this.haplotypeKnown = known;
  }

  static boolean isMissing(char c) {
    return c == 'x' || c == '-' || c == 'n';
  }

  /**
   * Number of sites, over the length of a, where the two differ ignoring case. Sites where either
   * letter is 'x', '-' or 'n' are skipped.
   */
  public static double difference(Sequence a, Sequence b) {
    int nd = 0;
    for (int i = 0; i < a.getLength(); i++) {
      char c = Character.toLowerCase(a.getNucleotideAt(i));
      // b must be at least as long as a; any sites of b past that length are ignored.
      char d = Character.toLowerCase(b.getNucleotideAt(i));
      // Ambiguity codes compare as plain letters, so 'r' against 'a' counts as one difference.
      if (c != d && !isMissing(c) && !isMissing(d)) {
        nd++;
      }
    }
    return nd;
  }

  /**
   * Packs two haplotypes into one diploid genotype in lower case: a site equal in both keeps its
   * letter, two different bases give their ambiguity code, and anything else gives 'n'.
   * Nucleotide.unpack splits the result again.
   */
  public static String pack(Sequence a, Sequence b) {
    StringBuffer buf = new StringBuffer();
    // Only the length of a is walked, so b must be at least that long.
    for (int i = 0; i < a.getLength(); i++) {
      buf.append(Nucleotide.pack(Character.toLowerCase(a.getNucleotideAt(i)),
                                 Character.toLowerCase(b.getNucleotideAt(i))));
    }
    return buf.toString();
  }

  /**
   * Two sequences are equal when their residues are.
   */
  public boolean equals(Object o) {
    // Name and count are ignored, and hashCode agrees, so hashed collections treat equal residues
    // as one key.
    if (! (o instanceof Sequence)) {
      return false;
    }
    String s = ( (Sequence) o).sequence;
    return (sequence == null ? s == null : sequence.equals(s));
  }

  public int hashCode() {
    return (sequence == null ? 0 : sequence.hashCode());
  }

  public void print() {
    System.out.println(name + " " + sequence + " " + count);
  }
}
