/*
 * Draws the plot's title, when one is set, in bold black Arial centred on the point JPlot gives.
 * setGraphics must come before repaint, which draws on g2.
 */
package fenlenor.plot;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * The title of a plot, centred on JPlot.getPosTitle().
 */
public class JTitle extends ElementInPlot {
	protected JPlot plot;
	protected Graphics2D g2;
	/**
	 * The title text; null draws nothing.
	 */
	protected String title;

	public JTitle(JPlot plot) {
		this.plot = plot;
	}

	protected void repaint() {
		if (title == null) {
			return;
		}
		Point pos = plot.getPosTitle();
		g2.setFont(new Font("Arial", Font.BOLD, 14));
		g2.setColor(Color.black);
		FontMetrics fm = g2.getFontMetrics();
		// Subtracting half the width centres the text on pos.x, and adding half the ascent to the
		// baseline roughly centres it on pos.y.
		g2.drawString(title, pos.x - fm.stringWidth(title) / 2, pos.y + fm.getAscent() / 2);
	}

	protected void setGraphics(Graphics2D g2) {
		this.g2 = g2;
	}
}
