package fenlenor.plot;

import java.util.EventObject;

/**
 * The data of a plot has changed; the source is that JPlotData.
 */
public class DataChangeEvent extends EventObject {
	public DataChangeEvent(Object source) {
		// EventObject throws on a null source, so the data must exist.
		super(source);
	}
}
