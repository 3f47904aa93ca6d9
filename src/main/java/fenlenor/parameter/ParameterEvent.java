package fenlenor.parameter;

import java.util.EventObject;

/**
 * Tells a simulator that a parameter was set; the source is the parameter.
 */
public class ParameterEvent extends EventObject {
	public ParameterEvent(Parameter p) {
		// EventObject throws on a null source, so p must not be null.
		super(p);
	}
}
