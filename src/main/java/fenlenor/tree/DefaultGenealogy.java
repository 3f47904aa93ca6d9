package fenlenor.tree;

import fenlenor.util.RandomNumber;

/**
 * A genealogy walked from its root. It owns the generator its mutations are drawn from.
 */
public class DefaultGenealogy extends DefaultTree implements Genealogy {
	protected RandomNumber rn = new RandomNumber();

	/**
	 * Sets the root. The nodes are not kept: their order may change after the call, and the
	 * genealogy is walked from the root.
	 */
	public void setRoot(DefaultNode root, DefaultNode[] nodes) {
		setRoot(root);
	}

	public void setBranchLength(FenlenorTime time) {
		setBranchLength(root, time);
	}

	void setBranchLength(Node node, FenlenorTime time) {
		double t = time.event(node.getEventNumber());
		for (int i = 0; i < node.getChildCount(); i++) {
			Node child = node.getChildAt(i);
			// Parent event time minus child event time. Lengths stay non-negative only if event
			// times do not fall from leaf to root.
			child.getBranch().setLength(t - time.event(child.getEventNumber()));
			setBranchLength(child, time);
		}
	}

	public void mutate(double theta) {
		mutate(root, theta);
	}

	void mutate(Node node, double theta) {
		for (int i = 0; i < node.getChildCount(); i++) {
			Node child = node.getChildAt(i);
			Branch branch = child.getBranch();
			branch.setMutation(poisson(theta * branch.getLength()));
			mutate(child, theta);
		}
	}

	/**
	 * Counts the events of a unit-rate Poisson process up to time mean.
	 */
	int poisson(double mean) {
		int k = 0;
		// Adds exponential gaps -log(1-u) while they stay below mean. Since u < 1, the log
		// argument is never 0, and a mean of 0 or less gives 0.
		for (double t = -Math.log(1 - rn.nextDouble()); t < mean; t -= Math.log(1 - rn.nextDouble()))
			k++;
		return k;
	}
}
