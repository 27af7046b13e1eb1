/*
 * Stand-in for the Nebula Gallery widget (org.eclipse.nebula.widgets.gallery), which Maven Central does not serve:
 * a small replacement written from the program's callers.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Item renderer drawing the image in a square on the left and the text beside it, as a list.
 */
public class ListItemRenderer extends AbstractGalleryItemRenderer {

	@Override
	void draw(final GC gc, final GalleryItem item, final boolean selected, final Rectangle bounds) {
		drawBackground(gc, item, selected, bounds);
		final int side = bounds.height - (2 * PADDING);
		drawImage(gc, item.getImage(), bounds.x + PADDING, bounds.y + PADDING, side, side);
		final int textX = bounds.x + side + (2 * PADDING);
		final int textY = bounds.y + ((bounds.height - gc.getFontMetrics().getHeight()) / 2);
		drawText(gc, item.getText(), textX, textY, (bounds.x + bounds.width) - PADDING - textX, false);
	}
}
