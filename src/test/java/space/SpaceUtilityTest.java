package space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import net.jini.space.JavaSpace;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** SpaceUtility against the host's space, and against one whose calls fail. */
public class SpaceUtilityTest {
	static JavaSpace real;

	@BeforeClass
	public static void startHost() throws Exception {
		SpaceHost.start();
		// Keeps the space SpaceUtility found, to put back after each test replaces it.
		real = SpaceUtility.space;
	}

	@After
	public void restoreSpace() {
		SpaceUtility.space = real;
	}

	@Test(timeout = 30000)
	public void removalAndListingEndWhenEveryTakeFails() {
		// Every takeIfExists throws; the 30 s timeout fails a loop that retries a failed take
		// forever.
		SpaceUtility.space = FailingSpace.failing(real, "takeIfExists");
		assertEquals(0, SpaceUtility.removeTask("failtest"));
		assertEquals(0, SpaceUtility.removeResult("failtest"));
		assertEquals("A total of 0 entries", SpaceUtility.getAll(false));
	}

	@Test(timeout = 30000)
	public void sendsReportAFailedWrite() throws Exception {
		CounterEntry counter = new CounterEntry("failtest");
		counter.count = new Counter("failtest");
		// A 60 s lease lets a counter left by a broken run expire.
		real.write(counter, null, 60000);
		SpaceUtility.space = FailingSpace.failing(real, "write");
		assertFalse(SpaceUtility.sendTask(new SpaceProgramsTest.Sleeper(), "failtest"));
		assertFalse(SpaceUtility.sendEntry(new SpaceEntry()));
		// the sender's counter is still in the space, unchanged; a monitor may hold it out a moment
		CounterEntry kept = (CounterEntry) real.take(new CounterEntry("failtest"), null, 10000);
		assertEquals(0, kept.count.inSpace);
	}

	@Test(timeout = 60000)
	public void getAllWithResendWritesEveryEntryBack() throws Exception {
		CounterEntry counter = new CounterEntry("resendtest");
		counter.count = new Counter("resendtest");
		real.write(counter, null, 60000);
		SpaceUtility.sendObject("kept", "resendtest");
		// true writes each entry back after taking it.
		SpaceUtility.getAll(true);
		// a monitor may hold the counter out of the space for a moment
		assertNotNull(real.take(new CounterEntry("resendtest"), null, 10000));
		SpaceEntry object = new SpaceEntry("kept", null);
		object.receiver = "resendtest";
		// No wait: the object must already be back when getAll returns.
		assertNotNull(real.takeIfExists(object, null, 0));
	}
}
