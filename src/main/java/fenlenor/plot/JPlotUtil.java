package fenlenor.plot;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Number helpers for the scales and the data, and the painting JAxisX and JAxisY share. Data
 * objects are int[], double[] or a List of Number.
 */
public class JPlotUtil {

	/**
	 * The power of ten of value written with digits digits before the point, so that value =
	 * mantissa * 10^power. For example 0.05 with 1 digit gives -2, 56 with 2 digits gives 0 and
	 * 560 with 2 digits gives 1. Zero gives 0.
	 */
	public static int getScientificPower(double value, int digits) {
		if (value == 0) {
			return 0;
		}
		// Math.floor, not a cast, so small values get negative powers: log10 0.05 = -1.3 gives -2.
		return (int) Math.floor(Math.log10(Math.abs(value))) - (digits - 1);
	}

	/**
	 * The mantissa that goes with getScientificPower: 560 with 2 digits gives 56, -0.03 with 1
	 * digit gives -3. Zero gives 0. The decimal point is moved in the decimal form of value, so
	 * that a mantissa that is whole is exact: a division by 10^power would make 0.29 with 2
	 * digits into 28.999999999999996, which the scale truncates to 28.
	 */
	public static double getScientificMantissa(double value, int digits) {
		// A negative power moves the point right: -0.03 with power -2 gives -3.
		return BigDecimal.valueOf(value).movePointLeft(getScientificPower(value, digits)).doubleValue();
	}

	/**
	 * The largest value, or -Double.MAX_VALUE for no values. NaN values are passed over.
	 */
	public static double getMaxValue(Object values) {
		return getExtreme(values, true);
	}

	/**
	 * The smallest value, or Double.MAX_VALUE for no values. NaN values are passed over.
	 */
	public static double getMinValue(Object values) {
		return getExtreme(values, false);
	}

	private static double getExtreme(Object values, boolean largest) {
		double[] array;
		if (values instanceof double[]) {
			array = (double[]) values;
		} else if (values instanceof int[]) {
			int[] ints = (int[]) values;
			array = new double[ints.length];
			for (int i = 0; i < ints.length; i++) {
				array[i] = ints[i];
			}
		} else {
			List list = (List) values;
			array = new double[list.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = ((Number) list.get(i)).doubleValue();
			}
		}

		// These starting values are returned unchanged for an empty input or an input that is all
		// NaN.
		double extreme = largest ? -Double.MAX_VALUE : Double.MAX_VALUE;
		for (int i = 0; i < array.length; i++) {
			// Every comparison with NaN is false, so a NaN value never becomes the extreme.
			if (largest ? array[i] > extreme : array[i] < extreme) {
				extreme = array[i];
			}
		}
		return extreme;
	}

	/**
	 * Sorts the values in place, smallest first.
	 */
	public static void quicksortMinToMax(Object values) {
		if (values instanceof int[]) {
			Arrays.sort((int[]) values);
		} else if (values instanceof double[]) {
			Arrays.sort((double[]) values);
		} else {
			Collections.sort((List) values, new Comparator() {
				public int compare(Object a, Object b) {
					return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
				}
			});
		}
	}

	/**
	 * Where value lies on the axis, 0 at its min and 1 at its max; on logarithms for a LOG or LOG10
	 * scale, where a value not above 0 gives NaN.
	 */
	static double getRelativePos(JAxis axis, double value) {
		if (axis.scaleType == JAxis.LINEAR) {
			// If min equals max, the division gives an infinite value or NaN.
			return (value - axis.min) / (axis.max - axis.min);
		}
		if (value <= 0) {
			return Double.NaN;
		}
		// Example: min 1, max 100 and value 10 give log 10 / log 100 = 0.5. Only the ratio
		// matters, so LOG and LOG10 place values alike.
		return Math.log(value / axis.min) / Math.log(axis.max / axis.min);
	}

