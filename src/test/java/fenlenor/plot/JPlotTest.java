/*
 * Renders real JPlot charts: each test builds a plot, shows it in a JFrame at 400 x 300 and paints
 * it into a BufferedImage on the Swing event thread. Pixel colours are then checked at positions
 * taken from the plot's own axes, shapes, title and legend. Colour checks search a small
 * neighbourhood, or look for any dark pixel in a box, so pixel rounding does not break them. Any
 * frame still open after a test is disposed by closeFrame.
 */
package fenlenor.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Each chart shown in a window (the tests run under Xvfb) and painted into an image, whose pixels
 * are checked where the plot's own axes put the data.
 */
public class JPlotTest {
	/**
	 * The expected colour of the empty background, in the pie test and in the saved JPEG.
	 */
	static final Color WHITE = Color.white;

	JFrame frame;
	/**
	 * JUnit builds a new test instance per method, so each test starts with a fresh plot; some
	 * tests replace it mid-run.
	 */
	JPlot plot = new JPlot();

	@After
	public void closeFrame() {
		if (frame != null)
			frame.dispose();
	}

	/** Shows the plot at 400 x 300 and paints it a few times, as JPlot needs a full pass. */
	BufferedImage show() throws Exception {
		// With anti-aliasing off, lines and bars are drawn in the exact series colour, which the
		// exact Color comparisons below rely on.
		plot.setAntiAlias(false);
		plot.setPreferredSize(new Dimension(400, 300));
		frame = new JFrame();
		frame.getContentPane().add(plot);
		frame.pack();
		frame.setVisible(true);
		return paint();
	}

