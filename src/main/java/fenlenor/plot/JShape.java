package fenlenor.plot;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Superclass of the shapes that draw the data. The per-series (or, for a pie, per-slice) style
 * arrays start null; each subclass sizes them in its update().
 */
public abstract class JShape extends ElementInPlot {
	/**
	 * Every shape keeps its plot for life; the constructor refuses null.
	 */
	protected JPlot plot;
	/**
	 * Null until setGraphics is first called.
	 */
	protected Graphics2D g2;
	protected String tipText;
	protected boolean labelInTipOn = true;

	protected boolean[] filledOn;
	protected Color[] firstFilledColors;
	protected Color[] secondFilledColors;
	protected Color[] bgColors;
	protected Color[] labelsColors;
	protected Color[] linesColors;
	protected int[] linesTypes;
	protected int[] patterns;
	protected float linesSize = 1;
	protected int stepChangingLinePatternInMultiData;

	protected boolean varOn;
	protected int varBarSize = 6;

	protected boolean labelsOn;
	protected Font labelsFont = new Font("Arial", Font.PLAIN, 10);
	/**
	 * 0 puts the labels above the bars, 1 below the x axis.
	 */
	protected int labelsPos;
	/**
	 * In radians.
	 */
	protected double rotateLabels;
	protected int spaceBetweenLabelAndBase = 3;

	/**
	 * Rejects a null plot, as JAxis does: repaint and contains read it without checking.
	 */
	public JShape(JPlot plot) throws IllegalArgumentException {
		if (plot == null) {
			// Thrown before any field is set, so no JShape is built with a null plot.
			throw new IllegalArgumentException();
		}
		this.plot = plot;
	}

	/**
	 * getTipText returns whatever tipText this leaves set.
	 */
	public abstract boolean contains(double x, double y);

	/**
	 * The tip of the point last found by contains.
	 */
	public String getTipText() {
		return tipText;
	}

	protected abstract void repaint();

	protected void setGraphics(Graphics2D g2) {
		this.g2 = g2;
	}
}
