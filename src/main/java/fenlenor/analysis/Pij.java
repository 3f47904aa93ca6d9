package fenlenor.analysis;

import fenlenor.parameter.Parameter;
import fenlenor.tree.Genealogy;

/**
 * The weighted estimate of theta for Weights(i,j): sum of k^i (n-k)^j xi[k] over sum of
 * k^(i-1) (n-k)^j, k from 1 to n-1. (0,0) is Watterson's estimate, (1,1) the mean pairwise
 * difference and (1,0) theta_L.
 */
public class Pij extends SummaryStatistic {
	protected int i;
	protected int j;

	/**
	 * Takes the two exponents of a Weights parameter.
	 */
	public void setParameter(Parameter p) {
		int[] w = (int[]) p.getValue();
		i = w[0];
		j = w[1];
	}

	public double compute(Genealogy g) {
		int[] xi = spectrum(g);
		int n = xi.length;
		double sum = 0, weight = 0;
		for (int k = 1; k < n; k++) {
			// Example, (0,0) with n = 4: weights 1, 1/2 and 1/3 add up to 11/6, so S mutations
			// give 6S/11.
			double w = Math.pow(k, i - 1) * Math.pow(n - k, j);
			sum += k * w * xi[k];
			weight += w;
		}
		// With n below 2 the loop never runs, and 0 / 0 gives NaN.
		return sum / weight;
	}
}
