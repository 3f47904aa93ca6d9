/*
 * SpaceEntry with an optional integer position, which none of the constructors set.
 */
package space;

// An OrderedEntry accompanies many a basic Entry which needs to be numbered
public class OrderedEntry extends SpaceEntry {
    public Integer position;
    public OrderedEntry() {
        super();
    }
    public OrderedEntry(String channel) {
        super(channel);
    }
    public OrderedEntry(Object o, String channel) {
        super(o, channel);
    }
    /**
     * A null position reads as 0.
     */
    public int getPosition() {
        return ( position==null? 0 : position.intValue());
    }
    public void setPosition(int i) {
        position = new Integer(i);
    }
    public void setPosition(Integer i) {
        position = i;
    }
    /**
     * On a fresh entry, increment sets the position to 1.
     */
    public void increment() {
        setPosition(getPosition()+1);
    }
}
