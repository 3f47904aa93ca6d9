package space;

/*
 * Task entry is a space message containing a task
 */

/**
 * A TaskEntry is a kind of SpaceEntry. It has a sender,
 * receiver, and a SpaceRunnable object. 
 * 
 */
public class TaskEntry extends SpaceEntry {
	/** Constructor. */
	public TaskEntry() {
		super();
		// Every task carries this channel, so templates built from any constructor match on it.
		channel = "SpaceRunnable";
	}
	/** Constructor. */
	public TaskEntry(String from, String to) {
		this();
		sender = from;
		receiver = to;
	}
	/** Constructor. */
	public TaskEntry(SpaceRunnable f, String from, String to) {
		this(from, to);
		object = f;
	}
}
