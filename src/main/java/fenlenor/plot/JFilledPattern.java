package fenlenor.plot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Fill patterns for filled shapes. Pattern 20, the shapes' default, fills solid in the first
 * colour; any other code hatches the first colour over the second as JDrawnPattern does. The
 * colours stay set until set again.
 */
public class JFilledPattern {
	protected static Color firstFgColor = Color.black;
	protected static Color secondFgColor = Color.white;

	public static void setFirstFgColor(Color color) {
		firstFgColor = color;
	}

	public static void setSecondFgColor(Color color) {
		secondFgColor = color;
	}

	public static void fill(Graphics2D g2, int pattern, Shape shape) {
		// This must be tested first, since getPaint would hatch code 20 on a 12-pixel diagonal.
		// Code 0 gives the second colour alone.
		if (pattern == 20) {
			g2.setPaint(firstFgColor);
		} else {
			g2.setPaint(JDrawnPattern.getPaint(pattern, firstFgColor, secondFgColor));
		}
		g2.fill(shape);
	}
}
