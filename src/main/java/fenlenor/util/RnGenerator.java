package fenlenor.util;

/**
 * A source of random integers.
 */
public interface RnGenerator {
	/**
	 * Returns a uniform integer in [0, n).
	 */
	public int nextInt(int n);
}
