package fenlenor.parameter;

/**
 * A simulator hands each result to its result listeners.
 */
public interface Simulator {
	/**
	 * Runs one simulation and returns its result.
	 */
	public Object simulate();

	/**
	 * AbstractSimulator keeps these in a ResultSupport, which fires in the order they were added.
	 */
	public void addResultListener(ResultListener l);

	public void removeResultListener(ResultListener l);
}
