/*
 * Stand-in for the Nebula Gallery widget (org.eclipse.nebula.widgets.gallery), which Maven Central does not serve:
 * a small replacement written from the program's callers.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

/**
 * A group of a gallery, or an item of a group, with its text, image and data.
 */
public class GalleryItem extends Item {

	private final Gallery gallery;

	// Items of a group
	final List<GalleryItem> items = new ArrayList<>();

	// Position in the whole content, set by the group renderer
	Rectangle bounds = new Rectangle(0, 0, 0, 0);

	/**
	 * Creates a group at the end of a gallery.
	 * 
	 * @param parent
	 *            the gallery
	 */
	public GalleryItem(final Gallery parent) {
		super(parent, SWT.NONE);
		gallery = parent;
		parent.groups.add(this);
		gallery.changed();
	}

	/**
	 * Creates an item at the end of a group.
	 * 
	 * @param parent
	 *            the group
	 */
	public GalleryItem(final GalleryItem parent) {
		super(parent, SWT.NONE);
		gallery = parent.gallery;
		parent.items.add(this);
		gallery.changed();
	}

	/**
	 * Returns the items of this group.
	 * 
	 * @return the items
	 */
	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	/**
	 * Returns the bounds of this item, relative to the gallery (groups have no area).
	 * 
	 * @return the bounds
	 */
	public Rectangle getBounds() {
		gallery.layoutItems();
		return new Rectangle(bounds.x, bounds.y - gallery.getVerticalBar().getSelection(), bounds.width, bounds.height);
	}

	@Override
	public void setText(final String text) {
		super.setText(text);
		gallery.redraw();
	}

	@Override
	public void setImage(final Image image) {
		super.setImage(image);
		gallery.redraw();
	}
}
