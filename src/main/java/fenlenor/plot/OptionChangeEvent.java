package fenlenor.plot;

import java.util.EventObject;

/**
 * An option of an element has changed; the source is that ElementInPlot.
 */
public class OptionChangeEvent extends EventObject {
	/**
	 * EventObject throws IllegalArgumentException when the source is null.
	 */
	public OptionChangeEvent(Object source) {
		super(source);
	}
}
