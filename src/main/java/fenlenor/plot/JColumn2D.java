/*
 * Computes and draws a column chart from the plot's data and axes, and keeps the drawn rectangles
 * for hit-testing. repaint returns early unless plot, axes, non-empty data and g2 are all present.
 * It then clips to the plot area and calls update to size the per-series style arrays. It reuses
 * or reallocates the three position arrays, which calculateParameterOfCol fills, and draws one
 * rectangle per value, with optional variance bars and labels. contains and getColList read
 * colList as left by the last repaint. getColWidth, getUnitWidth and getSpace together derive a
 * category slot width, its gap and the column width.
 */
package fenlenor.plot;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

public class JColumn2D extends JShape {
	/**
	 * Left edge, top and height in pixels for each value, flattened as series * length + category;
	 * repaint keeps them while length * size is unchanged.
	 */
	int[] x_Array;
	int[] y_Array;
	int[] h_Array;
	/**
	 * While autoColumnWidth is true, getColWidth overwrites this on every call; otherwise it is
	 * the fixed width that getUnitWidth builds each slot from.
	 */
	protected double columnWidth;
	protected boolean autoColumnWidth = true;
	protected double spaceAbsolute = 0;
	protected double spaceRelative = 0.3;
	/**
	 * Chooses between spaceRelative, a fraction of the slot width, and spaceAbsolute, in pixels;
	 * each setter switches to its own mode.
	 */
	protected boolean relativeSpaceOn;
	/**
	 * Rectangles from the last repaint, in the same series-major order as the position arrays, so
	 * index i maps to series i / length and category i % length.
	 */
	protected Vector colList = new Vector(100);

	public JColumn2D(JPlot plot) throws IllegalArgumentException {
		super(plot);
		relativeSpaceOn = true;
		stepChangingLinePatternInMultiData = 0;
	}

