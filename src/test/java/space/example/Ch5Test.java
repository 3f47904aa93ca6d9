/*
 * Checks that Ch5table replicates differ between copies of one serialized task, and that Ch5 run
 * through the space gets back and merges its replicates from a Shop. The first test needs no
 * space; the second starts a host and a Shop and reads Ch5's printed output.
 */
package space.example;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import fenlenor.analysis.SummaryStatisticDistribution;
import fenlenor.parameter.SampleSize;
import fenlenor.process.KingmanFenlenor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import space.SpaceHost;

public class Ch5Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The space hands each worker a copy of the same serialized task; the replicates of two
	 * copies must differ.
	 */
	@Test
	public void copiesOfOneTaskGiveDifferentReplicates() throws Exception {
		KingmanFenlenor kf = new KingmanFenlenor();
		kf.setParameter(new SampleSize(10));
		// With a fixed seed, identical results would come from copies repeating the same random
		// sequence, and that is what the test rules out.
		kf.setSeed(5);
		Ch5table table = new Ch5table();
		table.ca = kf;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Serialized once, so both copies below start from the very same bytes.
		out.writeObject(table);
		out.close();
		double[][] mean = new double[2][4];
		for (int c = 0; c < 2; c++) {
			// Each copy is read back on its own, as a worker would receive it.
			Ch5table copy = (Ch5table) new ObjectInputStream(
					new ByteArrayInputStream(bytes.toByteArray())).readObject();
			SummaryStatisticDistribution[] sd = (SummaryStatisticDistribution[]) copy.spaceRun();
			for (int i = 0; i < 4; i++)
				mean[c][i] = sd[i].getSummary()[0];
		}
		for (int i = 0; i < 4; i++)
			assertNotEquals("statistic " + i, mean[0][i], mean[1][i], 0.0);
	}

	/**
	 * Ch5 with two replicates through the space: both come back from a Shop and are merged.
	 */
	@Test(timeout = 120000)
	public void ch5RunsItsReplicatesInTheSpace() throws Exception {
		SpaceHost.startShop();
		// Runs Ch5 as a separate program with arguments "2" and "x".
		String out = SpaceHost.run(tmp.newFolder(), "space.example.Ch5", "2", "x");
		assertTrue(out, out.contains("k=2 Entry=20000.0"));
		assertTrue(out, out.contains("Job completed"));
	}
}
