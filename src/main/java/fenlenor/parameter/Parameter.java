/*
 * Pairs a fixed name with a value whose type each subclass chooses; AbstractSimulator accepts or
 * refuses it by name alone.
 */
package fenlenor.parameter;

/**
 * A named parameter value.
 */
public class Parameter {
	protected String name;
	protected Object value;

	protected Parameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
