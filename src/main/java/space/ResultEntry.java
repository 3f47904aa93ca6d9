/*
 * SpaceEntry for results. Only the no-argument constructor sets channel to "Result"; the others
 * leave it null unless a channel is passed.
 */
package space;

public class ResultEntry extends SpaceEntry {
    public ResultEntry() {
        super();
        channel = "Result";
    }
    public ResultEntry(Object o) {
        this.object = o;
    }
    public ResultEntry(Object o, String channel) {
        this(o);
        this.channel = channel;
    }
    public ResultEntry(Object o, String channel, String receiver) {
        this(o, channel);
        this.receiver = receiver;
    }
}
