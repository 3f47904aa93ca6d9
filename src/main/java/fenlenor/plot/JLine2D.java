package fenlenor.plot;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Line-chart shape, the default shape of a JPlot: a line per series through its points. Value col
 * of a one-dimension series stands at x = col + 1 of the base x axis, as a sum of the series up to
 * it when stacked, over the column total for 100 % stacking. Points that map to NaN are passed
 * over.
 */
public class JLine2D extends JShape {
	/**
	 * The points of the last repaint, row-major like the data cells (row * length + col).
	 */
	protected Vector pointList = new Vector(100);

	public JLine2D(JPlot plot) throws IllegalArgumentException {
		super(plot);
	}

	/**
	 * Hit test within 4 pixels of a point of the last repaint. The tip tells the series, the
	 * value and its label; it is left empty while the data is changed, as the points may no
	 * longer match it.
	 */
	public synchronized boolean contains(double x, double y) {
		for (int i = 0; i < pointList.size(); ++i) {
			if (((Point2D) pointList.get(i)).distance(x, y) <= 4) {
				JPlotData data = plot.getData();
				synchronized (data) {
					tipText = "";
					if (!data.isDataChanged()) {
						// pointList holds every cell, NaN points included, so i / length and i %
						// length give back the row and column.
						int row = i / data.getLength();
						int col = i % data.getLength();
						Object value = data.getValue(row, col);
						tipText = "<html>" + data.getName(row) + ": ";
						if (data.isTwoDimensionPlot()) {
							tipText += "x = " + ((double[]) value)[0] + ", y = " + ((double[]) value)[1];
						} else {
							tipText += "value = " + value;
						}
						String[] labels = data.getLabels(row);
						if (labelInTipOn && labels != null) {
							tipText += "<br>Label: " + labels[col];
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	protected synchronized void repaint() {
		JAxis x_Axis = plot.getXAxis();
		JAxis y_Axis = plot.getYAxis();
		if (x_Axis == null || y_Axis == null) {
			return;
		}
		update();
		JPlotData data = plot.getData();
		int size = data.getSize();
		int length = data.getLength();

		Point startPoint = plot.getUpperLeftPoint();
		g2.setClip(startPoint.x, startPoint.y, plot.getPlotWidth(), plot.getPlotHeight());
		pointList.clear();
		for (int row = 0; row < size; ++row) {
			GeneralPath line = new GeneralPath();
			for (int col = 0; col < length; ++col) {
				double x, y;
				if (data.isTwoDimensionPlot()) {
					double[] point = (double[]) data.getValue(row, col);
					x = point[0];
					y = point[1];
				} else {
					// Column col stands at category col + 1 of the base x axis, whose scale runs
					// from 0 to n + 1.
					x = col + 1;
					if (plot.getPlotOption() == JPlot.OPTION_STACKED) {
						y = data.getStackedValue(row, col);
					} else if (plot.getPlotOption() == JPlot.OPTION_STACKED_PERCENT) {
						// The last row's stacked value is the column total. Example: values 2 and
						// 6 plot at 0.25 and 1.
						y = data.getStackedValue(row, col) / data.getStackedData()[size - 1][col];
					} else {
						y = ((Number) data.getValue(row, col)).doubleValue();
					}
				}
				Point2D.Double point = new Point2D.Double(x_Axis.getPos(x), y_Axis.getPos(y));
				// The point is added before the NaN test, so indices stay row * length + col.
				pointList.add(point);
				if (Double.isNaN(point.x) || Double.isNaN(point.y)) {
					// With no moveTo for this point, the next valid point joins the line from the
					// one before.
					continue;
				}
				if (line.getCurrentPoint() == null) {
					line.moveTo(point.x, point.y);
				} else {
					line.lineTo(point.x, point.y);
				}
			}
			g2.setColor(linesColors[row]);
			g2.setStroke(JLineType.getDash(linesTypes[row], linesSize));
			g2.draw(line);
		}
		// The clip is removed so that later elements can paint outside the plot area.
		g2.setClip(null);
	}

	/**
	 * Gives each series its colour and line type when the number of series changes, and flags
	 * the change.
	 */
	protected synchronized void update() {
		int size = plot.getData().getSize();
		// When the number of series is unchanged, colours and types already set are kept.
		if (linesColors != null && linesColors.length == size) {
			return;
		}
		linesColors = new Color[size];
		linesTypes = new int[size];
		for (int i = 0; i < size; ++i) {
			// The palette has nine colours, so the tenth series repeats the first.
			linesColors[i] = JColor.getColor(i % 9);
			linesTypes[i] = i * stepChangingLinePatternInMultiData;
		}
		setOptionChanged(true);
	}
}
