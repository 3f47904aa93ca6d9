package space;

import net.jini.core.entry.Entry;

/*
 * This entry is used to store counters information.
 */
public class CounterEntry implements Entry {
    /**
     * Used as the key to find this channel's counters.
     */
    public String channel;
    public Counter count;
    public CounterEntry() {
        super();
    }
    public CounterEntry(String channel) {
        this();
        this.channel = channel;
    }

}
