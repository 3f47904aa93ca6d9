/*
 * Runs tasks pulled from a JavaSpace on a fixed pool of compute threads and writes their results
 * back to the space. Two TaskReader threads, one for the "all" channel and one for the shop's own
 * name, fetch TaskEntry objects and put each one in the first empty slot of the shared tasks
 * array. The reader then notifies that slot's agent lock. Each ComputeMachine watches its own
 * slot, runs the task's SpaceRunnable, sends the result through sendResult, and clears the slot
 * unless the shop keeps tasks. The tasks array is also the monitor that readers and machines use
 * to signal free slots, and updateStatus keeps a CounterEntry per channel in the space in step
 * with each stage.
 */
package space.shop;

import java.util.Date;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.space.JavaSpace;

import space.Counter;
import space.CounterEntry;
import space.ResultEntry;
import space.SpaceRunnable;
import space.SpaceUtility;
import space.TaskEntry;

/**
 * Worker class manages computing resource allocation and computing (running Tasks). It has inner class ComputeMachine, which calls spaceRun() on SpaceRunnable tasks to execute them.
 */
public class Worker extends java.lang.Thread
{
	/**
	 * Each new ComputeMachine takes the current value as its number, which it uses as its index
	 * into tasks, agents and jobNumber; a first Worker of size 3 gives numbers 0, 1 and 2.
	 */
	private static int nWorkers=0;
	private JavaSpace space;	
	private Shop shop;
	private Thread[] reader, runner;
	private TaskEntry[] tasks;  // a slot a thread reading from for task, need to sync on this to avoid undetermined allocation
	private Object[] agents; // object to sync for runner threads.
	private Counter count = new Counter(); // counter used when no CounterEntry exists in space yet
	private CounterEntry counterEntry = new CounterEntry();
	/**
	 * Holds the reader's sequence number for the task in each slot; the shown code only prints it.
	 */
	private int[] jobNumber;
	public Worker( Shop shop, int size ) {
		space=shop.getSpace();
		this.shop=shop;
		shop.addInterruptListener(this);
		tasks=new TaskEntry[size];
		agents = new Object[size];
		runner = new Thread[size];
		jobNumber = new int[size];
		// Each slot gets its own Integer lock and its own started machine before the readers begin
		// filling slots.
		for( int i=0; i<tasks.length; i++ ) {
			agents[i] = new Integer(i);
			runner[i]=new ComputeMachine(this);
			runner[i].start();
		}
		(new TaskReader(this,"all")).start();
		String channel=shop.getName();
		(new TaskReader(this,channel)).start();
		System.out.println("Worker initilization done");
	}
	public int workers(){return nWorkers;}
	public int activeJobs() {
		int i,ready=0;
		// A slot counts as active while its task runs, and also after the task finishes when the
		// shop keeps tasks.
		for( i=tasks.length-1; i>=0; i-- ) ready+=(tasks[i]==null?0:1);
		return ready;
	}
	/**
	 * terminate threads running a job with sender=jobName.
	 */
	public void killjob( String jobName ){
		int i;
		for( i=tasks.length-1; i>=0; i-- ){
			// Only the runner thread is interrupted; the slot is not cleared here.
			if( tasks[i]!=null && tasks[i].sender.equals(jobName) )  runner[i].interrupt();
		}
	}
	public void run() {
		// sleeps until interrupted, then wakes a thread waiting on tasks
		while( true ){
			try{ Thread.sleep(Long.MAX_VALUE); }catch( Exception e ){}
			// The notify releases one thread blocked in tasks.wait, such as a reader waiting for a
			// free slot, so that it checks again.
			synchronized( tasks ){
				tasks.notify();
			}
		}
	}
	static class ComputeMachine extends java.lang.Thread
	{
		final int number;
		public ResultEntry output;
		private final Worker worker;
		public ComputeMachine ( Worker worker )
		{
			this.worker = worker;
			output=new ResultEntry();
			number = nWorkers++;
		}
		public void run() {
			long t1, t2, t3;
			Object res;
			output.sender=worker.shop.getName();
			System.out.println("Starting Worker thread "+number);
			while( true ){
				// With an empty slot, the machine tells a waiting reader it is free, then waits up
				// to 10 s for that reader's notify on its agent; the loop checks again either way,
				// so a missed notify costs at most one timeout.
				if( worker.shop.isOpen() && worker.tasks[number]==null ){
					synchronized( worker.tasks ) {
						if( worker.shop.debug ) System.out.println("Worker"+number+" ready for new Task on"+new Date());
						worker.tasks.notify();
					}
					synchronized( worker.agents[number] ){
						try{
							worker.agents[number].wait( 10000 );
						}catch (Exception e){}
					}
					if( worker.tasks[number]!=null && worker.shop.debug ) System.out.println("Worker"+number+" got job #"+worker.jobNumber[number]+" act.job="+worker.activeJobs()+" Starts running ("+(worker.tasks[number]!=null)+")");
					continue;
				}
				if( worker.tasks[number]!=null ){
					t1=System.currentTimeMillis();
					// The start time, running flag and job name for this slot go into the shop's
					// tc table before report() is called.
					worker.shop.tc.jobStartTime[number] = t1;
					worker.shop.tc.isRunning[number] = true;
					worker.shop.tc.counterChanged = true;
					worker.shop.tc.jobName[number] = worker.tasks[number].sender;
					worker.shop.report();
					if( worker.shop.debug ) System.out.println("job "+worker.jobNumber[number]+" started by Worker"+number);
					try{
						res = ((SpaceRunnable)worker.tasks[number].get()).spaceRun();
					}catch( RuntimeException e ){
						// a failed task sends no result: it counts as an error and frees the worker
						worker.updateStatus( worker.tasks[number].sender, 0, -1, 0, 1);
						worker.shop.tc.isRunning[number] = false;
						worker.shop.reportError( worker.tasks[number].sender, e.toString() );
						worker.tasks[number] = null;
						if( worker.shop.needToRenew() ) worker.shop.shutdownLater();
						continue;
					}
					if( worker.shop.debug ) System.out.println("job "+worker.jobNumber[number]+" one by Worker"+number);
					t2=System.currentTimeMillis(); // end of compute time
					worker.sendResult( res, worker.tasks[number].sender );
					// The sender's counter moves one task from running to done.
					worker.updateStatus( worker.tasks[number].sender, 0, -1, 1, 0);
					if( worker.shop.debug )System.out.println("output "+worker.jobNumber[number]+" sent" );
					t3=System.currentTimeMillis();
					worker.shop.tc.isRunning[number] = false;
					worker.shop.tc.counterChanged = true;
					// t2-t1 is the compute time, and t3-t2 covers sending the result and updating
					// the counter.
					worker.shop.update(t2-t1, t3-t2);
					System.out.println("Worker"+number+" completed job #"+worker.jobNumber[number]);
					// With keep on, the task stays in its slot, so the next pass of the loop runs
					// the same task again.
					if( !worker.shop.isKeep() ) worker.tasks[number] = null;
					if( worker.shop.needToRenew() ) worker.shop.shutdownLater();
				}
			}// while(true)
		} // Runnable.run()
	} // ComputerMachine
	public ResultEntry output = new ResultEntry();
	CounterEntry me;
	/**
	 * Synchronized because every machine reuses the one output entry; the result's lease is
	 * 1,200,000 ms, or 20 minutes.
	 */
	public synchronized void sendResult( Object res, String sender ){
		output.set(res);
		output.receiver = sender;
		// send the result to destination through space
		try {space.write(output,null,1200000);}
		catch ( Exception e ) {shop.reportConnectionError();}
	}
	/**
	 * Readers fetch only while at least one slot is empty.
	 */
	boolean needMoreTask(){
		for( int i=tasks.length-1; i>=0; i-- )
			if( tasks[i]==null )return true;
		return false;
	}
	static class TaskReader extends java.lang.Thread {
		String receiver;
		int taskNumber;
		private final Worker worker;
		public TaskReader( Worker worker,String receiver ) {
			this.worker = worker;
			taskNumber=0;
			this.receiver=receiver;
		}
		public void run(){
			Entry template = SpaceUtility.snapshot(new TaskEntry( null, receiver ));
			TaskEntry task=null;
			while( true ) {
				if( !worker.shop.isClosed() && !worker.shop.needToRenew() && worker.needMoreTask() ) {
					try {
						if( worker.shop.debug ) System.out.println("Channel \""+receiver+"\" is waiting for new Task.");
						// take removes the task so that no other worker receives it, while read
						// leaves it in the space; both give up after 30 s and return null.
						if( worker.shop.isTake() ) task = (TaskEntry)worker.space.take(template,null,30000);
						else {
							task = (TaskEntry)worker.space.read(template,null,30000);
							if( worker.shop.isTake() ) continue;
						}
						if( task!=null){
							worker.shop.tc.lastJob = task.sender;
							int i;
							synchronized( worker.tasks ){
								worker.shop.tc.nTaskTaken++;
								// The scan starts at slot 0; after a wait, setting i to -1 makes
								// the increment restart at 0, and wait releases the monitor so a
								// machine can clear its slot.
								for( i=0; i<worker.tasks.length; i++ ){
									if( worker.tasks[i]==null ){worker.tasks[i] = task; break;}
									// the other reader took the last free slot: wait until a worker frees one
									if( i==worker.tasks.length-1 ){ try{worker.tasks.wait(1000);}catch(Exception e){}; i=-1; }
								}
							}
							// The sender's counter moves one task from inSpace to running.
							worker.updateStatus( task.sender, -1, 1, 0, 0);
							// After the break, i is the slot that was just filled.
							worker.jobNumber[i] = taskNumber;
							System.out.println("Task #"+(taskNumber++)+" from \""+task.sender+"\" for \""+task.receiver+"\" -> Worker"+i+".");
							synchronized( worker.agents[i] ){
								if( i<worker.tasks.length ) worker.agents[i].notify();
							}
							if( worker.shop.debug ) System.out.println("Worker"+i+" notified on job #"+(taskNumber-1));
						}
						else if( worker.shop.debug ) System.out.println("Time out without getting a job");
					}catch( Exception e ) {
						if( worker.shop.debug ) e.printStackTrace();
						if( e instanceof UnusableEntryException ){
							synchronized( worker.tasks ){ worker.shop.tc.nTaskTaken++; }
							// The partial entry still supplies the sender, so the task counts as
							// an error: inSpace drops by 1 and error rises by 1.
							task = (TaskEntry)((UnusableEntryException)e).partialEntry;
							worker.updateStatus(task.sender,-1,0,0,1);
							worker.shop.reportError(task.sender,"UnusableEntryException, either proper class not available or\nan older version was already loaded.");
						}
						else worker.shop.reportConnectionError();
					}// catch
				} else {
					// While the shop is closed, is renewing, or has no free slot, the reader
					// sleeps up to 30 s or until a machine notifies.
					synchronized( worker.tasks ){
						try{worker.tasks.wait(30000);}catch(Exception e){};
					}//else
				}
			} // while(true)
		} // run()
	} // TaskReader
	// update counter by count
	public synchronized void updateStatus( String channel, int inSpace, int running, int done, int error ){
		// The channel's CounterEntry is taken out of the space, the deltas are added, and it is
		// written back with an unbounded lease; for example, a reader's call of (-1, 1, 0, 0) on
		// inSpace 3 and running 0 leaves 2 and 1.
		try {
			counterEntry.channel = channel;
			// A null count is a wildcard in the template, so the match is on channel alone.
			counterEntry.count=null;
			me = (CounterEntry)space.takeIfExists(counterEntry, null, 0);
			if(me==null){
				me = counterEntry;
				// When the space has no entry for this channel, the one local Counter is reused
				// for it.
				me.count=count;
				count.clear();
				count.channel = channel;
			}
			me.count.inSpace+=inSpace;
			me.count.running+=running;
			me.count.done+=done;
			me.count.error+=error;
			space.write(me,null,Long.MAX_VALUE);
		}catch( Exception e ){shop.reportConnectionError();}
	}
}
