package fenlenor.plot;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * The legend, stacked upward from JPlot.getPosLegend(): an entry per series, a swatch in its
 * colour and its name; for a pie an entry per slice, named by the labels of the series or else by
 * number.
 */
public class JLegend extends ElementInPlot {
	protected JPlot plot;
	protected Graphics2D g2;

	public JLegend(JPlot plot) {
		this.plot = plot;
	}

	/**
	 * Runs after the shape's repaint, which has sized its colours to the data; a shape that drew
	 * nothing (an axis missing) has none yet, and then there is no legend.
	 */
	protected void repaint() {
		JShape shape = plot.getShape();
		JPlotData data = plot.getData();
		// JLine2D colours its lines; the other shapes use their first fill colours.
		Color[] colors = (shape instanceof JLine2D) ? shape.linesColors : shape.firstFilledColors;
		if (colors == null) {
			return;
		}
		boolean pie = shape instanceof JPie2D;
		// A pie has one slice per value of the series, so it needs one colour for each column.
		int count = pie ? data.getLength() : data.getSize();
		String[] labels = data.getLabels(0);

		Point pos = plot.getPosLegend();
		g2.setFont(new Font("Arial", Font.PLAIN, 11));
		FontMetrics fm = g2.getFontMetrics();
		int h = fm.getHeight();
		for (int i = 0; i < count; i++) {
			// Entry 0 sits one line height above pos, and each later entry one line higher.
			int y = pos.y - (i + 1) * h;
			g2.setColor(colors[i]);
			// The swatch is one pixel smaller on each side than the line height.
			g2.fillRect(pos.x, y + 1, h - 2, h - 2);
			String name;
			if (!pie) {
				name = data.getName(i);
			} else {
				name = (labels != null) ? labels[i] : Integer.toString(i + 1);
			}
			g2.setColor(Color.black);
			g2.drawString(name, pos.x + h + 2, y + fm.getAscent());
		}
	}

	protected void setGraphics(Graphics2D g2) {
		this.g2 = g2;
	}
}
