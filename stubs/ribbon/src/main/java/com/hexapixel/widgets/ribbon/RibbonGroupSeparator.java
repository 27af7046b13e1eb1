/*
 * Stand-in for the Hexapixel ribbon widgets (not served by any registry): own code written from its callers.
 */
package com.hexapixel.widgets.ribbon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

/**
 * A vertical line between two button groups of a group.
 */
public class RibbonGroupSeparator {

	public RibbonGroupSeparator(RibbonGroup parent) {
		new Label(parent.getBody(), SWT.SEPARATOR | SWT.VERTICAL);
	}
}
