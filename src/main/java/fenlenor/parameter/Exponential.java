package fenlenor.parameter;

/**
 * The parameters of an exponential change of the population size.
 */
public class Exponential {
	/**
	 * The time the change lasts, back from time zero, a Double.
	 */
	public static class ChangeTime extends Parameter {
		public ChangeTime(double t) {
			// The "Exponential." prefix keeps these names apart from other parameters in
			// ParameterSet.
			super("Exponential.ChangeTime", Double.valueOf(t));
		}
	}

	/**
	 * The size at the change time over the size at time zero, a Double.
	 */
	public static class NRatio extends Parameter {
		public NRatio(double r) {
			super("Exponential.NRatio", Double.valueOf(r));
		}
	}
}
