package fenlenor.util;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.util.concurrent.CountDownLatch;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FileUtilityTest {

	/**
	 * Waits for the save dialog to show and returns its chooser.
	 */
	public static JFileChooser showingChooser() throws InterruptedException {
		// Up to 200 tries 50 ms apart, about 10 seconds, before giving up.
		for (int k = 0; k < 200; k++) {
			// Looks for a showing dialog whose content pane holds the chooser as its first
			// component.
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
					return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
			Thread.sleep(50);
		}
		throw new AssertionError("no save dialog");
	}

	/**
	 * Cancelling the save dialog gives no file, and writing to no file does nothing (the viewer
	 * passes the dialog's answer straight on).
	 */
	@Test
	public void cancelledSaveGivesNoFileAndWritesNothing() throws Exception {
		final String[] name = { "not set", "not written" };
		final CountDownLatch done = new CountDownLatch(1);
		// Runs later on the event thread, because getFileName blocks there in the modal dialog
		// until this thread cancels it.
		SwingUtilities.invokeLater(() -> {
			try {
				name[0] = FileUtility.getFileName(null);
				FileUtility.writeJPEG(new JPanel(), name[0]);
				name[1] = "returned";
			} finally {
				done.countDown();
			}
		});
		final JFileChooser chooser = showingChooser();
		SwingUtilities.invokeAndWait(() -> chooser.cancelSelection());
		done.await();
		// Cancelling yields null, and writeJPEG returned without writing.
		assertEquals(null, name[0]);
		assertEquals("returned", name[1]);
	}
}
