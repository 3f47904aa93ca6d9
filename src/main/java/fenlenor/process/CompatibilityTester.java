package fenlenor.process;

import fenlenor.util.RnGenerator;
import fenlenor.util.TextUtility;

import java.io.Serializable;
import java.util.Arrays;

/**
  * <code>CompatibilityTester</code> lies in between the methods
  * of a ARG generator and the basic operations of SNP Data Set.
  * The methods of this class often provide intepretation to the output of
  * these classes.
  *
  */
public class CompatibilityTester
    implements Serializable {
  boolean everyPairOK = false;
  boolean debug = false;

  CompatibleSetCollection csc = new CompatibleSetCollection();
  Partition part = new Partition();

  public CompatibilityTester() {}

  /**
   * prob[k] holds the cumulative probability of all joins so far, for reaching k lines; it is
   * indexed by line count, so at most 31 lines.
   */
  double[] prob = new double[32]; // cumulative hits

  /**
    * reset when a new dataset is used.
    */
  public void reset() {
    // The fill sets the starting value 1.0 that join multiplies into for each step.
    Arrays.fill(prob, 1.0);
  }

  /**
    * transition prob. from j lines to 1 line.
    */
  public double[] getProb() {
    return prob;
  }

  /**
    * set debug flag.
    * @param debug debug flag
    */
  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  /**
    * update constraint numbers for the current added size.
    * @param newSize integer current line's size
    * @param size int[]
    * @return 1-based index of the cleared matching size, or 0 if none
    */
  public int updateConstraint(int newSize, int[] size) {
    if (newSize < 1) {
      return 0;
    }
    // Matching is done from the end, and only one matching entry is cleared per call.
    for (int i = size.length - 1; i >= 0; i--) {
      if (size[i] == newSize) {
        size[i] = 0;
        return i + 1;
      }
    }
    return 0;
  }

  /**
    * is compatible for the current lines.
    * @param nLines current line number
    * @param lineSizes lineSizes[i] is i-th line's 0,1,... size
    * @param size get the size information from outside.
    * @return boolean true for success, false for fail
    */
  public boolean isCompatible(int nLines, int[] lineSizes, int[] size) {
    everyPairOK = false;
    int k = 0;
    for (int i = 0; i < size.length; i++) {
      k += (size[i] > 0) ? 1 : 0;
    }
    // With no positive sizes left, every pair may join, and isJoinable and join bypass the
    // collection.
    if (k == 0) { // all pairs are ok.
      return everyPairOK = true;
    }
    boolean successful = false;
    csc.clear();
    part.setLines(nLines, lineSizes);
    if (! (part.findAll(size))) {
      return false;
    }
    int tk = part.getConstraintNumber();
    successful = csc.findCompatibleSet(part);
    if (successful) {
      if (debug) {
        System.out.print("\n\n# of remaining constraints =" + tk + " (");
        int num = 0;
        for (int i = 0; i < size.length; i++) {
          if (size[i] > 0) {
            System.out.print( ((num++ > 0) ? " " : "") +
                             size[i]);
          }
        }
        System.out.println(") at state " + nLines);
        System.out.print("# of partitions=" + part.getPartNumber() + " ("
                         );
        int mm = 1;
        num = 0;
        for (int m = 0; m < tk; m++) {
          mm *= part.getPartNumber(m);
          System.out.print( ((num++ > 0) ? " " : "") +
                           part.getPartNumber(m));
        }
        System.out.println(")\n# of compatible partition sets=" + csc.size() +
                           " (" + "out of " + mm + " sets)");
        csc.print(5);
      }
    }
    return successful;
  }

  /**
    * is the i-th line and j-th line are joinable ?
    * @param i line number
    * @param j line number j
    * @return boolean
    */
  public boolean isJoinable(int i, int j) {
    if (everyPairOK) {
      return true;
    }
    return csc.isJoinable(i, j);
  }

  /**
    * join the a-th line and b-th line
    * @param a line number a
    * @param b line number b
    * @return size of the new line
    */
  public int join(int a, int b) {
    if (everyPairOK) {
      // Returning 0 here means no constraint bookkeeping took place, and prob is not updated.
      return 0;
    }
    int newSize = -1;
    boolean successful = csc.isJoinable(a, b);
    if (successful) {
      int kk = csc.getLineNumber();
      int kd = csc.getJoinableNumber();
      // This call's return value is not used.
      csc.getJoinablePair(kd);
      // Share of all kk(kk-1)/2 pairs that are joinable. Example: 3 of 6 pairs among 4 lines gives
      // 0.5.
      double x = (double) kd / (kk * (kk - 1) / 2);
      prob[kk - 1] = prob[kk] * x; // kk-1 is the new transition prob. for kk to kk-1

      if (debug) {
        System.out.println("nLines=" + kk + " nJoinable=" + kd +
                           " out of " + (kk * (kk - 1) / 2) +
                           " Pr(Joinable)=" + TextUtility.out(x, 5, 3) +
                           " cumu. Prob=" + TextUtility.out(prob[kk - 1], 8, 6)
            );
      }
      // Sizes are read before updateJoining, because updateJoining merges and shifts the line
      // sizes.
      int[] lines = csc.getLines();
      newSize = lines[a] + lines[b];
      csc.updateJoining(a, b);
      if (debug) {
        System.out.println("New line " + a + " (size " + newSize + ") = " + a +
                           "/\\" + b + "  -> # of Compatible Sets=" +
                           csc.size());
        csc.print(20);
      }
    }
    return newSize;
  }

  /**
    * return one joinable pair, given an rn genenrator
    * @param rn RnGenerator
    * @return int[] 2 length array.
    */
  public int[] getOneJoinable(RnGenerator rn) {
    int k = csc.getJoinableNumber();
    // With k zero, nextInt(0) below is reached after the message is printed.
    if (k <= 0) {
      System.out.println("k=" + k);
    }
    int kk = rn.nextInt(k);
    int[] pair = csc.getJoinablePair(kk);
    return pair;
  }
}
