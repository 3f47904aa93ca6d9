package fenlenor.process;

import fenlenor.parameter.AbstractSimulator;
import fenlenor.parameter.ParameterEvent;
import fenlenor.tree.FenlenorTime;
import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Genealogy;
import fenlenor.util.RandomNumber;

import java.io.Serializable;

/**
 * <code>AbstractFenlenor</code> is an abstract class, which
 * implements most of functionality of an <code>FenlenorProcess</code>
 * interface, such as <code>getFenlenorTime()</code>, and
 * <code>generateMutation()</code>. The <code>generateGenealogy</code>
 * method is abstract and shall be implemented by the subclasses.
 */
public abstract class AbstractFenlenor extends AbstractSimulator
    implements FenlenorProcess {
  /**
     * constant array double[0] and int[0]
     */
  protected final static double[] doubleZero = new double[0];
  /**
   * Shared empty arrays let times and rates start non-null, so simulateCoalescenceTime can test
   * their lengths without a null check.
   */
  protected final static int[] intZero = new int[0];
  /**
       * random number generator
       */
  protected RandomNumber rn = new RandomNumber();
  /**
       * fenlenor time
       */
  protected FenlenorTime ct;
  /**
       * number of sequences
       */
  protected int nseq;
  /**
      * event count
      */
  protected int eventCount;
  /**
           * mutation parameter passed to the genealogy's mutate method.
           */
  protected double theta;
  /**
        * fenlenor times
        */
  protected double[] times = doubleZero;
  /**
         * rates of the poisson process
         */
  protected double[] rates = doubleZero;
  /**
        * number of sites (number of loci)
        */
  protected int nLoci = 1;
  /**
       * genealogy generated.
       */
  protected Genealogy genealogy = new DefaultGenealogy();
  /**
     * turn on or off debug
     */
  protected boolean debug = false;
  /**
   * tree nodes
   */
  protected DefaultNode[] treeNodes = new DefaultNode[0];
  /**
  * set the debug flag
  *
  * @param yes true to set the debug flag
  */
  public void setDebug(boolean yes) {
    debug = yes;
  }

  /**
     * sets the random number generator. If null, the current
     * random number generator is kept.
     *
     * @param rn random number generator
     */
  public void setRnGenerator(RandomNumber rn) {
    // A null argument is ignored, so rn is never null once the object exists.
    if (rn != null) {
      this.rn = rn;
    }
  }

  /**
   * generates mutation on a tree based on theta.
   */
  public void generateMutation() {
    this.getGenealogy().mutate(theta);
  }

  /**
       * sets the fenlenor time, and updates the tree's branch in
       * conjunction with the new fenlenor time.
       *
       * @param time the FenlenorTime
       */
  protected void setFenlenorTime(FenlenorTime time) {
    ct = time;
    this.getGenealogy().setBranchLength(time);

  }

  /**
       * encapsulates methods for genealogy.
       *
       * @return the current genealogy.
       */
  public Genealogy getGenealogy() {
    return genealogy;
  }

  /**
      * encapsulates setting for genealogy.
      * @param g the genealogy which will be set to this tree.
      *
      */
  protected void setGenealogy(Genealogy g) {
    genealogy = g;
  }

  /**
     * simulates a genealogic tree with branch lengths and mutation events,
     * then notifies the listeners with the result.
     *
     * @return an object with the simulation results
     */
  public Object simulate() {
    // Order matters: the tree must exist before fenlenor times are drawn, since branch lengths
    // are set only when the new genealogy has a root, and mutation needs those branch lengths.
    setGenealogy(generateGenealogy());
    generateFenlenorTime();
    generateMutation();
    fireResult(this.getGenealogy());
    return this.getGenealogy();
  }

  /**
  * set random number generator seed
  */
  public void setSeed(long seed) {
    // The seed is kept in the inherited field as well as passed to the generator, so the two stay
    // in step.
    this.seed = seed;
    rn.setSeed(seed);
  }

  /**
     * generates a fenlenor time from the rates of the poisson process,
     * and sets the tree's branch lengths accordingly when the genealogy
     * has a root.
     *
     * @return the fenlenor time.
     */
  public FenlenorTime generateFenlenorTime() {
    simulateCoalescenceTime();
    // A genealogy without a root gets no branch lengths, but the times are still drawn and
    // returned.
    if (getGenealogy().getRoot() != null) {
      setFenlenorTime(dct);
    }
    return dct;
  }

  /**
   * encapsulates methods for getting the fenlenor time. Should call
   * generateFenlenorTime() first to generate this dct.
   */
  public FenlenorTime getFenlenorTime() {
    return dct;
  }

  /**
   * fenlenor time defined as an inner class.
   */
  FenlenorTime dct = new ctime();

  /**
      * fenlenor time class definition
      */
  class ctime
      implements FenlenorTime, Serializable {
    public double event(int nth) {
      // Valid indices run from 0 to eventCount inclusive; times holds eventCount+1 entries after
      // simulateCoalescenceTime.
      if (nth > eventCount || nth < 0) {
        throw new Error("Event number " + nth + " is out of interval [0," +
                        number() + "].");
      }
      return times[nth];
    }

    public int number() {
      return eventCount;
    }
  }
  /**
    * generates cumulative fenlenor times from exponential waiting times.
    */
  protected void simulateCoalescenceTime() {
    // The array only grows, so a larger buffer from an earlier run is reused and entries past
    // eventCount may hold stale values.
    if (times.length <= eventCount) {
      times = new double[eventCount + 1];
    }
    times[0] = 0; //eventCount is the event counter.

    for (int i = 1; i <= eventCount; i++) { // 0-th for times[0], i-th for rates[i]
      // Inverse-transform exponential draw with rate rates[i]; 1 - nextDouble() lies in (0,1], so
      // the log is finite. Example: a uniform of 0.5 with rate 2 gives ln2/2, about 0.347. rates
      // must hold at least eventCount+1 entries.
      times[i] = -Math.log(1 - rn.nextDouble()) / rates[i];
      // Accumulating makes times[i] the time of the i-th event, not the gap before it.
      times[i] += times[i - 1];
    }
  }

  /**
     * generates a genealogy tree, no branch length. Subclasses are required to implement this methods.
     */
  abstract public Genealogy generateGenealogy();

  /**
     * called by the framework to notify parameter changes.
     * @param evt a parameter event
     */
  abstract public void parameterChanged(ParameterEvent evt);

}
