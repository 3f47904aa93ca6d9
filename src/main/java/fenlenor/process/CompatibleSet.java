package fenlenor.process;

import java.io.Serializable;
import java.util.BitSet;

/**
  * <code>CompatibleSet</code> is a class
  * storing one compatible collection of partitions.
  *
  */
public class CompatibleSet
    implements Serializable {
  /**
   * Each int is a bitmask of lines, with bit i for line i, so at most 32 lines are covered.
   */
  private int[] parts; // integer represenation of a collection of partitions
  private static int defaultSize = 20; // initial partition array size
  /**
    * joinable line pairs of this collection of partitions
    */
  private BitSet Joinable = new BitSet();

  CompatibleSet(int[] component) {
    this();
    setPartitions(component);
  }

  CompatibleSet() {
    parts = new int[defaultSize];
  }

  /**
   * set partitions, if array size is smaller than required,
   * allocate a new array.
   */
  public void setPartitions(int[] component) {
    // The array never shrinks; entries past component.length keep older values.
    if (component.length > parts.length) {
      parts = new int[component.length];
    }
    System.arraycopy(component, 0, parts, 0, component.length);
    // Joinable pairs belong to the old partitions, so they are reset here.
    clearJoinableSet();
  }

  public int[] getPartitions() {
    return parts;
  }

  public void clearJoinableSet() {
    for (int i = Joinable.length() - 1; i >= 0; i--) {
      Joinable.clear(i);
    }
  }

  public BitSet getJoinableSet() {
    return Joinable;
  }

  public void setJoinable(int pos) {
    Joinable.set(pos);
  }

  public boolean isJoinable(int pos) {
    return getJoinableSet().get(pos);
  }

}
