/*
 * Links the shop to the space. One thread writes report entries on a timer. Another reads numbered
 * instruction entries in order, and a third watches the instruction tail to keep the reading
 * position in step. Instructions are applied to the Shop through process, and each instruction's
 * sender becomes a channel that later reports are written to. process and reportToSpace are both
 * synchronized on the Manager, so handling an instruction and writing a report never interleave,
 * and nextI is the shared cursor that the reader advances and the tail monitor may reset.
 */
package space.shop;

import java.rmi.ConnectException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.space.JavaSpace;

import space.InstructionEntry;
import space.InstructionTailEntry;
import space.ReportEntry;

public class Manager
{
	private JavaSpace space;
	private Thread report;
	private Shop shop;
	private int nr=0;
	private Channel channels= new Channel();
	private int current=0;

	/**
	 * Position of the next instruction to read; volatile because the Reader advances it while the
	 * tail monitor may overwrite it from another thread.
	 */
	private volatile int nextI=1;
	private int preI=0;
	private int updateInterval=60*1000;
	private Thread instructionThread;
	private int nMsgs=0;
	private Shop.TimeCard tc;
	private ReportEntry reportcard;
	private long lastReportTime=0L;
	
	/**
	 * Every field the threads use is assigned before the instruction threads and then the report
	 * thread are started.
	 */
	public Manager(Shop shop){
		this.shop=shop;
		space=shop.getSpace();
		tc=shop.tc;
		reportcard=new ReportEntry();
		reportcard.sender=shop.getName();
		instructionThread=new InstructionThread(this);
		instructionThread.setPriority(Thread.MAX_PRIORITY);
		instructionThread.start();	
		report=new Report(this);
		report.setPriority(Thread.MAX_PRIORITY);
		report.start();		
	}
	
	
	public static class Report extends Thread{
		private final Manager manager;
		public Report(final Manager manager){
			this.manager=manager;
		}
		
		public void run(){
			// Resets the shared time card and stamps its start time and worker name before the
			// first report, then hands it to the report entry.
			manager.tc.clear();		
			manager.tc.startTime=System.currentTimeMillis();
			manager.tc.workerName=manager.shop.getName();
			manager.reportcard.set(manager.tc);	
			// The sleep length is read again on each pass, so a reportMore, reportNormal or
			// reportLess instruction takes effect once the current sleep ends.
			while(true){
				manager.tc.counterChanged=false;
				manager.reportToSpace();
				try{Thread.sleep(manager.shop.getInterval());
			  }catch(Exception e){}
			}
		}
		
	}


	int nreport=0;
	
	/**
	 * Writes the current status to every live channel; also called from process and from Shop
	 * after each task, and synchronized with process so channels and the report entry do not
	 * change mid-write.
	 */
	public synchronized void reportToSpace(){		
		long elaps=(System.currentTimeMillis()-lastReportTime);
		
		// drop channels that have been silent for more than 2 minutes
		channels.update(2);
		// A sender silent 179 s counts as 2 minutes and stays, while 180 s counts as 3 and is
		// dropped; with no channels left nothing is written, so no report goes out until some
		// sender has sent an instruction.
		if(channels.size()==0){
			return;
		}
		tc.currentTime=System.currentTimeMillis();		
		tc.nChannels=channels.size();
		
		// Builds a status code from open/take/keep plus a pending delayed shutdown, e.g. open,
		// taking, not keeping, with shutdownLater pending gives "A/T/D*".
		if(shop.isOpen())
			tc.status="A/";
		else
			tc.status="S/";	
		if(shop.isTake())
			tc.status+="T/";
		else
			tc.status+="R/";	
		if(shop.isKeep())
			tc.status+="K";
		else
			tc.status+="D";
		
		if(shop.needToRenew())
			tc.status+="*";
		
	

		
		boolean print=false;
		if(shop.debug)
			print=true;
		// The header is printed in debug mode and on every fifth call (counts 0, 5, 10, ...); the
		// receiver names and timing line print on every call that gets this far.
		if(nreport++%5==0)
			print=true;
		if(print)
			System.out.print("#"+(++nr)+"("+shop.getName()+") report to "+channels.list().size()+" channel:");
		
			reportcard.increment();
			lastReportTime=System.currentTimeMillis();
			boolean done=true;
			// The same report entry is reused with only the receiver changed, each write leased
			// for 60 s; a failed write counts as a connection error but the remaining channels are
			// still tried.
			for (Iterator iter = channels.list().iterator(); iter.hasNext();) {
				String element = (String) iter.next();
				reportcard.receiver=element;
				try {
					System.out.print(reportcard.receiver+" ");
					space.write(reportcard, null, 60*1000L);
				}catch (Exception e) {
					System.out.println("Reporting to space failed.");
					shop.reportConnectionError();
					done=false;
				}
			}
			System.out.println((done?" done using ":" failed in ")+(System.currentTimeMillis()-lastReportTime)+" ms.");

	}

	
	
