package fenlenor.parameter;

import java.util.EventListener;

/**
 * Receives the results of a simulator or a job.
 */
public interface ResultListener extends EventListener {
	/**
	 * Called in the firing thread; the source is the result itself.
	 */
	public void resultArrived(ResultEvent evt);
}
