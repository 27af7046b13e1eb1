/*
 * Stand-in for the Hexapixel ribbon widgets (not served by any registry): own code written from its callers.
 */
package com.hexapixel.widgets.ribbon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * One tab of the ribbon: its groups side by side.
 */
public class RibbonTab extends Composite {

	public RibbonTab(RibbonTabFolder parent, String name) {
		super(parent.getBody(), SWT.NONE);
		setFont(parent.getFont());
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.wrap = false;
		layout.fill = true;
		layout.spacing = 2;
		layout.marginTop = 2;
		layout.marginBottom = 2;
		setLayout(layout);
		parent.addTab(this, name);
	}
}
