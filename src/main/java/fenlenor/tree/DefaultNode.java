package fenlenor.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node with one parent link, an ordered list of children and its own branch. Equality is
 * identity.
 */
public class DefaultNode implements Node, Serializable {
	protected List children = new ArrayList();
	protected Node parent;
	protected Branch branch = new Branch();
	protected String name;
	protected Object userObject;
	protected int mark;
	protected int eventNumber;
	protected int size;

	public DefaultNode() {
	}

	public DefaultNode(String name) {
		this.name = name;
	}

	public int getChildCount() {
		return children.size();
	}

	public Node getChildAt(int i) {
		return (Node) children.get(i);
	}

	public void addChild(Node child) {
		children.add(child);
		((DefaultNode) child).parent = this;
	}

	public Node removeChild(int i) {
		DefaultNode child = (DefaultNode) children.remove(i);
		child.parent = null;
		return child;
	}

	public void removeAllChild() {
		// Runs from the end, so each removal leaves the indices still to visit in place.
		for (int i = children.size() - 1; i >= 0; i--)
			removeChild(i);
	}

	public Node getParent() {
		return parent;
	}

	public int getParentCount() {
		// A DefaultNode has at most one parent.
		return (parent == null) ? 0 : 1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Branch getBranch() {
		return branch;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object obj) {
		userObject = obj;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getEventNumber() {
		return eventNumber;
	}

	public void setEventNumber(int n) {
		eventNumber = n;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int n) {
		size = n;
	}

	/**
	 * True when this node lies on n's path to the root; a node is not its own ancestor.
	 */
	public boolean isAncestorOf(Node n) {
		for (Node p = n.getParent(); p != null; p = p.getParent())
			if (p == this)
				return true;
		return false;
	}

	/**
	 * Resets a pooled node for reuse: no children, no parent, size, event number, user object and
	 * branch cleared. Links are dropped on this side only, so every node of the pool is reset.
	 */
	public void fastClear() {
		children.clear();
		parent = null;
		size = 0;
		eventNumber = 0;
		userObject = null;
		branch.setLength(0.0);
		branch.setMutation(0);
	}

	public void clear() {
		removeAllChild();
		fastClear();
		// mark survives fastClear; only clear resets it.
		mark = 0;
	}
}
