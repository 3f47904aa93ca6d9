package fenlenor.plot;

import java.util.EventListener;

/**
 * Told by a JPlot when its data has changed.
 */
public interface DataChangeListener extends EventListener {
	/**
	 * The event source is the JPlotData whose values changed.
	 */
	public void dataChanged(DataChangeEvent e);
}
