package fenlenor.plot;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**<p>The class <code>JPlot</code> is a plot panel that contains a plot. Thie ploting panel aggregates various 
 * elements like x-axis, y-axis, shape, title, etc. Each element consists of several options that determines 
 * its behavior and appearance. Since <code>JPlot</code> is just a JComponent, it can be added to any 
 * JContainer (JPanel) and thus can be connected to any GUI elements like JButton, JSlider, TextField, etc. 
 * JPlot can save itself as a JPEG image on any OutputStream.
 *</p>
 */

public class JPlot extends JPanel {
	
//Data members
	
	// Static members
	
	/** the collection of all instantes of <code>JPlot</code>.  
	 */
	public static final Vector instances= new Vector(5);
	
	/** A code used in setPlotOption(int opt) which specifies that the data series are plotted side by side.
	 */
	public static final int OPTION_CLUSTERED = 0;
	
	/** A code used in setPlotOption(int opt) which specifies that a bar plot consists of bars stacked on top of 
	 * each other. 
	 */
	public static final int OPTION_STACKED = 1;

	/** A code used in setPlotOption(int opt) which specifies that a bar plot consists of bars stacked on top of 
	 * each other, with the sum of bars heights set to be 100 percent.
	 */
	public static final int OPTION_STACKED_PERCENT = 2;

	//Private members
	
	// Elements in plot
	
	protected int plotOption;
	
	protected JShape shape;
    
	protected JAxisX x_Axis;
	
	protected JAxisY y_Axis;
	
    protected JPlotData data;
    
    protected JLegend legend;
    
    protected JTitle title;
    
    protected JGrid grid;

    protected Point[] viewPort= new Point[2];
    
    protected double[] relativeMargins= new double[4];
	
	protected boolean relativeMarginOn;
	
	protected Insets fixedMargin;
	
	protected double[] posLegend= new double[2];
	
	protected double[] posTitle= new double[2];
    
	protected boolean noEnoughRegionToDraw;
	
	// Painting helper
	
	/** True: toolTip is on and will be displayed when the cursor passes a point where there is a lable defined.
	 * <br>False: toolTip is forbidden, regardless of whether there are labels defined or not.
	 */
	protected boolean toolTipOn;
	
	protected boolean x_AxisOn;
	
	protected boolean y_AxisOn;
	
	protected Object antiAlias;

	protected JPlot plot;
	
	protected boolean completelyRepaint= false;
	
	protected String errorMsg= "";
	
	protected BufferedImage backupImage= null;
	
	protected int oldWidth= 0, oldHeight = 0;
	
//Methods
	
	// Constructors
	
	/** Constructs a default <code>JPlot</code>
	 *
	 */
	public JPlot() {
		
		super();
		
		plot= this;
		
		this.data= new JPlotData();
		
		this.shape= new JLine2D(plot);
		
		this.title= new JTitle(plot);
		
		this.grid= new JGrid(plot);
		
		this.legend= new JLegend(plot);
		
		this.y_Axis = new JAxisY(plot);
		
		this.x_Axis = new JAxisX(plot);
		
		this.plotOption= JPlot.OPTION_CLUSTERED;

		this.relativeMarginOn= true;
		
		this.toolTipOn= true;
		
		this.x_AxisOn= true;
		
		this.y_AxisOn= true;
		
		this.antiAlias= RenderingHints.VALUE_ANTIALIAS_ON;
		
		this.setBackground(Color.white);

		// Margins are stored in the order top, left, bottom, right, matching Insets and
		// setRelativeMargins.
		this.relativeMargins[0]= 0.2;
		this.relativeMargins[1]= 0.1;
		this.relativeMargins[2]= 0.1;
		this.relativeMargins[3]= 0.2;
		
		this.fixedMargin= new Insets(0, 0, 0, 0);
		
		// The legend starts 2% right of the right margin line and at the top of the bottom margin;
		// with right 0.2 that is x at 82% of the width.
		this.posLegend[0]= 1- this.relativeMargins[3]+0.02;
		this.posLegend[1]= 1- this.relativeMargins[2];
		
		this.posTitle[0]= 0.5;
		this.posTitle[1]= 0.1;
		
		this.noEnoughRegionToDraw= false;

        // Every instance is added to the shared list and never removed here, so each plot stays
        // reachable through it.
        instances.add(this);
		
	}
	
