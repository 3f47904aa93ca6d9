/*
 * Checks how JPlot's axes pick min, max and step and map values to pixels for linear, log, fixed
 * and manual scales, with no window shown. Also covers the JPlotData series regions and
 * JPlotUtil's scientific power and mantissa helpers. Every plot passes through layOut before its
 * axes are read.
 */
package fenlenor.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Insets;

import org.junit.Test;

/**
 * The rules of the scales: where the axes put values and which range and step they choose, on a
 * plot area of 300 x 300 pixels from (50, 50) to (350, 350).
 */
public class JPlotScaleTest {

	/**
	 * Sets size and margins before the viewport and updates the plot before either axis, so each
	 * axis scales against the same 300-pixel area the tests assume.
	 */
	static JPlot layOut(JPlot plot) {
		plot.setSize(400, 400);
		plot.setFixedMargins(new Insets(50, 50, 50, 50));
		plot.setViewPort();
		plot.update();
		plot.getYAxis().update();
		plot.getXAxis().update();
		return plot;
	}

	static void assertScale(JAxis axis, double min, double max, double step) {
		assertEquals(min, axis.getMin(), 1e-9);
		assertEquals(max, axis.getMax(), 1e-9);
		assertEquals(step, axis.getStep(), 1e-9);
	}

	@Test
	public void oneDimensionDataGetsARoundScaleOverCategories() {
		JPlot plot = new JPlot();
		plot.addData(new double[] { 0, 50 });
		layOut(plot);
		// 0 to 50 widened by a tenth each way and rounded; about one tick per 60 pixels
		JAxis y = plot.getYAxis();
		assertScale(y, -6, 56, 12);
		assertEquals("-6.0", y.getMajorTickmarksLabel()[0]);
		// Pixel y grows downward, so the minimum -6 lands on the bottom edge (350) and the maximum
		// 56 on the top (50). 25 is the midpoint of -6 and 56, so it maps to 200.
		assertEquals(350, y.getPos(-6), 1e-9);
		assertEquals(50, y.getPos(56), 1e-9);
		assertEquals(200, y.getPos(25), 1e-9);
		// two categories on 0 to 3
		JAxis x = plot.getXAxis();
		assertScale(x, 0, 3, 1);
		// The x range 0 to 3 spans 300 pixels, so one unit is 100 pixels and category 1 sits at 50
		// + 100 = 150.
		assertEquals(150, x.getPos(1), 1e-9);
		assertEquals("2", x.getMajorTickmarksLabel()[2]);

		JPlot percent = new JPlot();
		percent.setPlotOption(JPlot.OPTION_STACKED_PERCENT);
		percent.addData(new double[] { 3, 97 });
		percent.addData(new double[] { 1, 1 });
		// Stacked percent scales the y axis in fractions of each column's total, not in raw
		// values, so 0 to 1.2 by 0.2.
		assertScale(layOut(percent).getYAxis(), 0, 1.2, 0.2);
	}

	@Test
	public void twoDimensionDataScalesBothAxes() {
		JPlot plot = new JPlot();
		plot.addData(new double[] { 3, 97 }, new double[] { 0, 50 });
		layOut(plot);
		// x runs the other way from y: -7 maps to the left edge 50 and 110 to the right edge 350.
		assertScale(plot.getXAxis(), -7, 110, 20);
		assertEquals(50, plot.getXAxis().getPos(-7), 1e-9);
		assertEquals(350, plot.getXAxis().getPos(110), 1e-9);
		assertScale(plot.getYAxis(), -6, 56, 12);
	}

	@Test
	public void logScaleMapsLogarithms() {
		JPlot plot = new JPlot();
		plot.addData(new double[] { 1, 100 });
		plot.getYAxis().setScaleType(JAxis.LOG10);
		JAxis y = layOut(plot).getYAxis();
		double min = y.getMin(), max = y.getMax();
		assertTrue(min > 0);
		// the widened minimum is negative; the axis still reaches below the smallest value, 1
		assertEquals(0.1, min, 1e-9);
		assertEquals(350, y.getPos(min), 1e-9);
		assertEquals(50, y.getPos(max), 1e-9);
		// Positions follow log10, so the geometric mean of min and max lands halfway at 200. Zero
		// has no logarithm and maps to NaN.
		assertEquals(200, y.getPos(Math.sqrt(min * max)), 1e-9);
		assertTrue(Double.isNaN(y.getPos(0)));
	}

	@Test
	public void fixedEndsAreKept() {
		JPlot plot = new JPlot();
		plot.addData(new double[] { 0, 50 });
		plot.getYAxis().setFixedMin(-20);
		assertEquals(-20, layOut(plot).getYAxis().getMin(), 1e-9);
		plot = new JPlot();
		plot.addData(new double[] { 0, 50 });
		plot.getYAxis().setFixedMax(100);
		assertEquals(100, layOut(plot).getYAxis().getMax(), 1e-9);
	}

	@Test(timeout = 20000)
	public void manualScaleWithoutAStepHasNoTicks() {
		JPlot plot = new JPlot();
		plot.addData(new double[] { 0, 50 });
		plot.getYAxis().setAutoScaleOn(false);
		// With autoscaling off and no step given, the axis must produce an empty tick list. The
		// timeout limits how long tick generation may run.
		assertEquals(0, layOut(plot).getYAxis().getMajorTickmarksValue().length);
	}

	@Test
	public void emptiedDataHasAZeroStackedRange() {
		JPlotData data = new JPlotData(new double[] { 1, 2 });
		data.clear();
		data.update();
		assertEquals(0, data.getMaxStacked(), 0);
	}

	@Test
	public void varianceRegionsGoWithTheirSeries() {
		JPlotData data = new JPlotData(new double[] { 1, 2 });
		data.add(new double[] { 3, 4 });
		data.add(new double[] { 5, 6 });
		data.setValueRegion(0, new double[] { 0, 1 }, new double[] { 2, 3 });
		data.setValueRegion(1, new double[] { 2, 3 }, new double[] { 4, 5 });
		data.remove(0);
		assertEquals(2, data.getVarLeft(0, 0), 0);
		// After remove(0) the old series 1 becomes series 0 and keeps its region, so its left
		// value is 2. The new series 1 never had one and gives NaN. JUnit's double assertEquals
		// counts two NaNs as equal.
		assertEquals(Double.NaN, data.getVarRight(1, 0), 0);
		data.clear();
		data.add(new double[] { 7, 8 });
		// clear also drops the regions, so data added afterwards has none.
		assertEquals(Double.NaN, data.getVarLeft(0, 0), 0);
	}

	@Test
	public void scientificPowerAndMantissa() {
		// value = mantissa * 10^power, with digits digits before the point
		double[][] cases = { { 0.05, 1, -2, 5 }, { 560, 2, 1, 56 }, { 55.6, 2, 0, 55.6 },
				{ -0.03, 1, -2, -3 }, { 0.29, 2, -2, 29 }, { 1000, 1, 3, 1 }, { 0, 1, 0, 0 } };
		// Columns are value, digits, expected power and expected mantissa; for example 560 with 2
		// digits is 56 × 10^1, and 0 gives power 0 and mantissa 0.
		for (int i = 0; i < cases.length; i++) {
			double value = cases[i][0];
			int digits = (int) cases[i][1];
			assertEquals("power of " + value, (int) cases[i][2], JPlotUtil.getScientificPower(value, digits));
			// exact, as the scale truncates it
			assertEquals("mantissa of " + value, cases[i][3], JPlotUtil.getScientificMantissa(value, digits), 0);
		}
	}
}
