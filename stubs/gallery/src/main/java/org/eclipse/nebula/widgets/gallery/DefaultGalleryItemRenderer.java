/*
 * Stand-in for the Nebula Gallery widget (org.eclipse.nebula.widgets.gallery), which Maven Central does not serve:
 * a small replacement written from the program's callers.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Item renderer drawing the image with the text centered below it.
 */
public class DefaultGalleryItemRenderer extends AbstractGalleryItemRenderer {

	@Override
	void draw(final GC gc, final GalleryItem item, final boolean selected, final Rectangle bounds) {
		drawBackground(gc, item, selected, bounds);
		final int textHeight = gc.getFontMetrics().getHeight();
		final int width = bounds.width - (2 * PADDING);
		drawImage(gc, item.getImage(), bounds.x + PADDING, bounds.y + PADDING, width, bounds.height - textHeight - (3 * PADDING));
		drawText(gc, item.getText(), bounds.x + PADDING, (bounds.y + bounds.height) - textHeight - PADDING, width, true);
	}
}
