package fenlenor.parameter;

/**
 * The mutation parameter, a Double.
 */
public class Theta extends Parameter {
	public Theta(double theta) {
		// Boxed as a Double; readers cast getValue back to Double.
		super("Theta", Double.valueOf(theta));
	}
}
