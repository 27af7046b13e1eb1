/*
 * Stand-in for the Nebula Gallery widget (org.eclipse.nebula.widgets.gallery), which Maven Central does not serve:
 * a small replacement written from the program's callers.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Group renderer without group header: the items of each group fill rows of fixed size items.
 */
public class NoGroupRenderer extends AbstractGalleryGroupRenderer {

	private int itemWidth = 80;

	private int itemHeight = 80;

	private int minMargin = 2;

	private boolean autoMargin;

	/**
	 * Sets the item width.
	 * 
	 * @param itemWidth
	 *            the width in pixels
	 */
	public void setItemWidth(final int itemWidth) {
		this.itemWidth = itemWidth;
	}

	/**
	 * Sets the item height.
	 * 
	 * @param itemHeight
	 *            the height in pixels
	 */
	public void setItemHeight(final int itemHeight) {
		this.itemHeight = itemHeight;
	}

	/**
	 * Sets the smallest space around the items.
	 * 
	 * @param minMargin
	 *            the margin in pixels
	 */
	public void setMinMargin(final int minMargin) {
		this.minMargin = minMargin;
	}

	/**
	 * Spreads the width left by a row over the margins, or keeps the margins at their minimum.
	 * 
	 * @param autoMargin
	 *            true to spread the width
	 */
	public void setAutoMargin(final boolean autoMargin) {
		this.autoMargin = autoMargin;
	}

	/**
	 * Without header there is nothing to fold a group with, so groups are always shown expanded whatever the value.
	 * 
	 * @param alwaysExpanded
	 *            true to keep groups expanded
	 */
	public void setAlwaysExpanded(final boolean alwaysExpanded) {
		// Groups are always expanded
	}

	@Override
	int layout(final List<GalleryItem> items, final int width, final int top) {
		final int columns = Math.max(1, (width - minMargin) / (itemWidth + minMargin));
		final int margin = autoMargin ? Math.max(minMargin, (width - (columns * itemWidth)) / (columns + 1)) : minMargin;
		for (int i = 0; i < items.size(); i++) {
			items.get(i).bounds = new Rectangle(margin + ((i % columns) * (itemWidth + margin)),
					top + margin + ((i / columns) * (itemHeight + margin)), itemWidth, itemHeight);
		}
		final int rows = (items.size() + columns - 1) / columns;
		return top + margin + (rows * (itemHeight + margin));
	}
}
