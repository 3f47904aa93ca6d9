package fenlenor.parameter;

/**
 * The number of sequences a branch subtends, an Integer.
 */
public class Size extends Parameter {
	public Size(int n) {
		// Mutations uses this value as an index into an array of length n.
		super("Size", Integer.valueOf(n));
	}
}
