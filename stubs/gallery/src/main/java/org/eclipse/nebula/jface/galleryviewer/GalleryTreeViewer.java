/*
 * Stand-in for the Nebula Gallery widget's JFace viewer (org.eclipse.nebula.jface.galleryviewer), which Maven
 * Central does not serve: a small replacement written from the program's callers.
 */
package org.eclipse.nebula.jface.galleryviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Viewer showing a two level tree in a gallery: the input's elements are the groups, their children
 * (ITreeContentProvider.getChildren) the items, each labelled by an ILabelProvider (text and image) and ordered by
 * the comparator. Every refresh builds the items again.
 */
public class GalleryTreeViewer extends StructuredViewer {

	private final Gallery gallery;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the gallery style (SWT.MULTI for multiple selection)
	 */
	public GalleryTreeViewer(final Composite parent, final int style) {
		gallery = new Gallery(parent, style);
		hookControl(gallery);
	}

	/**
	 * Returns the gallery widget.
	 * 
	 * @return the gallery
	 */
	public Gallery getGallery() {
		return gallery;
	}

	@Override
	public Control getControl() {
		return gallery;
	}

	/**
	 * Expands all groups: the gallery always shows its groups expanded, so there is nothing to do.
	 */
	public void expandAll() {
		// Groups are always expanded
	}

	/**
	 * Returns the cell of the item under a point.
	 * 
	 * @param point
	 *            the point, relative to the gallery
	 * @return the cell, null when no item is there
	 */
	public ViewerCell getCell(final Point point) {
		final GalleryItem item = gallery.getItem(point);
		return item == null ? null : new GalleryViewerRow(item).getCell(0);
	}

	@Override
	public void addDropSupport(final int operations, final Transfer[] transferTypes, final DropTargetListener listener) {
		super.addDropSupport(operations, transferTypes, listener);
		// A drop target only finds the items of tables and trees by itself; this effect gives the drop listeners the
		// item under the pointer (event.item), from which ViewerDropAdapter takes its target
		((DropTarget) gallery.getData(DND.DROP_TARGET_KEY)).setDropTargetEffect(new DropTargetEffect(gallery) {
			@Override
			public Widget getItem(final int x, final int y) {
				return gallery.getItem(gallery.toControl(x, y));
			}
		});
	}

	@Override
	protected void inputChanged(final Object input, final Object oldInput) {
		refresh();
	}

	@Override
	protected Object[] getRawChildren(final Object parent) {
		if (equals(parent, getRoot())) {
			return super.getRawChildren(parent);
		}
		// Items are the children of a group, not its elements
		final Object[] children = ((ITreeContentProvider) getContentProvider()).getChildren(parent);
		return children != null ? children : new Object[0];
	}

	@Override
	protected void internalRefresh(final Object element) {
		gallery.removeAll();
		for (final Object groupElement : getSortedChildren(getRoot())) {
			final GalleryItem group = new GalleryItem(gallery);
			doUpdateItem(group, groupElement, true);
			for (final Object itemElement : getSortedChildren(groupElement)) {
				doUpdateItem(new GalleryItem(group), itemElement, true);
			}
		}
	}

	@Override
	protected Widget doFindInputItem(final Object element) {
		return equals(element, getRoot()) ? gallery : null;
	}

	@Override
	protected Widget doFindItem(final Object element) {
		for (final GalleryItem group : gallery.getItems()) {
			if (equals(element, group.getData())) {
				return group;
			}
			for (final GalleryItem item : group.getItems()) {
				if (equals(element, item.getData())) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	protected void doUpdateItem(final Widget widget, final Object element, final boolean fullMap) {
		if (widget instanceof GalleryItem) {
			final GalleryItem item = (GalleryItem) widget;
			final ILabelProvider labelProvider = (ILabelProvider) getLabelProvider();
			final String text = labelProvider.getText(element);
			item.setData(element);
			item.setText(text != null ? text : ""); //$NON-NLS-1$
			item.setImage(labelProvider.getImage(element));
		}
	}

	@Override
	protected List<Object> getSelectionFromWidget() {
		final List<Object> elements = new ArrayList<>();
		for (final GalleryItem item : gallery.getSelection()) {
			elements.add(item.getData());
		}
		return elements;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected void setSelectionToWidget(final List elements, final boolean reveal) {
		final List<GalleryItem> items = new ArrayList<>();
		if (elements != null) {
			for (final Object element : elements) {
				final Widget item = doFindItem(element);
				if (item != null) {
					items.add((GalleryItem) item);
				}
			}
		}
		gallery.setSelection(items.toArray(new GalleryItem[0]));
		if (reveal && !items.isEmpty()) {
			gallery.showItem(items.get(0));
		}
	}

	@Override
	public void reveal(final Object element) {
		final Widget item = doFindItem(element);
		if (item != null) {
			gallery.showItem((GalleryItem) item);
		}
	}

	/*
	 * Row of one gallery item, the only way to build its ViewerCell; the gallery has one column and its renderers
	 * choose colors and font.
	 */
	private final class GalleryViewerRow extends ViewerRow {

		private final GalleryItem item;

		GalleryViewerRow(final GalleryItem item) {
			this.item = item;
		}

		@Override
		public Rectangle getBounds(final int columnIndex) {
			return item.getBounds();
		}

		@Override
		public Rectangle getBounds() {
			return item.getBounds();
		}

		@Override
		public Widget getItem() {
			return item;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Image getImage(final int columnIndex) {
			return item.getImage();
		}

		@Override
		public void setImage(final int columnIndex, final Image image) {
			item.setImage(image);
		}

		@Override
		public String getText(final int columnIndex) {
			return item.getText();
		}

		@Override
		public void setText(final int columnIndex, final String text) {
			item.setText(text);
		}

		@Override
		public Color getBackground(final int columnIndex) {
			return null;
		}

		@Override
		public void setBackground(final int columnIndex, final Color color) {
			// Colors come from the item renderer
		}

		@Override
		public Color getForeground(final int columnIndex) {
			return null;
		}

		@Override
		public void setForeground(final int columnIndex, final Color color) {
			// Colors come from the item renderer
		}

		@Override
		public Font getFont(final int columnIndex) {
			return null;
		}

		@Override
		public void setFont(final int columnIndex, final Font font) {
			// The font is the gallery's
		}

		@Override
		public Control getControl() {
			return gallery;
		}

		@Override
		public ViewerRow getNeighbor(final int direction, final boolean sameLevel) {
			// Cells of this viewer are only read for their element
			return null;
		}

		@Override
		public TreePath getTreePath() {
			return null;
		}

		@Override
		public Object clone() {
			return new GalleryViewerRow(item);
		}

		@Override
		public Object getElement() {
			return item.getData();
		}
	}
}
