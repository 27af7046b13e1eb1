/*
 * Stand-in for the Nebula Gallery widget (org.eclipse.nebula.widgets.gallery), which Maven Central does not serve:
 * a small replacement written from the program's callers.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws the items of a gallery.
 */
public abstract class AbstractGalleryItemRenderer {

	// Space between the item border, its image and its text
	static final int PADDING = 3;

	/*
	 * Draws an item in its bounds, relative to the gallery.
	 */
	abstract void draw(GC gc, GalleryItem item, boolean selected, Rectangle bounds);

	/**
	 * Releases the renderer; it holds no resource (only system colors).
	 */
	public void dispose() {
		// Nothing to release
	}

	/*
	 * Fills the item with the selection color when selected, and sets the text color.
	 */
	static void drawBackground(final GC gc, final GalleryItem item, final boolean selected, final Rectangle bounds) {
		if (selected) {
			gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, 2 * PADDING, 2 * PADDING);
		}
		gc.setForeground(item.getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
	}

	/*
	 * Draws an image centered in an area, scaled down to fit it with its aspect ratio kept.
	 */
	static void drawImage(final GC gc, final Image image, final int x, final int y, final int width, final int height) {
		if ((image == null) || (width <= 0) || (height <= 0)) {
			return;
		}
		final Rectangle size = image.getBounds();
		final double scale = Math.min(1, Math.min((double) width / size.width, (double) height / size.height));
		final int w = Math.max(1, (int) (size.width * scale));
		final int h = Math.max(1, (int) (size.height * scale));
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 0, 0, size.width, size.height, x + ((width - w) / 2), y + ((height - h) / 2), w, h);
	}

	/*
	 * Draws a text from x (or centered in width), cut with an ellipsis when too long.
	 */
	static void drawText(final GC gc, final String text, final int x, final int y, final int width, final boolean center) {
		String shown = text;
		// Drop the last characters until the text and its ellipsis fit
		for (int end = text.length(); (end > 0) && (gc.textExtent(shown).x > width); end--) {
			shown = text.substring(0, end - 1) + "..."; //$NON-NLS-1$
		}
		final int left = center ? x + ((width - gc.textExtent(shown).x) / 2) : x;
		gc.drawText(shown, left, y, true);
	}
}
