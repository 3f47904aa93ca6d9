/*
 * Watches worker status through a JavaSpace. run connects, then starts two helper threads: one
 * repeatedly asks all workers to report to this monitor's channel, and one republishes the table
 * each minute. run then drains the ReportEntry objects addressed to the channel and merges each
 * worker's TimeCard into the shared Record. With no listener registered, table is null and
 * Record.print writes a console report. Once a listener is added, print fills table instead, and
 * listeners receive it under PROPERTY along with error texts, counter-change signals and restart
 * notices. Clearing running through exit stops all three loops.
 */
package space.client;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.space.JavaSpace;

import space.Counter;
import space.CounterDistribution;
import space.CounterEntry;
import space.ReportEntry;
import space.SpaceUtility;
import space.shop.Shop;

public class Monitor extends Thread {
	/**
	 * Channel name. It is the receiver this monitor takes reports for and the sender of every
	 * instruction it sends; it is null when built with the no-argument constructor.
	 */
	String sender;

	JavaSpace space;

	Record workers = new Record();

	protected PropertyChangeSupport propertySupport;

	/**
	 * Rows of the worker table, one String[] per active worker plus a total row. It is null while
	 * no listener is registered, which makes Record.print write to the console instead.
	 */
	ArrayList table=null; 
	
	String PROPERTY="monitor";

    boolean running = true;

    
    Thread reporter;
    Thread regularPrint;
    
    String name="";

    public Monitor(){
    	this(null);
    }
    
    public Monitor(String n) {
        super();
        this.name=n;
        sender=n;
        propertySupport = new PropertyChangeSupport(this);
    }

    public void run() {

        reconnect();
        // Fired once after reconnect, before any report is processed.
        if (propertySupport.hasListeners(PROPERTY)) 
        	propertySupport.firePropertyChange(PROPERTY, null, new Double(0.0) );

    		// Both helper threads share this Monitor and read its running flag, table and Record.
    		reporter = new report(this);
    		regularPrint = new RegularPrint(this);
    		reporter.start();
    		regularPrint.start();
        // The template matches only report entries whose receiver is this channel.
        ReportEntry request = new ReportEntry();
        request.receiver = sender;
        Entry template = SpaceUtility.snapshot(request);

        ReportEntry f = null;
        Integer noIntegerValue=new Integer(0);
        int totalReport=0;
        int nWorkers=0;
        int delay=5;
        
        // wait input 
        while (running) {
        	// Counts entries taken in this drain rather than distinct workers, so two reports from
        	// one worker count twice.
        	int nWorkersCurrent=0;
        	boolean counterChanged=false;
        	
	        while (true) {
	            try {
	                // A zero timeout makes this a non-blocking drain; a failed take counts as an empty
	                // one.
	                f = (ReportEntry) space.takeIfExists(template, null, 0);
	            } catch (Exception e) { f = null; }
	            
	            if (f == null) {
	            	if(running==false) break;
	            	
	            if (nWorkersCurrent>0){
	            	workers.print(table);
	            	if (propertySupport.hasListeners(PROPERTY)) {
	            		// Listeners first get an Integer 0 when any card in this drain flagged a
	            		// counter change, then the refreshed table.
	            		if(counterChanged)
	            			propertySupport.firePropertyChange(PROPERTY, null, noIntegerValue );
			            	propertySupport.firePropertyChange(PROPERTY, null, table );
					
	            	}
	            }
	            
	            	
	            	// Polling gets faster as more reports arrive per drain: none waits 5 s, one
	            	// waits 3 s, two to five wait 2 s, and six or more wait 1 s.
	            	delay=5;
	            	if( nWorkersCurrent==1 )delay=3;
	            	if( nWorkersCurrent>1 &&  nWorkersCurrent<6 )delay=2;
	            	if( nWorkersCurrent>5)delay=1;
	            
	               	try {
	                    Thread.sleep(delay*1000);
	                } catch (Exception e) {
	                	
	                }	            
	             break;   
	            } else {
	                nWorkersCurrent++;	
	            }
	
	            // Each report carries a worker's TimeCard. Record.add stamps it and replaces any
	            // earlier card that compares equal.
	            Shop.TimeCard tc = (Shop.TimeCard)f.get();
	            	if(tc.counterChanged)counterChanged=true;
	            	workers.add(tc, table);
	            	
	            	// A card carrying an exception becomes a text naming the sender and its last
	            	// job, sent to listeners or printed when nobody listens.
	            	if( tc.e!=null){
	            		if (propertySupport.hasListeners(PROPERTY)) {
	            			propertySupport.firePropertyChange(PROPERTY, null, f.sender+" on job: "+tc.lastJob+"  \n"+tc.e+"\n");
	            		}else System.out.println(f.sender+" on job: "+tc.lastJob+"  \n"+tc.e+"\n");
	            		
	            	}
	            	
	        }// end while true
        }// end while running

    }

