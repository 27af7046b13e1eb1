/*
 * Builds the window's menu bar. The framework calls makeActions before fillMenuBar: makeActions
 * creates the window-bound perspective shortlist and reset-perspective action, and fillMenuBar
 * places them under File and Window. The cool bar is left empty.
 */
package fr.ac.dalmevo.app;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {
	private IContributionItem perspectiveShortlistItem;
	private ActionFactory.IWorkbenchAction resetPerspective;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}


	@Override
	protected void makeActions(IWorkbenchWindow window) {
		// The shortlist is a dynamic item listing the perspectives the user can switch to from
		// File.
		this.perspectiveShortlistItem = ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window);
		this.resetPerspective = ActionFactory.RESET_PERSPECTIVE.create(window);

		// Registering ties the action to key bindings and has the advisor dispose it, which the
		// shortlist item does not get.
		register(resetPerspective);
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_MENU_FILE,
				IWorkbenchActionConstants.M_FILE);
		MenuManager windowMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_MENU_WINDOW,
				IWorkbenchActionConstants.M_WINDOW);
		MenuManager helpMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_MENU_HELP,
				IWorkbenchActionConstants.M_HELP);

		menuBar.add(fileMenu);
		menuBar.add(windowMenu);
		// Contributed menus land in this group, between Window and Help, so Help stays last.
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(helpMenu);

		fileMenu.add(perspectiveShortlistItem);
		fileMenu.add(new Separator());
		// Lets other contributions add entries at the end of File.
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		windowMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		windowMenu.add(new Separator());
		windowMenu.add(this.resetPerspective);
	}

	/**
	 * Left empty on purpose: no toolbar items are added here.
	 */
	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
	}
}
