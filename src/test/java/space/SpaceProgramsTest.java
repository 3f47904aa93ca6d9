/*
 * Runs the space programs against a live JavaSpace host with the Shop "testshop" started once for
 * the whole class. Tasks go out through JobRunner or SpaceUtility, and client programs (SendCMD,
 * CleanSpace, RemoveTask, Update) run as separate programs through SpaceHost.run, each in a fresh
 * folder. Replies are read back from SpaceUtility.space. The host and the Shop's open or closed
 * status are shared by every test, so each test that closes the Shop opens it again before it
 * ends.
 */
package space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.jini.tool.ClassServer;

import space.client.JMonitor;
import space.client.Monitor;
import space.example.Example4;
import space.example.JobRunner;
import space.shop.Shop;

/**
 * The space programs against a real JavaSpace host, with the Shop of SpaceHost started as its
 * start command does.
 */
public class SpaceProgramsTest {
	/**
	 * Shared by all tests and helpers; each program run and each served jar gets a new folder from
	 * it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startShop() throws Exception {
		// Starts the host and the Shop once, before any test; every test below expects "testshop"
		// to be taking tasks.
		SpaceHost.startShop();
	}

	/** A task that sleeps a minute unless its thread is interrupted. */
	public static class Sleeper implements SpaceRunnable {
		/**
		 * Gives "interrupted" only if the worker thread is interrupted during the 60 s sleep; the
		 * kill test tells the two outcomes apart by this value.
		 */
		public Object spaceRun() {
			try {
				Thread.sleep(60000);
				return "slept";
			} catch (InterruptedException e) {
				return "interrupted";
			}
		}
	}

	/**
	 * Collects the source of each result event in arrival order. The list is read only after run
	 * returns, so a test can check the whole sequence: a submit message, one SimpleTask per
	 * replicate, then a completion message.
	 */
	static List run(String name, int replicates) {
		JobRunner job = new JobRunner(new Example4.SimpleTask());
		job.setName(name);
		job.setReplicate(replicates);
		job.useSpace(true);
		final List results = new ArrayList();
		job.addResultListener(evt -> results.add(evt.getSource()));
		job.run();
		return results;
	}

	@Test(timeout = 120000)
	public void tasksSentWithJobRunnerComeBackFromTheShop() {
		List results = run("jobtest", 3);
		// The expected value is worked out by running one task in this JVM; spaceRun returns a
		// SimpleTask whose x each remote copy must match.
		double expected = ((Example4.SimpleTask) new Example4.SimpleTask().spaceRun()).x;
		// One submit message, three replicates and one completion message make 5 entries.
		assertEquals(5, results.size());
		assertEquals("Job submitted to Javaspace", results.get(0));
		for (int i = 1; i <= 3; i++)
			assertEquals(expected, ((Example4.SimpleTask) results.get(i)).x, 0);
		assertEquals("Job completed", results.get(4));
	}

	/**
	 * Sends cmd to "testshop" as sender, then takes reports addressed to sender, waiting up to 30
	 * s for each. Earlier reports may arrive first, so up to 10 are taken until one shows the
	 * wanted status; cmd is the failure message.
	 */
	static void assertStatus(String sender, String cmd, String status) throws Exception {
		SpaceHost.run(tmp.newFolder(), "space.client.SendCMD", cmd, "testshop", sender);
		ReportEntry template = new ReportEntry();
		template.receiver = sender;
		String seen = null;
		for (int i = 0; i < 10 && !status.equals(seen); i++) {
			// take removes each report, so a later call cannot match a report left over from an
			// earlier command.
			ReportEntry r = (ReportEntry) SpaceUtility.space.take(template, null, 30000);
			seen = ((Shop.TimeCard) r.get()).status;
		}
		assertEquals(cmd, status, seen);
	}

	@Test(timeout = 300000)
	public void sendCMDChangesTheShopState() throws Exception {
		// Each command's expected status holds only after the one before it, so this order
		// matters; the Shop ends open.
		assertStatus("cmdtest", "close", "S/T/D");
		assertStatus("cmdtest", "open", "A/T/D");
		assertStatus("cmdtest", "read", "A/R/D");
		assertStatus("cmdtest", "take", "A/T/D");
	}

	@Test(timeout = 120000)
	public void aShopClosedAWhileRunsTasksAgainWhenOpened() throws Exception {
		assertStatus("reopen", "close", "S/T/D");
		// the workers end their 10 s wait, then spin in the closed shop's loop until it is compiled
		Thread.sleep(15000);
		// Reopens the Shop; the run below then shows it takes a task again.
		assertStatus("reopen", "open", "A/T/D");
		// Index 1 is the first item after the submit message.
		assertTrue(run("reopentest", 1).get(1) instanceof Example4.SimpleTask);
	}

