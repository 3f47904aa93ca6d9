/*
 * Paints Plot into an off-screen image and measures its bars from the pixels. The bar heights are
 * checked against the sums of each group of values, and an empty value array must paint without
 * throwing.
 */
package space.client;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PlotTest {

	@Test
	public void drawsOneBarPerGroupOfValuesFirstValueIncluded() {
		// three bars of two values each: 6 + 1, 1 + 2, 3 + 0
		Plot plot = new Plot(new double[] { 6, 1, 1, 2, 3, 0 });
		// Six values in 3 bars gives groups of two values each.
		plot.setBarNumber(3);
		plot.setSize(400, 300);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		plot.paint(g);
		g.dispose();

		// the bars stand on y = 280 between the side margins (20 pixels); the tallest is 240 high
		List heights = new ArrayList();
		boolean inBar = false;
		for (int x = 22; x < 378; x++) {
			// Row 278 lies just above the base line; a pixel counts as bar when its RGB bits are
			// all zero.
			boolean dark = (image.getRGB(x, 278) & 0xffffff) == 0;
			if (dark && !inBar) {
				int h = 0;
				// Measures 5 pixels inside the bar's left edge, counting black pixels up from row
				// 279.
				while ((image.getRGB(x + 5, 279 - h) & 0xffffff) == 0)
					h++;
				heights.add(new Integer(h));
			}
			inBar = dark;
		}
		assertEquals(3, heights.size());
		assertEquals(240, ((Integer) heights.get(0)).intValue(), 1);
		// Sums 7, 3 and 3: the sum of 7 fills 240 pixels, so a sum of 3 gives 240 * 3 / 7 = 102 in
		// integer terms, with 1 pixel of slack.
		assertEquals(240 * 3 / 7, ((Integer) heights.get(1)).intValue(), 1);
		assertEquals(240 * 3 / 7, ((Integer) heights.get(2)).intValue(), 1);
	}

	@Test
	public void paintsNoValuesWithoutError() {
		Plot plot = new Plot(new double[0]);
		plot.setSize(400, 300);
		plot.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
	}
}