	/** Adds the specified OptionChangeListener to receive OptionChangeEvents from this bean.
	 * @param	listener the optionChangeListener
	 */
	public void addOptionChangeListener(OptionChangeListener listener) {

	  listenerList.add(OptionChangeListener.class, listener);
	
	}
	
	/** Removes the specified OptionChangeListener so that it no longer receives OptionChangeEvents from this bean.
	 * @param	listener the optionChangeListener
	 */
	public void removeOptionChangeListener(OptionChangeListener listener) {
	  listenerList.remove(OptionChangeListener.class, listener); 
	}
	
	/** Repaints a JPlot. 
     * @param internelChangedData Not used; the whole plot is repainted in any case.
	 */
	public void repaint(boolean internelChangedData) {
		this.repaint();
	}
	
	/** Informs the registered OptionChangeListeners that an option of an element embedded
	 * in this plot has changed. Events from other elements are ignored.
	 */
	protected void fireOptionChangePerformed(OptionChangeEvent e) {

	  Object source = e.getSource();
	  // Only events from this plot's own elements are passed on; a source that is not an
	  // ElementInPlot causes a ClassCastException.
	  if (!isEmbededElement((ElementInPlot)source))
	    return;
      
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // This weird for-loop structure is necessary because the listener list
      // consists of class/value pairs; we only fire the event to the OptionChangeListener
      // since only Option will be changed

      for (int i = listeners.length-2; i>=0; i-=2) {
          // The list holds class and listener pairs, so only the classes at even indices are
          // compared.
          if (listeners[i]==OptionChangeListener.class)
          ((OptionChangeListener)listeners[i+1]).optionChanged(e);
      }
	  
	}
	
	/** Judge whether a Object is an embeded element in JPlot.
	 */
	protected boolean isEmbededElement(ElementInPlot em) {
		if (em == this.shape)
		  return true;
		else if (em == this.x_Axis)
		  return true;
		else if (em == this.y_Axis)
		  return true;
		else if (em == this.title)
		  return true;
		else if (em == this.grid)
		  return true;
		else if (em == this.legend)
		  return true;
		else
		  return false;
	}
	
	/** Adds the specified DataChangeListener to receive DataChangeEvents from this bean.
	 * @param	listener the dataChangeListener
	 */
	public void addDataChangeListener(DataChangeListener listener) {

	  listenerList.add(DataChangeListener.class, listener);

	}
	
	/** Removes the specified DataChangeListener so that it no longer receives DataChangeEvents from this bean.
	 * @param	listener the dataChangeListener
	 */
	public void removeDataChangeListener(DataChangeListener listener) {
	  listenerList.remove(DataChangeListener.class, listener); 
	}
	
	/** Informs the registered DataChangeListeners that the data of this plot has changed.
	 * Events from other data objects are ignored.
	 */
	protected void fireDataChangePerformed(DataChangeEvent e) {

	  JPlotData source = (JPlotData) e.getSource();
	  // Events whose source is another data object are dropped, so swapping data with setData
	  // stops events from the old object.
	  if (source != this.data)
	    return;
      
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // This weird for-loop structure is necessary because the listener list
      // consists of class/value pairs; we only fire the event to the DataChangeListener

      for (int i = listeners.length-2; i>=0; i-=2) {
          if (listeners[i]==DataChangeListener.class)
          ((DataChangeListener)listeners[i+1]).dataChanged(e);
      }
	  
	}
	
