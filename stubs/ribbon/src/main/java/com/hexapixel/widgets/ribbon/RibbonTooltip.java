/*
 * Stand-in for the Hexapixel ribbon widgets (not served by any registry): own code written from its callers.
 */
package com.hexapixel.widgets.ribbon;

/**
 * Title and description shown as the tooltip of a ribbon element; either may be null.
 */
public class RibbonTooltip {

	private final String title;
	private final String text;

	public RibbonTooltip(String title, String text) {
		this.title = title;
		this.text = text;
	}

	/**
	 * Title and description on two lines, or null when both are empty.
	 */
	String getToolTipText() {
		StringBuilder builder = new StringBuilder();
		if (title != null && !title.isEmpty()) {
			builder.append(title);
		}
		if (text != null && !text.isEmpty()) {
			if (builder.length() > 0) {
				builder.append('\n');
			}
			builder.append(text);
		}
		return builder.length() == 0 ? null : builder.toString();
	}
}
