package fenlenor.plot;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * Line types: 0 is solid; 1, 2 and 3 are dashed, dotted and dash-dotted, and higher types repeat
 * them. Dash lengths grow with the width.
 */
public class JLineType {
	protected static final float[][] DASHES = { { 4, 4 }, { 1, 3 }, { 6, 3, 1, 3 } };

	public static Stroke getDash(int lineType, float width) {
		if (lineType == 0) {
			return new BasicStroke(width);
		}
		// The template is cloned before scaling, so the shared DASHES stay unchanged. Example:
		// type 1 at width 2 gives {8, 8}, and type 4 repeats type 1.
		float[] dash = DASHES[(lineType - 1) % DASHES.length].clone();
		for (int i = 0; i < dash.length; i++) {
			dash[i] *= width;
		}
		return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0);
	}
}
