package fenlenor.analysis;

import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.ResultListener;
import fenlenor.tree.Genealogy;

import java.io.Serializable;

/**
 * Listens to a process and keeps the number, sum and sum of squares of a statistic of each
 * genealogy it simulates.
 */
public class SummaryStatisticDistribution implements ResultListener, Serializable {
	protected SummaryStatistic statistic;
	protected int notificationInterval;
	protected long count;
	protected double sum;
	protected double sum2;

	public SummaryStatisticDistribution(SummaryStatistic statistic) {
		this.statistic = statistic;
	}

	/**
	 * Kept only: nothing listens to a distribution.
	 */
	public void setNotificationInterval(int n) {
		notificationInterval = n;
	}

	public void resultArrived(ResultEvent evt) {
		double x = statistic.compute((Genealogy) evt.getSource());
		count++;
		sum += x;
		// Sums and sums of squares are kept so that add can merge runs without the raw values.
		sum2 += x * x;
	}

	/**
	 * Adds the observations of another distribution to this one.
	 */
	public void add(SummaryStatisticDistribution d) {
		count += d.count;
		sum += d.sum;
		sum2 += d.sum2;
	}

	/**
	 * Returns the mean, the variance (divisor n-1) and the number of observations.
	 */
	public double[] getSummary() {
		double mean = sum / count;
		// sum2 - sum * mean equals sum2 - sum^2 / count. Example: 1, 2 and 3 give (14 - 12) / 2 =
		// 1. With one observation the divisor is 0.
		return new double[] {mean, (sum2 - sum * mean) / (count - 1), count};
	}
}
