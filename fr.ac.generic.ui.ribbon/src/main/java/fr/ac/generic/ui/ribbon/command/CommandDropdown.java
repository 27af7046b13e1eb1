package fr.ac.generic.ui.ribbon.command;

import com.hexapixel.widgets.ribbon.RibbonButton;

import fr.ac.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.menus.IMenuService;

/**
 * A command button that also opens, under the button, the pop-up menu contributed at a menu location.
 */
public class CommandDropdown extends CommandButton {

	/**
	 * @param button the ribbon button
	 * @param commandId the command a click executes
	 * @param menuUri the location of the menu contributions, e.g. "menu:&lt;command id&gt;"
	 * @param reserved kept for the callers' signature, which always pass false; it has no effect
	 */
	public CommandDropdown(final RibbonButton button, String commandId, String menuUri, boolean reserved) {
		// The superclass listener is added first, so a click executes the command and then opens
		// the menu.
		super(button, commandId);

		// The menu is filled by the menu service of the window the button is in.
		IMenuService menuService = HGRibbonTabFolder.getWindow(button.getShell()).getService(IMenuService.class);
		final MenuManager menuManager = new MenuManager();
		menuService.populateContributionManager(menuManager, menuUri);
		final Menu menu = menuManager.createContextMenu(button);

		button.addListener(SWT.Selection, e -> {
			Rectangle bounds = button.getBounds();
			// This is the bottom-left corner of the button in display coordinates; for example,
			// bounds (10, 5, 40, 20) give the parent point (10, 25).
			menu.setLocation(button.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
			menu.setVisible(true);
		});
		// The window's menu service releases its contributions when the window closes.
		button.addDisposeListener(e -> menuManager.dispose());
	}
}
