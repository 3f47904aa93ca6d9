package fenlenor.util;

import java.io.Serializable;

/**
  * <code>Enumerator</code> runs like an odometer over all index vectors v
  * with 0 &lt;= v[p] &lt; size[p], digit 0 moving fastest.
  *
  */
public class Enumerator
    implements Serializable {
  int[] size;
  int[] index = new int[0];
  /**
    * index holds a vector not yet returned
    */
  boolean valid;
  /**
    * index was returned by next() and is advanced in the next hasNext()
    */
  boolean returned;

  public Enumerator() {}

  /**
    * start again at all zeros.
    * @param size number of values of each digit
    */
  public void setSize(int[] size) {
    this.size = size;
    // An empty size array yields exactly one empty vector.
    if (index.length != size.length) {
      index = new int[size.length];
    }
    valid = true;
    for (int p = 0; p < size.length; p++) {
      index[p] = 0;
      // A digit with no values leaves nothing to enumerate, so hasNext is false at once.
      if (size[p] <= 0) {
        valid = false;
      }
    }
    returned = false;
  }

  public boolean hasNext() {
    // Advancing lazily lets a caller call increaseIndex(m) after next() to skip ahead instead.
    if (returned) {
      increaseIndex(0);
    }
    return valid;
  }

  /**
    * @return the current vector, an int[] that keeps its values until the
    * next hasNext() or increaseIndex().
    */
  public Object next() {
    returned = true;
    return index;
  }

  /**
    * go from the last returned vector to the next one that differs in some
    * digit &gt;= m: digits below m are set to 0, digit m is increased, and
    * a carry past the last digit ends the enumeration.
    * @param m digit to increase
    */
  public void increaseIndex(int m) {
    returned = false;
    for (int p = 0; p < m && p < index.length; p++) {
      index[p] = 0;
    }
    // Carry works like an odometer. For example, with size {2,3}, {1,0} becomes {0,1}, and {1,2}
    // wraps to zeros and ends.
    for (int p = m; p < index.length; p++) {
      if (++index[p] < size[p]) {
        return;
      }
      index[p] = 0;
    }
    valid = false;
  }
}
