package fenlenor.plot;

import java.awt.Point;
import java.awt.geom.Line2D;

/**
 * The y axis, along the left side of the plot area from bottom (x1, y1) to top. Positions fall
 * as values grow.
 */
public class JAxisY extends JAxis {

	public JAxisY(JPlot plot) {
		super(plot);
	}

	public boolean contains(double x, double y) {
		return line != null && line.ptSegDist(x, y) <= size + 2;
	}

	/**
	 * The range of what the shape shows: the values, their sums when stacked, 0 to 1 for 100 %
	 * stacking, the y values of two-dimension data.
	 */
	protected synchronized void findValueRegion() {
		JPlotData data = plot.getData();
		if (data.isTwoDimensionPlot()) {
			min = data.getMinY();
			max = data.getMaxY();
		} else if (plot.getPlotOption() == JPlot.OPTION_STACKED) {
			min = data.getMinStacked();
			max = data.getMaxStacked();
		} else if (plot.getPlotOption() == JPlot.OPTION_STACKED_PERCENT) {
			// The range is 0 to 1 because JLine2D divides each stacked value by its column total.
			min = 0;
			max = 1;
		} else {
			min = data.getMin();
			max = data.getMax();
		}
	}

	public synchronized double getPos(double value) {
		// y1 is the bottom, so larger values map to smaller screen y.
		return y1 - JPlotUtil.getRelativePos(this, value) * length;
	}

	protected synchronized void repaint() {
		JPlotUtil.paintAxis(this, true);
	}

	/**
	 * Lays the axis on the left of the view port and finds the scale; only a pie makes the y
	 * axis base, and then it has none.
	 */
	protected synchronized void update() {
		Point[] viewPort = plot.getViewPort();
		x1 = viewPort[0].x;
		x2 = x1;
		y1 = viewPort[1].y;
		y2 = viewPort[0].y;
		// viewPort[1] is the lower corner, so the length is positive.
		length = y1 - y2;
		line = new Line2D.Double(x1, y1, x2, y2);

		if (!setAsBase) {
			findProperScale();
		}
	}
}
