/*
 * Stand-in for the Hexapixel ribbon widgets (not served by any registry): own code written from its callers.
 */
package com.hexapixel.widgets.ribbon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;

/**
 * A ribbon button: its image and name, the disabled image when disabled, a framed look when selected or under the
 * mouse. A click notifies the {@link SWT#Selection} listeners. Style 1 is a drop-down button (an arrow on the
 * right); any other style is a plain button. The width is set once by the name the button is built with, so a later
 * name does not move the ribbon.
 */
public class RibbonButton extends Canvas {

	private static final int HEIGHT = 22;
	private static final int ARROW_WIDTH = 10;

	private Image image;
	private Image disabledImage;
	private String name;
	private final int style;
	private final int width;
	private boolean selected;
	private boolean hover;
	private ButtonSelectGroup selectGroup;

	public RibbonButton(RibbonButtonGroup parent, Image image, String name, int style) {
		this(parent, image, null, name, style);
	}

	public RibbonButton(RibbonButtonGroup parent, Image image, Image disabledImage, String name, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);
		setFont(parent.getFont());
		this.image = image;
		this.disabledImage = disabledImage;
		this.name = name;
		this.style = style;

		GC gc = new GC(this);
		this.width = 4 + 16 + 4 + gc.textExtent(name == null ? "" : name).x + 6 + (style == 1 ? ARROW_WIDTH : 0); //$NON-NLS-1$
		gc.dispose();

		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseEnter, e -> {
			hover = true;
			redraw();
		});
		addListener(SWT.MouseExit, e -> {
			hover = false;
			redraw();
		});
		addListener(SWT.MouseUp, e -> {
			if (e.button == 1 && isEnabled() && getClientArea().contains(e.x, e.y)) {
				notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? HEIGHT : hHint);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		if (selected || (hover && isEnabled())) {
			gc.setBackground(getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_LIGHT_SHADOW));
			gc.setAlpha(selected ? 90 : 160);
			gc.fillRoundRectangle(0, 0, area.width - 1, area.height - 1, 4, 4);
			gc.setAlpha(255);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawRoundRectangle(0, 0, area.width - 1, area.height - 1, 4, 4);
		}
		Image shown = isEnabled() || disabledImage == null ? image : disabledImage;
		if (shown != null && !shown.isDisposed()) {
			Rectangle bounds = shown.getBounds();
			gc.drawImage(shown, 0, 0, bounds.width, bounds.height, 4, (area.height - 16) / 2, 16, 16);
		}
		gc.setForeground(getDisplay().getSystemColor(isEnabled() ? SWT.COLOR_WIDGET_FOREGROUND : SWT.COLOR_WIDGET_DISABLED_FOREGROUND));
		String text = name == null ? "" : name; //$NON-NLS-1$
		gc.drawText(text, 24, (area.height - gc.textExtent(text).y) / 2, true);
		if (style == 1) {
			// Drop-down arrow
			int x = area.width - ARROW_WIDTH + 1;
			int y = area.height / 2 - 1;
			gc.setBackground(gc.getForeground());
			gc.fillPolygon(new int[] { x, y, x + 6, y, x + 3, y + 3 });
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}

	public void setToolTip(RibbonTooltip toolTip) {
		setToolTipText(toolTip == null ? null : toolTip.getToolTipText());
	}

	public void setButtonSelectGroup(ButtonSelectGroup selectGroup) {
		this.selectGroup = selectGroup;
		selectGroup.add(this);
	}

	/**
	 * Selecting a button of a select group clears the other buttons of that group.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (selected && selectGroup != null) {
			selectGroup.selected(this);
		}
		redraw();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setDisabledImage(Image disabledImage) {
		this.disabledImage = disabledImage;
	}
}
