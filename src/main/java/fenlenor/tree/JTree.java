/*
 * Lays out and draws a tree of Node objects in a Swing panel, either rooted (box or slanted,
 * facing one of four directions) or unrooted (radial), and lets the user change the view with
 * mouse clicks and menus. Each node's layout lives in an inner Node2D record held in a map keyed
 * by node. When needUpdate is set, getCoordinates fills those records, and paintComponent then
 * walks from currentRoot, drawing links, branch labels and leaf names. Listener inner classes
 * change shared fields such as root, rootedDir, drawBL, currentRoot and per-node drawing options,
 * then set needUpdate and repaint, so the next paint lays the tree out again. Printing reuses
 * paintComponent with printPage set, so the layout uses the page's imageable area.
 */
package fenlenor.tree;

import fenlenor.util.FileUtility;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as its own ActionListener for the menu bar and option-menu items, and as the Printable
 * handed to the printer job.
 */
public class JTree extends javax.swing.JPanel implements ActionListener, Printable {
	/**
	 * Borders shared by all instances; loweredBorder is the panel's normal border, and emptyBorder
	 * replaces it while the panel is saved as a JPEG.
	 */
	final public static  Border raisedBorder = new BevelBorder(BevelBorder.RAISED);
	final public static  Border lightLoweredBorder = new BevelBorder(BevelBorder.LOWERED,Color.white,Color.gray);
	final public static  Border loweredBorder = new SoftBevelBorder(BevelBorder.LOWERED);
	final public static  Border emptyBorder = BorderFactory.createEmptyBorder();


	protected Tree tree;
    /**
     * Layout record per node, created on demand by get2d and dropped only when setTree clears the
     * map, so collapse flags and drawing options survive relayouts.
     */
    protected Map map=new HashMap();
	/**
	 * pmenu is rebuilt on every left click; optionMenu opens on right click, textWrite on double
	 * click, and nameMenu when a leaf name is clicked.
	 */
	final JPopupMenu pmenu  = new JPopupMenu();
	final JPopupMenu optionMenu;	
	final JPopupMenu textWrite = new JPopupMenu();
	final JPopupMenu nameMenu = new JPopupMenu();
	JTextField typing,typing2;
	
	PopupEventHandler popupEventHandler = new PopupEventHandler();
	/**
	 * Blend factor used by trans: 1.0 draws branches in proportion to their lengths, and 0.0 gives
	 * every branch the same length.
	 */
	double alpha=1.0;
	FontMetrics fm;
	/**
	 * Degrees; the layout and drawing code acts only on 0, 90, 180 and 270.
	 */
	int rootedDir=270;   //direction for rooted tree 	 
	/**
	 * Radians; the start direction of the root's fan in the unrooted layout.
	 */
	double unrootedDir;
	boolean root=true;  //rooted or unrooted tree
	boolean rectangularTree=true;    //for a rooted tree, normal (rectangular) or slanted (triagular) tree
	boolean drawBL=false;
	boolean drawMut=false;
	/**
	 * When true, the next paint recomputes every coordinate before drawing.
	 */
	boolean needUpdate=true;
	/**
	 * Size used by the last layout; paintComponent compares it with the panel size to detect a
	 * resize.
	 */
	double width,height;
	boolean indicateCompress=true;
	/**
	 * Diameter in pixels of the dots marking collapsed subtrees and a cut root, set to 1.5% of the
	 * smaller layout side.
	 */
	int ii;
	/**
	 * A count above zero adds "Show the whole tree" to the background popup.
	 */
	int nCompressed=0;
	/**
	 * While true, each layout pass clears every Node2D leaf flag, so no subtree stays collapsed.
	 */
	boolean uncompressAll=true;
	/**
	 * nBranch counts the nodes visited by leafsCount, and nBranchDone counts the nodes laid out;
	 * together they give progValue as a percentage.
	 */
	int nBranch,nBranchDone;
    /**
     * Node from which layout and drawing start: the tree's root, a subtree chosen from the popup,
     * or hiddenRoot for the length of one layout.
     */
    Node currentRoot;
	/**
	 * Branch-length range found by findLengthRange and used by trans.
	 */
	double maxBL,minBL;

	/**
	 * Next free slot on the cross axis for a leaf in the rooted layout.
	 */
	int next;
	
	boolean debug=false;
	/**
	 * Bounding box of the laid-out points, grown by update.
	 */
	double minx,miny,maxx,maxy;
	/**
	 * Branch labels keep at most two decimals, so 3.14159 is drawn as 3.14.
	 */
	DecimalFormat df=new DecimalFormat("###.##");

	String fontName="Serif",blfont;
	Font namefont;
	int fontStyle=Font.PLAIN;
	int fontSize=12,blsize=12;
	Graphics2D g2d;
	/**
	 * Last mouse click position, used to place free text and to split a branch when rooting.
	 */
	double rootx,rooty;

	/**
	 * Target height for the rooted drawing; 0.0 turns the padding in getCoordinates off.
	 */
	double maxHeight = 0.0;
	/**
	 * Popup labels; the handlers test commands against these entries, and indexes 0 to 8 are used
	 * by position in several places.
	 */
	String[] options = new String[]{"Draw rooted tree",
				 "Draw unrooted tree",
				 "MidPoint rooting",
				 "Rotating the tree",
				 "Don't show branch length",
				 "Show branch length",
				 "Don't show mutations",
				 "Show mutations",
				 "Show the whole tree"};
	/**
	 * Up to 50 free text strings, with their positions in the two arrays below; a null slot is
	 * free.
	 */
	String[] drawString = new String[50];
	int[] atLocationx = new int[drawString.length];
	int[] atLocationy = new int[drawString.length];
	int npaint=0;
	JMenu hightlight,branchOnly;
    /**
     * Progress bar and the percentage the progress thread copies into it.
     */
    JProgressBar pbar;
    int progValue;
	PrinterJob printJob;        
	/**
	 * While true, getCoordinates takes its width and height from page rather than from the panel.
	 */
	boolean printPage;
	PageFormat page;
    boolean allowOptionPopup=true;
	/**
	 * Spare node that getCoordinates puts above the real root to pad a tree out to maxHeight.
	 */
	Node hiddenRoot=new DefaultNode();
	boolean drawObj=false;
    /**
     * Tiny offset that trans adds to each length and findLengthRange adds to maxBL, so zero-length
     * branches still get a length and the range is never empty.
     */
    final static double off = 0.00000001;

	/**
	 * Default drawing option; its thickness is the base width for every stroke, since each
	 * option's stroke is this value plus its own relative offset.
	 */
	final DrawingOption def=new DrawingOption();
	DrawingOption cop;
    /**
     * Node chosen by the last left click, read by the popup and highlight handlers.
     */
    Node nodeClicked=null;


    HightlightOption2 br=new HightlightOption2();
	HightlightOption ho=new HightlightOption();
	FontSize fsListener=new FontSize();
    
	popupWrite  toWrite=new popupWrite();
	JMenuBar menubar;
	JPanel menuBarPanel,fancy;
	JMenu file,edit,action,font,option,help,data;
	JMenuItem printing,pageSetup,saveText,compress;
	JCheckBox boxTree;
	JCheckBox showBranchLength;
	JButton  unroot,clear;
	
//////////////////////////////////////////////////////////////////

    /**
     * Construct an empty JTree with a preferred size of 300x300.
     */
    public JTree() {
		// Starts the progress bar full until a layout computes a value.
		progValue = 100;

	setPreferredSize(new Dimension(300,300));
		setBackground(Color.white);

	setBorder(loweredBorder);
		addMouseListener(new MouseEventHandler());

        // The default option is in force until a paint reads the root's own option.
        cop=def;  //current options used to draw


		// The option, highlight and text popups are built once and reused on each click.
		optionMenu=createOptionMenu();
		hightlight=createHightlightMenu("Draw subtree with",ho);
		branchOnly=createHightlightMenu("Draw this branch with",br);		
		createPopupWriter();

	
		// A printer job exists from the start so Page Setup works before the first print.
		printJob=PrinterJob.getPrinterJob();
		printJob.setPrintable(this);


    }

	public JTree(Tree newTree) {
		this();
		setTree(newTree);
	}


    /** Set the current tree */
    public void setTree(final Tree newTree) {
	// A null tree is stored but leaves the map and currentRoot as they were.
	tree=newTree;
	if (tree==null) return;
    // Clearing drops the previous tree's layouts, collapse flags and drawing options.
    map.clear();
	// The root gets a fresh record so layout starts from zero coordinates.
	map.put(tree.getRoot(),new Node2D());
	currentRoot=tree.getRoot();
	assert currentRoot!=null: "tree has no root";
	needUpdate=true;
	repaint();
    }
    /** Update the tree */
    public void update() { 
        needUpdate=true;  repaint();
    }
    /**
     * Each call puts this panel into a new frame.
     */
    public void display() {
	JFrame frame=new JFrame("Doe's JTree");
	frame.getContentPane().add(this);
	frame.validate();
	frame.pack();
	frame.show();
    }
	public JPanel fancyDisplay() {
		// Built once and cached, so later calls return the same panel.
		if (fancy!=null) return fancy;
		fancy=new JPanel(new BorderLayout());
		menuBarPanel=createMenuBar();
		fancy.add(menuBarPanel,BorderLayout.NORTH);
		fancy.add(this,BorderLayout.CENTER);
		
		return fancy;
	}
	/**
	Set whether right mouse click would bring up a popup menu 
	to select the option of whole tree display.
	By default, it is allowed for such popup option.  
	@param allow Whether show the popup option menu when right mouse click is performed.
    */
	public void setAllowOptionMenu(final boolean allow) {
		allowOptionPopup=allow;
	}
	
