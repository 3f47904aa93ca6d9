package space;

import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.TransactionException;
import net.jini.space.JavaSpace;

/**
 * This class contains utility methods to be used by the
 * Client and SpaceWorker objects. It basically networks the
 * Worker with the JavaSpace server.
 *
 */
public class SpaceUtility {
	/**
	 * Loading this class blocks until a JavaSpace named "JavaSpaces" is found, because getSpace
	 * retries forever and also assigns this field itself.
	 */
	public static JavaSpace space = getSpace("JavaSpaces");
	public static Entry snapshot;

	/**
	 * This method sends a task to the JavaSpaces.
	 * @param c SpaceRunnable object
	 * @param from Name of sender
	 * @return Boolean success
	 */
	public static boolean sendTask(SpaceRunnable c, String from) {
		return sendTask(c, from, "all");
	}
	/**
	 * This method sends a task to the JavaSpaces.
	 * @param c SpaceRunnable object
	 * @param from Name of sender
	 * @param to Name of the intended receiver (discriminates a part of the message)
	 * @return Boolean success
	 */
	public static boolean sendTask(SpaceRunnable c, String from, String to) {
		return sendTask(c,from,to,1);
	}
	/**
	 * This method sends a task to the JavaSpaces.
	 * @param c SpaceRunnable object
	 * @param from Name of sender
	 * @return Boolean success
	 */
	public static boolean sendTask(SpaceRunnable c, String from, int count) {
		return sendTask(c, from, "all", count);
	}
	/**
	 * This method sends a task to the JavaSpaces.
	 * @param c SpaceRunnable object
	 * @param from Name of sender
	 * @param to Name of the intended receiver (discriminates a part of the message)
	 * @return Boolean success
	 */
	public static boolean sendTask(SpaceRunnable c, String from, String to, int count) {
		if (space == null)
			return false;
		try {
			// send instructions to space
			// The idea for multiplying the task is to oversubscribe the packages in the space
			// without increasing network overhead.
			// The tasks go first, so a failed write leaves the counter untaken and unchanged.
			TaskEntry te = new TaskEntry(c, from, to);
			// Each write adds a separate entry holding the same task. When count is 0 or less, no
			// task is written, but count is still added to inSpace.
			for (int i=0; i < count; i++)
			    space.write(te, null, Lease.FOREVER);

			// grab counter entry from space, if none present make a new one
			CounterEntry key = new CounterEntry(from);
			// Taking the counter removes it from the space while it is updated. A sender that
			// looks in between finds none and starts its own.
			CounterEntry ce = (CounterEntry)space.takeIfExists(key, null, 0L);
			// With no counter in the space, the template itself becomes the new counter.
			if (ce == null) ce = key;

			// make new Counter entry if needed
			if (ce.count == null)
				ce.count = new Counter(from);

			// update counter with this write
			ce.count.inSpace += count;

 			// send counter entry to JavaSpaces
		    space.write(ce, null, Lease.FOREVER);
		} catch(Exception e) {
			// A failure after some task writes still returns false, although those tasks remain in
			// the space.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * This method is called by the SpaceWorker to take a Task from the JavaSpaces.
	 * The call may hang if no Task is in the space for a long period.
	 * @param from Sender which can be a part of the Task
	 * @return SpaceRunnable that needs to be executed by the SpaceWorker
	 */
	public static Entry takeTask(String from) {
		return getTask(from, true);
	}
	/**
	 * This method is called by the SpaceWorker to read a Task from the JavaSpaces.
	 * It will NOT update the Counter entry for the sender!.
	 * The call may hang if no Task is in the space for a long period.
	 * @param from Sender which can be a part of the Task
	 * @return SpaceRunnable that needs to be executed by the SpaceWorker
	 */
	public static Entry readTask(String from) {
		return getTask(from, false);
	}
	/**
	 * This method is called by the SpaceWorker which can read or take a Task from the JavaSpaces.
	 * It will NOT update the Counter entry for the sender!.
	 * The call may hang if no Task is in the space for a long period.
	 * @param from Sender which can be a part of the Task
	 * @return SpaceRunnable that needs to be executed by the SpaceWorker
	 * @see readTask and takeTask
	 */
	public static Entry getTask(String from, boolean remove) {
		Entry result = null;
		// A failed snapshot throws RuntimeException from here, outside the try below.
		makeSnapshotTask(from);
		try {
			// FOREVER as the timeout blocks until a matching task exists. Any exception gives
			// null.
			if (remove)
				result = space.take(taskShot, null, Lease.FOREVER);
			else
				result = space.read(taskShot, null, Lease.FOREVER);
		} catch(Exception e) {
			result = null;
		}
		return result;
	}

	/*
	 * Keep this snapshot in here to save time
	 */
	static Entry taskShot = null;
	static Entry resultShot = null;
	static SpaceEntry objectEntry;
	public static String lastTaskName = null;
	public static String lastResultName = null;

	/*
	 * Make a snapshot of TaskEntries designated to this receiver
	 */
	static void makeSnapshotTask(String newName) {
	    // only if important change
	    if (taskShot != null) {
		// The cached template is kept while the name is unchanged, with null equal to null. Any
		// other change rebuilds it.
		if (lastTaskName != null) {
		    if (lastTaskName.equals(newName)) return;
		}
		else {
		    if (newName == null) return;
		}
	    }
	    lastTaskName = newName;
	    // Null fields in a template are wildcards, so a null name matches tasks from any sender.
	    taskShot = snapshot(new TaskEntry(newName, null));
	}

	/*
	 * Make a snapshot of ResultEntries designated to this receiver
	 */
	static void makeSnapshotResult(String newName) {
	    if (resultShot != null) {
		if (lastResultName != null) {
		    if (lastResultName.equals(newName)) return;
		}
		else {
		    if (newName == null) return;
		}
	    }
	    lastResultName = newName;
	    resultShot = snapshot(new ResultEntry(null, null, newName));
	}

	/*
	 * Make a snapshot of Template.
	 */
	public static Entry snapshot(String sender) {
		SpaceEntry key = new SpaceEntry();
		key.sender = sender;
		return snapshot(key);
	}

	/*
	 * Make a snapshot of Template.
	 */
	public static Entry snapshot(Entry key) {
		Entry shot = null;
		try {
			shot = space.snapshot(key);
		} catch(Exception e) {
			// Any failure, including a null space, surfaces as an unchecked exception.
			throw new RuntimeException("Can't obtain a snapshot");
		}
		return shot;
	}

	/**
	 * This method sends an Object a JavaSpaces (not to be taken as a Task).
	 * The entry remains in the space for a specified time.
	 * @param r Object
	 * @return Boolean success
	 */
	public static boolean sendObject(Object r) {
	    return SpaceUtility.sendObject(r, null);
	}
	/**
	 * This method sends an Object a JavaSpaces (not to be taken as a Task).
	 * The entry remains in the space for a specified time.
	 * @param r Object
	 * @param to String that discriminates between parts of the space.
	 * @return Boolean success
	 */
	public static boolean sendObject(Object r, String to) {
	    // send instructions to space
	    if (objectEntry == null)
		objectEntry = new SpaceEntry();
	    // One SpaceEntry instance is reused for every call, and its fields are overwritten each
	    // time.
	    objectEntry.receiver = to;
	    objectEntry.object = r;
	    // ltime is 1*20*60*1000 = 1,200,000 ms, which is 20 minutes.
	    return sendEntry(objectEntry, ltime);
	}

	// some standard lifetime
	public static long ltime = 1*20*60*1000;

	/**
	 * This method sends an Entry a JavaSpaces.
	 * The entry remains in the space for a half hour.
	 * @param e Entry to send
	 * @return Boolean success
	 */
	public static boolean sendEntry(Entry e) {
	    // 1*30*60*1000 = 1,800,000 ms, which is half an hour.
	    return sendEntry(e, 1*30*60*1000);
	}
	/**
	 * This method sends an Entry a JavaSpaces.
	 * The entry remains in the space for the specified time.
	 * @param e Entry to send
	 * @param ltime time in ms for the maximum life of this entry
	 * @return Boolean success
	 */
	public static boolean sendEntry(Entry e, long ltime) {
		if (space == null)
			return false;
		try {
			// Only the two declared exceptions are caught. Unchecked ones reach the caller.
			space.write(e, null, ltime);
		} catch(RemoteException re) {
			re.printStackTrace();
			return false;
		} catch(TransactionException te) {
			te.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * This method takes an Entry from a JavaSpaces.
	 * Returns null if no Entry can be found.
	 * @param e Entry to take
	 * @return Entry
	 */
	public static Entry takeEntry(Entry e) {
	    if (space == null)
		return null;
	    Entry r = null;
	    try {
		// This blocks until a match exists. On failure the error is printed and null is returned.
		r = space.take(e, null, Lease.FOREVER);
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	    return r;
	}
	/**
	 * This method takes generic object from a JavaSpaces.
	 * Returns null if no a result can be found.
	 * @return Object that is the result
	 */
	public static Object takeResult() {
	    try {
		// A null name builds a template with all those fields null, so any ResultEntry matches.
		return takeResult(null);
	    }
	    catch (Exception e) {
		return null;
	    }
	}
	/**
	 * This method takes generic object from a JavaSpaces.
	 * Returns null if no a result can be found.
	 * @param to Name of recipient
	 * @return Object that is the result
	 */
	public static Object takeObject(String to) {
	    try {
		return takeResult(to);
	    }
	    catch (Exception e) {
		return null;
	    }
	}
	/**
	 * This method takes generic object from a JavaSpaces.
	 * Returns null if no a result can be found.
	 * @return Object that is the result
	 */
	public static Object takeObject() {
	    return takeObject(null);
	}
	/**
	 * This method takes generic object from a JavaSpaces.
	 * @param to Name of recipient
	 * @return Object that is the result
	 */
	public static Object takeResult(String to) throws Exception {
		if (space == null)
			return null;
		ResultEntry re = null;
		CounterEntry ce = null;
		Object obj = null;
		makeSnapshotResult(to);
		try {
		    // With a FOREVER timeout this blocks until a match arrives, so null comes back only on
		    // failure.
		    re = (ResultEntry)space.take(resultShot, null, Lease.FOREVER);
			if (re != null) {
			    // take a record of it in the space
			    try {
				// find previous entry
				CounterEntry key = new CounterEntry(to);
				// This counter is keyed by the recipient name, while sendTask keys counters by
				// sender. Errors in this bookkeeping are ignored, so the result is returned
				// anyway.
				ce = (CounterEntry)space.takeIfExists(key, null, 0L);
				// if none make new entry
				if (ce == null)  ce = key;
				// if not set, set it
				if (ce.count == null)
				    ce.count = new Counter(to);
				// update entry
				ce.count.resultTaken++;
				// write entry back in space
				space.write(ce, null, Lease.FOREVER);
			    } catch(Exception ex) { }

			    // get result and get out of method
				obj = re.get();
				return obj;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * Hold snapshot for instruction and tailinstruction entries in space.
	 */
	static Entry tailSnapshot = null;
	static Entry instructionSnapshot = null;
	static InstructionEntry message;

	/**
	 * This method sends an instruction (a String) to the ElementChannels specified.
	 * @param from Sender of the Instruction
	 * @param to ElementChannel
	 * @param instruction
	 */	
	public static void sendInstruction(String from, String to, String instruction) {

		try {
		    if (tailSnapshot == null)
			tailSnapshot = space.snapshot(new InstructionTailEntry());
		    if (instructionSnapshot == null)
			instructionSnapshot = space.snapshot(new InstructionEntry());

		    // obtain the tail instruction
		    // make sure to only take the highest position
		    InstructionTailEntry itnew = null;
		    // This waits up to 10*1000 = 10,000 ms for a tail. With none, numbering starts from a
		    // fresh InstructionTailEntry.
		    InstructionTailEntry it = (InstructionTailEntry)space.take(tailSnapshot, null, 10*1000);
		    if (it != null) {
			// Every further tail entry is drained and only the highest position is kept. Lower
			// ones are not written back, which leaves a single tail.
			while (true) {
			    itnew = (InstructionTailEntry)space.takeIfExists(tailSnapshot, null, 0L);
			    if (itnew == null)
				break;
			    if (itnew.getPosition() > it.getPosition())
				it = itnew;
			}
		    }
		    else
			it = new InstructionTailEntry();

		    // take all instructions and keep only the one at the tail position
		    InstructionEntry oldtail = null;
		    InstructionEntry tail = null;
		    // Every instruction is drained. Only the one at the current tail position is written
		    // back, so at most that one and the new message remain.
		    while (true) {
		    	tail = (InstructionEntry)space.takeIfExists(instructionSnapshot, null, 0L);
		    	if (tail == null)
		    	    break;
			else
			    if (tail.getPosition() == it.getPosition())
				oldtail = tail;
		    }

		    // make new instruction template
		    if (message == null)
			message = new InstructionEntry();
		    
		    // update message and counter
		    it.increment();
		    message.sender = from;
		    message.receiver = to;
		    // set instruction
		    message.set(instruction);
		    // mark position of instruction
		    message.setPosition(it.getPosition());
		
		    // send instructions to space
		    System.out.print("send instruction "+message.get()+" (#"+it.getPosition()+")");
		    // The tail entry is written last, after the instruction it points at.
		    if (oldtail != null)
			space.write(oldtail, null, Lease.FOREVER);
		    space.write(message, null, Lease.FOREVER);
		    space.write(it, null, Lease.FOREVER);
		    System.out.println(" done on "+new Date());
		} catch(Exception e) {
		    // Entries already taken before a failure are not put back.
		    e.printStackTrace();
		}
	}

	/**
	 * This method removes all instances of the task left by the designated sender/worker.
	 * @param from If from is null all tasks are removed
	 * @return Number of tasks deleted in this way
	 */
	public static int removeTask(String from) {
		int c = 0;
		TaskEntry te = new TaskEntry();
		te.sender = from;
		Entry e = snapshot(te);
		// The drain runs three times. A pass ends at the first empty take or error, and the next
		// pass starts again.
		for (int i=0; i < 3; i++)
		    while (true) {
			try {
			    if (space.takeIfExists(e, null, 0L) != null) {
				c++;
			    } else
				break;
			} catch(Exception ex) {
			    ex.printStackTrace();
			    break;
			}
		    }
		return c;
	}
	/**
	 * This method removes all instances of the result designated to the receiver.
	 * @param from If from is null all results are removed
	 * @return Number of results deleted in this way
	 */
	public static int removeResult(String from) {
	    int c = 0;
	    ResultEntry te = new ResultEntry();
	    te.receiver = from;
	    Entry e = snapshot(te);
	    for (int i=0; i < 3; i++)
		while (true) {
		    try {
			if (space.takeIfExists(e,null,0L) != null) {
			    c++;
			} else
			    break;
		    } catch (Exception ex) {
			ex.printStackTrace();
			break;
		    }
		}
	    return c;
	}
	
	// these are just global variables for speeding up the process.
	static LinkedList entries = null;
	/**
	 * This method returns a String that lists the entries in the JavaSpace.
	 * @param resend Specifies whether all entries should be resend
	 * @return Listing of entries
	 */
	public static String getAll(boolean resend) {
		StringBuffer sb = new StringBuffer();
		int gc = 0;
		int cc = 0;
		int rc = 0;
		int sc = 0;
		int c = 0;
		int rep = 0;
		int resc = 0;
		Entry gplot = null;
		Entry cplot = null;
		StringDistribution dist = null;
		StringDistribution splot = null;
		StringDistribution replot = null;
		StringDistribution resplot = null;
		if (entries == null)
			entries = new LinkedList();
		entries.clear();
		// A null template matches every entry, so this empties the space in two draining passes.
		// With resend false, only the last InstructionEntry and InstructionTailEntry seen are
		// written back.
		for (int j=0; j < 2; j++)
		while (true) {
			try {
				Entry e = space.takeIfExists(null, null, 0L);
				if (e == null)
					break;
				if (resend) entries.add(e);
				c++;
				if (e instanceof InstructionEntry) {
				    gc++;
				    gplot = e;
				}
				if (e instanceof InstructionTailEntry) {
				    cc++;
				    cplot = e;
				}
				if (e instanceof TaskEntry) {
				    sc++;
				    if (splot == null)
					splot = new StringDistribution();
				    if (sc == 1)
					splot.clear();
				    splot.add(((TaskEntry)e).sender);
				}
				if (e instanceof ResultEntry) {
				    resc++;
				    if (resplot == null)
					resplot = new StringDistribution();
				    if (resc == 1)
					resplot.clear();
				    resplot.add(((ResultEntry)e).receiver);
				}
				if (e instanceof ReportEntry) {
				    rep++;
				    if (replot == null)
					replot = new StringDistribution();
				    if (rep == 1)
					replot.clear();
				    replot.add(((ReportEntry)e).receiver);
				}
				if (e instanceof CounterEntry) {
				    rc++;
				    if (dist == null)
					dist = new StringDistribution();
				    if (rc == 1)
					dist.clear();
				    dist.add(((CounterEntry)e).channel);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				break;
			}
		}

		
		sb.append("A total of "+c+" entries"+(c>0 ? " including\n" : ""));
		if (sc > 0) {
		    sb.append(" "+sc+"  Task by sender\n");
		    sb.append(splot.toString());
		}	
		if (resc > 0) {
		    sb.append(" "+resc+"  Result for receiver\n");
		    sb.append(resplot.toString());
		}
		if (rep > 0) {
		    sb.append(" "+rep+"  Report for listener\n");
		    sb.append(replot.toString());
		}
		if (rc > 0) {
			sb.append(" "+rc+"  Counters \n");
		}

		if (gc > 0)
			sb.append(" "+gc+"  Instruction \n");

		if (cc > 0)
			sb.append(" "+cc+"  InstructionTail");

		// resend all entries if so desired (some time prior to this we took them all out)
		if (resend)
			for(Iterator iter = entries.iterator(); iter.hasNext(); ) {
				Entry e = (Entry) iter.next();
				// Tasks go back with no expiry, results for 1*30*60*1000 = 1,800,000 ms (30
				// minutes) and reports for 1*60*1000 = 60,000 ms. Every other type, counters
				// included, goes back with no expiry, except plain SpaceEntry objects, which get
				// ltime. The kept instruction and tail are skipped here and written once below.
				if (e instanceof TaskEntry)
					sendEntry(e, Lease.FOREVER);
				else if (e instanceof ResultEntry)
				    sendEntry(e, 1*30*60*1000);
				else if (e instanceof ReportEntry)
					sendEntry(e, 1*60*1000);
				// counters, objects and the instructions not resent below
				else if (e != gplot && e != cplot)
					sendEntry(e, e.getClass() == SpaceEntry.class ? ltime : Lease.FOREVER);
			}
		
		// resend instruction entries in any case
		if (gplot != null)
			sendEntry(gplot, Lease.FOREVER);

		if (cplot != null)
			sendEntry(cplot, Lease.FOREVER);

		return sb.toString();		
	}

	/**
	 * This method returns the JavaSpace
	 * @return JavaSpace
	 */
	public static JavaSpace getSpace() {
		if (space == null)
			return getSpace("JavaSpaces");
		else
			return space;
	}

	/**
	 * This method returns the JavaSpace
	 * @param name The name of the JavaSpace object
	 * @return JavaSpace object
	 */
	public static JavaSpace getSpace(String name) {
		try {
			// RMI needs a security manager to load remote classes. An existing one is kept.
			if (System.getSecurityManager() == null) {
				System.setSecurityManager(new RMISecurityManager());
			}
		} catch(Exception e) {}
		
		JavaSpace tempspace = null;
		// This retries once a second until found, so it never returns null.
		while (true) {
			try {
				DiscoveryLocator dl = new DiscoveryLocator();
				LookupFinder fs = new LookupFinder();
				space = (JavaSpace)fs.find(dl, name);
				if (space != null) {
					tempspace = space;
					break;
				}
			} catch(Exception ex) {
			}
			sleep(1000);
		}
		return tempspace;
	}

	/*
	 * Just a sleep method to simplify exception handling
	 * @param msec
	 */
	public static void sleep(long msec) {
		try { Thread.sleep(msec); } catch(Exception e) {}
	}

}
