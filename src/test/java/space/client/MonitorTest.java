/*
 * Runs Monitor against a JavaSpace proxy whose chosen methods fail, to check how it counts reports
 * and builds its task table when takes or writes fail. start connects through the host, swaps
 * SpaceUtility.space for the proxy, and restore puts the real space back after each test.
 */
package space.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.space.JavaSpace;

import org.junit.After;
import org.junit.Test;

import space.Counter;
import space.CounterEntry;
import space.FailingSpace;
import space.ReportEntry;
import space.SpaceHost;
import space.SpaceUtility;
import space.shop.Shop;

public class MonitorTest {
	JavaSpace real;

	/** Gives the entry to the first take with a template of its class, else acts as FailingSpace. */
	static JavaSpace space(final Entry first, String... failing) {
		// Every call the proxy does not handle itself goes to this FailingSpace.
		final JavaSpace fail = FailingSpace.failing(null, failing);
		final Entry[] next = { first };
		return (JavaSpace) Proxy.newProxyInstance(JavaSpace.class.getClassLoader(),
				new Class[] { JavaSpace.class }, (proxy, m, args) -> {
					// snapshot returns its argument unchanged, so later calls get the template
					// object itself.
					if (m.getName().equals("snapshot"))
						return args[0];
					// Hands out the one entry once, to the first takeIfExists whose template has
					// exactly its class; afterwards next[0] is null and every take falls through.
					if (m.getName().equals("takeIfExists") && next[0] != null
							&& args[0].getClass() == next[0].getClass()) {
						Entry e = next[0];
						next[0] = null;
						return e;
					}
					try {
						return m.invoke(fail, args);
					} catch (InvocationTargetException e) {
						// Rethrows the space method's own exception rather than the reflection
						// wrapper.
						throw e.getCause();
					}
				});
	}

	/** Runs the monitor on the given space (the host only lets SpaceUtility start). */
	Monitor start(Monitor m, JavaSpace s) throws Exception {
		SpaceHost.start();
		// The real space is saved before the swap, so restore can put it back.
		real = SpaceUtility.getSpace();
		SpaceUtility.space = s;
		m.start();
		// The reporter thread in TIMED_WAITING is taken as the monitor having finished a pass and
		// begun waiting.
		while (m.reporter == null || m.reporter.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		return m;
	}

	@After
	public void restore() {
		if (real != null)
			SpaceUtility.space = real;
	}

	@Test(timeout = 60000)
	public void failedTakeAfterACardDoesNotCountItAgain() throws Exception {
		Shop.TimeCard tc = new Shop.TimeCard(1);
		tc.workerName = "w1";
		ReportEntry r = new ReportEntry();
		r.set(tc);
		Monitor m = start(new Monitor("mt1"), space(r, "takeIfExists"));
		Thread.sleep(1000);
		m.exit();
		// After the card, every take fails; the report must still be counted just once.
		assertEquals(1, m.workers.nReport);
	}

	@Test(timeout = 60000)
	public void exitFiresNoRestart() throws Exception {
		Monitor m = new Monitor("mt2");
		final List old = new ArrayList();
		m.addPropertyChangeListener(evt -> old.add(evt.getOldValue()));
		start(m, space(null, "takeIfExists"));
		m.exit();
		// Joining the reporter makes sure it has fired every event before the check.
		m.reporter.join();
		assertFalse(old.contains("restart"));
	}

	@Test(timeout = 10000)
	public void taskTableReturnsWhenEveryTakeFails() {
		Monitor m = new Monitor("mt3");
		m.counterEntry = new CounterEntry();
		m.space = FailingSpace.failing(null, "takeIfExists");
		assertEquals("No task ", m.getTaskTable()[0][0]);
	}

	@Test
	public void counterNotWrittenBackIsKept() {
		CounterEntry ce = new CounterEntry();
		ce.count = new Counter("job");
		Monitor m = new Monitor("mt4");
		m.counterEntry = new CounterEntry();
		// The counter is handed out once and cannot be written back, so the second getTaskTable
		// must still list "job" from what the monitor kept.
		m.space = space(ce, "write");
		m.getTaskTable();
		assertEquals("job", m.getTaskTable()[0][0]);
	}
}
