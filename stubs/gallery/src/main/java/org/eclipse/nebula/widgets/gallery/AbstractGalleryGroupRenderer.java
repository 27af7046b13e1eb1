/*
 * Stand-in for the Nebula Gallery widget (org.eclipse.nebula.widgets.gallery), which Maven Central does not serve:
 * a small replacement written from the program's callers.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.List;

/**
 * Places the items of each group of a gallery.
 */
public abstract class AbstractGalleryGroupRenderer {

	/*
	 * Sets the bounds of the items of one group, which starts at top in a content of the given width; returns the
	 * bottom of the group.
	 */
	abstract int layout(List<GalleryItem> items, int width, int top);

	/**
	 * Releases the renderer; it holds no resource.
	 */
	public void dispose() {
		// Nothing to release
	}
}
