package fenlenor.plot;

import java.awt.Point;
import java.awt.geom.Line2D;

/**
 * The x axis, along the bottom of the plot area from left (x1) to right. As base axis of
 * one-dimension data it shows the categories 1 to n on a scale from 0 to n + 1, so that a unit
 * of the scale is the unit width of JColumn2D.
 */
public class JAxisX extends JAxis {

	public JAxisX(JPlot plot) {
		super(plot);
	}

	public boolean contains(double x, double y) {
		// A click counts as on the axis within its stroke width plus 2 pixels.
		return line != null && line.ptSegDist(x, y) <= size + 2;
	}

	/**
	 * Only two-dimension data gives the x axis a range of values.
	 */
	protected synchronized void findValueRegion() {
		JPlotData data = plot.getData();
		min = data.getMinX();
		max = data.getMaxX();
	}

	public synchronized double getPos(double value) {
		// Relative position 0 maps to x1 and 1 to x1 + length, left to right.
		return x1 + JPlotUtil.getRelativePos(this, value) * length;
	}

	protected synchronized void repaint() {
		JPlotUtil.paintAxis(this, false);
	}

	/**
	 * Lays the axis on the bottom of the view port, then finds the scale; a base axis gets the
	 * categories, labelled by the labels of the first series or else by their numbers.
	 */
	protected synchronized void update() {
		Point[] viewPort = plot.getViewPort();
		x1 = viewPort[0].x;
		x2 = viewPort[1].x;
		y1 = viewPort[1].y;
		y2 = y1;
		length = x2 - x1;
		line = new Line2D.Double(x1, y1, x2, y2);

		if (!setAsBase) {
			findProperScale();
			return;
		}

		// Set without findProperScale, whose widening would break the unit width.
		JPlotData data = plot.getData();
		int n = data.getLength();
		String[] labels = data.getLabels(0);
		min = 0;
		// Example: n = 3 gives a scale from 0 to 4 and ticks at 0 to 4. The end ticks are
		// unlabelled, so each category is one unit from an edge.
		max = n + 1;
		step = 1;
		majorTickmarksArray = new double[n + 2];
		majorTickmarksLabel = new String[n + 2];
		for (int i = 0; i <= n + 1; i++) {
			majorTickmarksArray[i] = i;
			if (i == 0 || i > n) {
				majorTickmarksLabel[i] = "";
			} else {
				// The first series' labels must have at least n entries.
				majorTickmarksLabel[i] = (labels != null) ? labels[i - 1] : Integer.toString(i);
			}
		}
	}
}
