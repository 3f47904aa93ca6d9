package fenlenor.tree;

/**
 * A tree made by a fenlenor process, with branch lengths from its event times and mutations on
 * its branches.
 */
public interface Genealogy extends Tree {
	/**
	 * Puts a Poisson number of mutations with mean theta times the length on each branch below
	 * the root.
	 */
	public void mutate(double theta);

	/**
	 * Sets each branch below the root to the time between its node's event and its parent's.
	 */
	public void setBranchLength(FenlenorTime time);
}