	/**
	 * Fills the three arrays from the current axes and data. Plot option 0 places series side by
	 * side inside each category, option 1 stacks them, and any other option stacks values divided
	 * by the column total getStackedData()[size - 1][col]. The arrays must hold at least
	 * size * length entries.
	 */
	protected synchronized void calculateParameterOfCol(int[] x_Array,
			int[] y_Array, int[] h_Array) {
		JAxis x_Axis = plot.getXAxis();
		JAxis y_Axis = plot.getYAxis();

		JPlotData data = plot.getData();
		int dataLength = data.getLength();
		int size = data.getSize();
		int x1 = x_Axis.getX1();
		double colWidth = getColWidth();

		// In clustered mode the x_Axis flags whether it crosses at another value, changedPos, and
		// bars then grow from that value instead of from y_Axis.getY1().
		if (plot.getPlotOption() == JPlot.OPTION_CLUSTERED) {
			boolean changed = x_Axis.isChangedPos();
			double changedPos = x_Axis.getPosAtAnotherAxis();
			// Two-dimensional values are double[] {x, y}; each bar is centred on the pixel
			// position of its own x rather than placed in a category slot.
			if (data.isTwoDimensionPlot()) {
				for (int row = 0; row < size; ++row) {
					for (int col = 0; col < dataLength; ++col) {
						int offset = row * dataLength + col;
						double x = ((double[]) (data.getValue(row, col)))[0];
						double y = ((double[]) (data.getValue(row, col)))[1];
						x_Array[offset] = (int) (x_Axis.getPos(x) - colWidth / 2);
						if (!changed) {
							double yPos = y_Axis.getPos(y);
							y_Array[offset] = (int) yPos;
							h_Array[offset] = (int) (y_Axis.getY1() - yPos);
						} else {
							double ypos1, ypos2;
							// ypos1 is always the position of the larger of the value and
							// changedPos, and the height runs from it to the smaller, so bars
							// below the crossing value hang from it.
							if (changedPos > y) {
								ypos1 = y_Axis.getPos(changedPos);
								ypos2 = y_Axis.getPos(y);
							} else {
								ypos1 = y_Axis.getPos(y);
								ypos2 = y_Axis.getPos(changedPos);
							}
							y_Array[offset] = (int) (ypos1);
							h_Array[offset] = (int) (ypos2 - ypos1);
						}
					}
				}
				return;
			}
			double unitWidth = getUnitWidth();
			double space = getSpace();
			for (int row = 0; row < size; ++row) {
				for (int col = 0; col < dataLength; ++col) {
					int offset = row * dataLength + col;
					// The gap sits at the left of each slot and series follow each other inside
					// it. With x1 = 50, unitWidth = 40, space = 12 and two series, colWidth = 14,
					// so series 1 of category 2 starts at 50 + 12 + 80 + 14 = 156.
					x_Array[offset] = (int) (x1 + space + unitWidth * col + colWidth
							* row);

					if (!changed) {
						double yPos = y_Axis.getPos(((Number) data.getValue(row,
								col)).doubleValue());
						y_Array[offset] = (int) yPos;
						h_Array[offset] = y_Axis.getY1() - y_Array[offset];
					} else {
						double d = ((Number) data.getValue(row, col))
								.doubleValue();
						double ypos1, ypos2;
						if (changedPos > d) {
							ypos1 = y_Axis.getPos(changedPos);
							ypos2 = y_Axis.getPos(d);
						} else {
							ypos1 = y_Axis.getPos(d);
							ypos2 = y_Axis.getPos(changedPos);
						}
						y_Array[offset] = (int) (ypos1);
						h_Array[offset] = (int) (ypos2 - y_Array[offset]);
					}
				}
			}
		} else if (plot.getPlotOption() == JPlot.OPTION_STACKED) {
			double unitWidth = getUnitWidth();
			double space = getSpace();
			for (int row = 0; row < size; ++row) {
				for (int col = 0; col < dataLength; ++col) {
					int offset = row * dataLength + col;
					x_Array[offset] = (int) (x1 + space + unitWidth * col);
					double curStackedValue = data.getStackedValue(row, col);
					double curPos = y_Axis.getPos(curStackedValue);
					y_Array[offset] = (int) curPos;
					// A NaN position yields a zero-height segment instead of an undefined int
					// height.
					if (Double.isNaN(curPos)) {
						h_Array[offset] = 0;
					} else {
						if (row == 0) {
							h_Array[offset] = y_Axis.getY1() - y_Array[offset];
						} else {
							double tmp = data
									.getStackedValue(row - 1, col);
							h_Array[offset] = (int) y_Axis.getPos(tmp)
									- y_Array[offset];
						}
					}
				}
			}
		} else {
			double unitWidth = getUnitWidth();
			double space = getSpace();
			for (int row = 0; row < size; ++row) {
				for (int col = 0; col < dataLength; ++col) {
					int offset = row * dataLength + col;
					x_Array[offset] = (int) (x1 + space + unitWidth * col);
					double curStackedValue = data.getStackedValue(row, col);
					y_Array[offset] = (int) (y_Axis.getPos(curStackedValue
							/ data.getStackedData()[size - 1][col]));
					if (row == 0) {
						h_Array[offset] = y_Axis.getY1() - y_Array[offset];
					} else {
						double tmp = data.getStackedValue(row - 1, col);
						h_Array[offset] = (int) y_Axis.getPos(
								tmp / data.getStackedData()[size - 1][col])
								- y_Array[offset];
					}
				}
			}
		}

	}

