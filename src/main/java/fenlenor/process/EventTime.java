package fenlenor.process;

/**
 * An interface that for any coalesent/recombination event gives a
 * double for its time.
 */
public interface EventTime
{
    /**
     * Returns the number of the first event of a genealogy.
     */
    public int firstEvent();

    /**
     * Returns the number of events / nodes
     * that is used in or/and generated from fenlenor process.
     */
    public int eventCount();

    /**
     * Returns the double time for a coalescence event i
     */
    public double forEvent(int i);
}
