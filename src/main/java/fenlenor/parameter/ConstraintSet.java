package fenlenor.parameter;

import java.util.Collection;

/**
 * The constraints of a constrained genealogy, a Collection of constraint items.
 */
public class ConstraintSet extends Parameter {
	public ConstraintSet(Collection constraints) {
		super("ConstraintSet", constraints);
	}
}
