package fenlenor.process;

import java.io.Serializable;

/**
  * <code>Partition</code> lists, for each remaining size constraint,
  * every set of current lines whose sizes add up to that constraint.
  *
  */
public class Partition
    implements Serializable {
  /**
    * number of lines
    */
  protected int nlines;
  /**
    * line size array, as given to setLines
    */
  protected int[] lines;
  /**
    * number of remaining constraints
    */
  protected int nConstraints;
  /**
    * parts[c][i] is the i-th bit mask (bit k for line k) of constraint c
    */
  protected int[][] parts = new int[0][];
  /**
    * number of masks of each constraint
    */
  protected int[] nParts = new int[0];

  public Partition() {}

  /**
    * set the current lines.
    * @param nLines number of lines, at most 31
    * @param lineSizes lineSizes[i] is the size of the i-th line
    */
  public void setLines(int nLines, int[] lineSizes) {
    nlines = nLines;
    // The array is stored by reference, not copied; findAll reads only lines[0..nLines-1].
    lines = lineSizes;
  }

  /**
    * find the partitions of every remaining constraint, the entries of size
    * that are > 0, kept in their order. A partition has at least 2 lines.
    * @param size constraint sizes
    * @return false if some remaining constraint has no partition
    */
  public boolean findAll(int[] size) {
    nConstraints = 0;
    for (int i = 0; i < size.length; i++) {
      if (size[i] > 0) {
        nConstraints++;
      }
    }
    // The arrays only grow and are reused across calls. The old counts stay, so they are set to 0
    // below.
    if (parts.length < nConstraints) {
      parts = new int[nConstraints][1];
      nParts = new int[nConstraints];
    }
    for (int c = 0; c < nConstraints; c++) {
      nParts[c] = 0;
    }
    // Tries every subset of lines as a bit mask. For example, 3 lines give masks 1..7, and only 3,
    // 5, 6 and 7 hold two or more lines.
    for (int mask = 1; mask < (1 << nlines); mask++) {
      if (Integer.bitCount(mask) < 2) {
        continue;
      }
      int sum = 0;
      for (int i = 0; i < nlines; i++) {
        if ( (mask & (1 << i)) != 0) {
          sum += lines[i];
        }
      }
      // c counts only positive sizes, so constraint c is the c-th positive entry, not index i. For
      // example, size {0,5,3} makes constraint 0 the 5 and constraint 1 the 3.
      for (int i = 0, c = 0; i < size.length; i++) {
        if (size[i] <= 0) {
          continue;
        }
        // No break: a mask is added to every constraint of equal size.
        if (size[i] == sum) {
          add(c, mask);
        }
        c++;
      }
    }
    // With no positive sizes, this is true.
    for (int c = 0; c < nConstraints; c++) {
      if (nParts[c] == 0) {
        return false;
      }
    }
    return true;
  }

  void add(int c, int mask) {
    if (nParts[c] == parts[c].length) {
      // Doubles the row. Rows start at length 1, so the new length is never 0.
      int[] larger = new int[2 * nParts[c]];
      System.arraycopy(parts[c], 0, larger, 0, nParts[c]);
      parts[c] = larger;
    }
    parts[c][nParts[c]++] = mask;
  }

  /**
    * @return number of remaining constraints
    */
  public int getConstraintNumber() {
    return nConstraints;
  }

  /**
    * @return number of partitions of all remaining constraints
    */
  public int getPartNumber() {
    int k = 0;
    for (int c = 0; c < nConstraints; c++) {
      k += nParts[c];
    }
    return k;
  }

  /**
    * @param c remaining constraint c
    * @return number of partitions of constraint c
    */
  public int getPartNumber(int c) {
    return nParts[c];
  }

  /**
    * @param c remaining constraint c
    * @param i the i-th partition
    * @return bit mask of the lines in the partition
    */
  public int getPartition(int c, int i) {
    return parts[c][i];
  }

  public int getLineNumber() {
    return nlines;
  }

  public int[] getLines() {
    return lines;
  }
}
