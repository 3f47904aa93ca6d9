package fenlenor.analysis;

import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;

import java.io.Serializable;

/**
 * A statistic of the mutations on a simulated genealogy.
 */
public abstract class SummaryStatistic implements Serializable {
	/**
	 * Computes the statistic at once: a process reuses its genealogy for the next simulation.
	 */
	public abstract double compute(Genealogy g);

	/**
	 * Returns xi, where xi[k] counts the mutations on the branches subtending k sequences;
	 * its length is the sample size n, the size of the root.
	 */
	protected static int[] spectrum(Genealogy g) {
		Node root = g.getRoot();
		// The length is n, so indices run from 0 to n - 1. The root is left out, since its size n
		// would fall outside the array.
		int[] xi = new int[root.getSize()];
		for (int i = 0; i < root.getChildCount(); i++)
			spectrum(root.getChildAt(i), xi);
		return xi;
	}

	static void spectrum(Node node, int[] xi) {
		// A node's size is the number of sequences below it, and is used directly as the index.
		xi[node.getSize()] += node.getBranch().getMutation();
		for (int i = 0; i < node.getChildCount(); i++)
			spectrum(node.getChildAt(i), xi);
	}
}
