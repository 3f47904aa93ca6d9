package fenlenor.parameter;

import java.io.Serializable;

/**
 * Keeps the allowed parameters, the seed and the result listeners of a simulator. A parameter
 * set reaches parameterChanged at once, in the calling thread.
 */
public abstract class AbstractSimulator implements Simulator, Serializable {
	protected ParameterSet pset = new ParameterSet();
	protected long seed;
	protected ResultSupport support = new ResultSupport();

	/**
	 * Hands the parameter to parameterChanged; a name not allowed throws
	 * IllegalArgumentException.
	 */
	public void setParameter(Parameter p) {
		// The check comes first, so a parameter that is not allowed never reaches
		// parameterChanged.
		if (!pset.isAllowed(p.getName()))
			throw new IllegalArgumentException("Parameter " + p.getName() + " is not allowed.");
		parameterChanged(new ParameterEvent(p));
	}

	public abstract void parameterChanged(ParameterEvent evt);

	public void addResultListener(ResultListener l) {
		support.addResultListener(l);
	}

	public void removeResultListener(ResultListener l) {
		support.removeResultListener(l);
	}

	/**
	 * Hands the result to every listener and returns after the last.
	 */
	protected void fireResult(Object result) {
		// A listener that throws stops the later ones, and the exception reaches the caller.
		support.fireEvent(new ResultEvent(result));
	}
}
