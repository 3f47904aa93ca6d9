/*
 * Each test shows the sample tree, with three mutations on D's branch, in a JTree inside a frame.
 * It drives the viewer on the event thread through mouse events and menu item clicks, then paints
 * the panel into an image, or reads node positions from get2d. Most pixel checks compare the count
 * of non-white pixels before and after an option, so labels or thicker lines raise the count and
 * gaps lower it. Helpers find menu items by their label path, nested components by a test, and
 * click points on branches from node positions.
 */
package fenlenor.tree;

import static fenlenor.tree.TreeUtilityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fenlenor.util.FileUtilityTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The viewer's jobs, driven as a user does: clicks on the shown panel open the program's pop-up
 * menus, whose items are clicked; the panel is then painted into an image.
 */
public class JTreeTest {
	/**
	 * Holds the saved JPEG and is removed after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by show before every test; close disposes the frame afterwards, and
	 * startCommandDrawsRandomTree swaps in another frame and viewer.
	 */
	Tree tree;
	JTree jt;
	JFrame frame;

	@Before
	public void show() throws Throwable {
		tree = TreeUtilityTest.sample();
		// The mutation count on D gives "Show mutations" a label to draw.
		find(tree.getRoot(), "D").getBranch().setMutation(3);
		// Components are built and shown on the event thread. invokeAndWait returns only once the
		// fields are set.
		onEdt(() -> {
			jt = new JTree();
			jt.setLineSize(2);
			jt.setTree(tree);
			frame = new JFrame();
			frame.getContentPane().add(jt);
			frame.pack();
			frame.setVisible(true);
		});
	}

	@After
	public void close() throws Throwable {
		onEdt(() -> frame.dispose());
	}

