/*
 * Counts how often each string occurs, keeping one Element per distinct string in list order. Add
 * raises a string's count or appends a new element, and remove lowers the count and drops the
 * element once it reaches zero. Total sums the counts, and toString prints one indented line per
 * element. Arguments that are not Strings, including null, are rejected with false.
 */
package space;

import java.util.ArrayList;

public class StringDistribution extends ArrayList {

    public boolean add (Object o) { return add(o,1); }
    /**
     * The new Element only serves as a lookup key, since contains and indexOf match through
     * Element.equals, which compares strings and ignores counts. For example, adding "a" twice
     * leaves one element with count 2.
     */
    public boolean add (Object o, int count) {
	if (! (o instanceof String)) return false;
	Element e = new Element((String)o);
	if (! this.contains(e)) {
	    e.count = count;
	    super.add(e);
	}
	else {
	    e = (Element)super.get(super.indexOf(e));
	    e.count += count;
	}
	return true;
    }

    public boolean remove (Object o) {
	if (! (o instanceof String))
	    return false;
	Element e = new Element((String)o);
	if (! this.contains(e))
	    return false;
	e = (Element)get(indexOf(e));
	e.count--;
	if (e.count == 0)
	    super.remove(e);
	return true;
    }

    public int total() {
	int sum=0;
	for (int i=0; i < this.size(); i++) {
	    sum += ((Element)this.get(i)).count;
	}
	return sum;
    }

    public static class Element implements Comparable {
	public String string = null;
	public int count = 0;
	
	public Element(String s) {
	    string = s;
	    count = 1;
	}

	public boolean equals(Object o) {
	    if (! (o instanceof Element))
		return false;
	    if (string.equals(((Element)o).string))
		return true;
	    else
		return false;
	}	    
	public int compareTo(Object o) {
	    if (! (o instanceof Element)) return 1;
	    return string.compareTo(((Element)o).string);
	}
	
	public String toString() {
	    return "\""+string+"\"   "+count;
	}
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	int s = this.size();
	for (int i=0; i < s; i++) {
	    sb.append("    "+ ((Element)this.get(i)).toString()+"\n");
	}
	return sb.toString();
	
    }
}
