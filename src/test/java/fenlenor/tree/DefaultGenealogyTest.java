package fenlenor.tree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefaultGenealogyTest {

	/**
	 * Adds a new child under parent with the given branch length.
	 */
	static DefaultNode child(DefaultNode parent, double length) {
		DefaultNode node = new DefaultNode();
		node.getBranch().setLength(length);
		parent.addChild(node);
		return node;
	}

	/**
	 * Mutations per branch are Poisson with mean theta times the length: over many runs the total
	 * has mean and variance theta times the total length (10 here). The tolerances are
	 * more than 7 standard errors.
	 */
	@Test
	public void mutationsArePoissonWithMeanThetaTimesLength() {
		DefaultNode root = new DefaultNode();
		DefaultNode inner = child(root, 1.5);
		child(root, 0.5);
		child(inner, 2.0);
		child(inner, 1.0);
		DefaultGenealogy g = new DefaultGenealogy();
		g.setRoot(root);
		// 5.0 is the sum of the four child branches, 1.5 + 0.5 + 2 + 1, so the expected mean is
		// 10.
		double theta = 2.0, mean = theta * 5.0;
		int runs = 20000;
		double sum = 0, sum2 = 0;
		for (int r = 0; r < runs; r++) {
			g.mutate(theta);
			int s = count(root);
			sum += s;
			sum2 += s * s;
		}
		double m = sum / runs;
		assertEquals(mean, m, 0.2);
		// The sample variance, E[s*s] - m*m, which for a Poisson count equals its mean.
		assertEquals(mean, sum2 / runs - m * m, 1.0);
	}

	/**
	 * Mutations on this node's branch and on every branch below it.
	 */
	static int count(Node node) {
		int s = node.getBranch().getMutation();
		for (int i = 0; i < node.getChildCount(); i++)
			s += count(node.getChildAt(i));
		return s;
	}
}
