package fenlenor.parameter;

/**
 * The number of sampled sequences, an Integer.
 */
public class SampleSize extends Parameter {
	public SampleSize(int n) {
		// Boxed as an Integer; readers cast getValue back to Integer.
		super("SampleSize", Integer.valueOf(n));
	}
}