	public boolean isOptionMenuAllowed() {
		return	allowOptionPopup;
	}
	public void actionPerformed(final ActionEvent e) {
		final String cmd=e.getActionCommand();
		if (cmd=="Exit") System.exit(0);
		if (cmd=="Save as JPEG") {
		    // The bevel is taken off so it is not in the saved image, then put back.
		    setBorder(emptyBorder); 
		    FileUtility.writeJPEG(this,FileUtility.getFileName(null));
			setBorder(loweredBorder);
		}
		if (cmd=="Print") {
                // A fresh printer job is bound to this panel for each print.
                printJob=PrinterJob.getPrinterJob();
                printJob.setPrintable(this);
                
                   if (page==null)  page=printJob.defaultPage(); else printJob.defaultPage(page);
                   // A failed print is reported in a dialog, and the panel stays usable.
                   if (printJob.printDialog()) try {printJob.print();} catch(final Exception ex) { ex.printStackTrace(); JOptionPane.showMessageDialog(getRootPane(),"Printing failed: "+ex.getMessage()); };

		}
		if (cmd=="Page Setup") {
                    // The chosen format is kept in page, which Print then reuses.
                    final PageFormat pageFormat=printJob.defaultPage();
                    page=printJob.pageDialog(pageFormat);
                    page=printJob.defaultPage(page);
		}
		// The menu bar's font style, branch and action items
		if (cmd=="Plain") fontStyle=Font.PLAIN;
		if (cmd=="Italic") fontStyle=Font.ITALIC;
		if (cmd=="Bold") fontStyle=Font.BOLD;
		if (cmd=="BoldItalic") fontStyle=Font.BOLD+Font.ITALIC;
		// Only the "Draw branch length" and "Box tree" items are check boxes, so the source casts
		// hold for these two commands.
		if (cmd=="Draw branch length") showBranchLength(((JCheckBox) e.getSource()).isSelected());
		if (cmd=="Box tree") rectangularTree=((JCheckBox) e.getSource()).isSelected();
		// The menu item's label differs from the popup label, so a new event carries options[3],
		// the string the popup handler tests against.
		if (cmd=="Rotate tree") popupEventHandler.actionPerformed(new ActionEvent(this,e.getID(),options[3]));
		// The Action menu items use the same literal text as options 0 to 2, and equal Java string
		// literals are one shared object, so the event is passed on unchanged.
		if (cmd==options[0] || cmd==options[1] || cmd==options[2]) popupEventHandler.actionPerformed(e);
		// Every command, recognised or not, ends with a full relayout and repaint.
		needUpdate=true; repaint();
	}
	public int  print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex) throws PrinterException {
		// Only one page is printed. A fresh layout uses the imageable size while printPage is set.
		if ( pageIndex >=1  ) return NO_SUCH_PAGE;
                // Drawing methods read g2d, so the printer's graphics replace the screen's for
                // this pass.
                g2d=(Graphics2D) graphics;
		// Forces a layout sized to the page; afterwards width and height hold the page size, so
		// the next screen paint sees a size mismatch and lays out for the panel again.
		printPage=true;
		needUpdate=true;

		// Moves the origin to the printable area so the layout's margins start inside it.
		g2d.translate(pageFormat.getImageableX(),pageFormat.getImageableY());
		g2d.setColor(Color.black);

		paintComponent(g2d);
		printPage=false;
		return PAGE_EXISTS;
	}

	

	public void paintComponent(final Graphics g) {
		super.paintComponent(g);
		g2d=(Graphics2D) g;

                // The font is rebuilt on each paint, and fm measured from it is used by labels,
                // layout bounds and name hit tests.
                g2d.setFont(new Font(fontName,fontStyle,fontSize));
		fm=g2d.getFontMetrics();


		// The root's own drawing option, when set, becomes the default for the whole drawing.
		cop=get2d(currentRoot).getDrawingOption();
		if (cop==null) cop=def;
		g2d.setStroke(cop.getStroke());
		g2d.setColor(cop.color);

		// A resize forces a relayout.
		if (getSize().getHeight()!=height || getSize().getWidth()!=width) needUpdate=true;
        // With no tree only the background and font are set.
        if (tree==null) return;
		if (needUpdate) getCoordinates();
		drawRoot();

                nBranchDone=0;
                // Draws from currentRoot with cop as the inherited option, then draws the free
                // strings, which belong to no node, at their stored pixel positions.
                drawTree(currentRoot, cop);
		// draw any un-node-associated strings:
		for (int i=0;i<drawString.length;i++)
			if (drawString[i]!=null) g2d.drawString(drawString[i],atLocationx[i],atLocationy[i]);

	}
	/**
	 * Draws a short stub from the root away from the tree, 1% of the panel's width or height long;
	 * when a subtree is shown instead of the whole tree, a dot at the stub's end marks that there
	 * is more tree above.
	 */
	void drawRoot()  {
		if (!root) return;
		final Node2D n2d=get2d(currentRoot);
		final int nx=(int) n2d.getX(),ny=(int) n2d.getY();
		final int rw=(int) (getSize().getWidth()*0.01),rh=(int) (getSize().getHeight()*0.01);
		// With rootedDir 0 the children lie at larger x, so the stub points to the left.
		if (rootedDir==0) {
			g2d.drawLine(nx,ny,nx-rw,ny);
			if (currentRoot!=tree.getRoot()) {
			    g2d.fillOval(nx-rw-ii/2,ny-ii/2,ii,ii);
			}
		}
		if (rootedDir==90) {
			g2d.drawLine(nx,ny,nx,ny+rh);
			if (currentRoot!=tree.getRoot()) {
			    g2d.fillOval(nx-ii/2,ny+rh-ii/2,ii,ii);
			}
		}
		if (rootedDir==180) {
			g2d.drawLine(nx,ny,nx+rw,ny);
			if (currentRoot!=tree.getRoot()) {
			    g2d.fillOval(nx+rw-ii/2,ny-ii/2,ii,ii);
			}
		}
		// With rootedDir 270 the first layout pass flips y and puts the root at the top, so the
		// stub points up.
		if (rootedDir==270) {
			g2d.drawLine(nx,ny,nx,ny-rh);
			if (currentRoot!=tree.getRoot()) {
			    g2d.fillOval(nx-ii/2,ny-rh-ii/2,ii,ii);
			}
		}
	}
	/**
	 * Puts an option's stroke and colour on g2d and returns its relative thickness; a null option
	 * leaves g2d as it is and returns 0.
	 */
	float setOption(final DrawingOption option) {
		if (option!=null) {
				g2d.setStroke(option.getStroke());
				g2d.setColor(option.color);
				return option.getRelative();
				}
		return 0F;
	}
        /** draw tree represented by node and its subtree 
	@param node root of tree to be drawn
	@param cp default drawing option for node
	*/
	void drawTree(final Node node, final DrawingOption cp) {
		final Node2D n2d=get2d(node);

		// current drawing option, note can be null
		final DrawingOption dp=n2d.getDrawingOption();
		float rel=0F;//relative line thickness
		// apply this node's option to the whole subtree
		if (dp!=null && !dp.applySelfOnly()) rel=setOption(dp);

		// Counts nodes drawn; paintComponent resets this before each pass.
		nBranchDone++;
        final int nx=(int)(n2d.getX()),ny=(int)(n2d.getY());
        
		// Only expanded internal nodes draw links; a collapsed node has its leaf flag set.
		if (node.getChildCount()!=0 && !n2d.isLeaf()) {
		// draw branches and branch length
		for (int i=0;i<node.getChildCount();i++) {
			final Node child=(node.getChildAt(i));
			final Node2D c=get2d(child);

			// drawing option of the branch leading to this child
			final DrawingOption dd=c.getDrawingOption();
			drawLinkBetweenTwoNodes(node,n2d,dp,child,c,dd,rel);
			drawBranchLabels(node,n2d,dp,child,c,dd,cp,rel);
			
			// A real leaf or a collapsed node gets its name drawn at its end.
			if ((child.getChildCount()==0 || c.isLeaf()) && child.getName()!=null) drawLeafLabel(child,c);
			
			// draw from all childs too ! A self-only option stays on its own branch.
			drawTree(child, dp==null || dp.applySelfOnly()? cp : dp);
		}
		// set back to default option	
		if (dp!=null && !dp.applySelfOnly()) rel=setOption(cp);
		return;
		}
		// draw the black dot for compressedness
		if (node.getChildCount()>0) {
			nCompressed++;
			if (indicateCompress)	g2d.fillOval(nx-ii/2,ny-ii/2,ii,ii);
		}
	}
	void drawBranchLabels(final Node node, final Node2D n2d, final  DrawingOption dp, final  Node child, final Node2D c, final DrawingOption dd, final DrawingOption cp, final  float rel) {
	    // A self-only branch option must not colour this label, so the option in force at the parent
	    // (its own subtree option, else the inherited one) goes back on first.
	    if (dd!=null && dd.applySelfOnly()) 	setOption(dp==null || dp.applySelfOnly()? cp : dp);
		// Later assignments win below: the user object takes precedence over the mutation count,
		// which takes precedence over the length.
		final double theta=Math.abs(c.getDir()% (2*Math.PI));
		
		if (drawBL || drawMut || (drawObj && child.getUserObject()!=null)) {
                double llen=child.getBranch().getLength();
				if (drawMut) llen=child.getBranch().getMutation();
		    	// This cast assumes the user object is an Integer wherever one is set.
		    	if (drawObj && child.getUserObject()!=null) llen=((Integer) child.getUserObject()).intValue();
				// When mutations are shown, branches with zero mutations get no label.
				if (!(drawMut && child.getBranch().getMutation()==0)) {
		    	
					// In a box layout the label sits on the child's own segment: the part parallel
					// to the depth axis, starting at the parent's spine and ending at the child.
					if (root && rectangularTree && 
						singleParent(child)) {
					if (rootedDir==0 || rootedDir==180)    
						drawBranchLength(llen,n2d.getX(),c.getY(),c.getX(),c.getY(),rel);
				    else
			    drawBranchLength(llen,c.getX(),n2d.getY(),c.getX(),c.getY(),rel);
		    }
		    else  drawBranchLength(llen,n2d.getX(),n2d.getY(),c.getX(),c.getY(),rel);
		}
		} 
	}

	


	/**
	 * Translates to the leaf and rotates by its branch direction so the name runs outward, leaving
	 * a gap one "X" wide from the node. m = (ascent - descent) / 2 centres the text on the line.
	 * When the direction lies strictly between 90 and 270 degrees, an extra half turn keeps the
	 * text upright and right-aligns it, ending one "X" short of the node. For example, rootedDir
	 * 180 gives direction π, and -π-π is a full turn, so the text is drawn unrotated, starting at
	 * -w. Each rotation is undone in reverse order, then the translation, leaving g2d as it was.
	 */
	void drawLeafLabel(final Node child, final Node2D c) {
			if (child.getName()==null || (child.getName()).equals("")) return;
            final int m=(fm.getAscent()-fm.getDescent())/2;
			g2d.translate(c.getX(),c.getY());
			
			final double x=Math.abs(c.getDir()%(Math.PI*2));
			
			if (x>Math.PI/2 && x<3*Math.PI/2) {
				final int w=fm.stringWidth("X"+child.getName());
				g2d.rotate(-c.getDir()-Math.PI);
				g2d.drawString(child.getName(),-w,m);
				g2d.rotate(c.getDir()+Math.PI);
			}
            else {
			final int w=fm.stringWidth("X"),w2=fm.stringWidth("X"+child.getName());
				
				g2d.rotate(-c.getDir());
				g2d.drawString(child.getName(),w,m);
				g2d.rotate(c.getDir());
			}
			g2d.translate(-c.getX(),-c.getY());
	}

	/**
	 * 
	 * @param node parent of the current node
	 * @param n2d layout of the parent node
	 * @param dp default drawing option for current node
	 * @param child current node
	 * @param c layout of the current node
	 * @param dd drawing option for this node (the branch from node to child)
	 * @param rel relative line thickness
	 */
	void drawLinkBetweenTwoNodes(final Node node, final Node2D n2d, final DrawingOption dp, final Node child, final Node2D c, final DrawingOption dd, float rel) {
		final int nx=(int)(n2d.getX()),ny=(int)(n2d.getY());
        boolean oval=false;

		// Unrooted and slanted trees join parent and child with one straight line.
		if (!root || !rectangularTree) g2d.drawLine(nx,ny,(int)c.getX(),(int)c.getY());
		else {
			// Horizontal box tree: a segment along the parent's spine to the child's y, then a
			// segment across to the child; a self-only option is applied between them, so it
			// colours only the child's own segment.
			if (rootedDir==0 || rootedDir==180) {
                // A child with one child whose chain ends at a node with several parents is the
                // reticulation case.
                if (child.getChildCount()==1 && !singleParent(child)) {
                    // The loop runs to -1 only when every child of the node shares the parent's y;
                    // then a single oval, sized from the child's distance leng, is drawn in place
                    // of the elbow.
                    if (ny==(int) c.getY() && node.getChildCount()>1) {
                        int j=0;
                        for (j=node.getChildCount()-1;j>=0;j--) {
                            final Node2D cc = get2d(node.getChildAt(j));
                            if (ny!=(int) cc.getY()) break;
                        }
                        if (j<0) {
                            final int leng=(int) c.getX()-nx;
														g2d.drawOval(  nx,ny-leng/6,leng*1/3,leng);
														oval=true;
                        }

                    }
                    if (!oval) {
											 	g2d.drawLine(nx,ny,nx,(int) c.getY());
											 	if (dd!=null && dd.applySelfOnly()) rel=setOption(dd);
											 	g2d.drawLine(nx,(int) c.getY(),(int)c.getX(),(int)c.getY());
						}
										 }
          else {
					g2d.drawLine(nx,ny,nx,(int) c.getY());
					if (dd!=null && dd.applySelfOnly()) rel=setOption(dd);
					g2d.drawLine(nx,(int) c.getY(),(int)c.getX(),(int)c.getY());
          	}
			}
			else if (rootedDir==90 || rootedDir==270) {
        // Vertical box tree, reticulation case: the same all-children-aligned test picks an oval.
        // Otherwise a straight line is drawn and the child's name is written along it, three
        // offsets below the line.
        if (child.getChildCount()==1 && !singleParent(child)) {
            if (nx==(int)  c.getX() && node.getChildCount()>1) {
                int j=0;
                for (j=node.getChildCount()-1;j>=0;j--) {
                    final Node2D cc = get2d(node.getChildAt(j));
                    if (nx!=(int) cc.getX()) break;
                }
                if (j<0) {
                    final int leng=(int) c.getY()-ny;
		    g2d.drawOval(  nx- leng/6,ny,leng*1/3,leng);
		    oval=true;
                }

            }
            if (!oval) { g2d.drawLine(nx,ny,(int)c.getX(),(int)c.getY());
                	if (dd!=null && dd.applySelfOnly()) rel=setOption(dd);
		 	drawAlongLine(nx,ny,c.getX(),c.getY(),rel,3, child.getName());
        }
        }
        else {
            if (debug==true) System.out.println("Ready to draw ..."+nx+" "+
                ny+" "+(int) c.getX());
            // Vertical box tree: across along the parent's level to the child's x, then down or up
            // to the child; a self-only option affects only the second segment.
            g2d.drawLine(nx,ny,(int)c.getX(),ny);
            if (dd!=null && dd.applySelfOnly()) rel=setOption(dd);
            g2d.drawLine((int) c.getX(),ny,(int) c.getX(),(int)c.getY());
		}

		}
        }
    }



	/**
	 * Follows a chain of single-child nodes down to the first node with zero or several children,
	 * and is true when that node has at most one parent; for A→B→C where C has two parents, the
	 * result for A is false.
	 */
	boolean singleParent(final Node node) {
		if (node.getChildCount()==1) return singleParent(node.getChildAt(0));
		return (node.getParentCount()<=1);
	}
	/**
	 * up is -1, so the label's baseline sits above the line by the font descent plus half the
	 * stroke width.
	 */
	void drawBranchLength(final double bl, final double x1,final  double y1, final  double x2, final double y2,final  float rel) {
		drawAlongLine(x1,y1,x2,y2,rel,-1, df.format(bl));
	}
	/**
	 * Draws ss centred along the segment, with the baseline shifted by up times (descent + half
	 * the stroke). The angle comes from asin, which only covers -90 to 90 degrees, so a segment
	 * running leftward is drawn from its right-hand end with the angle negated, and the text
	 * always reads left to right. For example, a line from (10,50) to (110,50) has ll = 100, and
	 * 30-pixel-wide text starts at 35, that is at x 45 on screen. A zero-length segment draws
	 * nothing.
	 */
	void drawAlongLine(final double x1,final  double y1, final  double x2, final double y2,final  float rel, final double up,final  String ss)  {
		if (ss==null) return;

		double lx=x2-x1,ly=-(y2-y1); // y is reverse -- as in screen
		final double ll=Math.sqrt(lx*lx+ly*ly);
		if (ll==0) return;
		double dir=Math.asin(ly/ll);
		lx=x1;ly=y1;
		if (x2<x1) {lx=x2;ly=y2;dir=-dir;}
		g2d.translate(lx,ly);
		g2d.rotate(-dir);

		g2d.drawString(ss,(int) ((ll-fm.stringWidth(ss))/2),(int) (up*(fm.getDescent()+ (def.getLine()+rel)/2.0F)));
		g2d.rotate(dir);
                g2d.translate(-lx,-ly);
	}
	/**
	 * Sets the base thickness used by every stroke; repaint is left to the caller.
	 */
	public void setLineSize(final int size) { 
		def.setLine(size);
	}
	/**
	 * Set the direction for drawing the tree
	 *@param angle 0, 90, 180 or 270 degrees
	 */
	public void setTreeDirection(final int angle) { 
		rootedDir=angle;
	}
	/**
	 * Branch lengths and mutation counts are exclusive; turning one on turns the other off.
	 */
	public void showBranchLength(final boolean draw) {
		drawBL=draw;
        if (draw) drawMut=false;
	}
	public void showBranchLength() {
		showBranchLength(true);
	}
	public void showMutation(final boolean draw) {
    		drawMut=draw;
        if (draw) drawBL=false;
	}
	public void showMutation() {
		showMutation(true);
	}

	/**
	 * Requests no relayout, although trans reads alpha during layout.
	 */
	public void setAlpha(final double alpha){
		this.alpha=alpha;
	}
	/**
	 * Turning object labels on switches off both length and mutation labels.
	 */
	public void setDrawMarkedObject(final boolean draw) {
		drawObj=draw;
		if (drawObj){
			drawMut=false;
			drawBL=false;
		}
	}
	/**
	 * Computes every shown node's coordinates, then fits them into the panel or page. The layout
	 * runs in model units first: branch lengths along the depth axis and leaf slots or angles
	 * across it. Scaling passes then map them to pixels. The per-node marks set to 1 by
	 * getRootedCoordinates and adjustXY make a node reached through several parents get handled
	 * once; the mark pass with 0 runs before each traversal that relies on them.
	 */
	void getCoordinates() {
		if (tree instanceof DefaultTree) ((DefaultTree) tree).markTree(0);
		else TreeUtility.markSubtree(0,currentRoot);
		needUpdate=false;

		if (printPage) {width=page.getImageableWidth();
				height=page.getImageableHeight();
		}
		else {
		width=getSize().getWidth();
		height=getSize().getHeight();
		}
                // A 400x300 panel gives dots 4 pixels wide: 0.015 × 300 = 4.5, truncated.
                ii=(int) (0.015*Math.min(width,height));
                nCompressed=0;
                // Showing a subtree counts as compressed, so "Show the whole tree" is offered.
                if (currentRoot!= tree.getRoot()) nCompressed=1;
        // Leaf counts are needed by the unrooted layout, and nBranch by the progress value.
        updateLeafs();           // update the leaf counts for the subtree
	
        findLengthRange();             // calculate the min and max length ranges

   		Node2D r2d=get2d(currentRoot); 
        nBranchDone=0;
	
		if (!root) {
			 // The root sits at the origin, owns the whole circle, and fans out from unrootedDir.
			 r2d.setDir(unrootedDir);
			 r2d.setAngle(Math.PI*2);
			 r2d.setX(0);
			 r2d.setY(0);
			 getUnrootedCoordinates(currentRoot,r2d);
		} else {
			 // When a target height is set and the whole tree is shown and shorter, the real root
			 // hangs under hiddenRoot. Its branch length is set to the shortfall, so the drawing
			 // spans maxHeight. This changes the tree's root until the block at the end of this
			 // method undoes it.
			 if (maxHeight !=0.0 && currentRoot==tree.getRoot())
			 {
			     // The length written below stays on the real root's branch after hiddenRoot is
			     // removed.
			     final double rootheight = tree.height();
			     if (debug)System.out.println ("MaxHeight set to " + maxHeight + " tree height = " + rootheight);
			     if (rootheight < maxHeight)
			     {
				 hiddenRoot.clear();
				 final Node tr = tree.getRoot();
				 hiddenRoot.addChild(tr);
				 tr.getBranch().setLength(maxHeight-rootheight);
				 tree.setRoot(hiddenRoot);
				 currentRoot = hiddenRoot;
				 if (debug) System.out.println("hidden root added="+currentRoot);
				 r2d=get2d(currentRoot); 
				 r2d.setX(0);
				 r2d.setY(0);
			     }
			 }
			 // Every child copies this direction, which leaf labels and name hit tests read later.
			 if (rootedDir==0) r2d.setDir(0.0);
			 if (rootedDir==90) r2d.setDir(Math.PI/2.0);
			 if (rootedDir==180) r2d.setDir(Math.PI);
			 if (rootedDir==270) r2d.setDir(3*Math.PI/2.0);
			 r2d.setAngle(Math.PI*2.0);
			 
			 // Leaf slots restart at 0 for each layout.
			 next=0;
			 if (debug) System.out.println("\nNew coordinates ...");
			 getRootedCoordinates(currentRoot,r2d);
		}

		// The first bounding box uses only the node points, not the label ends.
		double w=width;
		double h=height;
		maxy=-10000000000.0;
		maxx=-10000000000.0;
		miny=10000000000.0;
		minx=10000000000.0;

		updateBranch(currentRoot,true);  //find the max and min points of the shown nodes from the points only (not name label)

		 // Scales that fit 97% of each side, for example 400 × 0.97 / 50 = 7.76 for a 50-unit x
		 // span on a 400-pixel-wide panel.
		 double xh=h*0.97/(maxy-miny),xw=w*0.97/(maxx-minx);
		double scale=(xh<xw?  xh: xw);
		// The left and top margin is 2% of the width on both axes.
		double margin=w*0.02;
		
		if (debug) System.out.println("minx,maxx="+minx+" "+maxx+" miny,maxy"+miny+" "+maxy+" w, h="+w+" "+h);

		// Rooted trees stretch each axis on its own; unrooted trees use one scale so angles are
		// kept.
		double sx=xw,sy=xh;

		if (!root) {sy=scale; sx=scale;}


		 // At most 20 passes. The first maps model units to pixels. Later passes shrink by fixed
		 // factors until the box, label ends included, lies more than 3 pixels inside every edge,
		 // or the passes run out.
		 for (int kk=0;kk++<20;) {
		     // The previous pass's min x, max y and min y are kept as the origin for this pass
		     // before the box is reset.
		     double xx=minx,yy=maxy,zz=miny;

		     maxy=-10000000000.0;
		     maxx=-10000000000.0;
		     miny=10000000000.0;
		     minx=10000000000.0;

			 if (tree instanceof DefaultTree) ((DefaultTree) tree).markTree(0);
			 else TreeUtility.markSubtree(0,currentRoot);
		     adjustXY(currentRoot,kk,xx,yy,zz,sx,sy,margin);
		     // Label ends now count, so long names are pulled inside the panel too.
		     updateBranch(currentRoot,false);
		     
		     if (debug) System.out.println("kk="+kk+" x="+minx+" "+maxx+" w= "+w+" y="+miny+" "+maxy+" h="+h);
		     if (minx>3 && miny>3 && maxx<w-3 && maxy<h-3) break;


                        // Names extend along the depth axis, so that axis shrinks faster (0.95)
                        // than the other (0.98).
                        if (root)
		               if (rootedDir==0 || rootedDir==180) {
		               sx=0.95;sy=0.98;
		               }
		                 else {sx=0.98;sy=0.95;}
		         else {sx=0.97;sy=0.97;}

		 }
		 
		 // Takes hiddenRoot out again, so callers never see it as the tree's root.
		 if (tree.getRoot()==hiddenRoot) {
		     
		     tree.setRoot(hiddenRoot.getChildAt(0));
		     hiddenRoot.removeAllChild();
		     currentRoot=tree.getRoot();
		     if (debug) System.out.println("hidden root removed. New root"+tree.getRoot());
		 }
		


	}
	public void setHeight(final double height){
		maxHeight = height;
	}
	public void setDebug(final boolean debug){
		this.debug = debug;
	}
	/**
	 * Maps a node and its unmarked descendants: x' = margin + sx(x - minx). The first pass flips y
	 * with margin + sy(maxy - y), so with rootedDir 270 the root's y of 0 maps to the top; later
	 * passes use y - miny. For example, margin 8, sx 2 and minx 10 send x = 15 to 18. Marks keep a
	 * shared node from being moved twice.
	 */
	void adjustXY(final Node n, final int kk, final double xx,final  double yy,final  double zz,final  double sx,final  double sy,final  double margin) {
			if (n.getMark()!=0) return;

			final Node2D node=get2d(n);
			if (debug) System.out.println(" Node "+n+" "+(int) node.getX()+" "+(int)node.getY());

			node.setX(margin+sx*(node.getX()-xx));
			if (kk==1) node.setY(margin+sy*(yy-node.getY()));
			else node.setY(margin+sy*(node.getY()-zz));
			for (int i=n.getChildCount()-1;i>=0;i--) 
				adjustXY(n.getChildAt(i),kk,xx,yy,zz,sx,sy,margin);
			n.setMark(1);
	}
	/**
	 * Rooted layout: leaves take consecutive integer slots on the cross axis, and an internal node
	 * sits at the mean of its children's slots, so two leaves at 0 and 1 put their parent at 0.5.
	 * On the depth axis, each child lies trans(length) past its parent, with the sign set by the
	 * direction.
	 */
	void getRootedCoordinates(final Node node,final Node2D d) {
		       nBranchDone++;
		       progValue=nBranchDone*100/nBranch;
		// The collapse flag is cleared before the leaf test, so with uncompressAll set every node
		// is expanded.
		if (uncompressAll) d.setLeaf(false);
		// A node already laid out through another parent keeps its slot.
		if (node.getMark()!=0) return;  // already processed
		if (node.getChildCount()==0 || d.isLeaf()) {
			if  (rootedDir==0 || rootedDir==180) d.setY(next++);
			else d.setX(next++);
		        
		} // leaf
		else {
				double xx=0.0;
				int sum=0;	
				for (int i=0;i<node.getChildCount();i++) {
						final Node child=node.getChildAt(i);
						final Node2D c=get2d(child);
						c.setDir(d.getDir());  
						
					   	if (rootedDir==0 || rootedDir==180) {
							if (rootedDir==0) c.setX(d.getX()+trans(child.getBranch().getLength()));
							else c.setX(d.getX()-trans(child.getBranch().getLength()));
						}
						else {
							if (rootedDir==90) c.setY(d.getY()+trans(child.getBranch().getLength()));
							else c.setY(d.getY()-trans(child.getBranch().getLength()));
						}
								
						getRootedCoordinates(child,c);
						if  (rootedDir==0 || rootedDir==180)  xx+=c.getY();// sum the child positions
						else xx+=c.getX();
			    }

				if  (rootedDir==0 || rootedDir==180) d.setY(xx/node.getChildCount());   // place at the mean of the childs
				else d.setX(xx/node.getChildCount());
			}
			if (debug) System.out.println("nodeEvent="+node.getEventNumber()+" x,y="+d.getX()+" "+d.getY());
			node.setMark(1);
	}
	/**
	 * Unrooted layout: each node owns a wedge of angle centred on its direction, and the children
	 * split it in proportion to their leaf counts. Each child is placed trans(length) out along
	 * the middle of its share. For example, a root with 2π and direction 0 whose children hold 1
	 * and 3 of its 4 leaves gives the first child π/2 centred at 3π/4 and the second 3π/2 centred
	 * at -π/4. It relies on updateLeafs having run.
	 */
	void getUnrootedCoordinates(final Node node,final Node2D n2d) {
		if (uncompressAll) n2d.setLeaf(false);
		if (node.getChildCount()==0 || n2d.isLeaf()) 	return;
		else {
				double xx=0.0;
				double start=n2d.getDir()+n2d.getAngle()/2;
				
				for  (int i=0;i<node.getChildCount();i++) {
					final Node child=node.getChildAt(i);
					final Node2D c=get2d(child);

					final double x=((double) c.getLeafCount())/n2d.getLeafCount();
		
					c.setAngle(x*n2d.getAngle());
					c.setDir(start-c.getAngle()/2);
					xx=trans(child.getBranch().getLength())*Math.cos(c.getDir());
					c.setX(n2d.getX()+xx);
					xx=trans(child.getBranch().getLength())*Math.sin(c.getDir());
					c.setY(n2d.getY()+xx);
					start-=c.getAngle();
		
					getUnrootedCoordinates(child,c);
				}
		}
    }

	double trans(final double bl) {
		// With minBL 1, maxBL 9, alpha 0.5 and length 5, the result is 0.5×5 + 0.5×(8/2) = 4.5.
		// Lengths below minBL, negative ones included, are raised to minBL.
		return alpha*Math.max(bl+off,minBL) +(1.0-alpha)*(maxBL-minBL)/2;
	}


    /**
     * Grows the bounding box over every record in the map, not just the nodes reachable from
     * currentRoot, and clears collapse flags while uncompressAll is set.
     */
    void updateBranch(final boolean pointOnly)  {
        final Iterator it=map.entrySet().iterator();
        while(it.hasNext()) {  Map.Entry es=(Map.Entry) it.next();
		final Node2D r2d=(Node2D) es.getValue();
		double x=r2d.getX();
		double y=r2d.getY();
		update(x,y);
		if (uncompressAll) r2d.setLeaf(false);
		if (!pointOnly)	{
			final Node node=(Node) es.getKey();
			final int fw=fm.stringWidth("X"+node.getName());
			x=r2d.getX()+fw*Math.cos(r2d.getDir());
			y=r2d.getY()-fw*Math.sin(r2d.getDir());
			update(x,y);
		}
	}
    }
    /**
     * Grows the bounding box by the node's point and, unless pointOnly, by the end of its label,
     * one "X"-plus-name width along its direction. Screen y grows downward, hence the minus on
     * sin. Recursion stops at collapsed nodes.
     */
    void updateBranch(final Node node, final boolean pointOnly)  {
        final Node2D r2d=get2d(node);
	double x=r2d.getX();
	double y=r2d.getY();
	update(x,y);
	if (!pointOnly)	{
		final int fw=fm.stringWidth("X"+node.getName());
		x=r2d.getX()+fw*Math.cos(r2d.getDir());
		y=r2d.getY()-fw*Math.sin(r2d.getDir());
		update(x,y);
	}
	if (uncompressAll) r2d.setLeaf(false);
	if (node.getChildCount()==0 || r2d.isLeaf()) return;
	else {
			final int k= node.getChildCount();
			for (int i=0;i<k;i++) {
				final Node child=node.getChildAt(i);
    			updateBranch(child,pointOnly);
			}
		}
    }

    /**
     * Minimum over non-negative lengths only and maximum over all of them; with every length 2,
     * minBL is 2 and maxBL is 2 + off. With no non-negative length, minBL stays at 1e10.
     */
    void findLengthRange() {
    	minBL=10000000000.0;
	    maxBL=-10000000000.0;
	    minmax(currentRoot);
	    maxBL+=off;
    }

    void minmax(final Node node) {

        if (node.getBranch()!=null) {
		   maxBL=Math.max(maxBL,node.getBranch().getLength());
           if (node.getBranch().getLength()>=0) minBL=Math.min(minBL,node.getBranch().getLength());
        }
	for (int i=node.getChildCount()-1;i>=0;i--)
		minmax(node.getChildAt(i));
    }

    void update(final double x, final double y) {
        minx=(x<minx)? x : minx ; maxx=(x>maxx)? x : maxx;
        miny=(y<miny)? y : miny ; maxy=(y>maxy)? y : maxy;
    }
	double dist(final double x1, final double y1, final double x2, final double y2) {
		return Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
	}
	Node nameClicked(final double x, final double y) {
	    return  findName(currentRoot, x, y);
	}
	/**
	 * Returns the first leaf or collapsed node, in child order, whose label box contains the
	 * point; the box runs from one "X" width to the full "X"-plus-name width along the node's
	 * direction.
	 */
	Node findName(final Node node, final double x, final double y) {
		final Node2D n2d=get2d(node);
		if (node.getChildCount()==0 || n2d.isLeaf()) {
			    final int w=fm.stringWidth("X"+node.getName());
			    final int m=(fm.getAscent()+fm.getDescent())/2;
		        final int X=fm.stringWidth("X");
				final double x1=n2d.getX()+X*Math.cos(n2d.getDir()),y1=n2d.getY()-X*Math.sin(n2d.getDir());
				final double x2=n2d.getX()+w*Math.cos(n2d.getDir()),y2=n2d.getY()-w*Math.sin(n2d.getDir());
				if (isInBox(x,y,x1,y1,x2,y2,m)) return node;
			    else return null;
		}
		// it has childs
		for (int i=0;i<node.getChildCount();i++) {
			final Node child=node.getChildAt(i);
			final Node cl=findName(child,x,y);
			if (cl!=null) return cl;
		}
				return null;
	}

	Node branchClicked(final double x, final double y) {
	    return  findBranch(currentRoot, x, y);
	}
	/**
	 * Returns the child whose incoming branch lies within 3 pixels of the point. Later children
	 * are tried first, and the search goes into each child even when its own box misses. A box
	 * layout measures the distance to the spine and to the child's segment. A straight link uses
	 * the perpendicular distance from the triangle sides: parent (0,0), child (10,0) and click
	 * (4,2) give t = 6 and distance 2, a hit.
	 */
	Node findBranch(final Node node, final double x, final double y) {
		final Node2D n2d=get2d(node);
		final int nodeCount=node.getChildCount();
		if (nodeCount==0 || n2d.isLeaf()) return null;
		// has children
		// check higher nodes first
		for (int i=nodeCount-1;i>=0;i--) {
			final Node child=node.getChildAt(i);
			final Node2D c=get2d(child);
			final double x1=(n2d.getX()<c.getX()? n2d.getX():c.getX()),x2=(n2d.getX()<c.getX()? c.getX():n2d.getX()),y1=(n2d.getY()<c.getY()? n2d.getY():c.getY()),y2=(n2d.getY()<c.getY()? c.getY():n2d.getY());
                                double xx=10;
				// A 2-pixel pad lets clicks on horizontal or vertical links fall inside their
				// zero-width box.
				if (x>x1-2 && x<x2+2 && y>y1-2 && y<y2+2) {
				if (root && rectangularTree) {
				if (rootedDir==0 || rootedDir==180) {
                                double d1=dist(x,y,n2d.getX(),y);
                                double d2=dist(x,y,x,c.getY());
                                xx=Math.min(d1,d2);
				}
				else {
					double d1=dist(x,y,x,n2d.getY());
					double d2=dist(x,y,c.getX(),y);
					xx=Math.min(d1,d2);
				}
				}
				else {
					double d1=dist(x,y,c.getX(),c.getY());
					double d2=dist(x,y,n2d.getX(),n2d.getY());
					double d=dist(n2d.getX(),n2d.getY(),c.getX(),c.getY());
					double t=(d*d-d2*d2+d1*d1)/(2*d);
					xx=Math.sqrt(d1*d1-t*t);
				}
					if (xx<3) return child;
			}
			final Node cl=findBranch(child,x,y);
			if (cl!=null) return cl;

		}
		return null;
	}
	/**
	 * Pads the box by width on an axis where the segment has no extent, else by 3 pixels, then
	 * accepts the point when its perpendicular distance to the segment, found the same way as in
	 * findBranch, is at most width.
	 */
	boolean isInBox(final double x, final double y, final double xx1,final  double yy1,final  double xx2, final double yy2, final double width) {

		final double x1=(xx1<xx2? xx1:xx2),x2=(xx1<xx2? xx2:xx1),y1=(yy1<yy2? yy1:yy2),y2=(yy1<yy2? yy2:yy1);
		final double xm=(((int) (x2-x1))==0? width: 3);
		final double ym=(((int) (y2-y1))==0? width: 3);
		if (x>x1-xm && x< x2+xm && y>y1-ym && y<y2+ym) {
			double d1=dist(x,y,xx1,yy1);
	  	        double d2=dist(x,y,xx2,yy2);
		 	double d=dist(xx1,yy1,xx2,yy2);
		   	double t=(d*d-d2*d2+d1*d1)/(2*d);
		   	double xx=Math.sqrt(d1*d1-t*t);
			System.out.println("distance ="+xx+" bound ="+width);
		return (xx<=width);
		}
		else return false;
	}
    
    /**
     * Stores in each visible node's record the number of leaves below it, counting a collapsed
     * node as one leaf, resets and recounts nBranch, and returns the total for currentRoot.
     */
    public int updateLeafs() {
        final Node rootNode = currentRoot;
	    assert rootNode != null : "CurrentRoot is null";
		final Node2D r2d=get2d(rootNode); 
        nBranch=0;
		leafsCount(rootNode,r2d);
        return r2d.getLeafCount();
	}
	/**
	 * A node with several parents is counted once for each path that reaches it.
	 */
	void leafsCount(final Node node, final Node2D p2d) {
	   	assert node != null : " Node passed to leafsCount is null";
        nBranch++;
	    if (uncompressAll) p2d.setLeaf(false);
		if (node.getChildCount()==0 || p2d.isLeaf()) {
		    	p2d.setLeafCount(1);
		} // leaf
		else {
				int k=0;
				for (int i=0;i<node.getChildCount();i++) {
						final Node2D r2d=get2d(node.getChildAt(i));
						
						leafsCount(node.getChildAt(i),r2d);
						k+=r2d.getLeafCount();
			    		
			    }
				p2d.setLeafCount(k);
		}

	}


    /**
     * Never returns null: an unknown node gets a new record with zero coordinates and no drawing
     * option.
     */
    Node2D get2d(final Node node) {
        Node2D n2d=(Node2D) map.get(node);
        if (n2d==null) { n2d=new Node2D();
                         map.put(node,n2d);
        }
        return n2d;
    }

    /**
     * Returns the map's live value view, not a copy.
     */
    Collection getAll2d() {
        return map.values();
    }


	void addToPop(final String label) {
		final JMenuItem mi=pmenu.add(label); mi.addActionListener(popupEventHandler);
	}
	/**
	 * Both highlight menus carry the same ten labels; the listener decides whether a choice covers
	 * a subtree or one branch.
	 */
	JMenu createHightlightMenu(final String title, final ActionListener listener) {
		final JMenu hightlight=new JMenu(title);

		addToMenu("Same options as parent branch",hightlight,listener);
		addToMenu("Red color",hightlight,listener);
		addToMenu("Blue color",hightlight,listener);
		addToMenu("Green color",hightlight,listener);
		addToMenu("Black color",hightlight,listener);
		addToMenu("Default line",hightlight,listener);
		addToMenu("Thicker line",hightlight,listener);
		addToMenu("Thinner line",hightlight,listener);
		addToMenu("Dashed line 1",hightlight,listener);
		addToMenu("Dashed line 2",hightlight,listener);
		return hightlight;
	}
	void addToMenu(final String label, final JMenu menu, final ActionListener listener) {
		final JMenuItem mm=menu.add(label);
		mm.addActionListener(listener);
	}



	/**
	 * Builds the File, Font, Branch, Action and Help menus inside a horizontal panel; the File,
	 * style and Action items report to actionPerformed.
	 */
	JPanel createMenuBar() {

		final JPanel mp=createHorizontalPanel(false);
		final JMenuBar menuBar=new JMenuBar();
		file=menuBar.add(new JMenu("File"));
		file.setMnemonic('F');
		
	JMenuItem mi=file.add(new JMenuItem("Save as JPEG"));
				mi.addActionListener(this);
	pageSetup=file.add(new JMenuItem("Page Setup"));
        pageSetup.addActionListener(this);
	printing=file.add(new JMenuItem("Print"));
        printing.addActionListener(this);
	file.addSeparator();
	mi=file.add(new JMenuItem("Exit"));
       			mi.addActionListener(this);

		font=menuBar.add(new JMenu("Font"));
		font.setMargin(new Insets(1,1,1,1));
		font.setMnemonic('F');
            final JMenu fontlist=(JMenu) font.add(new JMenu("Available fonts"));

		final GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		final String envfonts[] = gEnv.getAvailableFontFamilyNames();
		JMenu more=fontlist;
		final ActionListener fontNameListener=new ActionListener() {
			public void actionPerformed(final ActionEvent evt) { fontName=evt.getActionCommand(); needUpdate=true; repaint(); }
		};
		for ( int i=0; i<envfonts.length ; i++ ) {
			// A nested "More ..." menu starts at the 30th font, so the first menu holds 29 fonts
			// and each later one holds 30.
			if ((i+1)%30==0) more=(JMenu) more.add(new JMenu("More ..."));
		    mi=more.add(new JMenuItem(envfonts[i])); 
             			mi.addActionListener(fontNameListener);
		}
		final JMenu fontstyle=(JMenu) font.add(new JMenu("Style"));
		mi=fontstyle.add(new JMenuItem("Plain")); mi.addActionListener(this);
		mi=fontstyle.add(new JMenuItem("Italic")); mi.addActionListener(this);
		mi=fontstyle.add(new JMenuItem("Bold")); mi.addActionListener(this);
		mi=fontstyle.add(new JMenuItem("BoldItalic")); mi.addActionListener(this);

		final JMenu fontsize=(JMenu) font.add(new JMenu("Size for names"));
                // Each item's label is its own action command, which FontSize parses as the size.
                final int[] fs=new int[]{5,8,10,12,14,16,20,25};
		for (int i=0;i<fs.length;i++) {
                final JMenuItem ff=fontsize.add(new JMenuItem(""+fs[i]));
				ff.addActionListener(fsListener);
		}
		final JMenu branch=menuBar.add(new JMenu("Branch"));
		branch.setMargin(new Insets(1,1,1,1));
		branch.setMnemonic('B');
		final JCheckBox showbl=new JCheckBox("Draw branch length");
		showbl.addActionListener(this);
		branch.add(showbl); 
		final JMenu bs=(JMenu) branch.add(new JMenu("Drawing option"));

		
   final JPanel line=createVerticalPanel(false);
   line.setBorder(new TitledBorder(new EtchedBorder(),"Thickness"));
				
   line.setPreferredSize(new Dimension(110,70));
   line.setMaximumSize(new Dimension(110,70));

				
   // Thickness changes only strokes, not coordinates, so repaint alone is enough.
   final JSlider lsize=new JSlider(JSlider.HORIZONTAL,1,5,1);
   lsize.setPaintTicks(true);
   lsize.setMinorTickSpacing(1);
   lsize.setMajorTickSpacing(2);
   lsize.setPaintLabels(true);
   lsize.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							def.setLine(lsize.getValue());
							repaint();
							}
						}
						);
		line.add(lsize);
		final JPanel bb=createVerticalPanel(false);
				bb.setBorder(new TitledBorder(new EtchedBorder(),"Branch alpha"));

		bb.setPreferredSize(new Dimension(110,70));
		bb.setMaximumSize(new Dimension(110,70));

