/*
 * Stand-in for the Hexapixel ribbon widgets (not served by any registry): own code written from its callers.
 */
package com.hexapixel.widgets.ribbon;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The ribbon: a row of tab names above the groups of the selected tab. Choosing a tab name notifies the
 * {@link SWT#Selection} listeners with the tab as the event's data.
 */
public class RibbonTabFolder extends Composite {

	private final ToolBar header;
	private final Composite body;
	private final StackLayout bodyLayout = new StackLayout();
	private final List<RibbonTab> tabs = new ArrayList<RibbonTab>();
	private final List<ToolItem> items = new ArrayList<ToolItem>();

	public RibbonTabFolder(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		setBackgroundMode(SWT.INHERIT_FORCE);
		// A ribbon writes smaller than the rest of the window; its parts take this font.
		FontData[] fontData = getDisplay().getSystemFont().getFontData();
		for (FontData data : fontData) {
			data.setHeight(Math.max(7, data.getHeight() - 2));
		}
		final Font font = new Font(getDisplay(), fontData);
		addDisposeListener(e -> font.dispose());
		setFont(font);

		header = new ToolBar(this, SWT.FLAT | SWT.HORIZONTAL);
		header.setFont(font);
		body = new Composite(this, SWT.NONE);
		body.setLayout(bodyLayout);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	Composite getBody() {
		return body;
	}

	void addTab(final RibbonTab tab, String name) {
		final ToolItem item = new ToolItem(header, SWT.RADIO);
		item.setText(name);
		item.addListener(SWT.Selection, e -> {
			// A radio item also reports the one it leaves: only the chosen tab is shown and announced.
			if (item.getSelection() && bodyLayout.topControl != tab) {
				setSelection(tab);
				Event event = new Event();
				event.data = tab;
				notifyListeners(SWT.Selection, event);
			}
		});
		tabs.add(tab);
		items.add(item);
		if (bodyLayout.topControl == null) {
			setSelection(tab);
		}
	}

	/**
	 * Shows the groups of this tab, without notifying the listeners.
	 */
	public void setSelection(RibbonTab tab) {
		for (int i = 0; i < tabs.size(); i++) {
			items.get(i).setSelection(tabs.get(i) == tab);
		}
		bodyLayout.topControl = tab;
		body.layout(true, true);
	}

	public RibbonTab getSelection() {
		return (RibbonTab) bodyLayout.topControl;
	}

	public List<RibbonTab> getTabs() {
		return tabs;
	}
}
