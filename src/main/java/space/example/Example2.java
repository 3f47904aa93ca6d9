/*
 * Acts as both handler and task: run sends itself to the space 100 times, one call each, then
 * takes 100 results by name and fires their text, while spaceRun does the summing work.
 */
package space.example;

import space.SpaceRunnable;
import space.SpaceUtility;

public class Example2 extends JobHandler implements SpaceRunnable {
	public double x;

	public void run() {
		fireEvent("enter the submit method");
		for (int i = 0; i < 100; i++) {
			SpaceUtility.sendTask(this, getName());
			fireEvent("Job #" + (i + 1) + " submitted.");
		}

		for (int i = 0; i < 100; i++) {
			fireEvent(SpaceUtility.takeObject(getName()).toString());
		}
	}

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

	public static void main(String args[]) {
		JobHandler gt = new Example2();
		gt.setName("Example");
		gt.run();
	}
}
