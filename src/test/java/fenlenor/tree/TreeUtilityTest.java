package fenlenor.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The rules of the tree model that the viewer relies on: re-rooting keeps the tree, marks and
 * height.
 */
public class TreeUtilityTest {

	/**
	 * Builds a node with the given branch length and appends the children in order.
	 */
	static Node n(String name, double length, Node... children) {
		Node node = new DefaultNode(name);
		node.getBranch().setLength(length);
		for (Node c : children)
			node.addChild(c);
		return node;
	}

	/**
	 * R(X:3(A:1,B:2), Z:1(C:1, Y:2(D:6,E:1))). The longest path, D to B, is 14 long; its
	 * midpoint lies on Y's branch, 1 above Y.
	 */
	static Tree sample() {
		Tree t = new DefaultTree();
		t.setRoot(n("R", 0, n("X", 3, n("A", 1), n("B", 2)),
				n("Z", 1, n("C", 1), n("Y", 2, n("D", 6), n("E", 1)))));
		return t;
	}

	/**
	 * Searches depth first in child order; returns null when no node has the name.
	 */
	static Node find(Node node, String name) {
		if (name.equals(node.getName()))
			return node;
		for (int i = 0; i < node.getChildCount(); i++) {
			Node f = find(node.getChildAt(i), name);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * Keyed by name, so a repeated leaf name keeps only the last leaf.
	 */
	static void leaves(Node node, Map leaves) {
		if (node.getChildCount() == 0)
			leaves.put(node.getName(), node);
		for (int i = 0; i < node.getChildCount(); i++)
			leaves(node.getChildAt(i), leaves);
	}

	/**
	 * The node's own branch is left out; only branches below it count.
	 */
	static double total(Node node) {
		double s = 0;
		for (int i = 0; i < node.getChildCount(); i++)
			s += node.getChildAt(i).getBranch().getLength() + total(node.getChildAt(i));
		return s;
	}

	/**
	 * First records every ancestor of a with its distance from a, then climbs from b to the first
	 * recorded one. For the sample, A to B is 1 + 2 = 3.
	 */
	static double distance(Node a, Node b) {
		Map up = new HashMap();
		double s = 0;
		for (Node n = a; n != null; n = n.getParent()) {
			up.put(n, s);
			s += n.getBranch().getLength();
		}
		for (s = 0; !up.containsKey(b); b = b.getParent())
			s += b.getBranch().getLength();
		return s + (Double) up.get(b);
	}

	/**
	 * Leaf names, total branch length and every leaf-to-leaf distance.
	 */
	static String shape(Tree t) {
		Map leaves = new TreeMap();
		leaves(t.getRoot(), leaves);
		// Names come sorted and distances are rounded to millionths, so the string ignores child
		// order and float noise.
		StringBuilder s = new StringBuilder(leaves.keySet() + " " + total(t.getRoot()));
		for (Object a : leaves.values())
			for (Object b : leaves.values())
				s.append(" ").append(Math.round(distance((Node) a, (Node) b) * 1e6));
		return s.toString();
	}

	@Test
	public void setRootAtSplitsTheBranchAndKeepsTheTree() {
		Tree t = sample();
		String before = shape(t);
		Node d = find(t.getRoot(), "D");
		// D's branch is 6 long; the root goes 2.5 above D, leaving 3.5 above the root.
		TreeUtility.setRootAt(t, d, 2.5);
		assertEquals(before, shape(t));
		assertEquals(t.getRoot(), d.getParent());
		assertEquals(2.5, d.getBranch().getLength(), 1e-9);
		// A to X is 1, X to R 3, R to Z 1, Z to Y 2, and Y to the root 3.5, for 10.5 in all.
		assertEquals(1 + 3 + 1 + 2 + 3.5, distance(find(t.getRoot(), "A"), t.getRoot()), 1e-9);

		// A distance past the branch is clamped to it: the root sits at C's parent.
		Node c = find(t.getRoot(), "C");
		TreeUtility.setRootAt(t, c, 5);
		assertEquals(before, shape(t));
		assertEquals(t.getRoot(), c.getParent());
		assertEquals(1, c.getBranch().getLength(), 1e-9);
		// The root's other child takes the zero-length rest of C's branch.
		assertEquals(0, t.getRoot().getChildAt(1).getBranch().getLength(), 1e-9);
	}

	@Test
	public void rootAtMidPointHalvesTheLongestPath() {
		Tree deep = sample();
		// B:7 makes the longest path, B to C (12), bend below the root, at V.
		Tree below = new DefaultTree();
		// B to C is 7 + 1 + 4 = 12, so the midpoint is 6 up from B, 1 below V.
		below.setRoot(n("R", 0, n("A", 1), n("V", 1, n("B", 7), n("W", 1, n("C", 4), n("D", 1)))));
		for (Tree t : new Tree[] { deep, below }) {
			Node old = t.getRoot();
			String before = shape(t);
			TreeUtility.rootAtMidPoint(t);
			assertEquals(before, shape(t));
			// Half the longest path: 14 / 2 for the sample, 12 / 2 for the second tree.
			assertEquals(t == deep ? 7 : 6, t.height(), 1e-9);
			// Midpoint rooting brings in a new root node.
			assertFalse(old == t.getRoot());
		}
	}

	@Test
	public void markSubtreeMarksTheNodeAndItsDescendantsOnly() {
		Tree t = sample();
		TreeUtility.markSubtree(1, find(t.getRoot(), "Z"));
		String marked = "";
		for (String name : new String[] { "R", "X", "A", "B", "Z", "C", "Y", "D", "E" })
			marked += find(t.getRoot(), name).getMark();
		// In the listed order, Z and its descendants C, Y, D, E get 1; the rest keep 0.
		assertEquals("000011111", marked);
	}

	@Test
	public void heightIsTheDeepestLeafBelowTheRootBranch() {
		Tree t = sample();
		t.getRoot().getBranch().setLength(5);
		// The root's branch of 5 is not counted: the deepest leaf, D, lies 1 + 2 + 6 = 9 below the
		// root.
		assertEquals(9, t.height(), 1e-9);
	}
}
