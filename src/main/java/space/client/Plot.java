package space.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * distribution plot for generic double array
 */
public class Plot extends JPanel {
	/**
	 * grouped values, one per bar
	 */
	private Vector freq;
	/**
	 * int array
	 */
	protected int array[];

	/**
	 * double array
	 */
	protected double doubleArray[];

	/**
	 * name of test
	 */
	private String name;

	/**
	 * number of columns
	 */
	private int numColumn;

	/**
	 * number of samples
	 */
	private int nSamples;

	/**
	 * observed value
	 */
	protected double observed;

	/**
	 * if true, use left tail
	 */
	protected boolean leftTail;

	/**
	 * maximum frequency
	 */
	private double maxFreq;

	/**
	 * lowest positive cell
	 */
	protected int minPosCell;

	/**
	 * highest positive cell
	 */
	protected int maxPosCell;

	/**
	 * red column
	 */
	private int redCol;

	/**
	 * which rectangle contains observed value.
	 */
	private int observedValCol;

	/**
	 * font
	 */
	private FontMetrics fontMetrics;

	/**
	 * position of scale label
	 */
	private int scalePos[];

	/**
	 * scale lable
	 */
	private String[] scaleLabel;

	/**
	 * space between 2 bars
	 */
	private int space;

	/**
	 * width of plot
	 */
	private int figWidth;

	/**
	 * height of plot
	 */
	private int figHeight;

	/**
	 * border margin
	 */
	private Insets border;

	/**
	 * rectangle width
	 */
	private int rectWidth;

	private int correct;

	private int rectHeight[];

	private int topMargin;
	
	private int barNumber=50;
	
	public void setBarNumber(int barNumber){
		this.barNumber=barNumber;
	}
	
	public int getBarNumber(){
		return this.barNumber;
	}
	
	public static Color bgColor = Color.white;

	static public Color bgColorMousePressed = new Color(200, 200, 200);

	static public Color fgColor = Color.black;

	static public Color fgColorSig = Color.red;// significant

	static private int minFontSize = 1;

	/**
	 * time of previous click
	 */
	protected long previousClick;

	public static final long doubleClickSpace = 500;

	public static final double sigLevel = 0.05;

	/**
	 * Constructor with double array
	 * 
	 * @param doubleArray
	 */
	public Plot(double[] doubleArray) {
		super(true);
		this.doubleArray = doubleArray;
		setBackground(Color.white);
	}

	/**
	 * paint plot
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// nothing to plot without data
		if (doubleArray == null || doubleArray.length == 0)
			return;

		// set parameters for double array
		setParameterForDoubleArray(g2);

		Dimension d = new Dimension(figWidth, figHeight);

		int space = figWidth / 20;

		int width = d.width - border.left - border.right;
		int height = d.height - border.top - border.bottom;

		int x = 0;
		int y = 0;

		g2.setPaint(fgColor);
		g2.draw3DRect(border.left, border.top, width, height, true);

		for (int run = 0; run < rectHeight.length; run++) {
			x = border.left + run * (rectWidth + this.space) + correct;
			y = height + border.top - rectHeight[run];

			g2.setPaint(Plot.fgColor);
			Rectangle2D rect = new Rectangle2D.Double(x, y, rectWidth,
					rectHeight[run]);
			g2.fill(rect);

		}
	}

	/**
	 * Pick appropriate font point size
	 */
	private FontMetrics pickFont(Graphics2D g2, String s, int h) {
		boolean fontFits = false;

		Font f = g2.getFont();
		int size = f.getSize();
		String name = f.getName();
		int style = f.getStyle();
		FontMetrics fm = g2.getFontMetrics();

		while (!fontFits) {
			if (fm.getHeight() <= h)
				fontFits = true;
			else {
				if (size <= minFontSize)
					fontFits = true; // give up!
				else {
					f = new Font(name, style, --size);
					g2.setFont(f);
					fm = g2.getFontMetrics();
				}
			}
		}
		return fm;
	}

	/**
	 * set parameters for double array
	 * 
	 * @param g2
	 */
	private void setParameterForDoubleArray(Graphics2D g2) {
		// find sample size
		double ssize = 0;
		for (int i = 0; i < doubleArray.length; i++)
			ssize += doubleArray[i];

		// About barNumber bars: with 500 values and 50 bars, each bar groups 10 values.
		int n=doubleArray.length/barNumber;
		// at least one value per bar
		if(n<1) n=1;
		int rsize=0;
		// rsize is ceil(length/n), used only as the Vector's initial capacity.
		for(int i=0; i<doubleArray.length; i+=n) rsize++;
		
		freq = new Vector(rsize);

		// group values into bars and find the maximum
		maxFreq = 0;
		int i=0;
		while(i<doubleArray.length){
			double y = 0;
			for(int jj=0; jj<n && i<doubleArray.length; jj++){
				y += doubleArray[i];
				i++;
			}
			freq.add(new Double(y));
			if (y > maxFreq)
				maxFreq = y;
		}

		// width of figure
		figWidth = getWidth();

		// height of figure
		figHeight = getHeight();

		int hMargin = figWidth / 20;
		int top = figHeight / 30;
		int bottom = figHeight / 15;
		border = new Insets(top, hMargin, bottom, hMargin);

		space = figWidth / 200;
		int width = figWidth - border.left - border.right;

		fontMetrics = pickFont(g2, "Filled and Stroked GeneralPath (test string)",
				border.bottom);
		
		// rectangle width
		rectWidth = (width - freq.size() * space) / freq.size();
		correct = (width - (rectWidth + this.space) * freq.size()) / 2;

		int height = figHeight - border.top - border.bottom;

		// top margin
		topMargin = figHeight / 10;

		// rectangle height
		rectHeight = new int[freq.size()];
		for (int bar = 0; bar < rectHeight.length; bar++) {
			double y = ((Double) freq.get(bar)).doubleValue();
			// Heights scale so the tallest bar fills the plot area minus topMargin; if every sum
			// is 0 the division gives NaN, which casts to 0.
			rectHeight[bar] = (int) (y / maxFreq * (figHeight - top - bottom -topMargin));
		}
	}

	/**
	 * set double array
	 * 
	 * @param doubleArray
	 */
	public void setDoubleArray(double doubleArray[]) {
		array = null;
		this.doubleArray = doubleArray;
		repaint();
	}

}
