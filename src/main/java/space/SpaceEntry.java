/*
 * Jini Entry holding any payload with channel, sender and receiver strings. Its public fields can
 * be matched by the space, where null fields in a template act as wildcards.
 */
package space;

import net.jini.core.entry.Entry;

public class SpaceEntry implements Entry {
    public Object object;
    public String  channel;
    public String  sender;
    public String  receiver;

    public SpaceEntry () {
        super();
    }

    public SpaceEntry (String channel) {
        this.channel = channel;
    }

    public SpaceEntry (Object o, String channel) {
        this.object = o;
        this.channel = channel;
    }

    public Object get () {
        return object;
    }

    public void set (Object o) {
        this.object = o;
    }
}
