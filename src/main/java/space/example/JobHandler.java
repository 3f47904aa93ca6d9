/*
 * Base for runnable jobs that report through a ResultSupport: fireEvent wraps any object as a
 * ResultEvent source for the listeners, and resultArrived relays incoming events unchanged. The
 * name, "test" by default, is the key that subclasses send and take space entries under.
 */
package space.example;

import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.ResultListener;
import fenlenor.parameter.ResultSupport;

public abstract class JobHandler implements Runnable,
		fenlenor.parameter.ResultListener {
	protected ResultSupport support = new ResultSupport();
	String jobName = "test";

	public JobHandler() {
	}

	public void addResultListener(ResultListener l) {
		support.addResultListener(l);
	}

	public void removeResultListener(ResultListener l) {
		support.removeResultListener(l);
	}

	public boolean hasListener() {
		return support.hasListener();
	}

	public void fireEvent(Object obj) {
		support.fireEvent(new ResultEvent(obj));
	}

	public void setName(String jobName) {
		this.jobName = jobName;
	}

	public String getName() {
		return jobName;
	}

	public void resultArrived(ResultEvent evt) {
		support.fireEvent(evt);

	}

	abstract public void run();

}
