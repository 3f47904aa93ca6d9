/*
 * Runs one task a set number of times, either locally by calling spaceRun on the same instance
 * each time, or by sending that many copies to the space and taking as many results back under the
 * handler name. Each result is fired, and then "Job completed".
 */
package space.example;

import space.SpaceRunnable;
import space.SpaceUtility;

public class JobRunner extends JobHandler {
	protected SpaceRunnable job;
	protected int number = 1;
	protected boolean inSpace = false;

	public JobRunner() {		
	}

	public JobRunner(SpaceRunnable job) {
		this.job = job;
	}

	public void setJob(SpaceRunnable job) {
		this.job = job;
	}

	public void setReplicate(int n) {
		number = n;
	}

	public void useSpace(boolean inspace) {
		inSpace = inspace;
	}

	public void run() {
		if (job == null) {
			fireEvent("Job is null");
			return;
		}
		if (inSpace) {
			SpaceUtility.sendTask(job, getName(), number);
			fireEvent("Job submitted to Javaspace");
		}
		
		for (int i = 0; i < number; i++) {
			 Object o;
			 if(inSpace){
			   o = SpaceUtility.takeObject(this.getName());
			 }
			 else o=job.spaceRun();
		     fireEvent(o);
		}
		fireEvent("Job completed");
	}
}