	BufferedImage paint() throws Exception {
		// Same size as the preferred size, so image pixels line up with the axis positions the
		// plot computes.
		final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		// invokeAndWait paints on the event dispatch thread and blocks until it finishes, so the
		// image is complete when returned.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < 3; i++) {
					Graphics g = image.getGraphics();
					plot.paint(g);
					g.dispose();
				}
			}
		});
		return image;
	}

	static Color at(BufferedImage image, double x, double y) {
		return new Color(image.getRGB((int) Math.round(x), (int) Math.round(y)));
	}

	/** Whether a pixel within 2 of (x, y) has the colour. */
	static boolean near(BufferedImage image, double x, double y, Color color) {
		// Scans a 5 x 5 box centred on the rounded point.
		for (int dx = -2; dx <= 2; dx++)
			for (int dy = -2; dy <= 2; dy++)
				if (at(image, x + dx, y + dy).equals(color))
					return true;
		return false;
	}

	/** Whether some pixel in the box is dark, as text is. */
	static boolean inked(BufferedImage image, int x1, int y1, int x2, int y2) {
		for (int x = x1; x <= x2; x++)
			for (int y = y1; y <= y2; y++)
				if (at(image, x, y).getRed() < 100 && at(image, x, y).getGreen() < 100)
					return true;
		return false;
	}

	static void assertAbout(double expected, double actual) {
		// Allows 1.5 pixels between a bar's edge and the axis position of its value, to absorb
		// rounding.
		assertEquals(expected, actual, 1.5);
	}

	@Test
	public void lineChartDrawsDataAxesTicksLabelsTitleLegendAndGrid() throws Exception {
		plot.addData(new double[] { 10, 40, 20 });
		plot.addData(new double[] { 30, 5, 45 });
		plot.getTitle().title = "Title";
		BufferedImage image = show();
		JAxis x = plot.getXAxis(), y = plot.getYAxis();

		// a line per series through its points, x = 1, 2, 3
		assertTrue(near(image, x.getPos(1), y.getPos(10), JColor.getColor(0)));
		// x = 1.5 lies halfway between the values 10 and 40, at 25, so this checks the segment
		// joining the points, not just the points.
		assertTrue(near(image, x.getPos(1.5), y.getPos(25), JColor.getColor(0)));
		assertTrue(near(image, x.getPos(3), y.getPos(45), JColor.getColor(1)));
		// the axes along the bottom and the left of the plot area, with outside ticks and labels
		int x1 = x.getX1(), y1 = y.getY1();
		// y.getY1() is the bottom row of the plot area, where the x axis runs; x1 is the left
		// column, where the y axis runs.
		assertTrue(near(image, (x1 + x.getX2()) / 2, y1, Color.black));
		assertTrue(near(image, x1, (y1 + y.getY2()) / 2, Color.black));
		double tick = y.getPos(y.getMajorTickmarksValue()[1]);
		// Y ticks reach about 4 pixels left of the axis, with labels further out, between 12 and
		// 40 pixels.
		assertTrue(near(image, x1 - 4, tick, Color.black));
		assertTrue(inked(image, x1 - 40, (int) tick - 5, x1 - 12, (int) tick + 5));
		// X ticks sit about 4 pixels below the axis, with labels 12 to 25 pixels below.
		assertTrue(near(image, x.getPos(2), y1 + 4, Color.black));
		assertTrue(inked(image, (int) x.getPos(2) - 5, y1 + 12, (int) x.getPos(2) + 5, y1 + 25));
		// a grid line where no data is, the title, a legend swatch per series
		assertTrue(near(image, x.getX2() - 4, tick, Color.lightGray));
		Point title = plot.getPosTitle();
		assertTrue(inked(image, title.x - 20, title.y - 8, title.x + 20, title.y + 8));
		Point legend = plot.getPosLegend();
		// Legend swatches stack upward 14 pixels apart: series 0 at legend.y - 6 and series 1 at
		// legend.y - 20.
		assertTrue(near(image, legend.x + 4, legend.y - 6, JColor.getColor(0)));
		assertTrue(near(image, legend.x + 4, legend.y - 20, JColor.getColor(1)));

		// the tool tip of a point
		plot.contains((int) x.getPos(2), (int) y.getPos(40));
		assertTrue(plot.getToolTipText(), plot.getToolTipText().contains("data 1: value = 40.0"));
	}

	@Test
	public void columnChartDrawsClusteredAndStackedBars() throws Exception {
		double[] a = { 10, 40, 20 }, b = { 30, 5, 45 };
		// option == 0 is taken below to mean clustered; any other option in the range stacks.
		for (int option = JPlot.OPTION_CLUSTERED; option <= JPlot.OPTION_STACKED; option++) {
			plot = new JPlot();
			JColumn2D shape = new JColumn2D(plot);
			plot.setShape(shape);
			plot.setPlotOption(option);
			plot.addData(a);
			plot.addData(b);
			BufferedImage image = show();
			JAxis y = plot.getYAxis();
			for (int col = 0; col < 3; col++) {
				// A stacked second series tops out at the column sum; for example column 0 reaches
				// 10 + 30 = 40.
				double[] top = { a[col], option == 0 ? b[col] : a[col] + b[col] };
				// the first series stands on the axis, a stacked one on the series below
				double[] bottom = { y.getMin(), option == 0 ? y.getMin() : a[col] };
				for (int row = 0; row < 2; row++) {
					// getColList holds bars series by series, three per series, hence index row *
					// 3 + col.
					Rectangle2D bar = (Rectangle2D) shape.getColList().get(row * 3 + col);
					assertAbout(y.getPos(top[row]), bar.getY());
					assertAbout(y.getPos(bottom[row]), bar.getMaxY());
					assertEquals(JColor.getColor(row), at(image, bar.getCenterX(), bar.getCenterY()));
					// Three pixels above the bar's top the series colour must be gone, so the bar
					// ends where its value says.
					assertFalse(JColor.getColor(row).equals(at(image, bar.getCenterX(), bar.getY() - 3)));
				}
			}
			// show reassigns frame on each pass, and closeFrame disposes only the last one, so
			// each pass disposes its own.
			frame.dispose();
		}
	}

	@Test
	public void stackedPercentDividesByTheColumnTotal() throws Exception {
		JColumn2D shape = new JColumn2D(plot);
		plot.setShape(shape);
		plot.setPlotOption(JPlot.OPTION_STACKED_PERCENT);
		plot.addData(new int[] { 1, 1 });
		plot.addData(new int[] { 3, 1 });
		show();
		JAxis y = plot.getYAxis();
		// Column totals are 4 and 2: series 0 tops at 1/4 and 1/2, and series 1 stacks to 1 in
		// both. Bar 2 (series 1, column 1) therefore starts at 0.25.
		double[] tops = { 0.25, 0.5, 1, 1 };
		for (int i = 0; i < 4; i++)
			assertAbout(y.getPos(tops[i]), ((Rectangle2D) shape.getColList().get(i)).getY());
		assertAbout(y.getPos(0.25), ((Rectangle2D) shape.getColList().get(2)).getMaxY());
		frame.dispose();

		plot = new JPlot();
		plot.setPlotOption(JPlot.OPTION_STACKED_PERCENT);
		plot.addData(new int[] { 1, 1 });
		plot.addData(new int[] { 3, 1 });
		BufferedImage image = show();
		// The line chart uses the same fractions as the bars, so series 0 passes 0.25 at x = 1 and
		// 0.5 at x = 2.
		assertTrue(near(image, plot.getXAxis().getPos(1), plot.getYAxis().getPos(0.25), JColor.getColor(0)));
		assertTrue(near(image, plot.getXAxis().getPos(2), plot.getYAxis().getPos(0.5), JColor.getColor(0)));
	}

	@Test
	public void pieChartDrawsASlicePerValueAndNoAxes() throws Exception {
		plot.setShape(new JPie2D(plot));
		plot.addData(new int[] { 1, 1, 2 });
		BufferedImage image = show();
		// the pie is 160 x 120 about (200, 150); slices turn anticlockwise from 3 o'clock
		assertEquals(JColor.getColor(0), at(image, 200 + 40, 150 - 25));
		assertEquals(JColor.getColor(1), at(image, 200 - 40, 150 - 25));
		assertEquals(JColor.getColor(2), at(image, 200, 150 + 40));
		// The place where the y axis would stand is plain background, so a pie draws no axes.
		assertEquals(WHITE, at(image, plot.getYAxis().getX1(), 150));
		// the tool tip of a slice
		plot.contains(240, 125);
		// 240, 125 lies in slice 0, value 1 of a total of 4, hence 0.25.
		assertEquals("1.0, percentage = 0.25", plot.getToolTipText());
	}

	@Test
	public void errorBarsStandAtTheColumnCentres() throws Exception {
		JColumn2D shape = new JColumn2D(plot);
		// varOn turns on the drawing of the value regions as error bars.
		shape.varOn = true;
		plot.setShape(shape);
		plot.addData(new double[] { 10, 40 });
		plot.getData().setValueRegion(0, new double[] { 5, 30 }, new double[] { 15, 50 });
		BufferedImage image = show();
		Rectangle2D bar = (Rectangle2D) shape.getColList().get(1);
		// Series 0, column 1 has the region 30 to 50 around its value 40, so the bar line passes
		// 35 at the column centre.
		assertTrue(near(image, bar.getCenterX(), plot.getYAxis().getPos(35), Color.black));
	}

	@Test
	public void changedMarginsAndOptionsArePainted() throws Exception {
		plot.addData(new double[] { 10, 40 });
		plot.setFixedMargins(new Insets(0, 300, 0, 300));
		show();
		// The margins change only after the plot is shown; the following paint must use the
		// defaults again.
		plot.setFixedMargins(null);
		// the y axis, at a tenth of the width with the default margins
		assertTrue(near(paint(), 40, 150, Color.black));
		// The same pixel that held the y axis must lose it once the axis is switched off.
		plot.setYAxisOn(false);
		assertFalse(near(paint(), 40, 150, Color.black));
	}

	@Test
	public void saveJpegWritesTheShownPlot() throws Exception {
		final JColumn2D shape = new JColumn2D(plot);
		plot.setShape(shape);
		plot.addData(new double[] { 10, 40 });
		show();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final int[] result = new int[1];
		// saveJpeg runs on the event thread like painting; the test takes a result of 0 as
		// success.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				result[0] = plot.saveJpeg(out, 0.9f);
			}
		});
		assertEquals(0, result[0]);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertNotNull(image);
		assertEquals(400, image.getWidth());
		assertEquals(300, image.getHeight());
		Rectangle2D bar = (Rectangle2D) shape.getColList().get(1);
		// JPEG is lossy, so colours are compared within a per-channel tolerance, not exactly.
		assertClose(JColor.getColor(0), at(image, bar.getCenterX(), bar.getCenterY()));
		assertClose(WHITE, at(image, 360, 100));
	}

	static void assertClose(Color expected, Color actual) {
		// Each RGB channel must differ by less than 30.
		assertTrue(expected + " " + actual, Math.abs(expected.getRed() - actual.getRed()) < 30
				&& Math.abs(expected.getGreen() - actual.getGreen()) < 30
				&& Math.abs(expected.getBlue() - actual.getBlue()) < 30);
	}

	@Test
	public void listenersHearDataAndOptionChanges() {
		final List sources = new ArrayList();
		plot.addDataChangeListener(new DataChangeListener() {
			public void dataChanged(DataChangeEvent e) {
				sources.add(e.getSource());
			}
		});
		plot.addOptionChangeListener(new OptionChangeListener() {
			public void optionChanged(OptionChangeEvent e) {
				sources.add(e.getSource());
			}
		});
		plot.addData(new double[] { 1, 2 });
		plot.getYAxis().setName("y");
		// Events arrive in call order: the data change from addData, then the option change from
		// renaming the y axis. Each event's source is the changed object itself.
		assertEquals(Arrays.asList(new Object[] { plot.getData(), plot.getYAxis() }), sources);
	}
}