	/**
	 * Tests the point against the rectangles in drawing order; the first hit sets tipText and
	 * returns true. The tip is built only while the data is not flagged as changed, because
	 * indexes from the last repaint may no longer match; otherwise it is emptied. A failing label
	 * lookup leaves the tip without its label line.
	 */
	public synchronized boolean contains(double x, double y) {
		for (int i = 0; i < colList.size(); ++i) {
			Rectangle2D.Double col = (Rectangle2D.Double) colList.get(i);
			if (col.contains(x, y)) {
				JPlotData data = plot.getData();
				synchronized (data) {
					if (!data.isDataChanged()) {
						int length = data.getLength();
						int row = (i / length);
						int column = i % length;
						String name = data.getName(row);
						tipText = "<html>";
						if (data.isTwoDimensionPlot()) {
							tipText += name + ": x = "
									+ ((double[]) data.getValue(row, column))[0]
									+ ", y = "
									+ ((double[]) data.getValue(row, column))[1];
						} else {
							tipText += name + ": value = "
									+ ((Number) data.getValue(row, column))
											.toString();
						}

						if (labelInTipOn && !data.isLabelsEmpty()) {
							try {
								String msg = data.getLabel(row, column);
								tipText = tipText + "<br>Label: " + msg;
							} catch (Exception e) {
							}
						}
					} else {
						tipText = "";
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Rotates g2 about one end of the label before drawing and leaves that transform in place, so
	 * callers must restore it. blankOffset is cos(90 degrees ± angle) * ascent / 2; for
	 * rotateLabels = -PI / 2 it is cos(0) * ascent / 2, half the ascent. Above-column labels pivot
	 * on the baseline, others on the top line, y - ascent.
	 */
	protected void drawLabel(String label, int x, int y) {
		FontMetrics fm = g2.getFontMetrics();
		int width = fm.stringWidth(label);
		int height = fm.getAscent();
		if (labelsPos == 0) {
			if (rotateLabels != 0) {
				AffineTransform af = new AffineTransform();
				if (rotateLabels < 0) {
					double blankOffset = Math
							.cos(Math.toRadians(90) + rotateLabels)
							* (double) height / 2;
					af.translate(width / 2 + blankOffset, 0);
					af.rotate(rotateLabels, x, y);
				} else {
					double blankOffset = Math
							.cos(Math.toRadians(90) - rotateLabels)
							* (double) height / 2;
					af.translate(-(blankOffset + width / 2), 0);
					af.rotate(rotateLabels, x + width, y);
				}
				g2.transform(af);
			}
		} else {
			if (rotateLabels != 0) {
				AffineTransform af = new AffineTransform();
				if (rotateLabels < 0) {
					double blankOffset = Math
							.cos(Math.toRadians(90) + rotateLabels)
							* (double) height / 2;
					af.translate(-(blankOffset + width / 2), 0);
					af.rotate(rotateLabels, x + width, y - fm.getAscent());
				} else {
					double blankOffset = Math
							.cos(Math.toRadians(90) - rotateLabels)
							* (double) height / 2;
					af.translate(width / 2 + blankOffset, 0);
					af.rotate(rotateLabels, x, y - fm.getAscent());
				}
				g2.transform(af);
			}
		}
		g2.drawString(label, x, y);
	}

	/**
	 * Returns the field itself, so callers see it cleared and refilled by each repaint.
	 */
	public synchronized List getColList() {
		return this.colList;
	}

	/**
	 * For two-dimensional data, a non-linear axis gives 3, a single value gives 5, and otherwise
	 * half the pixel span of getXMinSpace measured from the first x, at least 1. Category data
	 * uses unitWidth - space, split among the series when clustered: 40 - 12 over two series gives
	 * 14. The result is also stored in columnWidth.
	 */
	protected synchronized double getColWidth() {
		if (autoColumnWidth) {
			JPlotData data = plot.getData();
			int length = data.getLength();
			int size = data.getSize();
			JAxis axis = plot.getXAxis();

			if (data.isTwoDimensionPlot()) {
				if (axis.getScaleType() != JAxis.LINEAR) {
					columnWidth = 3;
				}
				else if (length > 1) {
					double refValue0 = ((double[]) data.getValue(0, 0))[0];
					double refValue1 = ((double[]) (data.getValue(0, 0)))[0]
							- data.getXMinSpace();
					columnWidth = (axis.getPos(refValue0) - axis
							.getPos(refValue1)) / 2;
					if (columnWidth < 1) {
						columnWidth = 1;
					}
				} else {
					columnWidth = 5;
				}
				return columnWidth;
			}
			double unitWidth = getUnitWidth();
			double space = getSpace();
			if (plot.getPlotOption() == JPlot.OPTION_CLUSTERED) {
				columnWidth = (unitWidth - space) / (double) size;
			} else {
				columnWidth = (unitWidth - space);
			}
		}
		return columnWidth;
	}

	/**
	 * Returns -1 for two-dimensional data, where no category slots exist; otherwise unitWidth *
	 * spaceRelative or spaceAbsolute, so 40 * 0.3 gives 12.
	 */
	public synchronized double getSpace() {
		double res = -1.0;
		if (plot.getData().isTwoDimensionPlot())
			return res;
		double unitWidth = getUnitWidth();
		if (relativeSpaceOn) {
			res = unitWidth * spaceRelative;
		} else {
			res = spaceAbsolute;
		}

		return res;
	}

	/**
	 * Automatic width divides the axis length among length + 1 slots, so four categories on a 300
	 * axis give 60. A manual width builds the slot from columnWidth, times the series count when
	 * clustered, plus its gap: 10 * 3 * 1.3 = 39. Two-dimensional data returns -1.
	 */
	protected synchronized double getUnitWidth() {
		JPlotData data = plot.getData();
		int length = data.getLength();
		int size = data.getSize();
		JAxis x_Axis = plot.getXAxis();

		double res = -1.0;
		if (data.isTwoDimensionPlot())
			return res;

		if (autoColumnWidth) {
			res = x_Axis.getLength() / (length + 1);
		} else {
			if (plot.getPlotOption() == JPlot.OPTION_CLUSTERED) {
				if (relativeSpaceOn) {
					res = columnWidth * size * (1 + spaceRelative);
				} else {
					res = columnWidth * size + spaceAbsolute;
				}
			} else {
				if (relativeSpaceOn) {
					res = columnWidth * (1 + spaceRelative);
				} else {
					res = columnWidth + spaceAbsolute;
				}
			}
		}

		return res;
	}

	public synchronized void repaint() {
		if (plot == null) {
			return;
		}
		JAxis x_Axis = plot.getXAxis();
		JAxis y_Axis = plot.getYAxis();
		if (x_Axis == null || y_Axis == null) {
			return;
		}
		JPlotData data = plot.getData();
		if (data == null) {
			return;
		}
		if (data.isEmpty()) {
			return;
		}

		if (g2 == null) {
			return;
		}

		Point startPoint = plot.getUpperLeftPoint();
		int plotWidth = plot.getPlotWidth();
		int plotHeight = plot.getPlotHeight();
		// Clipping keeps columns that extend past the axes inside the plot area.
		g2.setClip(startPoint.x, startPoint.y, plotWidth, plotHeight);

		// update must run first: the loop below indexes each style array by series.
		this.update();
		int length = data.getLength();
		int size = data.getSize();

		// New arrays are made only when length * size changes; otherwise calculateParameterOfCol
		// overwrites the old values.
		boolean needMalloc = false;
		if (x_Array == null) {
			needMalloc = true;
		} else if (x_Array.length != length * size) {
			needMalloc = true;
		}
		if (needMalloc) {
			x_Array = new int[length * size];
			y_Array = new int[length * size];
			h_Array = new int[length * size];
		}
		calculateParameterOfCol(x_Array, y_Array, h_Array);

		// Cleared before the loop so colList holds exactly one rectangle per value from this pass.
		colList.clear();
		double colWidth = getColWidth();

		Rectangle2D.Double col;
		int index;
		for (int i = 0; i < x_Array.length; ++i) {
			index = i / length;
			col = new Rectangle2D.Double(x_Array[i], y_Array[i],
					colWidth, h_Array[i]);
			// Filled series use the two fill colours, others a drawn pattern over bgColors; both
			// then get the outline below.
			boolean filledOrNot = filledOn[index];
			if (filledOrNot) {
				Color firstColor = firstFilledColors[index];
				Color secondColor = secondFilledColors[index];
				int filledPattern = patterns[index];
				JFilledPattern.setFirstFgColor(firstColor);
				JFilledPattern.setSecondFgColor(secondColor);
				JFilledPattern.fill(g2, filledPattern, col);
			} else {
				Color fgColor = firstFilledColors[index];
				Color bkColor = bgColors[index];
				int drawnPattern = patterns[index];
				JDrawnPattern.setFgColor(fgColor);
				JDrawnPattern.setBgColor(bkColor);
				JDrawnPattern.draw(g2, drawnPattern, col);
			}
			// Each outline uses the series' line colour and dash type at the shared linesSize.
			g2.setColor(linesColors[index]);
			g2.setStroke(JLineType.getDash(
					linesTypes[index], linesSize));
			g2.draw(col);
			colList.add(col);
		}

		// Variance bars always use dash type 0; any exception while reading or drawing one bar
		// skips only that bar.
		if (varOn) {
			g2.setStroke(JLineType.getDash(0, linesSize));
			for (int i = 0; i < colList.size(); ++i) {
				int row = i / length;
				int column = i % length;
				g2.setColor(linesColors[row]);
				try {
					double down = data.getVarLeft(row, column);
					double up = data.getVarRight(row, column);
					col = (Rectangle2D.Double) colList.get(i);
					// The variance bar is drawn at the centre of its column.
					int varX = (int) (col.x + colWidth / 2);
					int varY1 = (int) y_Axis.getPos(down);
					int varX1 = varX;
					int varY2 = (int) y_Axis.getPos(up);
					g2.draw(new Line2D.Double(varX, varY1,
							varX1, varY2));
					// Each end of the bar gets a horizontal cap varBarSize wide.
					g2.draw(new Line2D.Double(varX - varBarSize / 2, varY1,
							varX + varBarSize / 2, varY1));
					g2.draw(new Line2D.Double(varX - varBarSize / 2, varY2,
							varX + varBarSize / 2, varY2));
				} catch (Exception e) {
				}
			}
		}

		if (labelsOn) {
			// The transform is saved because drawLabel leaves each label's rotation on g2.
			AffineTransform oldTran = g2.getTransform();
			g2.setFont(labelsFont);
			FontMetrics fm = g2.getFontMetrics();

			// Labels at position 1 sit below the x axis, outside the plot clip, so the clip is
			// removed for them.
			if (labelsPos == 1) {
				g2.setClip(null);
			}

			for (int i = 0; i < colList.size(); ++i) {
				int row = i / length;
				int column = i % length;
				col = (Rectangle2D.Double) colList.get(i);
				g2.setColor(labelsColors[row]);
				try {
					String label = data.getLabel(row, column);
					// Centres the label on its column using its string width in labelsFont.
					int x = (int) (col.x + (col.width - fm.stringWidth(label)) / 2);
					int y;
					// Position 0 puts the baseline spaceBetweenLabelAndBase above the column top;
					// any other position puts the top of the text that far below x_Axis.getY1().
					if (labelsPos == 0) {
						y = (int) (col.y - spaceBetweenLabelAndBase);
					} else {
						y = x_Axis.getY1() +
								spaceBetweenLabelAndBase
								+ fm.getAscent();
					}
					if (label.length() > 0) {
						// Resets the transform before each label so rotations do not accumulate.
						g2.setTransform(oldTran);
						drawLabel(label, x, y);
					}
				} catch (Exception e) {
				}
			}

			g2.setTransform(oldTran);
		}

		// The clip is cleared so later drawing on g2 is not limited to the plot area.
		g2.setClip(null);
	}

	/**
	 * Only a positive value is accepted; it switches to absolute spacing, and zero or a negative
	 * value throws without changing anything.
	 */
	public synchronized void setAbsoluteSpace(double absoluteSpace)
			throws IllegalArgumentException {
		if (absoluteSpace > 0) {
			spaceAbsolute = absoluteSpace;
			relativeSpaceOn = false;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Accepts values in [0, 1) and switches to relative spacing, so the gap is always smaller than
	 * the slot.
	 */
	public synchronized void setRelativeSpace(double relativeSpace)
			throws IllegalArgumentException {
		if (relativeSpace >= 0.0 && relativeSpace < 1.0) {
			spaceRelative = relativeSpace;
			relativeSpaceOn = true;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Sizes every per-series style array to the series count from getSize. A missing array is
	 * filled with defaults; one of the wrong length keeps its existing entries and takes defaults
	 * for new ones. Either case calls setOptionChanged(true), while arrays of the right length
	 * stay untouched.
	 */
	public synchronized void update() {
		JPlotData data = plot.getData();
		if (data == null)
			return;
		int length = data.getSize();

		if (filledOn == null) {
			filledOn = new boolean[length];
			for (int i = 0; i < length; ++i) {
				filledOn[i] = true;
			}
			setOptionChanged(true);
		} else if (filledOn.length != length) {
			boolean[] t = new boolean[length];
			for (int i = 0; i < length; ++i) {
				if (i < filledOn.length) {
					t[i] = filledOn[i];
				} else {
					t[i] = true;
				}
			}
			filledOn = t;
			setOptionChanged(true);
		}

		if (firstFilledColors == null) {
			firstFilledColors = new Color[length];
			for (int i = 0; i < length; ++i) {
				// Default colours cycle through JColor.getColor(0) to getColor(8), so series 9
				// reuses series 0's colour.
				firstFilledColors[i] = JColor.getColor(i % 9);
			}
			setOptionChanged(true);
		} else if (firstFilledColors.length != length) {
			Color[] t = new Color[length];
			for (int i = 0; i < length; ++i) {
				if (i < firstFilledColors.length) {
					t[i] = firstFilledColors[i];
				} else {
					t[i] = JColor.getColor(i % 9);
				}
			}
			firstFilledColors = t;
			setOptionChanged(true);
		}
		if (secondFilledColors == null) {
			secondFilledColors = new Color[length];
			for (int i = 0; i < length; ++i) {
				secondFilledColors[i] = JColor.getColor(i % 9);
			}
			setOptionChanged(true);
		} else if (secondFilledColors.length != length) {
			Color[] t = new Color[length];
			for (int i = 0; i < length; ++i) {
				if (i < secondFilledColors.length) {
					t[i] = secondFilledColors[i];
				} else {
					t[i] = JColor.getColor(i % 9);
				}
			}
			secondFilledColors = t;
			setOptionChanged(true);
		}
		if (bgColors == null) {
			bgColors = new Color[length];
			for (int i = 0; i < length; ++i) {
				bgColors[i] = Color.white;
			}
			setOptionChanged(true);
		} else if (bgColors.length != length) {
			Color[] t = new Color[length];
			for (int i = 0; i < length; ++i) {
				if (i < bgColors.length) {
					t[i] = bgColors[i];
				} else {
					t[i] = Color.white;
				}
			}
			bgColors = t;
			setOptionChanged(true);
		}

		if (labelsColors == null) {
			labelsColors = new Color[length];
			for (int i = 0; i < length; ++i) {
				labelsColors[i] = JColor.getColor(i % 9);
			}
			setOptionChanged(true);
		} else if (labelsColors.length != length) {
			Color[] t = new Color[length];
			for (int i = 0; i < length; ++i) {
				if (i < labelsColors.length) {
					t[i] = labelsColors[i];
				} else {
					t[i] = JColor.getColor(i % 9);
				}
			}
			labelsColors = t;
			setOptionChanged(true);
		}

		if (linesColors == null) {
			linesColors = new Color[length];
			for (int i = 0; i < length; ++i) {
				linesColors[i] = Color.black;
			}
			setOptionChanged(true);
		} else if (linesColors.length != length) {
			Color[] t = new Color[length];
			for (int i = 0; i < length; ++i) {
				if (i < linesColors.length) {
					t[i] = linesColors[i];
				} else {
					t[i] = Color.black;
				}
			}
			linesColors = t;
			setOptionChanged(true);
		}

		if (linesTypes == null) {
			linesTypes = new int[length];
			for (int i = 0; i < length; ++i) {
				linesTypes[i] = 0;
			}
			setOptionChanged(true);
		} else if (linesTypes.length != length) {
			int[] t = new int[length];
			for (int i = 0; i < length; ++i) {
				if (i < linesTypes.length) {
					t[i] = linesTypes[i];
				} else {
					t[i] = 0;
				}
			}
			linesTypes = t;
			setOptionChanged(true);
		}
		// Patterns are sized after filledOn because each default depends on that series' filledOn
		// entry: 20 when filled, otherwise i % 13.
		if (patterns == null) {
			patterns = new int[length];
			for (int i = 0; i < length; ++i) {
				patterns[i] = (filledOn[i] ? 20 : (i % 13));
			}
			setOptionChanged(true);
		} else if (patterns.length != length) {
			int[] t = new int[length];
			for (int i = 0; i < length; ++i) {
				if (i < patterns.length) {
					t[i] = patterns[i];
				} else {
					t[i] = filledOn[i] ? 20 : (i % 13);
				}
			}
			patterns = t;
			setOptionChanged(true);
		}
	}
}
