package fenlenor.util;

import java.util.Random;

/**
 * The random number generator of the fenlenor processes and genealogies.
 */
public class RandomNumber extends Random implements RnGenerator {
	/**
	 * A copy takes a fresh seed, so copies of one task sent through the space give independent
	 * replicates.
	 */
	private void readObject(java.io.ObjectInputStream in)
		throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Each new Random gets a seed very likely distinct, so copies start apart.
		setSeed(new Random().nextLong());
	}
}
