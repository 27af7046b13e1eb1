/*
 * Stand-in for the Nebula Gallery widget (org.eclipse.nebula.widgets.gallery), which Maven Central does not serve:
 * a small replacement written from the program's callers.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Scrollable control showing groups of items as a grid: the group renderer places the items, the item renderer draws
 * each one. Items are chosen by click, Ctrl+click and Shift+click (with SWT.MULTI); a change sends SWT.Selection and a
 * double click on an item sends SWT.DefaultSelection, both with the item in event.item.
 */
public class Gallery extends Canvas {

	// Scroll step in pixels, for the scroll bar arrows and the wheel
	private static final int SCROLL_INCREMENT = 20;

	// Groups, each holding its items
	final List<GalleryItem> groups = new ArrayList<>();

	private final List<GalleryItem> selection = new ArrayList<>();

	// Item Shift+click ranges start from
	private GalleryItem anchor;

	// Selected item pressed without modifier: it becomes the only selection on release unless it was dragged
	private GalleryItem pending;

	// Item positions must be computed again before use
	private boolean dirty = true;

	private AbstractGalleryGroupRenderer groupRenderer = new NoGroupRenderer();

	private AbstractGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            SWT.MULTI for multiple selection, SWT.V_SCROLL is always added
	 */
	public Gallery(final Composite parent, final int style) {
		super(parent, style | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		addListener(SWT.Paint, this::paint);
		addListener(SWT.Resize, e -> changed());
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.MouseUp, this::mouseUp);
		// A drag moves the whole selection, so the pressed item must not replace it on release
		addListener(SWT.DragDetect, e -> pending = null);
		addListener(SWT.MouseDoubleClick, e -> {
			final GalleryItem item = getItem(new Point(e.x, e.y));
			if (item != null) {
				notify(SWT.DefaultSelection, item);
			}
		});
		getVerticalBar().addListener(SWT.Selection, e -> redraw());
	}

	/**
	 * Returns the group renderer.
	 * 
	 * @return the group renderer
	 */
	public AbstractGalleryGroupRenderer getGroupRenderer() {
		return groupRenderer;
	}

	/**
	 * Sets the group renderer, which places the items.
	 * 
	 * @param groupRenderer
	 *            the group renderer
	 */
	public void setGroupRenderer(final AbstractGalleryGroupRenderer groupRenderer) {
		this.groupRenderer = groupRenderer;
		changed();
	}

	/**
	 * Returns the item renderer.
	 * 
	 * @return the item renderer
	 */
	public AbstractGalleryItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	/**
	 * Sets the item renderer, which draws each item.
	 * 
	 * @param itemRenderer
	 *            the item renderer
	 */
	public void setItemRenderer(final AbstractGalleryItemRenderer itemRenderer) {
		this.itemRenderer = itemRenderer;
		redraw();
	}

	/**
	 * Returns the groups.
	 * 
	 * @return the groups
	 */
	public GalleryItem[] getItems() {
		return groups.toArray(new GalleryItem[0]);
	}

	/**
	 * Disposes all groups and items and clears the selection, without selection event.
	 */
	public void removeAll() {
		for (final GalleryItem group : groups) {
			for (final GalleryItem item : group.items) {
				item.dispose();
			}
			group.dispose();
		}
		groups.clear();
		selection.clear();
		anchor = null;
		pending = null;
		changed();
	}

	/**
	 * Returns the item at a point.
	 * 
	 * @param point
	 *            the point, relative to this control
	 * @return the item, null when no item is there
	 */
	public GalleryItem getItem(final Point point) {
		for (final GalleryItem group : groups) {
			for (final GalleryItem item : group.items) {
				if (item.getBounds().contains(point)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the selected items.
	 * 
	 * @return the selected items
	 */
	public GalleryItem[] getSelection() {
		return selection.toArray(new GalleryItem[0]);
	}

	/**
	 * Selects the given items only, without selection event.
	 * 
	 * @param items
	 *            the items
	 */
	public void setSelection(final GalleryItem[] items) {
		selection.clear();
		selection.addAll(List.of(items));
		anchor = items.length > 0 ? items[0] : null;
		redraw();
	}

	/**
	 * Scrolls so that an item is visible.
	 * 
	 * @param item
	 *            the item
	 */
	public void showItem(final GalleryItem item) {
		final Rectangle bounds = item.getBounds();
		final int height = getClientArea().height;
		final ScrollBar bar = getVerticalBar();
		if (bounds.y < 0) {
			bar.setSelection(bar.getSelection() + bounds.y);
		} else if (bounds.y + bounds.height > height) {
			bar.setSelection(bar.getSelection() + bounds.y + bounds.height - height);
		}
		redraw();
	}

	/*
	 * Item positions or count changed.
	 */
	void changed() {
		dirty = true;
		redraw();
	}

	/*
	 * Places the items when something changed, and sizes the scroll bar to them.
	 */
	void layoutItems() {
		if (!dirty) {
			return;
		}
		dirty = false;
		final Rectangle area = getClientArea();
		int height = 0;
		for (final GalleryItem group : groups) {
			height = groupRenderer.layout(group.items, area.width, height);
		}
		final int thumb = Math.max(1, area.height);
		getVerticalBar().setValues(getVerticalBar().getSelection(), 0, Math.max(height, thumb), thumb, SCROLL_INCREMENT, thumb);
	}

	private void paint(final Event e) {
		layoutItems();
		for (final GalleryItem group : groups) {
			for (final GalleryItem item : group.items) {
				final Rectangle bounds = item.getBounds();
				if (bounds.intersects(e.x, e.y, e.width, e.height)) {
					itemRenderer.draw(e.gc, item, selection.contains(item), bounds);
				}
			}
		}
	}

	private void mouseDown(final Event e) {
		setFocus();
		final GalleryItem item = getItem(new Point(e.x, e.y));
		final boolean multi = (getStyle() & SWT.MULTI) != 0;
		final List<GalleryItem> old = new ArrayList<>(selection);
		pending = null;
		if ((item != null) && multi && ((e.stateMask & SWT.MOD1) != 0)) {
			// Ctrl+click toggles the item
			if (!selection.remove(item)) {
				selection.add(item);
			}
			anchor = item;
		} else if ((item != null) && multi && ((e.stateMask & SWT.SHIFT) != 0) && (anchor != null)) {
			// Shift+click selects from the anchor to the item, in display order
			final List<GalleryItem> all = new ArrayList<>();
			for (final GalleryItem group : groups) {
				all.addAll(group.items);
			}
			final int to = all.indexOf(item);
			// An anchor that is a group and not an item starts the range at the item
			final int from = all.contains(anchor) ? all.indexOf(anchor) : to;
			selection.clear();
			selection.addAll(all.subList(Math.min(from, to), Math.max(from, to) + 1));
		} else if ((item != null) && selection.contains(item)) {
			// Keep the selection so it can be dragged or get a context menu
			pending = e.button == 1 ? item : null;
		} else {
			selection.clear();
			if (item != null) {
				selection.add(item);
			}
			anchor = item;
		}
		if (!selection.equals(old)) {
			redraw();
			notify(SWT.Selection, item);
		}
	}

	private void mouseUp(final Event e) {
		if ((pending != null) && (e.button == 1) && (selection.size() > 1)) {
			selection.clear();
			selection.add(pending);
			anchor = pending;
			redraw();
			notify(SWT.Selection, pending);
		}
		pending = null;
	}

	private void notify(final int type, final GalleryItem item) {
		final Event event = new Event();
		event.item = item;
		notifyListeners(type, event);
	}
}
