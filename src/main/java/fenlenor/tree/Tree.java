package fenlenor.tree;

/**
 * A rooted tree.
 */
public interface Tree {
	public Node getRoot();

	/**
	 * In DefaultTree, only the reference changes; no node is relinked.
	 */
	public void setRoot(Node root);

	/**
	 * The distance from the root to the deepest leaf, not counting the root's own branch.
	 */
	public double height();
}