	@Test(timeout = 120000)
	public void killInterruptsTheSendersRunningTask() throws Exception {
		SpaceUtility.sendTask(new Sleeper(), "killtest", 1);
		// Polls the Shop's output until it logs the task from "killtest", which means a worker has
		// picked the task up.
		while (!SpaceHost.output(SpaceHost.shopDir).contains("from \"killtest\""))
			Thread.sleep(100);
		// The extra second lets the Sleeper reach its sleep before the kill arrives.
		Thread.sleep(1000);
		SpaceHost.run(tmp.newFolder(), "space.client.SendCMD", "kill killtest", "all", "killer");
		// "interrupted" can only come from the kill; the unbroken 60 s sleep would give "slept".
		assertEquals("interrupted", SpaceUtility.takeObject("killtest"));
	}

	@Test(timeout = 120000)
	public void monitorBuildsTheWorkerTableAndTaskSummary() throws Exception {
		// Runs one task first so that "montask" has a counter for the task table.
		run("montask", 1);
		Monitor monitor = new Monitor("montest");
		final List names = new ArrayList();
		// Keeps column 0 of each row from any List-valued property change; these are the worker
		// names.
		monitor.addPropertyChangeListener(evt -> {
			if (evt.getNewValue() instanceof List)
				for (Object row : (List) evt.getNewValue())
					names.add(((String[]) row)[0]);
		});
		monitor.start();
		while (!names.contains("testshop"))
			Thread.sleep(100);
		// the worker counts a task done just after it sends the result
		String done = null;
		while (!"1".equals(done)) {
			// Column 4 of the "montask" row holds its done count; the loop waits for it to reach
			// "1".
			for (String[] row : monitor.getTaskTable())
				if (row[0].equals("montask"))
					done = row[4];
			Thread.sleep(100);
		}
		monitor.exit();
	}

	@Test(timeout = 120000)
	public void cleanSpaceTakesAndRestoresAndRemoveTaskRemoves() throws Exception {
		SpaceUtility.sendTask(new Example4.SimpleTask(), "cleantest", "nobody", 2);
		// Other tests' entries may be counted too, so only at least 2 is required. RemoveTask must
		// then still find exactly the 2 tasks, which shows that restore wrote them back.
		String clean = SpaceHost.run(tmp.newFolder(), "space.client.CleanSpace", "restore");
		Matcher m = Pattern.compile("Clean a total (\\d+) entries").matcher(clean);
		assertTrue(clean, m.find());
		assertTrue(clean, Integer.parseInt(m.group(1)) >= 2);
		String removed = SpaceHost.run(tmp.newFolder(), "space.client.RemoveTask", "cleantest");
		assertTrue(removed, removed.contains("2 tasks are removed."));
	}

	/** A ClassServer on a free port that serves space-worker.jar. */
	static ClassServer serveJar() throws Exception {
		// Port 0 lets ClassServer pick a free port; getPort gives the one it chose.
		File served = tmp.newFolder();
		Files.write(new File(served, "space-worker.jar").toPath(), "jar bytes".getBytes());
		ClassServer server = new ClassServer(0, served.getPath(), false, false);
		server.start();
		return server;
	}

	@Test(timeout = 120000)
	public void updateDownloadsFromTheServerOfItsSetting() throws Exception {
		ClassServer server = serveJar();
		File work = tmp.newFolder();
		SpaceHost.run(work, "-Dspace.update.server=http://localhost:" + server.getPort() + "/", "space.Update");
		server.terminate();
		// Update must have saved the served bytes unchanged in its working folder.
		assertEquals("jar bytes", new String(Files.readAllBytes(new File(work, "space-worker.jar").toPath())));
	}

	@Test(timeout = 120000)
	public void updateTriesTheFallbackServerWhenTheServerIsDown() throws Exception {
		ClassServer server = serveJar();
		// A port opened and closed at once has nothing listening, so the first server fails and
		// Update must turn to the fallback.
		ServerSocket down = new ServerSocket(0);
		down.close();
		File work = tmp.newFolder();
		SpaceHost.run(work, "-Dspace.update.server=http://localhost:" + down.getLocalPort() + "/",
				"-Dspace.update.fallback=http://localhost:" + server.getPort() + "/", "space.Update");
		server.terminate();
		assertTrue(new File(work, "space-worker.jar").exists());
	}

	/**
	 * Depth-first search for a JTable with value in column 0. A JTable is also a Container, so its
	 * children are searched too.
	 */
	static boolean shows(Component c, String value) {
		if (c instanceof JTable) {
			JTable t = (JTable) c;
			for (int r = 0; r < t.getRowCount(); r++)
				if (value.equals(t.getValueAt(r, 0)))
					return true;
		}
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (shows(child, value))
					return true;
		return false;
	}

	@Test(timeout = 120000)
	public void jMonitorShowsTheShopInItsWorkerTable() throws Exception {
		// Polls the window's content until the Shop's row appears, then closes it.
		JMonitor jm = new JMonitor("jmtest", 0);
		while (!shows(jm.getContentPane(), "testshop"))
			Thread.sleep(200);
		jm.dispose();
	}
}