// The slider's 0 to 100 maps to alpha 0.0 to 1.0; branch lengths change, so a relayout is
// requested.
final JSlider fsize=new JSlider(JSlider.HORIZONTAL,0,100,100);
				fsize.setPaintTicks(true);
				fsize.setMinorTickSpacing(10);
				fsize.setMajorTickSpacing(50);
				fsize.setPaintLabels(true);
				fsize.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							alpha=0.01*fsize.getValue();
							needUpdate=true; repaint();
							}
						}
						);

				bb.add(fsize);

		bs.add(line);
		bs.add(bb);



		action=menuBar.add(new JMenu("Action"));
		action.setMargin(new Insets(1,1,1,1));
		action.setMnemonic('A');
        	// "Draw unrooted tree", "Draw rooted tree" and "MidPoint rooting" match popup labels
        	// and are passed straight on; "Rotate tree" is translated in actionPerformed.
        	addToMenu(action,"Rotate tree");
        	addToMenu(action,"Draw unrooted tree");
        	addToMenu(action,"Draw rooted tree");
        	addToMenu(action,"MidPoint rooting");
           // Starts from the current box setting; toggling reaches actionPerformed, which reads
           // the check box state.
           JCheckBox boxTree=new JCheckBox("Box tree",rectangularTree);
	boxTree.addActionListener(this);
		action.add(boxTree);


		help=menuBar.add(new JMenu("Help"));
		help.setMnemonic('H');

		final JPanel menu=createHorizontalPanel(false);
		menu.add(menuBar);
		mp.add(menu);
		return mp;
	}
	void addToMenu(final JMenu menu, final String label) {
		final JMenuItem mi=menu.add(label);
		mi.addActionListener(this);
	}

	JPopupMenu createOptionMenu() {
	   	final JPopupMenu optionMenu=new JPopupMenu("Options");

		final JMenu line=new JMenu("Line option");


				final JPanel ls=createVerticalPanel(false);
				ls.setBorder(new TitledBorder(new EtchedBorder(),"Thickness"));
				
				ls.setPreferredSize(new Dimension(110,40));
				final JSlider lsize=new JSlider(JSlider.HORIZONTAL,1,5,1);
				lsize.setPreferredSize(new Dimension(100,40));
				lsize.setSnapToTicks(true);
				lsize.addChangeListener(new ChangeListener() {
						public void stateChanged(final ChangeEvent evt) {
							def.setLine((lsize.getValue()));
							repaint();
							}
			});
		ls.add(lsize);
		
		final JPanel branch=createVerticalPanel(false);
				branch.setToolTipText("Determine how long a branch is drawn");
				branch.setBorder(new TitledBorder(new EtchedBorder(),"Branch alpha"));

				branch.setPreferredSize(new Dimension(110,40));
				// Steps of 0 to 10 are scaled by 0.1 into alpha.
				final JSlider fsize=new JSlider(JSlider.HORIZONTAL,0,10,10);
				fsize.setPreferredSize(new Dimension(100,40));
				fsize.setPaintLabels(true);
				fsize.setSnapToTicks(true);
				fsize.addChangeListener(new ChangeListener() {
						public void stateChanged(final ChangeEvent evt) {
							needUpdate=true; 
							alpha=0.1*fsize.getValue();
							repaint();
							}
						}
						);




				branch.add(fsize);

		line.add(branch);
		line.add(ls);
						JCheckBox boxTree=new JCheckBox("Box tree",rectangularTree);
						boxTree.addActionListener(
    new ActionListener() {

      public void actionPerformed(final ActionEvent e) {

        // The box or slanted choice affects only drawing, not coordinates, so no relayout is
        // needed.
        rectangularTree= boxTree.isSelected();
							repaint();
      }
    });
	JMenuItem mm=optionMenu.add("Save as JPEG");
	mm.addActionListener(this);
       optionMenu.add(line);
       optionMenu.add(boxTree);
	JMenu fontsize=new JMenu("Font Size");
		fontsize.setMargin(new Insets(1,1,1,1));

                
                // Size labels are parsed back into numbers by FontSize.
                final int[] fs=new int[]{5,6,7,8,9,10,11,12,14,16,20};
                for(int i=0;i<fs.length;i++) {
                    final JMenuItem ff=fontsize.add(new JMenuItem(""+fs[i]));
                    ff.addActionListener(fsListener);
                }
	       optionMenu.add(fontsize);

                                                        
		return optionMenu;
	}
	/**
	 * Builds the free-text and rename popups; the two OK buttons set different action commands,
	 * which popupWrite uses to tell them apart.
	 */
	void createPopupWriter() {
		JLabel lb=new JLabel("Typing in what you want to put at the position");
		lb.setAlignmentX((float) 0.5);
		typing=new JTextField(1);
		typing.setAlignmentX((float) 0.5);
		JButton ok=new JButton("OK");
		ok.setAlignmentX((float) 0.5);
	ok.setActionCommand("typing text");
        ok.addActionListener(toWrite);

		textWrite.add(lb);
		textWrite.add(typing);
		textWrite.add(ok);

		lb=new JLabel("Chang the name to:");
		lb.setAlignmentX((float) 0.5);
		typing2=new JTextField(1);
		typing2.setAlignmentX((float) 0.5);
		ok=new JButton("OK");
		ok.setAlignmentX((float) 0.5);
	ok.setActionCommand("nameChanged");
        ok.addActionListener(toWrite);

		nameMenu.add(lb);
		nameMenu.add(typing2);
		nameMenu.add(ok);
	}

	public static JPanel createHorizontalPanel(final boolean threeD) {
    final JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
	if (threeD) p.setBorder(loweredBorder);
    return p;
	}
	public static JPanel createVerticalPanel(final boolean threeD) {
    final JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
	    p.setAlignmentX(Component.LEFT_ALIGNMENT);
	p.setAlignmentY(Component.LEFT_ALIGNMENT);
	if (threeD) p.setBorder(loweredBorder);
    return p;
	}
	/**
	 * Demo: grows a random binary tree by repeatedly splitting a random current leaf into two
	 * children with lengths in [0, 10), so nseq leaves need nseq - 1 splits. It then shows the
	 * tree rooted, pointing down, with thickness 2.
	 */
	public static void main(final String[] args)
	{
	int nseq=4; 
	double theta=1.0;
	final JFrame dummy = new JFrame("Doe's JTree");
	// creating a random fenlenor tree
	if (args.length > 0) nseq=Integer.parseInt(args[0]);
	if (args.length > 1) theta=Double.parseDouble(args[1]);
	final Tree tree=new DefaultTree();

	final ArrayList alist= new ArrayList();
	final Node anode=new DefaultNode("a0");
	tree.setRoot(anode);
	alist.add(anode);
	for(int i=0;i<nseq -1;i++) {
		// The chosen leaf is removed from the list below, so only current leaves can be split.
		final int k=(int) (alist.size()*Math.random());

		final Node left=new DefaultNode("a"+(2*i+1));
		Branch branch=left.getBranch();
		branch.setLength(10.0*Math.random());

		final Node right=new DefaultNode("a"+(2*(i+1)));
		branch=right.getBranch();
		branch.setLength(10.0* Math.random());
		final Node parent=(Node) alist.remove(k);
		parent.addChild(left);
		parent.addChild(right);
		alist.add(left);
		alist.add(right);
	}
	final JTree jtree = new JTree();
	jtree.setTreeDirection(270);
	jtree.setLineSize(2);
	jtree.setTree(tree);
	jtree.display();
	}


    /*--------------------------------Inner Classes----------------------------*/

    class Node2D implements  java.io.Serializable {
		/**
		 * x and y are model units during layout and pixels after fitting; angle is the unrooted
		 * wedge size, and dir is the direction in radians of the branch into the node. leaf marks
		 * a collapsed node, and dp is the node's own drawing option, which may be null.
		 */
		private double x,y,angle,dir;
		private int nLeafs;
		private boolean leaf;
        private DrawingOption dp;
	    
	    public Node2D() {
		}
		public double getX() { return x; }
		public double getY() { return y; }
		public void setX(final double x) {this.x=x;}
		public void setY(final double y) {this.y=y;}
		public void setAngle(final double angle) {this.angle=angle;}
		public double getAngle() {return this.angle;}
		public void setDir(final double dir) {this.dir=dir;}
		public double getDir() {return dir;}
		public void setLeaf(final boolean leafFlag) {this.leaf=leafFlag;}
		public boolean isLeaf() {return this.leaf;}
		public void setLeafCount(final int k) {nLeafs=k;}
		public int getLeafCount() {return nLeafs;}
		public void setDrawingOption(final DrawingOption option) {dp=option;}
		public DrawingOption getDrawingOption() { return dp;}
                public void print() {
                    String ss=" Leafs="+getLeafCount();
                    ss+=" (x,y)="+getX()+" "+getY();
                    ss+=" leafs="+isLeaf();
                    System.out.println(ss);
		}
	}
    /**
     * Per-node stroke and colour. Only the default option's Thickness is ever read for stroke
     * width; the others add their relative offset to it. currentOnly limits an option to the
     * branch into its node.
     */
    class DrawingOption implements java.io.Serializable {
		private float Thickness=1.0F;
		private int relative=0;
		private float[] dashed=new float[]{1,0};
		private boolean currentOnly=false;
		private BasicStroke stroke=new BasicStroke(1.0F);
		public Color color=Color.black;

		public void setLine(final int thickness) { Thickness=thickness;}
		public float getLine() { return Thickness;}
	        public int getRelative() {return relative;}
		/**
		 * The dash pattern is copied, so later changes to the caller's array have no effect.
		 */
		public void setDash(final float[] dashed) { this.dashed=dashed.clone(); }
	        public void thicker() { this.relative++;}
	        public void thinner() { this.relative--;}
	        public void applySelfOnly(final boolean yes) { this.currentOnly=yes;}
	        public boolean applySelfOnly() { return this.currentOnly;}
		public void defaultLine() { this.Thickness=1; this.dashed=new float[]{1,0};relative=0;}
		/**
		 * The stroke is rebuilt on each call, so a change to the default thickness shows on the
		 * next paint.
		 */
		public BasicStroke getStroke() { setStroke(); return stroke;}
		/**
		 * Width is the default thickness plus relative, and anything below 0.9 becomes 1; the dash
		 * lengths are scaled by the width. With default 2 and relative +2, the width is 4 and the
		 * pattern {2,2} becomes {8,8}. The default {1,0} has no gaps, so the line is solid.
		 */
		void setStroke() {
			final float[] dd=this.dashed.clone();
			float line=JTree.this.def.getLine()+this.relative;
			line=line<0.9? 1.0F: line;
			for (int i=0;i<dd.length;i++)  dd[i]*=line;
			this.stroke=new BasicStroke(line,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND,0.0F,dd,0.0F);
		}
	}
    /**
     * Acts on pmenu items and on commands forwarded from actionPerformed. n2d is null with no
     * clicked node; the mouse handler adds node commands only when a branch was hit.
     */
    class PopupEventHandler implements  ActionListener, java.io.Serializable {
    public void actionPerformed(final ActionEvent e) {
                        final Node2D n2d=nodeClicked==null? null : get2d(nodeClicked);
                        final String cmd=e.getActionCommand();
                        System.out.println("command="+cmd);
                    if (cmd=="Flip childs") {
                        // Moves the first child to the end, which swaps two children.
                        final Node moved=nodeClicked.removeChild(0);
                        nodeClicked.addChild(moved);
                        needUpdate=true; repaint();
                    }
                    else
                    if (cmd=="Don't show this subtree") {
            		// Collapses the node; uncompressAll turns false so later layouts keep the
            		// flag.
            		n2d.setLeaf(true);
                        uncompressAll=false;
                        needUpdate=true; repaint();
                    }
                    else
                    if (cmd=="Show only this subtree") {
                        // The branch-hit popup offers this, so the node has a parent; flagging
                        // that parent as a leaf marks the cut above the shown subtree.
                        currentRoot=nodeClicked;
                        final Node2D parent2d=get2d(nodeClicked.getParent());
			           parent2d.setLeaf(true);
                        uncompressAll=false;
                        needUpdate=true; repaint();
                    }
                    else
                    if (cmd=="Show this subtree") {
           	   	n2d.setLeaf(false);
                        needUpdate=true; repaint();
                    }
                    else
                    if (cmd=="Show the whole tree") {
                        // Resets the start node and lets the next layout clear every collapse
                        // flag.
                        currentRoot= tree.getRoot();
			uncompressAll=true;
                        needUpdate=true; repaint();
                    }
		    else if (cmd==options[0]) {
		        // The options indexes match the labels given to addToPop in the mouse handler.
		        root=true;
                        needUpdate=true; repaint();
		    }
		    else if (cmd==options[1]) {
				root=false;
                        needUpdate=true; repaint();
		    }
		    else if (cmd==options[2]) {
				root=true;
				TreeUtility.rootAtMidPoint(tree);
				currentRoot=tree.getRoot();
			        needUpdate=true; repaint();

		    }
                    else if (cmd==options[3]) {
				// Rooted turns step 90 degrees through 0, 90, 180 and 270. The unrooted direction
				// is in radians and steps by 45 degrees (π/4), wrapping at a full turn.
				if (root) rootedDir=(rootedDir+90)%360;
			        else unrootedDir=(unrootedDir+Math.PI/4)%(2*Math.PI);
			        // Rotating only changes the direction; the relayout places the tree again.
			        needUpdate=true; repaint();
		    }
		    else if (cmd==options[4]) {
				drawBL=false;
				repaint();
		    }
		    else  if (cmd==options[5]) {
				drawBL=true;
			    	drawMut=false;
				repaint();
		    }
		    else  if (cmd==options[6]) {
				drawMut=false;
				repaint();
		    }
		    else  if (cmd==options[7]) {
				drawMut=true;
				drawBL=false;
				repaint();
		    }
		    else if (cmd=="Place the root here") {
				// Splits the branch in proportion to the click: x is the distance from the click
				// to the child, and y is the drawn branch, only its depth-axis segment in a box
				// tree. A branch of length 6 drawn 120 pixels long, clicked 40 pixels from the
				// child, gives a new length of 2.
				double x=dist(rootx,rooty,n2d.getX(),n2d.getY());
				final Node parent=nodeClicked.getParent();
				final Node2D p=get2d(parent);
				double y=dist(n2d.getX(),n2d.getY(),p.getX(),p.getY());
				if (root && rectangularTree) {
					if (rootedDir==0 || rootedDir==180) y=dist(p.getX(),n2d.getY(),n2d.getX(),n2d.getY());
					else y=dist(n2d.getX(),p.getY(),n2d.getX(),n2d.getY());
				}
				double newLength=x/y*nodeClicked.getBranch().getLength();
				TreeUtility.setRootAt(tree,nodeClicked,newLength);
				currentRoot=tree.getRoot();
				root=true;
                        	needUpdate=true; repaint();
			}
			else {
		           JOptionPane.
			     showMessageDialog(getRootPane(),
				 "What ?"+e.getActionCommand()+"? You must be crazy!");
			   repaint();
			}
	}
	}


        /**
         * Double click opens the free-text popup. A right click opens the option menu when
         * allowed. Any other click first tries a branch, then a leaf name, and otherwise shows the
         * view menu, which offers only the changes that differ from the current state.
         */
        class MouseEventHandler extends MouseAdapter implements java.io.Serializable {
		public void mouseClicked(final MouseEvent e) {
		    	      // Stored for every click, so free text lands where the double click was.
		    	      rootx=e.getX();  rooty=e.getY();
		              if (e.getClickCount()==2) {
				     textWrite.show(e.getComponent(),e.getX(),e.getY());
		              }
				
			      else
			      if (SwingUtilities.isRightMouseButton(e)) {
				      if (allowOptionPopup) optionMenu.show(e.getComponent(),e.getX(),e.getY());
		              }
		    	      else {
		    	    	    pmenu.setLabel(null);
                                     nodeClicked = branchClicked(e.getX(),e.getY());
		    	    	    if ( nodeClicked!= null ) {
	  					    	rootx=e.getX();  rooty=e.getY();
                                                Node2D n2d=get2d(nodeClicked);
						        pmenu.removeAll();
                                                        addToPop("Place the root here");
                                                        // Subtree actions apply only to nodes with several
                                                        // children; a collapsed one is offered only "Show
                                                        // this subtree".
                                                        if (nodeClicked.getChildCount()>1) {
								if (!n2d.isLeaf()) {
									   addToPop("Flip childs");
	                                                        addToPop("Don't show this subtree");
	                                                        addToPop("Show only this subtree");
						        	   pmenu.add(hightlight);
							           pmenu.add(branchOnly);
                                                              } 
							else {
						                addToPop("Show this subtree");
						              }
						}
						
 	        			                   pmenu.show(e.getComponent(),e.getX(),e.getY());
					    }
                                    else {
                                        // The rename box starts with the current name.
                                        nodeClicked= nameClicked(e.getX(),e.getY());
                                        if (nodeClicked!=null) {
                                               System.out.println("node clicked ="+nodeClicked.getName());
                                               typing2.setText(nodeClicked.getName());
		                               nameMenu.show(e.getComponent(),e.getX(),e.getY());

                                           }
                                           else    {
                                                pmenu.removeAll();
						addToPop(options[3]);
						if (root) addToPop(options[1]);
						if (!root) addToPop(options[0]);
					addToPop(options[2]);
					if (drawBL) addToPop(options[4]);
					if (!drawBL) addToPop(options[5]);
					if (drawMut) addToPop(options[6]);
					if (!drawMut) addToPop(options[7]);
				// Shows "Show the whole tree" when a subtree is collapsed or only part of the tree
				// is shown.
				if (nCompressed>0) addToPop(options[8]);
				
		    	    			pmenu.show(e.getComponent(),e.getX(),e.getY());
                                    }
                        }
		    		  }
			}
	}
    
    
	/**
	 * The clicked item's label is the new size in points; a relayout follows because label widths
	 * change the fit.
	 */
	class FontSize implements ActionListener, java.io.Serializable {
    	public void actionPerformed(final ActionEvent e) {
			fontSize=Integer.parseInt(e.getActionCommand());
			needUpdate=true;
			repaint();
			}
        }
    
    /**
     * Treats the command as a percentage, so "50" gives alpha 0.5.
     */
    class alphaSelection implements ActionListener, java.io.Serializable {
    	public void actionPerformed(final ActionEvent e) {
				    	alpha=0.01*Integer.parseInt(e.getActionCommand());
				    	repaint();
			}
	}
	class OptionMenuHandler implements ActionListener, java.io.Serializable {
    public void actionPerformed(final ActionEvent e) {
	}
	}
     /**
      * Branch-only highlight: edits the node's option, or a new one, and marks it self-only. An
      * existing subtree option is changed in place and becomes self-only too. Each command changes
      * one attribute and keeps earlier changes; "Same options as parent branch" removes the
      * option.
      */
     class HightlightOption2 implements  ActionListener, java.io.Serializable {
    public void actionPerformed(final ActionEvent e) {
			final Node2D n2d=get2d(nodeClicked);
			final String cmd=e.getActionCommand();
			if (cmd=="Same options as parent branch")
				{ n2d.setDrawingOption(null);
				return;}
			DrawingOption dp=n2d.getDrawingOption();	    
			if  (dp==null) dp=new DrawingOption();
		    if (cmd=="Black color") dp.color=Color.black;
		    if (cmd=="Red color") dp.color=Color.red;
		    if (cmd=="Blue color") dp.color=Color.blue;
		    if (cmd=="Green color") dp.color=Color.green;
		    if (cmd=="Default line") dp.defaultLine();
		    if (cmd=="Thicker line") dp.thicker();
		    if (cmd=="Thinner line") dp.thinner();
				
		    if (cmd=="Dashed line 1") dp.setDash(new float[]{2.0F,2.0F});
		    if (cmd=="Dashed line 2") dp.setDash(new float[]{3.0F,2.0F,1.0F,2.0F});
				
				
			    dp.applySelfOnly(true);
			    n2d.setDrawingOption(dp);
					repaint();
        }
	}

   /**
    * Subtree highlight: the same edits as the branch-only handler, but the option is marked as
    * applying to the whole subtree below the node.
    */
   class HightlightOption implements  ActionListener, java.io.Serializable {
    public void actionPerformed(final ActionEvent e) {
			final Node2D n2d=get2d(nodeClicked);
			final String cmd=e.getActionCommand();
			if (cmd=="Same options as parent branch")
				{ n2d.setDrawingOption(null);
				return;}
			DrawingOption dp=n2d.getDrawingOption();	    
			if  (dp==null) dp=new DrawingOption();
		    if (cmd=="Black color") dp.color=Color.black;
		    if (cmd=="Red color") dp.color=Color.red;
		    if (cmd=="Blue color") dp.color=Color.blue;
		    if (cmd=="Green color") dp.color=Color.green;
		    if (cmd=="Default line") dp.defaultLine();
		    if (cmd=="Thicker line") dp.thicker();
		    if (cmd=="Thinner line") dp.thinner();
		    if (cmd=="Dashed line 1") dp.setDash(new float[]{2.0F,2.0F});
		    if (cmd=="Dashed line 2") dp.setDash(new float[]{3.0F,2.0F,1.0F,2.0F});
			    dp.applySelfOnly(false);
			    n2d.setDrawingOption(dp);
					repaint();
        }
   }

   class  popupWrite implements  ActionListener, java.io.Serializable {

     public void  actionPerformed(final ActionEvent e) {
	 if (e.getActionCommand()!="nameChanged") {
		     // The text goes into the first free slot at the last click position; when all 50
		     // slots are taken, it is not stored.
		     String tt=typing.getText();
		     for (int i=0;i<drawString.length;i++) 
			  if (drawString[i]==null) {
					  drawString[i]=tt;
					  atLocationx[i]=(int) rootx;
					  atLocationy[i]=(int) rooty;
					  break;
					  }
				  textWrite.setVisible(false);
				  typing.setText("");
					repaint();
				  return;
	    }
	    else {
		    // Renames the node found by the name hit test that opened this popup.
		    nodeClicked.setName(typing2.getText());
		  nameMenu.setVisible(false);
				repaint();
	        }
	}

    }

   // keeps the progress bar in step with the layout progress
   class updateProgress extends Thread {
	/**
	 * Copies progValue into the bar every 100 ms; any exception, interruption included, is
	 * swallowed and the loop starts again.
	 */
	public void run() {
		while (true) {
			try {
				while (true) {
					pbar.setValue(progValue);
					Thread.sleep(100L);
				}
			} catch (final Exception e) {}
		}
	}
   }

}
