package fenlenor.util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

public class FileUtility {
	/**
	 * Shows a save dialog over parent and returns the chosen path, or null when it is cancelled.
	 */
	public static String getFileName(Component parent) {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile().getPath();
	}

	/**
	 * Paints the component at its current size into an RGB image, within this call, and writes
	 * it as a JPEG. A null file writes nothing; errors are printed.
	 */
	public static void writeJPEG(Component c, String file) {
		if (file == null)
			return;
		// RGB without alpha, a form the JPEG writer accepts; a width or height of 0 throws here.
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		c.paint(g);
		// Released before writing; the image keeps its pixels.
		g.dispose();
		try {
			ImageIO.write(image, "jpeg", new File(file));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
