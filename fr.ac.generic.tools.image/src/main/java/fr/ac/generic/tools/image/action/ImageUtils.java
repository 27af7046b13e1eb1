package fr.ac.generic.tools.image.action;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * SWT image helpers
 */
public class ImageUtils {

	/**
	 * Draw an image at another size
	 *
	 * @param src image, left as is
	 * @param width new width
	 * @param height new height
	 * @return a new image, the caller disposes it
	 */
	public static Image resize(final Image src, final int width, final int height) {
		// The caller owns the new image. The GC is disposed here in any case, even when drawing
		// throws.
		final Image image = new Image(src.getDevice(), width, height);
		final GC gc = new GC(image);
		try {
			gc.setAntialias(SWT.ON);
			gc.setInterpolation(SWT.HIGH);
			final Rectangle bounds = src.getBounds();
			// The whole source is stretched to width x height; its aspect ratio is not kept.
			gc.drawImage(src, 0, 0, bounds.width, bounds.height, 0, 0, width, height);
		} finally {
			gc.dispose();
		}
		return image;
	}
}