	/**
	 * Watches the instruction tail and owns the Reader that consumes instructions.
	 */
	public static class InstructionThread extends Thread{
		Thread reader;
		private final Manager manager;		
		public InstructionThread(final Manager manager){
			this.manager=manager;
			// The cursor is set to 1 before the Reader starts, so the first read looks for
			// instruction 1.
			this.manager.nextI=1;
			reader=new Reader(this);			
			reader.setPriority(Thread.MAX_PRIORITY);
			reader.start();
		}
		public void run(){
			InstructionTailEntry template=new InstructionTailEntry();
			Entry snapshot=null;
			try {
				// The tail is read through a snapshot of the template; if the snapshot fails the
				// plain template is used.
				snapshot = manager.space.snapshot(template);
			} catch (Exception e) {
				e.printStackTrace();
			}
			while(true){				
				try {
					InstructionTailEntry current=(InstructionTailEntry)manager.space.readIfExists(snapshot==null?template:snapshot,null,0);
					if(current!=null){
						int position=current.getPosition();
						// resynchronise the reader when it has drifted away from the tail
						if(manager.nextI<position||manager.nextI>position+1){
							System.out.println("Current tail position="+position);
							manager.nextI=position;
							reader.interrupt();
						}
					}					
				} catch (Exception e) {
					if(e instanceof ConnectException){
						manager.shop.reportConnectionError();
					}
				}
				// Checks every 15 s; an "update" instruction interrupts this sleep so the check
				// runs at once.
				try {Thread.sleep(15*1000);} catch (Exception e) {System.out.println("Tail monitoring thread interrupted");}
			}
			
			
		}
		/**
		 * Reads instructions in position order with blocking reads that time out after 2 s.
		 */
		public static class Reader extends Thread{
			private final InstructionThread thread;
			public Reader(final InstructionThread thread){
				this.thread=thread;
			}
			public void run(){
				int miss=0;
				InstructionEntry template=new InstructionEntry();
				while(true){
				   // tpre keeps the starting cursor only for the log message.
				   int tpre=thread.manager.nextI;
				   boolean found=false;
				   miss=0;
				   // look ahead up to three positions for the next instruction
				   while(miss<3){
					InstructionEntry entry = null;
					template.setPosition(thread.manager.nextI+miss);
					try {
						entry=(InstructionEntry)thread.manager.space.read(template,null,2*1000L);
						if(entry!=null){
							thread.manager.process(entry);
							thread.manager.nextI=entry.getPosition()+1;
							found=true;
							
							break;
						}else{
							miss++;
						}
					} catch (Exception e) {
						// Neither branch uses up a try: a ConnectException counts against the
						// shop, and any other exception, such as the interrupt from the tail
						// monitor, is only logged before the loop retries with the possibly reset
						// nextI.
						if(e instanceof ConnectException){
							thread.manager.shop.reportConnectionError();
						}else{
							found=true;
							System.out.println("Space instruction reader interrupted.  preI="+tpre+" nextI="+thread.manager.nextI);
						}
					}
				   }
				   if(found)
					  miss=0;
				}
				
			}
		}
		
	}
		
	
		
