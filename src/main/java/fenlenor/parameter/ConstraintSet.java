package fenlenor.parameter;

import fenlenor.process.Constraint;

import java.util.Collection;

/**
 * The constraints of a constrained genealogy, a Collection of constraint items or a Constraint.
 */
public class ConstraintSet extends Parameter {
	public ConstraintSet(Collection constraints) {
		// Both constructors share one name, so readers must test the value's type.
		super("ConstraintSet", constraints);
	}

	public ConstraintSet(Constraint constraint) {
		super("ConstraintSet", constraint);
	}
}
