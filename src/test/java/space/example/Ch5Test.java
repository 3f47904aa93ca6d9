package space.example;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import fenlenor.analysis.SummaryStatisticDistribution;
import fenlenor.parameter.SampleSize;
import fenlenor.process.KingmanFenlenor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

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
		kf.setSeed(5);
		Ch5table table = new Ch5table();
		table.ca = kf;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(table);
		out.close();
		double[][] mean = new double[2][4];
		for (int c = 0; c < 2; c++) {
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
	 * Ch5 with two replicates through the space: both come back from a Shop and are merged. The
	 * test runs its own host on port 4171: a Shop that stops leaves its pending takes in the host,
	 * which swallow the next tasks written, so a host shared with other tests is not used.
	 */
	@Test(timeout = 120000)
	public void ch5RunsItsReplicatesInTheSpace() throws Exception {
		File hostDir = tmp.newFolder();
		File config = new File(hostDir, "config");
		config.mkdir();
		for (String name : new String[] {"host.config", "services.config", "all.policy"})
			Files.write(new File(config, name).toPath(), new String(
					Files.readAllBytes(new File("config", name).toPath())).replace("4160", "4171").getBytes());
		String locator = "-Dcom.sun.jini.lookup.locator=jini://localhost:4171";
		Process host = SpaceHost.start(hostDir, "com.sun.jini.start.ServiceStarter", "config/host.config");
		Process shop = null;
		try {
			File shopDir = tmp.newFolder();
			shop = SpaceHost.start(shopDir, locator, "space.shop.Shop", "ch5shop", "2");
			while (!SpaceHost.output(shopDir).contains("Worker initilization done"))
				Thread.sleep(100);
			String out = SpaceHost.run(tmp.newFolder(), locator, "space.example.Ch5", "2", "x");
			assertTrue(out, out.contains("k=2 Entry=20000.0"));
			assertTrue(out, out.contains("Job completed"));
		} finally {
			if (shop != null)
				shop.destroy();
			host.destroy();
		}
	}
}