	/**
	 * @see java.awt.Component#contains(int, int)
	 */
	public boolean contains (int x, int y) {
		
		boolean inShape= false;
		if (this.toolTipOn) {
		
			if (this.shape == null)
				this.setToolTipText(null);
			else {
				// The shape is locked while hit-testing so its tip text matches the point just
				// tested.
				synchronized(this.shape) {
					
					if (this.shape.contains(x, y))
						this.setToolTipText(this.shape.getTipText());
					else
						this.setToolTipText(null);
					
				}
			}
		}
		else
			this.setToolTipText(null);
		
		// Hit-testing here only sets the tool tip; the containment answer still comes from the
		// superclass.
		return super.contains(x, y);
	
	
	}
		
	/**<p>Returns the <code>ploData</code> instance
	 * @return The plot data used in this plot.
	 */
	public JPlotData getData() {
		return this.data;
	}

	/**<p>Gets the current error message set.
	 * @return the current error message set
	 *</p>
	 */
	public String getErrorMsg() {
		return this.errorMsg;
	}
	
	/** Gets the <code>JGrid</code> instance used in <code>JPlot</code>
	 * @return The current <code>JGrid</code>
	 */
	public JGrid getGrid() {
			return this.grid;
	}
	
	/**<p>Gets the <code>JLegend</code> instance 
	 *@return the instance invoked
	 *</p>
	 */
	public JLegend getLegend() {
		
		return this.legend;
	}									  
	
	/**
	 * <p>Gets the <code>Insets</code> instance for the margin of x-y origins, based on the width, height 
	 * of this <code>JPlot</code> instance and the current view port. 
	 * <br>Note: the return value is a newly created Insets 
	 * instance. Thus it will not change even if you change the size of of <code>JPlot</code> or 
	 * relative margins.  
	 * @return the newly created <code>Insets</code> instance.
	 */
	public Insets getMargin() {

		// getMargin reads the view port set during painting; before the first paint its points are
		// null and this throws.
		int t= this.viewPort[0].y;
		int l= this.viewPort[0].x;
		int b= this.getHeight()-viewPort[1].y;
		int r= this.getWidth()-viewPort[1].x;
		
		return new Insets(t, l, b, r);
	}

	/** Gets the option for plotting several data series.
	 * @return The current "plotting option" which indicates what style the combined plot will take.
	 */
	public int getPlotOption() {
		
		return this.plotOption;
	}
	
	/**<p>Gets the width of the plot area inside the margins
	 * @return the width of the plot area
	 *</p>
	 */
	public int getPlotWidth() { 
		
		Insets margin= this.getMargin();
	    return this.getWidth() - margin.left- margin.right;
	}
	
	/**<p>Gets the height of the plot area inside the margins
	 * @return the height of the plot area
	 *</p>
	 */
	public int getPlotHeight() {
		
		Insets margin= this.getMargin();
	    return this.getHeight() - margin.top- margin.bottom;
	}
		
	/**<p>Gets the position of the legend
	 * @return the position of the legend
	 *</p>
	 */
	public Point getPosLegend() {
		
		// The legend position scales with the current size, for example 0.82 of a 500 wide panel
		// gives x 410.
		return new Point((int)(this.getWidth()*this.posLegend[0]), (int)(this.getHeight()*this.posLegend[1]));
	}
	
	/**<p>Gets the position of the title
	 * @return the position of the title
	 *</p>
	 */
	public Point getPosTitle() {
		
		int x= this.getWidth()/2;
		// The title is centred horizontally and placed halfway into the top margin.
		int y= this.getMargin().top/2;
		return new Point(x, y);
	}
						  							  
	/** Get the instance of <code>JShape</code> used in this plot.
	 * @return An object of class <code>JShape</code>
	 */
	public JShape getShape() {
		
		return this.shape;
	}
	
	/**<p>Gets the instance of title
	 *<p>
	 */
	public JTitle getTitle() {
		
		return this.title;
	}

	/**<p>Gets the upper left point of the view port
	 * @return the upper left point of the view port
	 *</p>
	 */
	public Point getUpperLeftPoint() {
		
		Insets margin= this.getMargin();
		int x= margin.left;
		int y= margin.top;
		return new Point(x, y);
		
	}