	/**
	 * Paints an axis from its fields: the line, the major and minor tick marks, the labels and the
	 * name. A vertical axis (JAxisY) stands at x1 with its ticks and labels on the left, the other
	 * (JAxisX) lies at y1 with them below. A pie makes both axes base and shows none.
	 */
	static void paintAxis(JAxis axis, boolean vertical) {
		// Checked before any drawing, so a pie shows no line, ticks or labels.
		if (axis.plot.getShape() instanceof JPie2D) {
			return;
		}
		Graphics2D g2 = axis.g2;
		g2.setColor(axis.fg);
		// Only the axis line takes the axis pattern; the ticks are drawn solid at the same width.
		g2.setStroke(JLineType.getDash(axis.pattern, axis.size));
		g2.draw(axis.line);

		g2.setStroke(JLineType.getDash(0, axis.size));
		double[] ticks = axis.majorTickmarksArray;
		for (int i = 0; i < ticks.length; i++) {
			paintTick(axis, vertical, axis.getPos(ticks[i]), axis.majorTickmarksOption,
					axis.majorTickmarksSize);
			// the minor tick marks split the space up to the next major one evenly
			for (int j = 1; i + 1 < ticks.length && j <= axis.numOfMinorTickmarks; j++) {
				// Example: majors 0 and 10 with 4 minor ticks put them at 2, 4, 6 and 8. The last
				// major tick gets none.
				double value = ticks[i] + (ticks[i + 1] - ticks[i]) * j
						/ (axis.numOfMinorTickmarks + 1);
				paintTick(axis, vertical, axis.getPos(value), axis.minorTickmarksOption,
						axis.minorTickmarksSize);
			}
		}

		if (axis.showLabelsOn) {
			g2.setFont(axis.labelsFont);
			g2.setColor(axis.labelsColor);
			for (int i = 0; i < ticks.length; i++) {
				paintText(axis, vertical, axis.majorTickmarksLabel[i], axis.getPos(ticks[i]),
						axis.majorTickmarksSize + axis.spaceLabelsAndAxis, axis.labelsDirection);
			}
		}

		if (axis.showNameOn && axis.name != null) {
			g2.setFont(axis.nameFont);
			g2.setColor(axis.nameColor);
			double pos = vertical ? axis.y1 - axis.nameRelativePos * axis.length
					: axis.x1 + axis.nameRelativePos * axis.length;
			paintText(axis, vertical, axis.name, pos, axis.spaceNameAndAxis, axis.nameDirection);
		}
	}

	/**
	 * A tick mark at pos along the axis: OUTSIDE away from the plot area, INSIDE into it, CROSS
	 * both, OFF none.
	 */
	private static void paintTick(JAxis axis, boolean vertical, double pos, int option, int size) {
		if (option == JAxis.OFF) {
			return;
		}
		// OUTSIDE keeps only the outer part, INSIDE only the inner part, and CROSS keeps both.
		int out = (option == JAxis.INSIDE) ? 0 : size;
		int in = (option == JAxis.OUTSIDE) ? 0 : size;
		if (vertical) {
			axis.g2.draw(new Line2D.Double(axis.x1 - out, pos, axis.x1 + in, pos));
		} else {
			// The plot area is above the x axis, so "out" goes down, toward larger screen y.
			axis.g2.draw(new Line2D.Double(pos, axis.y1 + out, pos, axis.y1 - in));
		}
	}

	/**
	 * Text centred on pos along the axis, offset pixels away from it on the outside; VERTICAL
	 * turns it to read upward.
	 */
	private static void paintText(JAxis axis, boolean vertical, String text, double pos,
			int offset, int direction) {
		Graphics2D g2 = axis.g2;
		FontMetrics fm = g2.getFontMetrics();
		boolean turned = (direction == JAxis.VERTICAL);
		// the width and height the text takes on screen, and the corner of that box
		int w = turned ? fm.getAscent() : fm.stringWidth(text);
		int h = turned ? fm.stringWidth(text) : fm.getAscent();
		// A vertical axis puts the text left of x1. A horizontal axis centres it on pos, below y1.
		float left = (float) (vertical ? axis.x1 - offset - w : pos - w / 2.0);
		float top = (float) (vertical ? pos - h / 2.0 : axis.y1 + offset);
		if (turned) {
			// turned about the box's lower right corner, the text runs up along its right side
			AffineTransform oldTran = g2.getTransform();
			// Rotating -90 degrees about the box's lower right corner turns the baseline upward
			// along the right edge, with the glyphs inside the box.
			g2.rotate(-Math.PI / 2, left + w, top + h);
			g2.drawString(text, left + w, top + h);
			g2.setTransform(oldTran);
		} else {
			g2.drawString(text, left, top + h);
		}
	}
}
