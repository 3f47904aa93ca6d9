package fenlenor.parameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps result listeners and hands each event to all of them in the calling thread.
 */
public class ResultSupport implements Serializable {
	protected List listeners = new ArrayList();

	public synchronized void addResultListener(ResultListener l) {
		listeners.add(l);
	}

	public synchronized void removeResultListener(ResultListener l) {
		listeners.remove(l);
	}

	public synchronized boolean hasListener() {
		return !listeners.isEmpty();
	}

	public void fireEvent(ResultEvent evt) {
		Object[] l;
		synchronized (this) {
			// Listeners are copied under the lock and called outside it. A listener may then add
			// or remove listeners during an event without breaking the loop. A listener added
			// twice is called twice.
			l = listeners.toArray();
		}
		for (int i = 0; i < l.length; i++)
			((ResultListener) l[i]).resultArrived(evt);
	}
}
