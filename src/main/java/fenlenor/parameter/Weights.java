package fenlenor.parameter;

/**
 * The two exponents of a weighted statistic, an int[2].
 */
public class Weights extends Parameter {
	public Weights(int i, int j) {
		// A new array is made for each parameter; Pij reads w[0] and w[1].
		super("Weights", new int[] {i, j});
	}
}
