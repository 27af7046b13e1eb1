/*
 * Stand-in for the Hexapixel ribbon widgets (not served by any registry): own code written from its callers.
 */
package com.hexapixel.widgets.ribbon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A named group of a tab: its button groups side by side above its name, framed on the right.
 */
public class RibbonGroup extends Composite {

	private final Composite body;
	private final Label nameLabel;

	public RibbonGroup(RibbonTab parent, String name) {
		super(parent, SWT.NONE);
		setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);

		body = new Composite(this, SWT.NONE);
		RowLayout bodyLayout = new RowLayout(SWT.HORIZONTAL);
		bodyLayout.wrap = false;
		bodyLayout.fill = true;
		bodyLayout.spacing = 4;
		body.setLayout(bodyLayout);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		nameLabel = new Label(this, SWT.CENTER);
		nameLabel.setFont(getFont());
		nameLabel.setText(name == null ? "" : name); //$NON-NLS-1$
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));

		// A line on the right side parts this group from the next one.
		addPaintListener(e -> {
			e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			e.gc.drawLine(getSize().x - 1, 2, getSize().x - 1, getSize().y - 2);
		});
	}

	Composite getBody() {
		return body;
	}

	public void setTooltip(RibbonTooltip toolTip) {
		String text = toolTip == null ? null : toolTip.getToolTipText();
		setToolTipText(text);
		nameLabel.setToolTipText(text);
	}

	/**
	 * Repaints the group and every button in it, after a change of name, image or selection.
	 */
	@Override
	public void redraw() {
		if (!isDisposed()) {
			redraw(0, 0, getSize().x, getSize().y, true);
		}
	}
}
