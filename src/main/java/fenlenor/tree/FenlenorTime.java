package fenlenor.tree;

/**
 * The times of the coalescence events of a genealogy.
 */
public interface FenlenorTime {
	/**
	 * The time of event nth, from 0 (time zero, the leaves) to number().
	 */
	public double event(int nth);

	/**
	 * The number of events.
	 */
	public int number();
}
