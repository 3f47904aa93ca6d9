package fenlenor.plot;

import java.awt.Color;

/**
 * The palette the shapes give their series or slices, nine distinct colours.
 */
public class JColor {
	protected static final Color[] COLORS = { new Color(0, 80, 200), new Color(220, 30, 30),
			new Color(0, 150, 0), new Color(255, 140, 0), new Color(150, 0, 150),
			new Color(0, 170, 190), new Color(160, 150, 0), new Color(130, 70, 20),
			new Color(255, 100, 180) };

	/**
	 * @param index 0 to 8
	 */
	public static Color getColor(int index) {
		// An index above 8 throws, so callers wrap with i % 9.
		return COLORS[index];
	}
}
