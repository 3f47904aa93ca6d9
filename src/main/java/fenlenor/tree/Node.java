package fenlenor.tree;

/**
 * A node of a tree. It owns the branch leading to it from its parent, and keeps its children
 * in drawing order.
 */
public interface Node {
	public int getChildCount();

	/**
	 * i runs from 0 to getChildCount()-1, in drawing order.
	 */
	public Node getChildAt(int i);

	/**
	 * Appends a child at the end and makes this node its parent.
	 */
	public void addChild(Node child);

	/**
	 * Removes and returns child i; the child has no parent afterwards.
	 */
	public Node removeChild(int i);

	/**
	 * Detaches every child, in both directions.
	 */
	public void removeAllChild();

	/**
	 * Returns the parent, or null at the root.
	 */
	public Node getParent();

	/**
	 * 0 at the root.
	 */
	public int getParentCount();

	public String getName();

	public void setName(String name);

	/**
	 * The branch above this node, which a root's height never counts.
	 */
	public Branch getBranch();

	public Object getUserObject();

	public void setUserObject(Object obj);

	/**
	 * A working mark for traversals that visit each node once.
	 */
	public int getMark();

	public void setMark(int mark);

	/**
	 * The number of the coalescence event that made this node; 0 for a leaf.
	 */
	public int getEventNumber();

	/**
	 * The number of sampled sequences below this node.
	 */
	public int getSize();

	/**
	 * Leaves the node with no children and nothing set.
	 */
	public void clear();
}
