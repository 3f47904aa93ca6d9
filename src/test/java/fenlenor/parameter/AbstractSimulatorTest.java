/*
 * Checks that AbstractSimulator hands each allowed parameter straight to parameterChanged and
 * rejects any name left out of its allowed set. Recorder captures what arrives and on which
 * thread.
 */
package fenlenor.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractSimulatorTest {

	/**
	 * Allows only Theta through pset, then records each event's source and the thread that
	 * delivered it, so the test can check order, identity and synchrony.
	 */
	static class Recorder extends AbstractSimulator {
		List events = new ArrayList();
		Thread thread;

		Recorder() {
			pset.allowParameter(new String[] {"Theta"});
		}

		public void parameterChanged(ParameterEvent evt) {
			events.add(evt.getSource());
			thread = Thread.currentThread();
		}

		public Object simulate() {
			return null;
		}
	}

	/**
	 * A set parameter reaches parameterChanged before setParameter returns, in the calling
	 * thread; a name the simulator does not allow is refused.
	 */
	@Test
	public void setParameterReachesParameterChanged() {
		Recorder r = new Recorder();
		Theta theta = new Theta(2.0);
		r.setParameter(theta);
		assertEquals(1, r.events.size());
		assertSame(theta, r.events.get(0));
		assertSame(Thread.currentThread(), r.thread);
		try {
			// SampleSize is outside the allowed set, so an IllegalArgumentException is expected.
			// The event count staying at 1 shows no event was sent for the refused parameter.
			r.setParameter(new SampleSize(3));
		} catch (IllegalArgumentException e) {
			assertEquals(1, r.events.size());
			return;
		}
		throw new AssertionError("SampleSize was not refused");
	}
}