	/** Gets the view port of the plot.
	 * @return the upper left and the lower right corner of the area used for the plot
	 */
	public Point[] getViewPort() {
		
		return viewPort;
	}
	
	/** Gets the instance of <code>JAxisX</code> used in this plot.
	 * @return An object of class <code>JAxisX</code>
	 */
	public JAxisX getXAxis() {
	
		return this.x_Axis;
	}
	
	/** Gets the instance of <code>JAxisY</code> used in this plot
	 * @return An object of <code>JAxisY</code>
	 */
	public JAxisY getYAxis() {
	
		return this.y_Axis;
	}

	/** <p>The "paint" procedure of overrided JComponent. Draws the plot from a backup image when nothing
	 * has changed, otherwise repaints all elements into the backup image as well.</p>
	 * @param g	The Graphics to paint on.
	 */
	public void paintComponent(Graphics g) {
 
	  super.paintComponent(g);	
      // If current JComponent is not shown, do not need to draw anything
		if(!this.isShowing()) return;
		
		// The view port is set first, so the region check sees the current size and margins.
		this.setViewPort();
		
		// If there is not enough region to draw plot, do not need to do any drawing.
		if(this.noEnoughRegionToDraw == true)
		  return;

		// If there is no data or shape to plot, do not need to do any drawing.
		if(this.data == null || this.shape == null)
		  return;
		if (this.data.isEmpty())
		  return;
		
        // If no bounds method has been invoked, do not need to do any drawing.
		int h= this.getHeight();
		int w= this.getWidth();
		if (h == 0 || w == 0)
		  return;
		
		// See if the shape need repaint
		boolean shapeChanged= false;
		// Each element's option flag is read and cleared here; the cleared state is remembered in
		// the local booleans, which decide the branch below.
		if (this.shape.isOptionChanged()) {
			shapeChanged= true;
			this.shape.setOptionChanged(false);
		}
		
		// See if any axis need repaint
		boolean axisChanged= false;

		if (this.x_Axis!= null && this.x_Axis.isOptionChanged()) {
			axisChanged= true;
			this.x_Axis.setOptionChanged(false);
		}
		
		if (this.y_Axis!= null && this.y_Axis.isOptionChanged()) {
			axisChanged= true;
			this.y_Axis.setOptionChanged(false);
		}
		
		// See if titles need repaint
		boolean titlesChanged= false;

		if (this.title!= null && this.title.isOptionChanged()) {
			titlesChanged= true;
			this.title.setOptionChanged(false);
		}
		
		// See if Legend need repaint
		boolean legendChanged= false;

		if (this.legend!= null && this.legend.isOptionChanged()) {
			legendChanged= true;
			this.legend.setOptionChanged(false);
		}

		// Starting painting...
			
		// Used for double buffering
		Graphics2D g2= (Graphics2D)g;	
		
		// The backup image is rebuilt only when nothing changed or on the follow-up pass after a
		// change; a change seen first only flags completelyRepaint and asks for another full
		// paint, so element flags cleared above are not lost.
		if (!(this.data.isDataChanged() || shapeChanged || axisChanged || titlesChanged || legendChanged) || this.completelyRepaint) {  
		  // Use backupImage to draw
		    if (this.completelyRepaint || this.oldWidth!= w || this.oldHeight!= h || this.backupImage==null) {  
				// A new image is taken when completelyRepaint is set, when the panel size differs
				// from the last painted size, or when none exists yet; the old image would be the
				// wrong size after a resize.
				this.backupImage= (BufferedImage)this.createImage(w, h);
				Graphics2D newG2 = this.backupImage.createGraphics();
				// Clear the panel and deliver the graphics to all elements added to JPlot
    			super.paintComponent(newG2);
   		            this.data.update();
           		// Elements are painted twice, once on screen and once into the backup image, so
           		// later paints with no change can simply copy the image.
           		this.paintElementsInPlot(g2); 
				this.paintElementsInPlot(newG2);
				newG2.dispose();
				
				// The data flag is cleared only after both paints, so a change made before this
				// point still forces the next full pass.
				this.data.setDataChangedFlag(false);
				this.completelyRepaint= false;

				this.oldWidth= w;
				this.oldHeight= h;
				
			}
		    // Nothing changed and the size is the same, so the backupImage can be drawn as it is
			else if (!this.completelyRepaint && this.oldWidth== w && this.oldHeight== h && this.backupImage!=null) { 
				g2.drawImage(this.backupImage, null, 0, 0);
				
			}

		    
		}
		else {  // Something changed: schedule a complete repaint
			// The last image is shown at once to avoid a blank panel, and the whole panel is
			// marked dirty so the following paint takes the rebuild branch above.
			RepaintManager manager= RepaintManager.currentManager(this);		
			this.completelyRepaint= true;
	
			// Use backupImage's last status to draw
			if (this.backupImage!= null)	
		    	g2.drawImage(this.backupImage, null, 0, 0);
	
			manager.markCompletelyDirty(this);
		}
	
	} 
	