	/**
	 * Runs r on the event dispatch thread and waits for it. A failed assertion inside r arrives
	 * wrapped in InvocationTargetException, so the cause is rethrown and the test fails with its
	 * own message.
	 */
	static void onEdt(Runnable r) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	BufferedImage paint() throws Throwable {
		// The image is sized to the panel at the moment of the call, while the painting itself
		// runs on the event thread.
		BufferedImage img = new BufferedImage(jt.getWidth(), jt.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			Graphics2D g = img.createGraphics();
			jt.paint(g);
			g.dispose();
		});
		return img;
	}

	static int rgb(BufferedImage img, double x, double y) {
		// Truncates coordinates to whole pixels and masks off alpha, so colours compare as
		// 0xRRGGBB.
		return img.getRGB((int) x, (int) y) & 0xFFFFFF;
	}

	static int count(BufferedImage img, int rgb) {
		int k = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				k += rgb(img, x, y) == rgb ? 1 : 0;
		return k;
	}

	static int dark(BufferedImage img) {
		// Every pixel that is not pure white counts as dark, coloured ones included.
		return img.getWidth() * img.getHeight() - count(img, 0xFFFFFF);
	}

	void click(double x, double y, int button, int times) throws Throwable {
		// Sends MOUSE_CLICKED straight to the panel. times is the click count, so 2 makes a double
		// click, and button picks left (BUTTON1) or right (BUTTON3).
		onEdt(() -> jt.dispatchEvent(new MouseEvent(jt, MouseEvent.MOUSE_CLICKED, 0L, 0, (int) x, (int) y,
				times, false, button)));
	}

	/**
	 * A left click on the branch above n, at fraction f of its drawn length up from n.
	 */
	void clickBranch(String name, double f) throws Throwable {
		Node n = find(tree.getRoot(), name);
		JTree.Node2D c = jt.get2d(n), p = jt.get2d(n.getParent());
		// x stays at the node's x, and y moves from the node toward its parent by f of the gap.
		// With the node at y 200, its parent at y 100 and f 0.5, the click lands at y 150.
		click(c.getX(), c.getY() - f * (c.getY() - p.getY()), MouseEvent.BUTTON1, 1);
	}

	void clickEmpty() throws Throwable {
		// (1, 1) serves as a spot with no branch, so the click opens the empty-space pop-up.
		click(1, 1, MouseEvent.BUTTON1, 1);
	}

	/**
	 * The item of a shown menu, found by its labels through the submenus.
	 */
	static JMenuItem item(JComponent menu, String... path) throws Throwable {
		// A one-element array carries the result out of the lambda.
		JMenuItem[] found = new JMenuItem[1];
		onEdt(() -> {
			// The menu must already be showing, which means the click before this opened it.
			assertTrue(menu.isVisible());
			Component[] items = menu.getComponents();
			for (String label : path) {
				// Reset for each label. If several items share a label, the last one is kept.
				found[0] = null;
				for (Component c : items)
					if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText()))
						found[0] = (JMenuItem) c;
				assertNotNull(label, found[0]);
				// Only a JMenu leads one level down; after a plain item, the next label is
				// searched among the same items.
				if (found[0] instanceof JMenu)
					items = ((JMenu) found[0]).getMenuComponents();
			}
		});
		return found[0];
	}

	void choose(JPopupMenu menu, String... path) throws Throwable {
		JMenuItem item = item(menu, path);
		onEdt(() -> {
			// Hides the pop-up first, as a real choice would, then clicks the item with no press
			// delay.
			menu.setVisible(false);
			item.doClick(0);
		});
	}

	/**
	 * The first component within c, through submenus, that passes the test.
	 */
	static Component in(Component c, Predicate<Component> test) {
		// Depth-first search that returns c itself when it passes.
		if (test.test(c))
			return c;
		// A JMenu keeps its items in its pop-up, which getMenuComponents reaches. Any other
		// component is cast to Container.
		Component[] ks = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents();
		for (Component k : ks)
			if (in(k, test) != null)
				return in(k, test);
		return null;
	}

	@Test
	public void startCommandDrawsRandomTree() throws Throwable {
		// main opens its own frame. The test takes that frame in place of the one from show, so
		// close disposes it.
		JTree.main(new String[] { "6" });
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && f.getTitle().equals("Doe's JTree")) {
				frame.dispose();
				frame = (JFrame) f;
			}
		jt = (JTree) frame.getContentPane().getComponent(0);
		BufferedImage img = paint();
		Map leaves = new HashMap();
		// Leaves are keyed by name, so six entries need six distinct names.
		TreeUtilityTest.leaves(jt.tree.getRoot(), leaves);
		assertEquals(6, leaves.size());
		for (Object leaf : leaves.values()) {
			JTree.Node2D c = jt.get2d((Node) leaf);
			// Every leaf must be drawn at its point, so that pixel is not white.
			assertFalse(rgb(img, c.getX(), c.getY()) == 0xFFFFFF);
		}
	}

	@Test
	public void branchPopupFlipsHidesAndShowsSubtrees() throws Throwable {
		Node x = find(tree.getRoot(), "X"), a = find(tree.getRoot(), "A"), b = find(tree.getRoot(), "B");
		paint();
		// After the flip, A and B must trade these x positions.
		double ax = jt.get2d(a).getX(), bx = jt.get2d(b).getX();
		clickBranch("X", 0.5);
		choose(jt.pmenu, "Flip childs");
		paint();
		assertEquals(b, x.getChildAt(0));
		assertEquals(bx, jt.get2d(a).getX(), 1e-9);
		assertEquals(ax, jt.get2d(b).getX(), 1e-9);

		clickBranch("X", 0.5);
		choose(jt.pmenu, "Don't show this subtree");
		paint();
		// Hiding X's subtree leaves four shown, down from the five leaves A to E.
		assertEquals(4, jt.updateLeafs());
		clickBranch("X", 0.5);
		choose(jt.pmenu, "Show this subtree");
		paint();
		assertEquals(5, jt.updateLeafs());

		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Show only this subtree");
		paint();
		assertEquals(find(tree.getRoot(), "Z"), jt.currentRoot);
		// Z's subtree holds C, D and E.
		assertEquals(3, jt.updateLeafs());
		clickEmpty();
		choose(jt.pmenu, "Show the whole tree");
		paint();
		assertEquals(tree.getRoot(), jt.currentRoot);
		assertEquals(5, jt.updateLeafs());
	}

	@Test
	public void placeTheRootHereSplitsTheClickedBranch() throws Throwable {
		Node y = find(tree.getRoot(), "Y");
		paint();
		// Y's branch is 2 long, so a quarter of the way up puts the new root about 0.5 above Y.
		clickBranch("Y", 0.25);
		choose(jt.pmenu, "Place the root here");
		paint();
		assertEquals(tree.getRoot(), jt.currentRoot);
		assertEquals(tree.getRoot(), y.getParent());
		// The tolerance allows for the click point being cut to whole pixels.
		assertEquals(0.5, y.getBranch().getLength(), 0.1);
	}

	@Test
	public void emptySpacePopupChangesTheLayoutAndLabels() throws Throwable {
		// Count with neither label kind shown.
		int base = dark(paint());
		String[][] labels = { { "Show branch length", "Don't show branch length" },
				{ "Show mutations", "Don't show mutations" } };
		for (String[] on : labels) {
			clickEmpty();
			choose(jt.pmenu, on[0]);
			// Turning a label kind on must darken more pixels, and turning it off must restore the
			// base count exactly.
			assertTrue(on[0], dark(paint()) > base);
			clickEmpty();
			choose(jt.pmenu, on[1]);
			assertEquals(on[1], base, dark(paint()));
		}

		// Unrooted, then one rotation step turns every leaf by 45 degrees about the root.
		clickEmpty();
		choose(jt.pmenu, "Draw unrooted tree");
		paint();
		Node d = find(tree.getRoot(), "D");
		double before = angle(d);
		clickEmpty();
		choose(jt.pmenu, "Rotating the tree");
		paint();
		// IEEEremainder maps the difference into [-pi, pi], so a turn across the atan2 cut does
		// not read as nearly 2 pi.
		double turn = Math.abs(Math.IEEEremainder(angle(d) - before, 2 * Math.PI));
		assertEquals(Math.PI / 4, turn, 1e-6);
		// The empty-space pop-up has no clicked node; a null key in the layout map broke the
		// next layout.
		assertFalse(jt.map.containsKey(null));

		clickEmpty();
		choose(jt.pmenu, "Draw rooted tree");
		clickEmpty();
		// Asked for while drawing rooted; jt.root must then be true.
		choose(jt.pmenu, "MidPoint rooting");
		paint();
		assertTrue(jt.root);
		assertEquals(tree.getRoot(), jt.currentRoot);
		// The longest path, D to B, is 14, so rooting at its midpoint gives a height of 7.
		assertEquals(7, tree.height(), 1e-9);
	}

	double angle(Node n) {
		// Angle of n's drawn point seen from the root's point, in panel coordinates where y grows
		// downward.
		JTree.Node2D c = jt.get2d(n), r = jt.get2d(tree.getRoot());
		return Math.atan2(c.getY() - r.getY(), c.getX() - r.getX());
	}

	@Test
	public void highlightOptionsRestyleSubtreeOrBranch() throws Throwable {
		Node z = find(tree.getRoot(), "Z");
		// Positions are taken once, before any restyling; the checks rely on colour and line
		// options leaving nodes where they are.
		JTree.Node2D d = jt.get2d(find(tree.getRoot(), "D")), a = jt.get2d(find(tree.getRoot(), "A"));
		int base = dark(paint());
		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Draw subtree with", "Red color");
		BufferedImage img = paint();
		// D lies in Z's subtree and turns red, while A lies outside and stays black.
		assertEquals(0xFF0000, rgb(img, d.getX(), d.getY()));
		assertEquals(0, rgb(img, a.getX(), a.getY()));
		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Draw subtree with", "Thicker line");
		// A thicker line covers more pixels.
		assertTrue(dark(paint()) > base);
		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Draw subtree with", "Default line");
		// The default line brings back the base count exactly.
		assertEquals(base, dark(paint()));
		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Draw subtree with", "Dashed line 1");
		// A dashed line leaves gaps, so fewer pixels are dark.
		assertTrue(dark(paint()) < base);
		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Draw subtree with", "Same options as parent branch");
		// Taking the parent's options removes every red pixel.
		assertEquals(0, count(paint(), 0xFF0000));

		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Draw this branch with", "Blue color");
		img = paint();
		JTree.Node2D z2 = jt.get2d(z), r = jt.get2d(tree.getRoot());
		// The middle of Z's own branch is blue, while D below stays black: the branch option does
		// not reach the subtree.
		assertEquals(0x0000FF, rgb(img, z2.getX(), (z2.getY() + r.getY()) / 2));
		assertEquals(0, rgb(img, d.getX(), d.getY()));
	}

	@Test
	public void branchOptionKeepsTheSubtreeOptionAroundIt() throws Throwable {
		JTree.Node2D d = jt.get2d(find(tree.getRoot(), "D")), c = jt.get2d(find(tree.getRoot(), "C"));
		paint();
		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Draw subtree with", "Red color");
		clickBranch("Y", 0.5);
		choose(jt.pmenu, "Draw this branch with", "Blue color");
		// Y's blue branch option leaves the red of Z's subtree on D, which lies below Y.
		assertEquals(0xFF0000, rgb(paint(), d.getX(), d.getY()));

		// A branch-only option on Z is not handed down: after Y's red subtree, C is black again.
		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Draw subtree with", "Same options as parent branch");
		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Draw this branch with", "Blue color");
		clickBranch("Y", 0.5);
		choose(jt.pmenu, "Draw subtree with", "Red color");
		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Flip childs");
		assertEquals(0, rgb(paint(), c.getX(), c.getY()));
	}

	@Test
	public void showOnlySubtreeFillsThePanel() throws Throwable {
		paint();
		clickBranch("Z", 0.5);
		choose(jt.pmenu, "Show only this subtree");
		paint();
		double span = jt.get2d(find(tree.getRoot(), "E")).getX() - jt.get2d(find(tree.getRoot(), "C")).getX();
		// C and E are the outermost leaves of Z's subtree. Their drawn span must exceed half the
		// panel width.
		assertTrue("" + span, span > jt.getWidth() / 2);
	}

	@Test
	public void turningOneLabelKindOffLeavesTheOtherOff() throws Throwable {
		int base = dark(paint());
		// Both label kinds are off here, so turning either off again must change nothing.
		jt.showBranchLength(false);
		assertEquals(base, dark(paint()));
		jt.showMutation(false);
		assertEquals(base, dark(paint()));
	}

	@Test
	public void branchLengthsShownOverMarkedObjects() throws Throwable {
		int base = dark(paint());
		// Even with marked objects drawn, branch-length labels must still add dark pixels.
		jt.setDrawMarkedObject(true);
		clickEmpty();
		choose(jt.pmenu, "Show branch length");
		assertTrue(dark(paint()) > base);
	}

	@Test
	public void menuBarItemsChangeTheDrawing() throws Throwable {
		// Adds the component from fancyDisplay to the frame before menuBarPanel's controls are
		// searched.
		onEdt(() -> frame.getContentPane().add(jt.fancyDisplay()));
		int base = dark(paint());
		pick("Draw branch length");
		int labelled = dark(paint());
		assertTrue(labelled > base);
		// The button labelled 25 must darken more pixels than the labels alone.
		pick("25");
		assertTrue(dark(paint()) > labelled);
		pick("Draw unrooted tree");
		assertFalse(jt.root);
		int thin = dark(paint());
		// The thickness slider is told apart by its maximum of 5.
		JSlider thickness = (JSlider) in(jt.menuBarPanel, k -> k instanceof JSlider && ((JSlider) k).getMaximum() == 5);
		onEdt(() -> thickness.setValue(4));
		assertTrue(dark(paint()) > thin);
	}

	void pick(String label) throws Throwable {
		Component b = in(jt.menuBarPanel, k -> k instanceof AbstractButton && label.equals(((AbstractButton) k).getText()));
		onEdt(() -> ((AbstractButton) b).doClick(0));
	}

	@Test
	public void clickOnLeafNameRenamesIt() throws Throwable {
		paint();
		Node a = find(tree.getRoot(), "A");
		JTree.Node2D c = jt.get2d(a);
		// Clicks below A's point by half the width of "XXA" in the panel's font.
		click(c.getX(), c.getY() + jt.fm.stringWidth("XXA") / 2, MouseEvent.BUTTON1, 1);
		// The rename field starts with the current name.
		assertEquals("A", jt.typing2.getText());
		onEdt(() -> jt.typing2.setText("renamed"));
		assertTrue(jt.nameMenu.isVisible());
		// Clicking the button in nameMenu applies the typed name to the node.
		onEdt(() -> ((JButton) in(jt.nameMenu, k -> k instanceof JButton)).doClick(0));
		assertEquals("renamed", a.getName());
	}

	@Test
	public void doubleClickWritesFreeText() throws Throwable {
		int base = dark(paint());
		// A double click on the panel opens the free-text window.
		click(150, 150, MouseEvent.BUTTON1, 2);
		onEdt(() -> jt.typing.setText("note"));
		assertTrue(jt.textWrite.isVisible());
		onEdt(() -> ((JButton) in(jt.textWrite, k -> k instanceof JButton)).doClick(0));
		// The typed text is kept in drawString[0] and painted.
		assertEquals("note", jt.drawString[0]);
		assertTrue(dark(paint()) > base);
	}

	@Test
	public void optionMenuLineAndFontSizeChangeTheDrawing() throws Throwable {
		int base = dark(paint());
		// A right click opens the option menu.
		click(1, 1, MouseEvent.BUTTON3, 1);
		// The slider lives inside the "Line option" submenu.
		JSlider thickness = (JSlider) in(item(jt.optionMenu, "Line option"),
				k -> k instanceof JSlider && ((JSlider) k).getMaximum() == 5);
		onEdt(() -> thickness.setValue(4));
		int thick = dark(paint());
		assertTrue(thick > base);
		click(1, 1, MouseEvent.BUTTON3, 1);
		choose(jt.optionMenu, "Font Size", "20");
		assertTrue(dark(paint()) > thick);
	}

	@Test
	public void optionMenuSavesReadableJpeg() throws Throwable {
		File file = new File(folder.getRoot(), "tree.jpg");
		BufferedImage shown = paint();
		click(1, 1, MouseEvent.BUTTON3, 1);
		JMenuItem save = item(jt.optionMenu, "Save as JPEG");
		CountDownLatch done = new CountDownLatch(1);
		// Uses invokeLater rather than onEdt, because the click opens a save dialog that blocks
		// until answered, and waiting here would never end. The latch signals when doClick has
		// returned.
		SwingUtilities.invokeLater(() -> {
			jt.optionMenu.setVisible(false);
			save.doClick(0);
			done.countDown();
		});
		// Polls until the dialog shows, then answers it from this thread.
		JFileChooser chooser = FileUtilityTest.showingChooser();
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Waits until the save has finished before the file is read.
		done.await();
		BufferedImage img = ImageIO.read(file);
		assertEquals(jt.getWidth(), img.getWidth());
		assertEquals(jt.getHeight(), img.getHeight());
		// The tree is there; the border, off while saving, is not.
		JTree.Node2D d = jt.get2d(find(tree.getRoot(), "D"));
		// The blue byte at D's point is low, so the tree line is dark in the saved image.
		assertTrue((rgb(img, d.getX(), d.getY()) & 0xFF) < 100);
		assertTrue(rgb(shown, 0, 0) != 0xFFFFFF);
		// The shown panel has a non-white corner pixel, but the saved one is near white there,
		// with blue above 200 rather than an exact match because JPEG shifts colours.
		assertTrue((rgb(img, 0, 0) & 0xFF) > 200);
	}
}
