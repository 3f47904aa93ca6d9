package fenlenor.analysis;

import fenlenor.parameter.Parameter;
import fenlenor.tree.Genealogy;

/**
 * The number of mutations on the branches subtending Size(s) sequences; with Size(1), the
 * singletons.
 */
public class Mutations extends SummaryStatistic {
	protected int size;

	/**
	 * Takes the size of a Size parameter.
	 */
	public void setParameter(Parameter p) {
		size = ((Integer) p.getValue()).intValue();
	}

	public double compute(Genealogy g) {
		// Size must be below the sample size n, the length of the spectrum.
		return spectrum(g)[size];
	}
}
