package fr.ac.dalmevo.app;

import fr.ac.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;
import fr.ac.dalmevo.app.model.preference.AppPreference;

import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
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
import org.eclipse.ui.internal.PerspectiveBarManager;
import org.eclipse.ui.internal.WorkbenchWindow;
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

		configurer.setShowFastViewBars(false);

		// The menu bar is shown for both "standard" and "ribbon.menu"; ribbon styles attach it to
		// the shell themselves in createRibbonWindowContents.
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

		// Remove the context menu of the perspective bar
		PerspectiveBarManager perspectiveBarManager = ((WorkbenchWindow) getWindowConfigurer().getWindow())
				.getPerspectiveBar();
		if (perspectiveBarManager != null) {
			ToolBar toolBar = perspectiveBarManager.getControl();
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
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

		FormLayout shellLayout = new FormLayout();
		shellLayout.marginWidth = 0;
		shellLayout.marginHeight = 0;
		shellLayout.marginLeft = 0;
		shellLayout.marginRight = 0;
		shellLayout.spacing = 0;
		shell.setLayout(shellLayout);

		// The menu bar is always created so actions have a home, but it is only attached to the
		// shell for "ribbon.menu".
		Menu menuBar = configurer.createMenuBar();
		if ("ribbon.menu".equals(styleValue)) {
			shell.setMenuBar(menuBar);
		}

		// The cool bar control is still created because the workbench expects it, but it is hidden
		// in ribbon mode.
		CoolBar coolBar = (CoolBar) configurer.createCoolBarControl(shell);
		coolBar.setVisible(false);

		HGRibbonTabFolder ribbonTabFolder = HGRibbonTabFolder.create(shell);

		Control pageComposite = configurer.createPageComposite(shell);

		ProgressRegion progressRegion = new ProgressRegion();
		progressRegion.createContents(shell, (WorkbenchWindow) configurer.getWindow());


		// Ribbon is pinned to the top and spans the full width.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		ribbonTabFolder.setLayoutData(data);

		data = new FormData();
		// Page area starts 1px below the ribbon and leaves a 1px border on the other three sides.
		data.top = new FormAttachment(ribbonTabFolder, 1, SWT.BOTTOM);
		data.left = new FormAttachment(0, 1);
		data.right = new FormAttachment(100, -1);
		data.bottom = new FormAttachment(100, -1);
		pageComposite.setLayoutData(data);

		// Forces layout now so the new FormData takes effect before the window opens.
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
				String taskBarProgressManagerKey = new StringBuilder(String.valueOf(TaskBarProgressManager.class
						.getName())).append(".instance").toString();

				Object data2 = taskItem.getData(taskBarProgressManagerKey);
				if (data2 == null || !(data2 instanceof TaskBarProgressManager)) {
					taskItem.setData(taskBarProgressManagerKey, new TaskBarProgressManager(taskItem));
				}
			}
		}
	}
}
