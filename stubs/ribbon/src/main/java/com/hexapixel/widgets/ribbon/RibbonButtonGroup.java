/*
 * Stand-in for the Hexapixel ribbon widgets (not served by any registry): own code written from its callers.
 */
package com.hexapixel.widgets.ribbon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A column of buttons inside a group.
 */
public class RibbonButtonGroup extends Composite {

	public RibbonButtonGroup(RibbonGroup parent) {
		super(parent.getBody(), SWT.NONE);
		setFont(parent.getFont());
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.fill = true;
		layout.spacing = 1;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		setLayout(layout);
	}

	public void setToolTip(RibbonTooltip toolTip) {
		setToolTipText(toolTip == null ? null : toolTip.getToolTipText());
	}
}
