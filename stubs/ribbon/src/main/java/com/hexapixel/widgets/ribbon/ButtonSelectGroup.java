/*
 * Stand-in for the Hexapixel ribbon widgets (not served by any registry): own code written from its callers.
 */
package com.hexapixel.widgets.ribbon;

import java.util.ArrayList;
import java.util.List;

/**
 * Buttons of which at most one is selected: selecting one clears the others.
 */
public class ButtonSelectGroup {

	private final List<RibbonButton> buttons = new ArrayList<RibbonButton>();

	void add(RibbonButton button) {
		buttons.add(button);
	}

	void selected(RibbonButton selected) {
		for (RibbonButton button : buttons) {
			if (button != selected && !button.isDisposed()) {
				button.setSelected(false);
			}
		}
	}
}
