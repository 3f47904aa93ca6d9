package fenlenor.plot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * Patterns 0 to 12 for unfilled shapes: 0 is the background colour alone; 1 to 12 hatch in the
 * foreground colour over it, horizontal, vertical and along either diagonal, with lines 4, 6 or
 * 8 pixels apart. The colours stay set until set again.
 */
public class JDrawnPattern {
	protected static Color fgColor = Color.black;
	protected static Color bgColor = Color.white;

	public static void setFgColor(Color color) {
		fgColor = color;
	}

	public static void setBgColor(Color color) {
		bgColor = color;
	}

	public static void draw(Graphics2D g2, int pattern, Shape shape) {
		g2.setPaint(getPaint(pattern, fgColor, bgColor));
		g2.fill(shape);
	}

	/**
	 * The paint of a pattern, also used by JFilledPattern for its hatched codes.
	 */
	static Paint getPaint(int pattern, Color fg, Color bg) {
		if (pattern == 0) {
			return bg;
		}
		// Patterns 1 to 4 give a 4-pixel tile, 5 to 8 a 6-pixel tile and 9 to 12 an 8-pixel tile.
		// Higher codes follow the same rule, with wider spacing.
		int n = 4 + 2 * ((pattern - 1) / 4);
		BufferedImage tile = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < n; x++) {
			for (int y = 0; y < n; y++) {
				boolean on;
				switch ((pattern - 1) % 4) {
				case 0:
					on = y == 0;
					break;
				case 1:
					on = x == 0;
					break;
				case 2:
					// Screen y grows downward, so this line rises from the lower left to the upper
					// right. x == y falls instead.
					on = x + y == n - 1;
					break;
				default:
					on = x == y;
				}
				tile.setRGB(x, y, (on ? fg : bg).getRGB());
			}
		}
		// The tile is anchored at the origin, so the hatching lines up across neighbouring shapes.
		return new TexturePaint(tile, new Rectangle(0, 0, n, n));
	}
}