	/** Paint elements (grid, shape, axis, etc) seperately inside the border of the plot.
	 * @param g2 The current graphics2D used to plot the shape.
	 */
	protected void paintElementsInPlot(Graphics2D g2) {

		int h= this.getHeight();
		int w= this.getWidth();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, this.antiAlias);
	
	    // A failed data check stops all element painting and centres the error message instead;
	    // without one set by setErrorMsg, the exception text is shown.
	    try {
			this.update();
	    }

		catch (UnsupportedOperationException e) {
			FontMetrics metric= g2.getFontMetrics();
			String msg= (this.errorMsg.length() > 0) ? this.errorMsg : e.getMessage();
		    
		    int fontWidth= metric.stringWidth(msg);
		    
		    g2.drawString(msg, (w-fontWidth)/2, h/2);
		    return;		
		}
				
		// Axes are updated after the data check, because update() decides which axis is used as
		// base.
		if (this.y_Axis != null)
            this.y_Axis.update();
	
		if (this.x_Axis != null)
            this.x_Axis.update();

		// The grid is painted before the axes and shape so they draw over it; the legend and title
		// come last and stay on top.
		if (this.grid!= null) {
			this.grid.setGraphics(g2);
			this.grid.repaint();
        }
    
        if (this.y_Axis != null)
    		this.y_Axis.setGraphics(g2);
        
        if (this.x_Axis != null)
    		this.x_Axis.setGraphics(g2);
        
        // An axis receives the graphics even when it is switched off, but only draws when its On
        // flag is set.
        if (this.y_Axis!= null && this.y_AxisOn)
            this.y_Axis.repaint();
       
        if (this.x_Axis != null && this.x_AxisOn)
            this.x_Axis.repaint();
                
