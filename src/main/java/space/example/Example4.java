/*
 * Runs 1000 copies of a small summing task through the space and prints each result with a running
 * count.
 */
package space.example;

import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.ResultListener;

import space.SpaceRunnable;

public class Example4 implements ResultListener {
	int k=0;
	public void resultArrived(ResultEvent evt){
	   Object result=evt.getSource();
	   // k counts every event, status messages included.
	   System.out.println("arriving result #"+(k++)+" "+result);
	}
	public static class SimpleTask implements SpaceRunnable {
		public double x;

		public Object spaceRun() {
			x = 0.d;
			for (int i = 0; i < 500000; i++) {
			  x += i * i;
			}
			return this;
		}

		public String toString() {
			return "" + x;
		}
	}
    public static void main(String args[]){
      Example4 gt=new Example4();
      JobRunner job=new JobRunner(new SimpleTask());
      job.setReplicate(1000);
      job.addResultListener(gt);
      job.useSpace(true);
      job.run();
      // Ends the process once run has taken all results.
      System.exit(0);
    }
}
