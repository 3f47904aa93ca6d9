package space.shop;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.space.JavaSpace;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import space.CounterEntry;
import space.ResultEntry;
import space.SpaceHost;
import space.SpaceRunnable;
import space.TaskEntry;

/**
 * A Shop with one worker, in a host of its own on port 4172, so that its "all" reader is the
 * only one.
 */
public class WorkerTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static Process host, shop;
	static JavaSpace space;

	/** Naps a second, or fails when asked to. */
	public static class Nap implements SpaceRunnable {
		public boolean fail;

		public Object spaceRun() {
			if (fail)
				throw new IllegalStateException("task failed");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return "done";
		}
	}

	@BeforeClass
	public static void startShop() throws Exception {
		File hostDir = tmp.newFolder(), shopDir = tmp.newFolder();
		new File(hostDir, "config").mkdir();
		// Copies the project's config with every 4160 changed to 4172, so this host stays apart
		// from the shared one.
		for (String name : new String[] { "host.config", "services.config", "all.policy" })
			Files.write(new File(hostDir, "config/" + name).toPath(), new String(
					Files.readAllBytes(new File("config", name).toPath())).replace("4160", "4172").getBytes());
		host = SpaceHost.start(hostDir, "com.sun.jini.start.ServiceStarter", "config/host.config");
		// Up to 100 lookups, 200 ms apart; space stays null if none answers.
		for (int i = 0; i < 100 && space == null; i++)
			try {
				space = (JavaSpace) new LookupLocator("jini://localhost:4172").getRegistrar()
						.lookup(new ServiceTemplate(null, new Class[] { JavaSpace.class }, null));
			} catch (Exception e) {
				Thread.sleep(200);
			}
		// The locator property points the Shop at this host instead of the shared one.
		shop = SpaceHost.start(shopDir, "-Dcom.sun.jini.lookup.locator=jini://localhost:4172",
				"space.shop.Shop", "slotshop", "1");
		while (!SpaceHost.output(shopDir).contains("Worker initilization done"))
			Thread.sleep(100);
		Thread.sleep(2000); // both readers wait in their take
	}

	@AfterClass
	public static void stop() {
		shop.destroy();
		host.destroy();
	}

	static void send(String sender, String receiver, boolean fail) throws Exception {
		Nap nap = new Nap();
		nap.fail = fail;
		// Lease.FOREVER: a task nobody takes stays until this class's host is destroyed.
		space.write(new TaskEntry(nap, sender, receiver), null, Lease.FOREVER);
	}

	static Object result(String receiver) throws Exception {
		// Results are addressed to the task's sender, so the sender name goes in here; take waits
		// up to 30 s.
		ResultEntry r = (ResultEntry) space.take(new ResultEntry(null, null, receiver), null, 30000);
		// null when no result came in 30 s, which then fails the assertEquals.
		return r == null ? null : r.get();
	}

	/** Both readers take a task for the one free worker: the second task waits and runs too. */
	@Test(timeout = 120000)
	public void twoTasksTakenForOneFreeWorkerBothRun() throws Exception {
		// One task for all Shops and one for this Shop: both readers take one while only one
		// worker is free.
		send("racetest", "all", false);
		send("racetest", "slotshop", false);
		// Both results are "done", so their order does not matter.
		assertEquals("done", result("racetest"));
		assertEquals("done", result("racetest"));
	}

	/** A task that throws counts as an error and frees its worker for the next task. */
	@Test(timeout = 120000)
	public void aFailingTaskFreesItsWorker() throws Exception {
		send("failtest", "slotshop", true);
		send("failtest", "slotshop", false);
		assertEquals("done", result("failtest"));
		// read leaves the counter in the space; error counts the task that threw, within a 5 s
		// wait.
		assertEquals(1, ((CounterEntry) space.read(new CounterEntry("failtest"), null, 5000)).count.error);
	}
}