	/**
	 * Every sender is recorded as a channel, even when the instruction is meant for another shop;
	 * only entries addressed to "all" or this shop's name with a non-null instruction are counted
	 * and acted on.
	 */
	protected synchronized void process(InstructionEntry entry) {
		channels.add(entry.sender);	
		String instruction=entry.object==null?null:((String)entry.object).trim();
		String to=entry.receiver==null?"":entry.receiver.trim();		
		System.out.println("#"+nextI+"("+nMsgs+")"+" Inst=\""+to+" "+instruction+"\" from ch="+entry.sender+" arrived");
		if(to.equals("all")||to.equals(shop.getName())){
		}else
			return;
		if(instruction==null)
			return;	
		
		// Because nMsgs counts accepted instructions, "new" and "newAfter" are ignored when they
		// are the first accepted since start and act only from the second on.
		nMsgs++;
		
		if(instruction.equals("new")){
			if(nMsgs>1)
			shop.shutdown(" requested by "+entry.sender+" at "+new Date());
		}
		if(instruction.equals("newAfter")||instruction.equals("newafter")){
			if(nMsgs>1)
			shop.shutdownLater(" requested by "+entry.sender+" at "+new Date());			
		}
		if(instruction.equals("debug")){
			shop.debug();
		}				
		
		// The checks are separate ifs, not else-if; open, take, read, keep and nokeep have effect
		// only within working hours, while close, clear and debug always act.
		if(instruction.equals("sleep")||instruction.equals("close"))
			shop.close();
		if(instruction.equals("active")||instruction.equals("open"))
			shop.open();
		
		if(instruction.equals("reset"))
			shop.setDefault();
		if(instruction.equals("update"))
			instructionThread.interrupt();
		if(instruction.equals("clear"))
			shop.clear();
		if(instruction.equals("take"))
			shop.take();
		if(instruction.equals("read"))
			shop.read();
		if(instruction.equals("keep"))
			shop.keep();
		if(instruction.equals("nokeep"))
			shop.nokeep();
		// The rest of the text is the job name, e.g. "kill job7" passes "job7".
		if(instruction.startsWith("kill "))
			shop.killjob(instruction.substring(5));
		
		// The three report intervals are 10 s, 30 s and 60 s.
		if(instruction.equals("reportMore")){
			shop.setInterval(10000);
		}
		if(instruction.equals("reportNormal")){
			shop.setInterval(30000);
		}
		if(instruction.equals("reportLess")){
			shop.setInterval(60000);
		}
		
		
		//A/R/K
		
		if(instruction.equals("A/R/K")){
			// Combined codes match the reported status string: A opens, R or T selects read or
			// take, K or D selects keep or no keep.
			shop.open();
			shop.read();
			shop.keep();
		}
		if(instruction.equals("A/R/D")){
			shop.open();
			shop.read();
			shop.nokeep();
		}
		if(instruction.equals("A/T/K")){
			shop.open();
			shop.take();
			shop.keep();
		}
		if(instruction.equals("A/T/D")){
			shop.open();
			shop.take();
			shop.nokeep();
		}
			
					
		// Reports right after each accepted instruction, so the new status is visible without
		// waiting for the timer.
		shop.tc.counterChanged=false;
		reportToSpace();				
	}
	
		
	/**
	 * Tracks up to 20 distinct senders with the time each was last heard from; it has no locking
	 * of its own and is used here only from the Manager's synchronized methods.
	 */
	class Channel{
		List record=new LinkedList();
		List str=new LinkedList();
		
		public class Time{
			String sender;
			long time;
			public Time(String sender){
				this.sender=sender;
				update();
			}
			// seconds since the last update
			public long elaps(){
				 return (System.currentTimeMillis()-time)/1000;
			}
			public void update(){
				time=System.currentTimeMillis();
			}			
		}

		
		/**
		 * Rebuilds and returns the same str list on each call, so a list from an earlier call
		 * changes when list() is called again.
		 */
		public List list() {
			str.clear();			
			for (Iterator iter = record.iterator(); iter.hasNext();) {
				Time element = (Time) iter.next();
				str.add(element.sender);	
			}
			return str;
		}



		public int size() {
			
			return record.size();
		}



		public void clear() {
			record.clear();
		}



		/**
		 * Null senders are ignored, a known sender has its time refreshed, and a new sender is
		 * dropped once 20 are held.
		 */
		public void add(String sender) {
			if(sender==null)
				return;
			for (Iterator iter = record.iterator(); iter.hasNext();) {
				Time item=(Time)iter.next();
				if(item.sender.equals(sender)){
					item.update();
					return;
				}
			}
			if(record.size()>=20)
				return;
			record.add(new Time(sender));
		}



		// removes channels idle for more than the given number of minutes
		public void update(int interval) {
			for (Iterator iter = record.iterator(); iter.hasNext();) {
				Time item=(Time)iter.next();
				if(item.elaps()/60>interval)
					iter.remove();
			}
			
		}	
	}
}
