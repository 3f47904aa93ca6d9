package space;

import java.io.Serializable;

/**
 * The Counter is channel-specific object used for collecting information
 * about the number of SpaceEntries of that Channel stored in the Space.
 */
public class Counter implements Serializable,Comparable {
    /**
     * Identity of a Counter: equals and compareTo look only at this field, so it must be non-null
     * before comparing.
     */
    public String channel;
    // the number of SpaceEntries not taken nor started by any worker
    public int inSpace;
    // the number of entries taken (and presumably still being processed) by workers
    public int running;
    public int done;
    // the number of results taken by the worker who posted the SpaceWork
    public int resultTaken;
    public int error;
    public Counter() {
        super();
        clear();
    }
    /**
     * Unlike the no-arg constructor, this one does not call clear(); the int fields still start at
     * zero.
     */
    public Counter(String channel) {
        this.channel = channel;
    }
    /**
     * Adds every tally except the channel; the argument is left unchanged.
     */
    public void combine(Counter counter) {
        inSpace += counter.inSpace;
        running += counter.running;
        done += counter.done;
        resultTaken += counter.resultTaken;
        error += counter.error;
    }
    public void clear() {
        inSpace = running = done = resultTaken = error = 0;
    }
    /**
     * hashCode is not overridden, so hash-based collections will not treat equal channels as
     * equal.
     */
    public boolean equals(Object o) {
        if( !( o instanceof Counter) )
            return false;
        else if(channel.equals(((Counter)o).channel))
            return true;
        else
            return false;
    }
    /**
     * A non-Counter argument always sorts this Counter first.
     */
    public int compareTo(Object o) {
        if( !(o instanceof Counter))
            return -1;
        else
            return channel.compareTo(((Counter)o).channel);
    }
}
