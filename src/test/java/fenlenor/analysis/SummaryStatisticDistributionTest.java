package fenlenor.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.parameter.Weights;
import fenlenor.process.KingmanFenlenor;

import org.junit.Test;

import space.example.Ch5table;

public class SummaryStatisticDistributionTest {

	/**
	 * Both parameters go through setParameter, as any caller would set them.
	 */
	static KingmanFenlenor kingman(int n, double theta) {
		KingmanFenlenor kf = new KingmanFenlenor();
		kf.setParameter(new SampleSize(n));
		kf.setParameter(new Theta(theta));
		return kf;
	}

	/**
	 * Under Kingman's coalescent Watterson's estimate, pi, theta_L and the singletons all have
	 * mean theta; Watterson's has variance (theta a1 + theta^2 a2) / a1^2. Ch5table runs 10000
	 * genealogies of 10 sequences with theta 5; the tolerances are at least 8 standard errors.
	 */
	@Test
	public void ch5tableStatisticsEstimateThetaOnKingmanGenealogies() {
		int n = 10;
		double theta = 5.0;
		Ch5table table = new Ch5table();
		table.ca = kingman(n, theta);
		SummaryStatisticDistribution[] sd = (SummaryStatisticDistribution[]) table.spaceRun();
		for (int i = 0; i < 4; i++) {
			double[] s = sd[i].getSummary();
			// s[2] is the count of entries, which is exact, so its tolerance is 0.
			assertEquals("entries " + i, 10000, s[2], 0);
			assertEquals("mean " + i, theta, s[0], 0.3);
		}
		double a1 = 0, a2 = 0;
		// For n = 10, a1 = 1 + 1/2 + ... + 1/9 = 2.829 and a2 = 1 + 1/4 + ... + 1/81 = 1.540.
		for (int k = 1; k < n; k++) {
			a1 += 1.0 / k;
			a2 += 1.0 / (k * k);
		}
		// With theta 5 this is (14.14 + 38.49) / 8.003 = 6.58, so the 15% tolerance is about 0.99.
		double variance = (theta * a1 + theta * theta * a2) / (a1 * a1);
		assertEquals(variance, sd[0].getSummary()[1], 0.15 * variance);
	}

	/**
	 * Two distributions fed apart and merged give the summary of one that saw every genealogy.
	 */
	@Test
	public void addMergesTheObservations() {
		KingmanFenlenor kf = kingman(8, 3.0);
		Pij pi = new Pij();
		pi.setParameter(new Weights(1, 1));
		SummaryStatisticDistribution a = new SummaryStatisticDistribution(pi);
		SummaryStatisticDistribution b = new SummaryStatisticDistribution(pi);
		SummaryStatisticDistribution all = new SummaryStatisticDistribution(pi);
		kf.addResultListener(all);
		kf.addResultListener(a);
		for (int i = 0; i < 50; i++)
			kf.simulate();
		// a is removed before b is added, so each of the 120 runs reaches exactly one of a and b,
		// while all sees every run.
		kf.removeResultListener(a);
		kf.addResultListener(b);
		for (int i = 0; i < 70; i++)
			kf.simulate();
		a.add(b);
		assertArrayEquals(all.getSummary(), a.getSummary(), 1e-9);
		// 50 runs seen by a plus 70 seen by b.
		assertEquals(120, a.getSummary()[2], 0);
	}
}
