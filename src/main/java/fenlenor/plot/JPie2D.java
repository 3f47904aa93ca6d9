/*
 * Draws a pie chart from the first series of the plot's data and answers hit tests so a tooltip
 * can show a slice's label, value and share. repaint calls update first, which recomputes each
 * value's share of the total when the data reports a change and resizes the per-slice style arrays
 * to the data length. repaint then lays the slices out from the running sum of shares and stores
 * one path per slice in pieList. contains walks that list, so it finds hits only after a repaint,
 * and the list index is used as the data index.
 */
package fenlenor.plot;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.util.Vector;

public class JPie2D extends JShape {
	
/**
 *	Vector with pie's parts
 */
protected Vector pieList = new Vector( 10 );

/**
 * Share of the total for each value
 */
protected double[] drawData = null;

/**
 * Total value
 */
protected double total = 0;

/**
 * Width, height of the pie
 */
protected double pieWidth;
protected double pieHeight;

/**
 * Size of the pie relative to the plot size
 */
protected double relativeWidth;
protected double relativeHeight;

/**
 * Relative position of the pie inside the plot
 */
protected double centralX;
protected double centralY;

/**
 * If true, pieWidth and pieHeight are not derived from the plot size
 */
protected boolean fixedSize;

/**
 * By default the pie takes 40% of the plot's width and height and sits centred.
 */
public JPie2D( JPlot plot ) {
	super( plot );
	
	this.relativeWidth = 0.4;
	this.relativeHeight = 0.4;

	this.centralX = 0.5;
	this.centralY = 0.5;

	this.fixedSize = false;
	
	this.stepChangingLinePatternInMultiData = 0;
}

/**
 * Test if point (x, y) lies in a pie part
 */
public synchronized boolean contains(double x, double y) {
	// The first path that contains the point wins, and its index selects the label and value.
	for ( int i = 0; i < pieList.size(); i++ ) {
		GeneralPath r = (GeneralPath)pieList.get( i );
		if ( r.contains( x, y ) ) {
			JPlotData data = this.plot.getData();
			synchronized ( data ) {
				// The tip text is built only while the data reports no change; otherwise it is
				// cleared, but the hit is still returned.
				if ( !data.isDataChanged() ) {
					this.tipText = "";
					if ( !data.isLabelsEmpty() ) {
						// If the label lookup throws, the tip simply has no label prefix.
						try {
							String label = data.getLabel( 0, i );
							if ( label.length() > 0 )
								this.tipText = label + ": ";
						}
						catch ( Exception e ) {}
					}

					double value = ((Number)data.getValue( 0, i )).doubleValue();

					this.tipText += Double.toString( value );
					// The share is printed as a fraction, e.g. value 1 of total 4 gives "1.0,
					// percentage = 0.25".
					this.tipText += ", percentage = " + Double.toString( this.drawData[i] );
				}
				else
					this.tipText = "";
			}
			return true;
		}
	}
	return false;
}

/**
 * Draw the pie parts
 */
protected synchronized void repaint() {
	if ( this.plot == null )
		return;
	JPlotData data = this.plot.getData();
	if ( data == null ) return;
	if ( data.isEmpty() ) return;
	if ( this.g2 == null )
		return;
	// update must run first so that drawData and every style array have one entry per data value
	// before they are indexed by i below.
	update();

	this.pieList.clear();

	int plotWidth = this.plot.getWidth();
	int plotHeight = this.plot.getHeight();

	if ( !this.fixedSize ) {
		this.pieWidth = ((double)plotWidth) * this.relativeWidth;
		this.pieHeight = ((double)plotHeight) * this.relativeHeight;
	}

	// Centres by position: plot width 500, pie width 200 and centralX 0.5 give x = 150; centralX 0
	// puts the pie at the left edge.
	double x = ( (double)(plotWidth) - this.pieWidth ) * this.centralX;
	double y = ( (double)(plotHeight) - this.pieHeight ) * this.centralY;

	double subTotal = 0;
	for ( int i = 0; i < drawData.length; i++ ) {
		// The start angle comes from the shares drawn so far; with shares 0.25 and 0.75, slice 0
		// covers 0 to 90 degrees and slice 1 starts at 90 and extends 270.
		double start = subTotal * 360.0;
		double extend = this.drawData[i] * 360.0;
		
		subTotal += drawData[i];

		Color col = this.firstFilledColors[ i ];
		Color bg_col = this.secondFilledColors[ i ];
		Color bg = this.bgColors[ i ];
		boolean fill = this.filledOn[ i ];
		int pattern = this.patterns[ i ];
		Color line_col = this.linesColors[ i ];
		
		this.g2.setColor( col );
		
		Arc2D.Double rec = new Arc2D.Double( x, y, this.pieWidth, this.pieHeight, start, extend, Arc2D.PIE );
		if ( fill ) {
			// The pattern colours are set through static calls, so they must be set again before
			// each slice is filled.
			JFilledPattern.setFirstFgColor( col );
			JFilledPattern.setSecondFgColor( bg_col );
			JFilledPattern.fill( this.g2, pattern, rec );
		}
		else
			JDrawnPattern.draw( this.g2, pattern, rec );

		// draw the outlines
		this.g2.setColor( line_col );
		this.g2.setStroke( JLineType.getDash( this.linesTypes[ i ], this.linesSize ) );
		this.g2.draw( rec );
		this.pieList.add( new GeneralPath( rec ) );
	}
}

protected synchronized void update() {
	JPlotData data = this.plot.getData();

	// Shares are recomputed only on a data change. A total of zero makes every share NaN or
	// infinite.
	if ( data.isDataChanged() ) {
		this.total = 0;
		int dataLength = data.getLength();
		for ( int i = 0; i < dataLength; i++ ) {
			double value = ((Number)data.getValue( 0, i )).doubleValue();				
			this.total += value;
		}

		boolean createNewDrawData = false;
		// The existing array is reused when its length already matches the data length.
		if ( this.drawData == null )
			createNewDrawData = true;
		else
		if ( this.drawData.length != dataLength )
			createNewDrawData = true;

		if ( createNewDrawData )
			this.drawData = new double[dataLength];

		for ( int i = 0; i < dataLength; i++ ) {
			double value = ((Number)data.getValue( 0, i )).doubleValue();		
			this.drawData[ i ] = value / this.total;
		}
	}

	if ( data == null || data.isEmpty() ) return;
	int length = data.getLength();

	// Default fill colours cycle through nine palette entries, so slice 10 gets the same colour as
	// slice 1.
	if ( this.firstFilledColors == null ) {
		this.firstFilledColors = new Color[ length ];
		for ( int i = 0; i < length; i++ )
			this.firstFilledColors[ i ] = JColor.getColor( i % 9 );
		setOptionChanged( true );
	}
	else
	if ( this.firstFilledColors.length != length ) {
		// When resizing, existing entries are kept by index, and new slices get defaults;
		// setOptionChanged records the change.
		Color[] newOptions = new Color[ length ];
		for ( int i = 0; i < length; i++ ) {
			if ( i < this.firstFilledColors.length )
				newOptions[ i ] = this.firstFilledColors[ i ];
			else
				newOptions[ i ] = JColor.getColor( i % 9 );
		}
		this.firstFilledColors = newOptions;
		setOptionChanged( true );
	}

	if ( this.bgColors == null ) {
		this.bgColors = new Color[ length ];
		for ( int i = 0; i < length; i++ )
			this.bgColors[ i ] = Color.white;
		setOptionChanged( true );
	}
	else
	if ( this.bgColors.length != length ) {
		Color[] newOptions = new Color[ length ];
		for ( int i = 0; i < length; i++ ) {
			if ( i < this.bgColors.length )
				newOptions[ i ] = this.bgColors[ i ];
			else
				newOptions[ i ] = Color.white;
		}
		this.bgColors = newOptions;
		setOptionChanged( true );
	}

	// Unlike the two arrays above, this one and the following arrays are rebuilt on every call
	// even when the length already matches, and no option change is flagged.
	if ( this.labelsColors == null ) {
		this.labelsColors = new Color[ length ];
		for ( int i = 0; i < length; i++ )
			this.labelsColors[ i ] = JColor.getColor( i % 9 );
	}
	else {
		Color[] newOptions = new Color[ length ];
		for ( int i = 0; i < length; i++ ) {
			if ( i < this.labelsColors.length )
				newOptions[ i ] = this.labelsColors[ i ];
			else
				newOptions[ i ] = JColor.getColor( i % 9 );
		}
		this.labelsColors = newOptions;
	}

	if ( this.linesColors == null ) {
		this.linesColors = new Color[ length ];
		for ( int i = 0; i < length; i++ )
			this.linesColors[ i ] = Color.black;
	}
	else {
		Color[] newOptions = new Color[ length ];
		for ( int i = 0; i < length; i++ ) {
			if ( i < this.linesColors.length )
				newOptions[ i ] = this.linesColors[ i ];
			else
				newOptions[ i ] = Color.black;
		}
		this.linesColors = newOptions;
	}

	if ( this.filledOn == null ) {
		// Slices are filled by default; repaint outlines unfilled slices with the drawn pattern
		// instead.
		this.filledOn = new boolean[ length ];
		for ( int i = 0; i < length; i++ )
			this.filledOn[ i ] = true;
	}
	else {
		boolean[] newOptions = new boolean[ length ];
		for ( int i = 0; i < length; i++ ) {
			if ( i < this.filledOn.length )
				newOptions[ i ] = this.filledOn[ i ];
			else
				newOptions[ i ] = true;
		}
		this.filledOn = newOptions;
	}

	if ( this.linesTypes == null ) {
		this.linesTypes = new int[ length ];
		for ( int i = 0; i < length; i++ )
			this.linesTypes[ i ] = 0;
	}
	else {
		int[] newOptions = new int[ length ];
		for ( int i = 0; i < length; i++ ) {
			if ( i < this.linesTypes.length )
				newOptions[ i ] = this.linesTypes[ i ];
			else
				newOptions[ i ] = 0;
		}
		this.linesTypes = newOptions;
	}

	if ( this.patterns == null ) {
		// New slices default to pattern code 20.
		this.patterns = new int[ length ];
		for ( int i = 0; i < length; i++ )
			this.patterns[ i ] = 20;
	}
	else {
		int[] newOptions = new int[ length ];
		for ( int i = 0; i < length; i++ ) {
			if ( i < this.patterns.length )
				newOptions[ i ] = this.patterns[ i ];
			else
				newOptions[ i ] = 20;
		}
		this.patterns = newOptions;
	}

	if ( this.secondFilledColors == null ) {
		this.secondFilledColors = new Color[ length ];
		for ( int i = 0; i < length; i++ )
			this.secondFilledColors[ i ] = Color.white;
	}
	else {
		Color[] newOptions = new Color[ length ];
		for ( int i = 0; i < length; i++ ) {
			if ( i < this.secondFilledColors.length )
				newOptions[ i ] = this.secondFilledColors[ i ];
			else
				newOptions[ i ] = Color.white;
		}
		this.secondFilledColors = newOptions;
	}
}

}
