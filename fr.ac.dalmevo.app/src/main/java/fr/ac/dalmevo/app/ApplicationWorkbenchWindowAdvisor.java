package fr.ac.dalmevo.app;

import fr.ac.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;
import fr.ac.dalmevo.app.model.preference.AppPreference;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.renderers.swt.TrimmedPartLayout;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.progress.ProgressRegion;
import org.eclipse.ui.internal.progress.TaskBarProgressManager;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	@Override
	public void preWindowOpen() {

		// "app.style" picks the layout: "standard", "ribbon.menu", or anything else for a ribbon
		// with no menu bar.
		String styleValue = AppPreference.getPreferenceStore().getString("app.style");

		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

		configurer.setInitialSize(new Point(1024, 768));

		configurer.setShowProgressIndicator(false);
		configurer.setShowStatusLine(false);

		// The menu bar is shown for both "standard" and "ribbon.menu".
		boolean showMenuBar = "standard".equals(styleValue)
				|| "ribbon.menu".equals(styleValue);
		configurer.setShowMenuBar(showMenuBar);

		boolean standard = "standard".equals(styleValue);
		// Cool bar and perspective bar only belong to the standard layout; the ribbon replaces
		// them.
		configurer.setShowCoolBar(standard);
		configurer.setShowPerspectiveBar(standard);

		// These preferences are overwritten on every window open, so user changes to them do not
		// survive a restart.
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.DOCK_PERSPECTIVE_BAR,
				IWorkbenchPreferenceConstants.TOP_RIGHT);
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.PERSPECTIVE_BAR_SIZE, "250");
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_OPEN_ON_PERSPECTIVE_BAR, false);
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_OTHER_IN_PERSPECTIVE_MENU, false);
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS, false);
	}

	@Override
	public void postWindowCreate() {

		super.postWindowCreate();

		IActionBarConfigurer configurer = getWindowConfigurer().getActionBarConfigurer();

		ICoolBarManager coolBarManager = configurer.getCoolBarManager();
		// The cool bar manager can be null when no cool bar is shown.
		if (coolBarManager != null)
			coolBarManager.setLockLayout(true);

		// Remove the context menu of the perspective bar (4.x: the tool bar of the perspective switcher)
		MWindow window = getWindowConfigurer().getWindow().getService(MWindow.class);
		MUIElement perspectiveBar = window.getContext().get(EModelService.class).find("PerspectiveSwitcher", window); //$NON-NLS-1$
		if (perspectiveBar != null && perspectiveBar.getWidget() instanceof Control) {
			ToolBar toolBar = findToolBar((Control) perspectiveBar.getWidget());
			if (toolBar != null) {
				// Removing every MenuDetect listener removes the right-click menu and anything
				// else registered for that event.
				Listener[] listeners = toolBar.getListeners(SWT.MenuDetect);
				if (listeners != null) {
					for (Listener listener : listeners) {
						toolBar.removeListener(SWT.MenuDetect, listener);
					}
				}
			}
		}

		// 4.x never calls createWindowContents: the ribbon goes into the window the workbench made.
		createWindowContents(getWindowConfigurer().getWindow().getShell());
	}

	private static ToolBar findToolBar(Control control) {
		if (control instanceof ToolBar) {
			return (ToolBar) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				ToolBar toolBar = findToolBar(child);
				if (toolBar != null) {
					return toolBar;
				}
			}
		}
		return null;
	}

	@Override
	public void postWindowOpen() {
		super.postWindowOpen();

	}

	@Override
	public void createWindowContents(Shell shell) {

		String styleValue = AppPreference.getPreferenceStore().getString("app.style");

		// Any style other than "standard" goes to the custom ribbon layout.
		if ("standard".equals(styleValue)) {
			super.createWindowContents(shell);
		} else {
			createRibbonWindowContents(shell);
		}
	}

	private void createRibbonWindowContents(Shell shell) {

		String styleValue = AppPreference.getPreferenceStore().getString("app.style");

		// 4.x lays the shell out with the workbench's TrimmedPartLayout: the ribbon takes its top.
		TrimmedPartLayout shellLayout = (TrimmedPartLayout) shell.getLayout();

		// The menu bar is always created (by the 4.x workbench) so actions have a home, but it is only kept on the
		// shell for "ribbon.menu".
		Menu menuBar = shell.getMenuBar();
		shell.setMenuBar(null);
		if ("ribbon.menu".equals(styleValue)) {
			shell.setMenuBar(menuBar);
		} else {
			// A window restored from the saved layout is given its menu bar again after this, just before it opens.
			shell.addListener(SWT.Show, event -> shell.setMenuBar(null));
		}

		// The cool bar control (4.x: the top trim) is still created because the workbench expects it, but it is
		// hidden in ribbon mode.
		Control coolBar = shellLayout.top;
		if (coolBar != null) {
			coolBar.setVisible(false);
		}

		HGRibbonTabFolder ribbonTabFolder = HGRibbonTabFolder.create(shell);

		Control pageComposite = shellLayout.clientArea;

		ProgressRegion progressRegion = new ProgressRegion();
		progressRegion.createContents(shell);


		// Ribbon is pinned to the top and spans the full width.
		shellLayout.top = ribbonTabFolder;

		// Page area starts 1px below the ribbon and leaves a 1px border on the other three sides.
		shellLayout.gutterTop = 1;
		shellLayout.gutterLeft = 1;
		shellLayout.gutterRight = 1;
		shellLayout.gutterBottom = 1;

		// Forces layout now so the new layout takes effect before the window opens.
		shell.layout(true);
		((Composite) pageComposite).layout(true);

		// Register the task bar progress manager on the system task item
		if (shell.getDisplay() != null && shell.getDisplay().getSystemTaskBar() != null) {
			TaskItem taskItem = null;

			TaskBar systemTaskBar = shell.getDisplay().getSystemTaskBar();

			// Falls back to the application-wide task item when the shell has none.
			taskItem = systemTaskBar.getItem(shell);
			if (taskItem == null)
				taskItem = systemTaskBar.getItem(null);

			if (taskItem != null) {
				// Key is the class name plus ".instance", e.g.
				// "...TaskBarProgressManager.instance"; an existing manager under that key is
				// reused.
				String taskBarProgressManagerKey = TaskBarProgressManager.class.getName() + ".instance";

				Object data = taskItem.getData(taskBarProgressManagerKey);
				if (data == null || !(data instanceof TaskBarProgressManager)) {
					taskItem.setData(taskBarProgressManagerKey, new TaskBarProgressManager(taskItem));
				}
			}
		}
	}
}
