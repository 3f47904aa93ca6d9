package fenlenor.plot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;

/**
 * Light grey lines across the plot area at the major tick marks of the y axis.
 */
public class JGrid extends ElementInPlot {
	protected JPlot plot;
	protected Graphics2D g2;

	public JGrid(JPlot plot) {
		this.plot = plot;
	}

	/**
	 * Runs after the axes are updated. A base y axis (a pie) has no tick marks, and then there is
	 * no grid.
	 */
	protected void repaint() {
		JAxisY axis = plot.getYAxis();
		if (axis == null || axis.isSetAsBase()) {
			return;
		}
		double[] ticks = axis.getMajorTickmarksValue();
		Point[] viewPort = plot.getViewPort();
		g2.setColor(Color.lightGray);
		// Type 0 at width 1 gives a solid line one pixel wide.
		g2.setStroke(JLineType.getDash(0, 1));
		for (int i = 0; i < ticks.length; i++) {
			// The ticks come from the axis's last update, so the axes must be updated before this
			// runs.
			double y = axis.getPos(ticks[i]);
			g2.draw(new Line2D.Double(viewPort[0].x, y, viewPort[1].x, y));
		}
	}

	protected void setGraphics(Graphics2D g2) {
		this.g2 = g2;
	}
}