    // to stop monitor
    public void exit() {
        // Setting running first lets each loop end once its sleep is cut short, and the drain loop
        // leaves at its next empty take.
        running = false;
        reporter.interrupt();
        regularPrint.interrupt();
        interrupt();
    }

    // to wait JavaSapce is connected
    public void reconnect() {

        // Retries every 5 seconds until a space is found; it can return with space still null if
        // exit clears running first.
        while (running) {
            System.out.println("Connecting to JavaSapce ...");
            this.space = SpaceUtility.getSpace();
            if (this.space != null) {
                break;
            }
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
            }
        }
    }

    // to restart 
    public void restart() {
        reconnect();
        // Listeners are told through an event whose old value is the string restart; without
        // listeners the whole process exits.
        if (propertySupport.hasListeners(PROPERTY)) {
        	propertySupport.firePropertyChange(PROPERTY, "restart", table);
        } else {
            System.exit(0);
        }
    }//end restart

    public String getChannel() {
    	return sender;
    }
    
    public void sendCommand(String receiver, String command) {
    	SpaceUtility.sendInstruction(sender, receiver, command);
    }
    

    // automatic report
    public static class report extends Thread {
        private final Monitor monitor;

        public report(Monitor monitor) {
            this.monitor = monitor;
        }

        public void run() {
        	System.out.println("Monitor channel:"+monitor.sender);
        	// k grows every cycle and the sleep is 60 s times k/(1+k): 30 s after the first
        	// request, 40 s after the second, 45 s after the third, approaching but never reaching
        	// 60 s.
        	int k=0;
            while (monitor.running) {
            	// send report signal
                SpaceUtility.sendInstruction(monitor.sender, "all", "report");
                do {
                    try {
                    	k++;
                    	double extnd=1.0*k/(1+k);
                        Thread.sleep( (long)(60000.0*extnd) );
                    } catch (Exception e) {
                        // An interruption triggers a reconnect and restart, except the one from exit.
                        if (monitor.running) monitor.restart();
                    }
                } while (false);// end do
            }// end while active
        }// end run()
    }

    public static class RegularPrint extends Thread {
        private final Monitor monitor;

        public RegularPrint(Monitor monitor) {
            this.monitor = monitor;
        }

        public void run() {
            while (monitor.running) {
            		// With a null card add changes nothing; the call only briefly takes the
            		// Record's lock.
            		monitor.workers.add(null, monitor.table);
            	
            		// Fired under the Record's lock, so print cannot clear or refill the table meanwhile.
            		synchronized (monitor.workers) {
            		if (monitor.table!=null && monitor.table.size()>0 && monitor.propertySupport.hasListeners(monitor.PROPERTY) )
            			monitor.propertySupport.firePropertyChange(monitor.PROPERTY, null, monitor.table);
            		}

                // Sleeps a fixed minute; an interrupt just ends the sleep early, and the loop
                // stops only once running is false.
                do {
                    try {
                        Thread.sleep(60000);
                    } catch (Exception e) {
                        
                    }
                } while (false);// end do
            }// end while active
        }// end run()
    }

    // add PropertyChangeListener
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
        // The first listener creates table, switching print from console output to filling rows
        // for listeners.
        if ( table==null ){
        	table = new ArrayList();
        }
    }

    // remove PropertyListener
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
        // Dropping table once no listener for PROPERTY is left returns print to console output.
        if( !propertySupport.hasListeners(PROPERTY) )
        	table=null;
    }


	/**
	 * The shutdown report is built only when listeners exist, so without them nothing is printed.
	 */
	public void reportShutdown() {
        if (propertySupport.hasListeners(PROPERTY)) {
        	propertySupport.firePropertyChange(PROPERTY, null, getShutdownReport() );
        }
	
	}
	
 	public String getShutdownReport() {
 		return workers.shutdownReport();
	}
	
	/**
	 * Template for taking counter entries, built on the first getTaskTable call and reused
	 * afterwards.
	 */
	Entry counterEntry=null;
	CounterDistribution cList=null;
	/**
	 * Counters whose write back failed; they are merged again at the start of the next
	 * getTaskTable call.
	 */
	List unwritten=new ArrayList();
	
	/**
	 * Counts getTaskTable calls; every 50th call that drains the space normally logs how many
	 * entries it took.
	 */
	int accessCount=0;
	
	/**
	 * Takes every CounterEntry out of the space, merges them in cList, then writes one entry per
	 * merged counter back, so the space ends with merged counters in place of the originals. A
	 * counter whose write fails is kept and merged again on the next call.
	 */
	synchronized public String[][] getTaskTable(){
		if( counterEntry==null ) counterEntry=SpaceUtility.snapshot( new CounterEntry() );
		if( cList==null )cList=new CounterDistribution();
		// Because of the clear and the addAll, each call's result covers only the counters taken
		// now plus those left over from a failed write.
		cList.clear();
		cList.addAll(unwritten);
		unwritten.clear();
		
		CounterEntry f = null;  
		int totalReport=0;
		accessCount++;
        while (true) {
            try {
                f = (CounterEntry) space.takeIfExists(counterEntry, null, 0);
            } catch (Exception e) {
            	e.printStackTrace();
            	// A failed take ends the drain; the counters taken so far are written back below.
            	break;
            }
     
            if (f == null) {
            	if(accessCount%50==0)System.out.println(accessCount+" entryCount ="+totalReport+" cList size="+cList.size() );
        		break;
            } 
            totalReport++;
            cList.add( f.count );
        }
        if( cList.size()>0 ) {
            Iterator it=cList.iterator();
            // One CounterEntry is reused, with channel and count reset before each write.
            CounterEntry ce=new CounterEntry();
            while ( it.hasNext() ) {
            	Counter c=(Counter) it.next();
                int totalTaken=c.done+c.inSpace+c.running+c.error;
                try{
                	ce.channel=c.channel;
                	ce.count=c;
                	space.write(ce, null, Long.MAX_VALUE);
                }catch(Exception e){ unwritten.add(c); }
            }
            
        }
        
        // The summary rows come from cList whether or not the writes succeeded.
        return cList.summary();
	}// end gettaskTaskTable


    /**
     * Keeps the latest TimeCard per worker, where two cards belong to the same worker when
     * compareTo returns 0, and renders them. add, print and shutdownReport lock the Record; clear
     * and size do not.
     */
    class Record  {

        LinkedList record;

        /**
         * Creation time; print does nothing during the first second after it.
         */
        final long orig;

        DecimalFormat df;
        
        
        public Record() {
            record = new LinkedList();
            orig = System.currentTimeMillis();
            df = new DecimalFormat("0.0");
        }

        /**
         * Total cards added since creation or the last clear, counting repeats from the same
         * worker; it is shown in the Report column.
         */
        public int nReport=0;
        
        public void clear() {
            record.clear();
            nReport=0;
        }

        public int size() {
            return nReport;
        }

        public synchronized void add(Shop.TimeCard tc, List table) {
            if (tc != null) {
                nReport++;
                
                Iterator it = record.iterator();
                
                // The stamp is taken on arrival here, so staleness in print is measured by this
                // monitor's clock.
                tc.lastUpdate=System.currentTimeMillis();
                
                while (it.hasNext()) {
                    Shop.TimeCard es = (Shop.TimeCard) it.next();
                    if (tc.compareTo(es) == 0) {
                        it.remove();
                        break;
                    }
                }
                
                record.add(tc);
            }
            
        }// end add()
        
        
        synchronized String shutdownReport(){
    		// Sorts the stored cards by their compareTo order and lists each worker's name, with
    		// an sph prefix stripped, and its lastShutdown value, one per line.
    		Collections.sort(record);
    		Iterator it = record.iterator();			
    		    	
    		StringBuffer sb=new StringBuffer();
    		while (it.hasNext()) {
    		    Shop.TimeCard es = (Shop.TimeCard) it.next();
                String workerName = es.workerName.toLowerCase();
                if (workerName.length() > 3 && workerName.substring(0, 3).equals("sph"))
                    workerName = workerName.substring(3, workerName.length());
                
                sb.append(workerName+" "+es.lastShutdown+"\n");
            }
    		System.out.println(sb);
    		return sb.toString();
        }

        synchronized void print(List table) {
        	long current = System.currentTimeMillis();
        	
            if (current - orig < 1000)
                return;

            // default 5 minutes
            int maxReportLatency=5;

            Collections.sort(record);
            Iterator it = record.iterator();

            int workers = 0;
            
            // The first pass finds, among fresh workers, the lowest per-task CPU value, capped at
            // 1000. Latency is in whole minutes, so a card up to 5 min 59 s old still counts.
            double shortestJobTime=1000;
            // Rows are rebuilt from scratch on every print.
            if (table!=null)table.clear();
            long totalUpTime=0;
                        
            while (it.hasNext()) {
            	Shop.TimeCard tc = (Shop.TimeCard) it.next();
            	
                long latency=(current-tc.lastUpdate)/60000;
                if(latency >maxReportLatency) continue;
            		
                workers++;
                // here counts only active worker 
                int nTasks=tc.nTasks;
                if (nTasks>0){
                	double avgCPUtime=0;
                	avgCPUtime=(double)tc.cpuTime/(1000*nTasks);
                	shortestJobTime=shortestJobTime<avgCPUtime?shortestJobTime:avgCPUtime;
                }
        }
        
            if (workers != 0 ) {

                if(table==null){
                	System.out.println( "\n" + workers + " Workers reported on " + new Date());
                	System.out.println("Worker\tSpeed\tTasks\tSetting\tLastUD\tUpTime");
                	System.out.println("------------------------------------------------------");
                }
                // print table body
                it = record.iterator();
                // The second pass repeats the same staleness test, so only the workers counted
                // above get rows.
                workers = 0;
                int totalTasks = 0;
                int totalRunning=0;
                int totalCPUs=0;
                double totalCPUTime=0;
                long  totalSendTime=0;
                    
                while (it.hasNext()) {
                    Shop.TimeCard tc = (Shop.TimeCard) it.next();

                    // Names are lowercased, and a leading sph is removed when the name is longer
                    // than three characters: SPHnode1 becomes node1.
                    String workerName = tc.workerName.toLowerCase();
                    if (workerName.length() > 3 && workerName.substring(0, 3).equals("sph"))
                        workerName = workerName.substring(3, workerName.length());

                    // seconds since last update
                    long currentTime=(current-tc.lastUpdate)/1000;

                    // calculate last update
                    long last =currentTime;
                    last=last/60;
                    if (last > maxReportLatency)
                        continue;

                    workers++;
                    // here counts only active worker 
                    int nTasks=tc.nTasks;
                    totalTasks+=nTasks;
                    
                    totalCPUTime+=tc.cpuTime/1000.0;
                    double avgCPUtime=0;
                    // The per-task CPU figure is cpuTime/1000 divided by nTasks: cpuTime 12000
                    // with 4 tasks gives 3.0, and a worker without tasks shows 0.
                    if (nTasks>0)avgCPUtime=(double)tc.cpuTime/(1000*nTasks);
                    
                    long upTime=tc.currentTime-tc.startTime;
                    upTime=upTime/1000;
                    long upHour=upTime/3600;

                    double speed=shortestJobTime/avgCPUtime;
                    
                    long sendTime=0;
                    // sendTime is divided by 100 per task: 5000 over 10 tasks gives 5.
                    if(nTasks>0)sendTime=tc.sendTime/(100*nTasks);
                
                    String runningJobs="";
                    int nRunningJobs=0;
                    totalRunning+=(nRunningJobs=tc.nRunningJobs());
                    
                    totalCPUs+=(tc.nCPU);
                    totalSendTime+=sendTime;
                    
                    int nJobsGoing=0;
                    long timeOnFirstCPU=0;
                    // Collects the names of jobs on CPUs flagged running, joined with a / that is
                    // left out only before CPU 0's name. It also sums how long each job has run up
                    // to currentTime.
                    for (int kk = 0; kk < tc.nCPU; kk++){
                        if (tc.isRunning[kk]) {
                            nJobsGoing++;
                            timeOnFirstCPU+=(tc.currentTime-tc.jobStartTime[kk]);
                            runningJobs=runningJobs+(kk==0?"":"/")+tc.jobName[kk];
                         }
                    }
                    // The mean running time in seconds is added to the seconds since the last
                    // update: jobs running 10 s and 20 s at report time, reported 30 s ago, give
                    // 15+30 = 45.
                    if(nJobsGoing>0){
                    	// get average time on running jobs
                    	timeOnFirstCPU=timeOnFirstCPU/(nJobsGoing*1000)+currentTime;
                    }

                    if(table==null)
                    System.out.println( workerName + "\t" + (df.format(avgCPUtime))+ "\t"+ nRunningJobs+"/"+(tc.nCPU) + "\t" + (tc.nTaskTaken-nTasks)+"+"+nTasks +"\t"+ runningJobs
                    		+"\t"+tc.status+"\t"+tc.nChannels+"/"+currentTime+"\t"+upHour+":"+(upTime%3600)/60);

                    if(table!=null){
                    	long upMinute=(upTime%3600)/60L;
                    	// Row columns are name, status, CPUs/running, job names, nTaskTaken-nTasks
                    	// plus nTasks, job time, CPU per task, send time, channels with seconds
                    	// since update, and uptime as h:mm. For example, 3725 s shows 1:02 here,
                    	// while the console line prints 1:2.
                    	table.add(new String[]{
                    			workerName
                    			,""+tc.status
                    			,""+(tc.nCPU)+"/"+nRunningJobs
                    			,runningJobs
                    			,(tc.nTaskTaken-nTasks)+"+"+nTasks
                    			,""+timeOnFirstCPU
                    			,""+(df.format(avgCPUtime))
                    			,""+sendTime
                    			,tc.nChannels+" "+currentTime
                    			,""+upHour+":"+(upMinute<10?"0":"")+upMinute
                    	});
                    }
                    
                    totalUpTime+=upTime;
                    

                    
                }// end loop
                 
                // CPU per task averages over all tasks, dividing by 1 when there are none. The
                // uptime and send-time averages divide by every stored card, stale ones included.
                double avgCPUtime=totalCPUTime/(totalTasks==0?1:totalTasks);
                long avgUpTime=totalUpTime/record.size();
                
                if(table==null){
                	System.out.println("------------------------------------------------------");
                	System.out.println("Total \t"+(df.format(avgCPUtime))+ "\t"+ totalRunning+"/"+totalCPUs+"/"+totalTasks+"\tReport:\t"+nReport+"\t"+(avgUpTime/3600)+":"+(avgUpTime%3600)/60);
                	
                }else{
                	table.add(new String[]{
                			"Total"
                			,"P="+totalCPUs
                			,""+totalRunning
                			," "
                			,""+totalTasks
                			," "
                			,""+(df.format(avgCPUtime))
                			,""+totalSendTime/record.size()
                			,""+nReport
                			,""+(avgUpTime/3600)+":"+(avgUpTime%3600)/60
                	});
                	
                	
                }
                if(table==null){
                	System.out.println("\n\t Summary\n");

                	// Console mode also drains and rewrites the space's counters through
                	// getTaskTable and prints its summary rows.
                	String [][] t=getTaskTable();
                	
                	for(int i=0; i<t.length; i++){
                		for( int j=0; j<t[i].length; j++)
                			System.out.print(t[i][j]+"\t");
                		System.out.print("\n");
                	}
                }

            } else  {
            	
            	// When every card is stale or none exist, only console mode says so; the table is
            	// left empty.
            	if(table==null)
                System.out.println("No workers reporting on " + new Date());

            }

        }

    }

    static public void main(String[] args){
    	// The id is three characters of a random double's text, starting at index 3: " 0.123456"
    	// gives "123".
    	String mID=" "+Math.random();
    	mID=mID.substring(3,6);
    	
    	new Monitor(mID).start();

    }

}
