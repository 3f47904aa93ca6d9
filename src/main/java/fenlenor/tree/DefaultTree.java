package fenlenor.tree;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A tree held by its root.
 */
public class DefaultTree implements Tree, Serializable {
	/**
	 * Orders nodes by ascending size.
	 */
	public static Comparator nodeSorter = Comparator.comparingInt(Node::getSize);

	protected Node root;

	public DefaultTree() {
	}

	public Node getRoot() {
		return root;
	}

	public void setRoot(Node root) {
		this.root = root;
	}

	public double height() {
		return height(root);
	}

	static double height(Node node) {
		double h = 0.0;
		for (int i = 0; i < node.getChildCount(); i++) {
			Node child = node.getChildAt(i);
			// For example, children with branches 1 and 2, where the second has a leaf 0.5 below
			// it, give max(1, 2.5) = 2.5.
			h = Math.max(h, child.getBranch().getLength() + height(child));
		}
		return h;
	}

	/**
	 * Sets the mark on every node reachable from the root.
	 */
	public void markTree(int mark) {
		markTree(mark, root);
	}

	/**
	 * Static so TreeUtility can mark from any node.
	 */
	static void markTree(int mark, Node node) {
		node.setMark(mark);
		for (int i = 0; i < node.getChildCount(); i++)
			markTree(mark, node.getChildAt(i));
	}
}