        if (this.shape != null) {
    		this.shape.setGraphics(g2);
            this.shape.repaint();
        }
		if (this.legend != null) {
    		this.legend.setGraphics(g2);
            this.legend.repaint();
        }
		if ((this.title != null))  {
    		this.title.setGraphics(g2);
            this.title.repaint();    			
        }
					
	}

	/**<p>Saves the JPanel in question as a .jpg image on the <code>out</code> specified 
	 * by the user. Quality is set at the default value 1.0.
	 * @param out	The outputstream to record the current image.
	 * @return 0 for successful and -1 for not success. 
	 *</p>
	 */
	public int saveJpeg(OutputStream out) {
		
		return this.saveJpeg(out, (float)1.0);
	}
	
	/** <p>Saves the JPanel in question as a .jpg image on the <code>out</code> specified 
	 * by the user with quality <code>quality</code>.
	 * @param out The OutputStream to record the current image
	 * @param quality The quality of the JPEG image. 0.0 for the least quality releative to 
	 * smaller resulting image size (higher compression rate) and 1.0 the highest 
	 * quality with larger image size.
	 *</p>
	 * @return 0 for successful and -1 for not success. 
	 */
	public int saveJpeg(OutputStream out, float quality) {

		try {
			// The image is painted at the current panel size; a panel of width or height 0 cannot
			// produce an image.
			BufferedImage image = (BufferedImage)this.createImage(this.getWidth(), this.getHeight());
 			Graphics g = image.getGraphics();
	 		this.paintAll(g);
	 		g.dispose();
			JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(image);		
//			The .jpg quality must be in range 0-1
			param.setQuality(quality, true);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out, param);
			encoder.encode(image);
			// The stream is closed here on success, so callers must not write to it afterwards; on
			// IOException it may stay open.
			out.close();
		} catch (IOException e) {
			// Only IOException maps to -1; other runtime errors still propagate.
			return -1;
		} 
		return 0;
	}
    
	/** Sets whether there is anti-Alias
	 * @param value Ture: Do antiAlias; False: Do not antiAlias
	 */
	public void setAntiAlias(boolean value) {
		
		this.antiAlias= value?RenderingHints.VALUE_ANTIALIAS_ON:RenderingHints.VALUE_ANTIALIAS_OFF;
		this.completelyRepaint= true;
	}
	
	/** Sets the <code>JPlotData</code> instance as data
	 * @param data The data to be plotted
	 */
	public synchronized void setData(JPlotData data) {
		
		this.data= data;
	}
	
	/**<p>Adds y to data series
	 * @param y the y-value
	 *</p>
	 */
	public synchronized void addData(Object y) {
		
		// Data is created on demand, so adding after setData(null) still works.
		if (this.data == null)
			this.data= new JPlotData();
		
		this.data.add(y);
	}
	
	/**<p>Inserts (x, y) to data series.
	 * @param x the x-value. Should be float[] or Object[].
	 * @param y the y-value
	 *</p>
	 */
	public synchronized void addData(Object x, Object y) {
		
		if (this.data == null)
			this.data= new JPlotData();
		
		this.data.add(x, y);
	}
	
	
	/**<p>Sets the <code>index</code> series with y
	 * @param index the index of the series in data
	 * @param y the y-value
	 *</p>
	 */
	public synchronized void setData(int index, Object y) {
		
		if (this.data == null)
			this.data= new JPlotData();
		
		this.data.set(index, y);
	}

	/**<p>Sets the <code>index</code> series with (x, y)
	 * @param index the index of the series in data
	 * @param x the x-value
	 * @param y the y-value
	 *</p>
	 */
	public synchronized void setData(int index, Object x, Object y) {
		
		if (this.data == null)
			this.data= new JPlotData();
		
		this.data.set(index, x, y);
	}
	   
	/** Removes the data series at index, and decrease the data size by 1.
     * @param index Indicate which the data series that will be removed. 
     */
	public synchronized void removeData(int index) throws IndexOutOfBoundsException {

		// Removing with no data reports the same error as an index out of range.
		if (this.data == null)
			throw new IndexOutOfBoundsException();
		
		this.data.remove(index);
		
	}
	
	/**<p>Sets the error msg to errorMsg
	 * @param errorMsg	The error msg to set
     */
	public synchronized void setErrorMsg(String errorMsg) {
		
		this.errorMsg= errorMsg;
	}

	/**<p>Sets the instance of <code>JShape</code> for plotting
	 * @param shape the instance of <code>JShape</code> for plotting
	 *</p>
	 */
	public synchronized void setShape(JShape shape) {
		
	 this.shape= shape;	
	}

	/**<p>Sets the instance of <code>JAxisX</code> for drawing x-axis of plot
	 * @param axis the instance of <code>JAxisX</code> for drawing x-axis of plot
	 *</p>
	 */
	public synchronized void setXAxis(JAxisX axis) {
		
	 this.x_Axis= axis;	
	}
	
	/**<p>Sets whether to paint x-axis
	 * @param x_AxisOn
     *</p>
	 */
	public synchronized void setXAxisOn(boolean x_AxisOn) {
		
		this.x_AxisOn= x_AxisOn;
		this.completelyRepaint= true;
	}
	
	/**<p>Sets the instance of <code>JAxisY</code> for drawing y-axis of plot
	 * @param axis the instance of <code>JAxisY</code> for drawing y-axis of plot
	 *</p>
	 */
	public synchronized void setYAxis(JAxisY axis) {
		
	 this.y_Axis= axis;	
	}

	/**<p>Sets whether to paint y-axis
	 * @param y_AxisOn
     *</p>
	 */
	public synchronized void setYAxisOn(boolean y_AxisOn) {
		
		this.y_AxisOn= y_AxisOn;
		this.completelyRepaint= true;
	}
	
	/**<p>Sets the <code>JLegend</code> instance for legend output
	 * @param legend	the legend output
	 */
	public synchronized void setLegend(JLegend legend) {
		
		this.legend = legend;
	}
			
	
	/** Sets the instance of <code>JGrid</code> for drawing grids in plot
	 * @param grid the instance of <code>JGrid</code> for drawing grids in plot
	 *</p>
	 */
	public synchronized void setGrid(JGrid grid) {
		
	 this.grid= grid;	
	}

	/** Sets how will the elements in this plot be plotted
	 * @param option Should be one of CLUSTERED, STACKED, STACKED_PERCENT
	 *</p>
	 */
	public synchronized void setPlotOption(int option) throws IllegalArgumentException {
	
		// Any code other than the three OPTION constants is rejected and the previous option is
		// kept.
		if (option == JPlot.OPTION_CLUSTERED || option==JPlot.OPTION_STACKED 
				|| option == JPlot.OPTION_STACKED_PERCENT)
			this.plotOption= option;
		else
			throw new IllegalArgumentException();
		this.completelyRepaint= true;
	}
	
	/**<p>Sets the instance of <code>JTitle</code> for drawing the title of plot
	 * @param title the instance of <code>JTitle</code> for drawing title of plot
	 *</p>
	 */
	public synchronized void setTitle(JTitle title) {
		
	 this.title= title;	
	}
	
    /**<p>Sets the toolTip state.
	 * @param option Ture: toolTip is on; False: toolTip is off.
	 *</p>
	 */
	public synchronized void setToolTipOn(boolean option) {
        this.toolTipOn= option;
    }

	/**<p>Sets the margins by giving proportions of the relative space between the left, right, upper and lower margins.
	 *<br> The smallest distance is 0 point.
	 *<br> Example (0.2, 0.15, 0.10, 0.20) will set the margin to use 20% of the panel height, 
	 *15% of the panel width, 10% of the panel height and 20% of the panel width (proportional to available 
	 *space) for upper, let, lowwer, right margins respectively.
	 *<p>Note: This setting is overrided by the setFixedMargins() function. 
	 * @param top	The top (upper) relative margin in [0, 1].
	 * @param left	The left relative margin in [0, 1].
	 * @param bottom The bottom (lower) relative margin in [0, 1].
	 * @param right	The right relative margin in [0, 1].
     *</p>
	 */
	public synchronized void setRelativeMargins(double top, double left, double bottom, double right) 
	  throws IllegalArgumentException {
		
		// Each opposing pair must sum to at most 1 so the plot area keeps a non-negative size.
		if (left + right>1 || top+ bottom>1 || left<0 || top<0 || right<0 || bottom<0)
			throw new IllegalArgumentException();
		
		this.relativeMargins[0]= top;
		this.relativeMargins[1]= left;
		this.relativeMargins[2]= bottom;
		this.relativeMargins[3]= right;
		this.completelyRepaint= true;
	}
	
	/**<p>Set the fixed marings when the plot margin is no longer specified relative to JPlot width.
	 * @param	ins	The insets that holds the values of plot margins; null switches back to relative margins.
	 *</p>
	 */
	public synchronized void setFixedMargins(Insets ins) {
		
		this.fixedMargin= ins;
		// Passing null switches back to relative margins; the view port then ignores fixedMargin.
		this.relativeMarginOn= (ins== null);
		this.completelyRepaint= true;
	}
			
	/** Set the view port to draw the plot.
	 */
	protected synchronized void setViewPort() {
		int x1, y1;
		int x2, y2;

		// Relative margins are fractions of the current size; with width 500 and the default left
		// 0.1 and right 0.2, x runs from 50 to 400.
		if (this.relativeMarginOn) {	
			x1 = (int) (this.getWidth() * this.relativeMargins[1]);
			y1 = (int) (this.getHeight() * this.relativeMargins[0]);
			x2 = (int) (this.getWidth() * (1 - this.relativeMargins[3]));
			y2 = (int) (this.getHeight() * (1 - this.relativeMargins[2]));
		}
		else {
			x1= this.fixedMargin.left;
			y1= this.fixedMargin.top;
			x2= this.getWidth()-this.fixedMargin.right;
			y2= this.getHeight()-this.fixedMargin.bottom;
		}
		if (x1>=x2 || y1>=y2)
			this.noEnoughRegionToDraw= true;
		else
			this.noEnoughRegionToDraw= false;
		this.viewPort[0] = new Point(x1, y1);
		this.viewPort[1] = new Point(x2, y2);
	}
	
	/** <p> Checks before drawing whether the data can be plotted with the current shape and plot option,
	 * and sets which axes are used as base axes.
	 *</p>
	 * @throws UnsupportedOperationException if the data cannot be plotted this way
	 */
	protected void update() throws UnsupportedOperationException {
	    // Empty data or a missing shape passes silently; paintComponent checks the same cases
	    // before drawing.
	    if (data == null || shape ==null)
		    return;
	   	if (this.data.isEmpty())
	      return;
		
	   	// PIE
		if (this.shape instanceof JPie2D) {
			if (this.x_Axis != null)
				this.x_Axis.setAsBase(true);
			if (this.y_Axis != null)
				this.y_Axis.setAsBase(true);
			if (this.data.isTwoDimensionPlot()) 
				throw new UnsupportedOperationException("Error! You can not use JPie2D to plot a two-dimension data (x, y).");
			if (this.data.getSize() != 1)
				throw new UnsupportedOperationException("Error! You can not plot your multi-group data using JPie2D.");
			if (!this.data.isNonNegative())
				throw new UnsupportedOperationException("Error! There is at least one of negative value in your data. You can not use JPie2D.");
		}
	   	// ONE DIMENSION
	    else if (!this.data.isTwoDimensionPlot()) {
		    if (this.x_Axis != null)
				this.x_Axis.setAsBase(true);

		   	if (this.y_Axis== null)
				throw new UnsupportedOperationException("Error! y_Axis is null.");
			
			this.y_Axis.setAsBase(false);

			if ((this.plotOption == JPlot.OPTION_STACKED || this.plotOption==JPlot.OPTION_STACKED_PERCENT)
			  && !this.data.isNonNegative())
				throw new UnsupportedOperationException("Error! There is at least one of negative value in your data. You can not use options like STACKED and STACKED_PERCENT.");
		
			
		} 
	   	// TWO DIMENSION
		else {
		   	
		   	if (this.x_Axis== null)
				throw new UnsupportedOperationException("Error! x_Axis is null.");
				
			this.x_Axis.setAsBase(false);
		
			if (this.y_Axis== null)
				throw new UnsupportedOperationException("Error! y_Axis is null.");
			
			this.y_Axis.setAsBase(false);
	
			if (this.plotOption== JPlot.OPTION_STACKED)
				throw new UnsupportedOperationException("Error! You can not set your plot option as STACKED when your data is two-dimenstion.");
			if (this.plotOption == JPlot.OPTION_STACKED_PERCENT)
				throw new UnsupportedOperationException("Error! You can not set your plot option as STACKED_PERCENT when your data is two-dimenstion.");
		}
	}
	  
}
