/*
 * Runs both coalescent processes and checks the genealogy each one builds: n leaves joined by n-1
 * binary events, with numbers, sizes, branch lengths and mutations that agree with the process's
 * FenlenorTime. checkSimulation registers a listener and simulates. checkGenealogy checks the root
 * and the event record, and walk recurses down through the nodes. Further tests check that a new
 * sample size rebuilds the rate table and that deserialized copies of one process draw different
 * replicates.
 */
package fenlenor.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fenlenor.parameter.Exponential;
import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.ResultListener;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.tree.FenlenorTime;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SimulationTest {

	@Test
	public void kingmanGenealogy() {
		KingmanFenlenor kf = new KingmanFenlenor();
		kf.setParameter(new SampleSize(8));
		kf.setParameter(new Theta(50.0));
		kf.setSeed(1);
		checkSimulation(kf, 8);
	}

	@Test
	public void exponentialChangeGenealogy() {
		ExponentialChange ec = new ExponentialChange();
		ec.setParameter(new Exponential.ChangeTime(0.01));
		ec.setParameter(new Exponential.NRatio(10.0));
		ec.setParameter(new SampleSize(20));
		ec.setParameter(new Theta(50.0));
		ec.setSeed(2);
		checkSimulation(ec, 20);
	}

	/**
	 * Simulates twice, so the second genealogy is built on reused nodes, and checks that the
	 * listeners got it before simulate returned.
	 */
	static void checkSimulation(AbstractFenlenor process, int n) {
		// The listener keeps each event's source. After two runs the list must hold two entries,
		// and the second must be the very object that simulate returned.
		final List results = new ArrayList();
		process.addResultListener(new ResultListener() {
			public void resultArrived(ResultEvent evt) {
				results.add(evt.getSource());
			}
		});
		process.simulate();
		Object g = process.simulate();
		assertEquals(2, results.size());
		assertSame(g, results.get(1));
		checkGenealogy((Genealogy) g, process.getFenlenorTime(), n);
	}

	/**
	 * n leaves, n-1 binary coalescence events numbered 1..n-1, sizes, branch lengths from the
	 * times, and mutations placed.
	 */
	static void checkGenealogy(Genealogy g, FenlenorTime t, int n) {
		Node root = g.getRoot();
		assertNull(root.getParent());
		assertEquals(n - 1, t.number());
		assertEquals(n - 1, root.getEventNumber());
		// Indexed by event number. Index 0 belongs to the leaves and stays false, so a length of n
		// covers events 1 to n-1.
		boolean[] events = new boolean[n];
		// A one-element array lets the recursion add to one shared total.
		int[] mutations = new int[1];
		assertEquals(n, walk(root, t, events, mutations));
		for (int i = 1; i < n; i++)
			assertTrue("event " + i, events[i]);
		// The root carries the last event, so the tree height equals the time of event n-1.
		assertEquals(t.event(n - 1), g.height(), 1e-9);
		assertTrue(mutations[0] > 0);
	}

	static int walk(Node node, FenlenorTime t, boolean[] events, int[] mutations) {
		// Every branch, the root's included, adds its mutations before the leaf check returns.
		mutations[0] += node.getBranch().getMutation();
		if (node.getChildCount() == 0) {
			assertEquals(0, node.getEventNumber());
			assertEquals(1, node.getSize());
			return 1;
		}
		assertEquals(2, node.getChildCount());
		// Each event number may sit on one node only. A repeat would mean two nodes claim the same
		// coalescence.
		assertTrue("event used twice", !events[node.getEventNumber()]);
		events[node.getEventNumber()] = true;
		int leaves = 0;
		for (int i = 0; i < 2; i++) {
			Node child = node.getChildAt(i);
			assertSame(node, child.getParent());
			// A branch spans from the child's event time up to the parent's. A leaf has event 0,
			// so its branch starts at t.event(0).
			double length = t.event(node.getEventNumber()) - t.event(child.getEventNumber());
			assertTrue(length > 0);
			assertEquals(length, child.getBranch().getLength(), 1e-12);
			leaves += walk(child, t, events, mutations);
		}
		// A node's size is the number of leaves below it, and walk returns that number.
		assertEquals(leaves, node.getSize());
		return leaves;
	}

	/**
	 * ExponentialChange falls back on these rates when its ratio is near 1.
	 */
	@Test
	public void sampleSizeChangeRebuildsRates() {
		AbstractFenlenor[] processes = {new KingmanFenlenor(), new ExponentialChange()};
		for (int i = 0; i < processes.length; i++) {
			processes[i].setParameter(new SampleSize(4));
			// The entry at index i is k(k-1), with k = n-i+1 lineages. For n = 4: i = 1 gives 4*3
			// = 12, i = 2 gives 3*2 = 6, i = 3 gives 2*1 = 2, and index 0 stays 0.
			assertArrayEquals(new double[] {0, 12, 6, 2}, processes[i].rates, 0.0);
			processes[i].setParameter(new SampleSize(6));
			// The table is rebuilt at the new length: for n = 6, i = 1 gives 6*5 = 30.
			assertArrayEquals(new double[] {0, 30, 20, 12, 6, 2}, processes[i].rates, 0.0);
		}
	}

	/**
	 * The space sends copies of one serialized task; each copy must draw its own genealogy.
	 */
	@Test
	public void copiesOfAProcessGiveIndependentReplicates() throws Exception {
		KingmanFenlenor kf = new KingmanFenlenor();
		kf.setParameter(new SampleSize(10));
		kf.setSeed(3);
		// The process simulates once before it is written. Both copies then come from the same
		// bytes, so they start from identical state, yet their heights and their mutations on the
		// root's first child branch must differ.
		kf.simulate();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(kf);
		out.close();
		double[] height = new double[2];
		int[] mutations = new int[2];
		for (int i = 0; i < 2; i++) {
			KingmanFenlenor copy = (KingmanFenlenor) new ObjectInputStream(
					new ByteArrayInputStream(bytes.toByteArray())).readObject();
			// A large theta makes the mutation counts large, so two equal counts by chance are
			// unlikely.
			copy.setParameter(new Theta(1000.0));
			Genealogy g = (Genealogy) copy.simulate();
			height[i] = g.height();
			mutations[i] = g.getRoot().getChildAt(0).getBranch().getMutation();
		}
		assertNotEquals(height[0], height[1], 0.0);
		assertNotEquals(mutations[0], mutations[1]);
	}
}
