/*
 * Holds the names a simulator accepts; AbstractSimulator.setParameter throws for any other name.
 */
package fenlenor.parameter;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the parameters a simulator allows.
 */
public class ParameterSet implements Serializable {
	protected Set names = new HashSet();

	public void clear() {
		names.clear();
	}

	public void allowParameter(String[] allowed) {
		for (int i = 0; i < allowed.length; i++)
			names.add(allowed[i]);
	}

	/**
	 * Matches exactly and case-sensitively, and gives false after clear until allowed again.
	 */
	public boolean isAllowed(String name) {
		return names.contains(name);
	}
}
