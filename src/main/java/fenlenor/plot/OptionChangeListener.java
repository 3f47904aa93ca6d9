package fenlenor.plot;

import java.util.EventListener;

/**
 * Told by a JPlot when an option of one of its elements has changed.
 */
public interface OptionChangeListener extends EventListener {
	/**
	 * e.getSource() is the changed element, typed as Object.
	 */
	public void optionChanged(OptionChangeEvent e);
}
