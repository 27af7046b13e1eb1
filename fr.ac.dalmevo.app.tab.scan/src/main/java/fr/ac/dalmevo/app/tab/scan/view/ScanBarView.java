package fr.ac.dalmevo.app.tab.scan.view;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISizeProvider;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;

public class ScanBarView extends ViewPart implements ISizeProvider {
	private static final int VIEW_HEIGHT_SIZE = 50;
	
	private Form form;
	private FormToolkit toolkit;
	ToolBar actionBar;
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		createPartControlStandard(parent);
	}
	
	private void createPartControlStandard(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createForm(parent);
		toolkit.decorateFormHeading(form);
		FillLayout layout = new FillLayout();
		layout.marginWidth = 10; layout.marginHeight = 2;
		form.getBody().setLayout(layout);

		ToolBarManager actionBarManager = new ToolBarManager(SWT.FLAT|SWT.WRAP|SWT.RIGHT);
		actionBar = actionBarManager.createControl(form.getBody());
		toolkit.adapt(actionBar);

		IMenuService menuService = getSite().getService(IMenuService.class);
		menuService.populateContributionManager(actionBarManager,"toolbar:fr.ac.dalmevo.app.tab.scan.menu.scanbar");

		actionBarManager.update(true);
		// Item 2 is expected to be the separator contribution; the bar needs at least six items,
		// or getItem throws.
		toolkit.adapt((Composite)actionBar.getItem(2).getControl());

		toolkit.paintBordersFor(form.getBody());
		actionBar.pack();
		form.pack();

		// Width of all items except the separator at index 2
		int buttonSize = 0;
		buttonSize += actionBar.getItem(0).getBounds().width;
		buttonSize += actionBar.getItem(1).getBounds().width;
		buttonSize += actionBar.getItem(3).getBounds().width;
		buttonSize += actionBar.getItem(4).getBounds().width;
		buttonSize += actionBar.getItem(5).getBounds().width;
		final int finalButtonSize = buttonSize;
		actionBar.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The width is kept at 1 or more, because SWT can treat a zero width on a control
				// item as a default size. The bar's own padding (the first item's offset, on each
				// side) is left out too, or the last item goes out of sight.
				actionBar.getItem(2).setWidth(Math.max(1, actionBar.getBounds().width - finalButtonSize - 2 * actionBar.getItem(0).getBounds().x));
			}
		});
	}

	@Override
	public void dispose() {
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Passing the focus request to the form.
	 */
	@Override
	public void setFocus() {
		if (form != null)
			form.setFocus();
	}

	@Override
	public int getSizeFlags(boolean width) {
		// Width is flexible with a minimum, while height is capped.
		return width ? SWT.MIN : SWT.MAX;
	}

	@Override
	public int computePreferredSize(boolean width, int availableParallel,
			int availablePerpendicular, int preferredResult) {
		// Height stays at 50 pixels whatever space is offered, and width keeps the workbench's own
		// choice.
		return width ? preferredResult : VIEW_HEIGHT_SIZE;
	}
}
