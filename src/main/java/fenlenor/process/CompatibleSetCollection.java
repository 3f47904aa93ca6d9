package fenlenor.process;

import fenlenor.util.ObjectPoolAdapter;

import java.io.Serializable;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.ListIterator;

/**
  * <code>CompatibleSetCollection</code> is a class
  * storing the compatible partition collections.
  *
  */
public class CompatibleSetCollection
    extends LinkedList
    implements
    Serializable {
  protected int[] component;
  protected int[] pair = new int[2]; // return value

  /**
   * Sets are borrowed from and returned to this pool, not created directly, so every removal must
   * release the set.
   */
  private CompatibleSet_Pool cpool;

  {
    cpool = new CompatibleSet_Pool();
  }

  private int startingNumberOfConstraints;

  /**
    * BitSet of all Joinable Set.
    */
  protected BitSet allJoinableSet = new BitSet();

  /**
    * number of lines
    */
  protected int nlines;
  /**
    * line size array
    */
  protected int[] lineSize = new int[32];

  /**
    * constraint status of each partition
    */
  protected boolean[] constraints;
  /**
    * number of constraints.
    */
  protected int nConstraints;

  public CompatibleSetCollection() {}

  /**
     * clear the grid representation of CompatibleSet
     */
  public void clear() {
    while (size() > 0) {
      cpool.release(get(0));
      remove(0);
    }
    super.clear();
  }

  /**
       * find all compatible set those columns agree with the lineSize.
       * Returns false if there are no partitions, if any constraint has
       * no partition, or if no compatible set is found.
       */
  public boolean findCompatibleSet(Partition part) {
    this.clear();
    if (part.getPartNumber() == 0) {
      return false; // number of constraints ==0, then there can be no Joinable;
    }
    int i = part.getConstraintNumber();
    while (--i >= 0) {
      if (part.getPartNumber(i) == 0) {
        return false;
      }
    }
    setLines(part.getLineNumber(), part.getLines());
    startingNumberOfConstraints = part.getConstraintNumber();
    setupConstraint(part.getConstraintNumber());
    // The buffer is reused across calls and grows only when there are more constraints.
    if ( (component == null) || (component.length < getConstraintNumber())) {
      component = new int[getConstraintNumber()];
    }
    allCompatibleSets(part, 0);
    if (size() > 0) {
      ListIterator it = listIterator();
      clearJoinableSet();
      CompatibleSet aSet;
      while (it.hasNext()) {
        aSet = (CompatibleSet) it.next();
        setJoinableSet(aSet); // compute this set's joinable pairs
        addJoinableSet(aSet); // update allJoinableSet
      }
      return true;
    }
    else {
      return false;
    }
  }

  /**
    * compute all compatible partition sets recursively.
    * partitions are stored in component[].
    */
  void allCompatibleSets(Partition partition, int nc) // nc is the current constraint
  { // where component[0]...[nc-1] are already filled
    CompatibleSet cset;

    int i;
    int n;

    // call one level lower for each partition

    for (i = partition.getPartNumber(nc) - 1; i >= 0; i--) {
      component[nc] = partition.getPartition(nc, i);
      // check if it is compatible to the previous ones
      for (n = nc; --n >= 0; ) {
        // Partitions that do not overlap are always compatible. Overlapping ones must nest, with
        // the earlier strictly inside the current one.
        if ( (component[nc] & component[n]) > 0) {
          // overlapping partitions are compatible only if the earlier one
          // is a proper subset of the current one
          if ( (component[nc] | component[n]) > component[nc] ||
              component[nc] == component[n]) {
            break;
          }
        }
      }
      if (n < 0) { // yes, valid!
        // Only a full choice, one partition per constraint, is stored; component is copied into
        // the pooled set.
        if (nc < getConstraintNumber() - 1) {
          allCompatibleSets(partition, nc + 1);
        }
        else {
          cset = (CompatibleSet) cpool.borrow();
          cset.setPartitions(component);
          add(cset);
        }
      }
    }
  }

  /**
    * print.
    */
  public void print() {
    print(1000); // a large number.
  }

  /**
    * print max number of components
    */
  public void print(int max) {
    ListIterator it = listIterator();
    CompatibleSet a;
    int nn = 0;
    while (it.hasNext()) {
      a = (CompatibleSet) it.next();
      nn++;
      print(a);
      if (nn == max) {
        break;
      }
    }
  }

  /**
    * print one component.
    * @param a the component to print
    */
  void print(CompatibleSet a) {
    int l = 0;
    int k = 0;
    int[] parts = a.getPartitions();
    // The loop runs over the starting count, because removed constraints keep their slots and are
    // skipped by the alive flag.
    for (int j = 0; j < startingNumberOfConstraints; j++) {
      if (! (isConstraintAlive(j))) {
        continue;
      }
      l = 0;
      for (int i = 0; i < getLineNumber(); i++) {
        k = ( (parts[j] & (1 << i)) > 0) ? 1 : 0;
        System.out.print(k + " ");
        l += k * lineSize[i];
      }
      System.out.println(" Size=" + l);
    }
    if (l > 0) {
      System.out.println(" ");

    }
  }

  /**
    * return the current number of joinable pairs
    * @return number of joinable pairs
    */
  public int getJoinableNumber() {
    int k = 0;
    for (int i = allJoinableSet.length() - 1; i >= 0; i--) {
      k += allJoinableSet.get(i) ? 1 : 0;
    }
    return k;
  }

  /**
    * is a,b joinable?
    * @param a the a-th line
    * @param b the b-th line
    * @return true if a-th and b-th lines are joinable, otherwise false.
    */
  public boolean isJoinable(int a, int b) {
    return (allJoinableSet.get(hashcode(a, b)));
  }

  /**
    * what is the hash code of i-th j-th joinable
    * @param i i-th
    * @param j j-th
    * @return joinable hashcode
    */
  int hashcode(int i, int j) {
    int large = (i > j) ? i : j;
    int small = (i > j) ? j : i;
    // Triangular index of an unordered pair. Example: (1,3) and (3,1) both give 3*2/2+1 = 4. This
    // is the same order getJoinablePair walks.
    return large * (large - 1) / 2 + small;
  }

  /**
    * join two lines a and b, eliminate bad joinable sets.
    * updates the joinable sets.
    * @param a  the a-th line
    * @param b  the b-th line
    * @return    true for successful updating, false if a and b are not joinable.
    */
  public boolean updateJoining(int a, int b) {
    if (!isJoinable(a, b)) {
      return false;
    }
    updateLines(a, b);
    int pos = hashcode(a, b);
    ListIterator it = listIterator();
    CompatibleSet cSet;
    clearJoinableSet();
    while (it.hasNext()) {
      cSet = (CompatibleSet) it.next();
      // Sets that do not allow this join are dropped and returned to the pool. The survivors have
      // line b removed and their pairs computed again.
      if (cSet.isJoinable(pos)) {
        removeBit(cSet, b);
        setJoinableSet(cSet);
        addJoinableSet(cSet);
      }
      else {
        it.remove();
        cpool.release(cSet);
      }
    }
    return true;
  }

  /**
    * return the position of a joinable pair
    * @param kth k-th pair start from 0
    * @return int[] 2 length, the pair at kth position.
    */
  public int[] getJoinablePair(int kth) {
    pair[0] = 0;
    pair[1] = 0;
    // Bad kth gives the pair (0,0), which cannot be told apart from a real first pair.
    if (kth > getJoinableNumber()) {
      return pair;
    }
    int k = 0; // current position
    int n = 0; // n-th joinable pair so far
    for (int j = 1; j < getLineNumber(); j++) {
      for (int i = 0; i < j; i++, k++) {
        n += (allJoinableSet.get(k)) ? 1 : 0;
        if ( (n - 1) == kth) {
          pair[0] = i;
          pair[1] = j;
          return pair;
        }
      }
    }
    return pair;
  }

  /**
    * clear the all joinable set
    */
  void clearJoinableSet() {
    for (int i = allJoinableSet.length() - 1; i >= 0; i--) {
      allJoinableSet.clear(i);
    }
  }

  /**
    * add one joinable set to the collection
    * @param a CompatibleSet
    */
  void addJoinableSet(CompatibleSet a) {
    allJoinableSet.or(a.getJoinableSet());
  }

  /**
    * return constraint status's
    * @param i constraint number i.
    * @return boolean constraint i is true or false
    */
  boolean isConstraintAlive(int i) {
    return constraints[i];
  }

  /**
    * set constraint status's
    * @param ith constraint number
    */
  void setConstraint(int ith) {
    if (! (constraints[ith])) {
      constraints[ith] = true;
      nConstraints++;
    }
  }

  /**
    * number of existing constraints
    * @return number of constraints
    */
  int getConstraintNumber() {
    return nConstraints;
  }

  /**
    * remove constraint status's
    * @param ith constraint number
    */
  void removeConstraint(int ith) {
    if (constraints[ith]) {
      constraints[ith] = false;
      nConstraints--;
    }
  }

  /**
    * set the joinable set
    * @param a CompatibleSet
    */
  void setJoinableSet(CompatibleSet a) {
    a.clearJoinableSet();
    int[] parts = a.getPartitions();
    int ks = 0; // union of the alive partitions
    int unUsed = 0;
    for (int i = 0; i < getLineNumber(); i++) {
      unUsed = (unUsed << 1) + 1;
    }
    for (int kth = 0; kth < startingNumberOfConstraints; kth++) {
      if (!isConstraintAlive(kth)) {
        continue;
      }
      ks |= parts[kth];
      int d = 0;
      for (int j = kth; --j >= 0; ) {
        if (!isConstraintAlive(j)) {
          continue;
        }
        if ( (parts[kth] & parts[j]) > 0) {
          d |= parts[j];
        }
      }
      // This is the part of the partition not covered by earlier overlapping alive partitions;
      // lines inside it may join each other.
      int c = parts[kth] ^d;
      updateJoinableSet(c, a);
    }
    // Lines outside every alive partition can all join each other.
    unUsed = unUsed ^ ks;
    updateJoinableSet(unUsed, a);
  }

  /**
    * marks every pair of lines contained in c as joinable.
    */
  void updateJoinableSet(int c, CompatibleSet a) {
    for (int i = 0; i < getLineNumber(); i++) {
      if ( (c & (1 << i)) != 0) {
        for (int j = i + 1; j < getLineNumber(); j++) {
          if ( (c & (1 << j)) != 0) {
            a.setJoinable(hashcode(i, j));
          }
        }
      }
    }
  }

  /**
    * removes the bit-th line from every alive partition of a,
    * dropping constraints left with at most one line.
    */
  void removeBit(CompatibleSet a, int bit) {
    int Mask = 1;
    int i;
    int mask;
    // Mask keeps the bits below bit. With bit 0 it still keeps bit 0 and shifts in a one bit; only
    // positive bits are handled exactly.
    for (i = 1; i < bit; i++) {
      Mask = (Mask << 1) + 1;
    }

    int[] parts = a.getPartitions();
    for (i = 0; i < startingNumberOfConstraints; i++) {
      if (! (isConstraintAlive(i))) {
        continue;
      }
      mask = Mask & parts[i];
      // The bits above bit move down by one, so later lines are renumbered to match updateLines.
      parts[i] = parts[i] >> (bit + 1);
      parts[i] = parts[i] << bit;
      parts[i] = parts[i] | mask;
      // A partition with at most one line no longer restricts joins, so its constraint is retired.
      if (numbBits(parts[i], getLineNumber()) <= 1) {
        removeConstraint(i);
      }
    }
  }

  /**
    * number of bits in the partition
    * @param c int patition c
    * @param len partition length
    * @return number of "ones" in the partition c
    */
  int numbBits(int c, int len) {
    int k = 0;
    for (int i = 0; i < len; i++) {
      k += ( (c & (1 << i)) > 0) ? 1 : 0;
    }
    return k;
  }

  /**
    * updates the lineSize[] and nlines
    * @param ii integer line number
    * @param jj integer line number
    */
  void updateLines(int ii, int jj) { // new lines is min(a,b) and nLines-1
    int i = (ii < jj) ? ii : jj;
    int j = (ii < jj) ? jj : ii;
    // The merged line keeps the lower index and the lines above the higher index shift down by
    // one.
    lineSize[i] += lineSize[j];
    int k = getLineNumber();
    for (i = j; i < (k - 1); i++) {
      lineSize[i] = lineSize[i + 1];
    }
    lineSize[k - 1] = 0;
    setLineNumber(k - 1);
  }

  /**
   * setup lineSize[] and lineNumber
   * @param len number of lines
   * @param lsize line sizes
   */
  void setLines(int len, int[] lsize) {
    setLineNumber(len);
    for (int i = 0; i < getLineNumber(); i++) {
      // lineSize holds 32 entries, so more lines cannot be stored.
      lineSize[i] = lsize[i];
    }
  }

  /**
    * return the line size array
    * @return the line size array
    */
  int[] getLines() {
    return lineSize;
  }

  /**
    * set number of lines
    * @param nLines number of lines
    */
  void setLineNumber(int nLines) {
    nlines = nLines;
  }

  /**
   * get number of lines.
   * @return number of lines
   */
  int getLineNumber() {
    return nlines;
  }

  /**
    * set up constraints array.
    * @param ConstraintNumber number of constraints
    */
  void setupConstraint(int ConstraintNumber) {
    nConstraints = ConstraintNumber;
    if ( (constraints == null) || (constraints.length < nConstraints)) {
      constraints = new boolean[nConstraints];
    }
    for (int i = 0; i < constraints.length; i++) {
      if (i < nConstraints) {
        constraints[i] = true;
      }
      else {
        constraints[i] = false;
      }
    }
  }

  /**
    * compatible set pool
    */
  class CompatibleSet_Pool
      extends ObjectPoolAdapter {
    public Object construct() {
      return new CompatibleSet();
    }
  }
}
