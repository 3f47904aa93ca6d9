package fenlenor.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Marking and re-rooting of trees.
 */
public class TreeUtility {
	/**
	 * Sets the mark on n and all its descendants.
	 */
	public static void markSubtree(int mark, Node n) {
		DefaultTree.markTree(mark, n);
	}

	/**
	 * Puts a new root on the branch above node, at distance d from node; d is clamped to the
	 * branch length. The links up to the old root are reversed, and an old root left with one
	 * child is merged into its child's branch.
	 */
	public static void setRootAt(Tree tree, Node node, double d) {
		Node parent = node.getParent();
		double length = node.getBranch().getLength();
		// For example, on a branch of 3, d=5 puts the root at the parent and d=-1 puts it at node.
		d = Math.max(0.0, Math.min(d, length));
		Node newRoot = new DefaultNode();
		// parent was read above because detach clears it.
		detach(node);
		newRoot.addChild(node);
		node.getBranch().setLength(d);
		// Each node on the way up becomes the child of the one below it, taking that one's old
		// branch length.
		Node below = newRoot;
		// The old parent hangs below the new root on the rest of node's branch.
		double bl = length - d;
		for (Node n = parent; n != null;) {
			Node up = n.getParent();
			double next = n.getBranch().getLength();
			// detach needs a parent, and the old root has none.
			if (up != null)
				detach(n);
			below.addChild(n);
			n.getBranch().setLength(bl);
			bl = next;
			below = n;
			n = up;
		}
		// below is now the old root. With one child it only joins two branches, so it is dropped
		// and the lengths are added.
		if (below.getChildCount() == 1) {
			Node child = below.removeChild(0);
			child.getBranch().setLength(child.getBranch().getLength() + below.getBranch().getLength());
			Node up = below.getParent();
			detach(below);
			up.addChild(child);
		}
		tree.setRoot(newRoot);
	}

	static void detach(Node n) {
		Node p = n.getParent();
		for (int i = 0; i < p.getChildCount(); i++)
			if (p.getChildAt(i) == n) {
				p.removeChild(i);
				return;
			}
	}

	/**
	 * Re-roots the tree at the midpoint of its longest leaf-to-leaf path.
	 */
	public static void rootAtMidPoint(Tree tree) {
		List nodes = new ArrayList();
		collect(tree.getRoot(), nodes);
		// The longest path bends at top; the midpoint lies down its deeper side, half the
		// difference of the two sides below top.
		Node top = tree.getRoot();
		double longest = 0.0, excess = 0.0;
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			Node n = (Node) it.next();
			double h1 = 0.0, h2 = 0.0;
			for (int i = 0; i < n.getChildCount(); i++) {
				double h = depth(n.getChildAt(i));
				if (h > h1) {
					h2 = h1;
					h1 = h;
				} else if (h > h2)
					h2 = h;
			}
			// Strict >, so among equal longest paths the first in preorder wins.
			if (h1 + h2 > longest) {
				longest = h1 + h2;
				top = n;
				// Half the difference balances the sides. For example, h1=7 and h2=3 give excess
				// 2, which leaves 5 on each side.
				excess = (h1 - h2) / 2;
			}
		}
		// Goes down the deepest child until the remaining excess fits in one branch. The root
		// lands excess below n, bl - excess above deepest.
		for (Node n = top; n.getChildCount() > 0;) {
			Node deepest = n.getChildAt(0);
			for (int i = 1; i < n.getChildCount(); i++)
				if (depth(n.getChildAt(i)) > depth(deepest))
					deepest = n.getChildAt(i);
			double bl = deepest.getBranch().getLength();
			if (excess <= bl) {
				setRootAt(tree, deepest, bl - excess);
				return;
			}
			excess -= bl;
			n = deepest;
		}
	}

	/**
	 * The distance from n's parent to the deepest leaf below n.
	 */
	static double depth(Node n) {
		return n.getBranch().getLength() + DefaultTree.height(n);
	}

	static void collect(Node n, List nodes) {
		nodes.add(n);
		for (int i = 0; i < n.getChildCount(); i++)
			collect(n.getChildAt(i), nodes);
	}
}
