/*
 * Submits 100 copies of a busy summing task to the space under the handler's name, then takes 100
 * results back under that name and fires each to listeners, bracketed by status messages.
 */
package space.example;

import space.SpaceRunnable;
import space.SpaceUtility;

public class Example extends JobHandler {
	public void run() {
		int n = 100;
		SpaceUtility.sendTask(new SimpleTask(), getName(), n);
		fireEvent("Job submitted.");
		for (int i = 0; i < n; i++) {
			fireEvent(SpaceUtility.takeObject(getName()));
		}
		fireEvent("Job completed.");
	}

	public static class SimpleTask implements SpaceRunnable {
		public double x;

		public Object spaceRun() {
			x = 0.d;
			for (int i = 0; i < 500000000; i++) {
				x += i * i;
			}
			return this;
		}

		public String toString() {
			return "" + x;
		}
	}

	public static void main(String args[]) {
		Example gt = new Example();
		gt.setName("Example");
		gt.run();
	}
}
