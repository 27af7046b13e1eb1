/*
 * Lists every scanner known to ScannerAction as a radio item of the ScannerName command, whose
 * radio state the interface and source menus read to find the selected scanner. Each item's radio
 * parameter is the scanner's name, so choosing an item makes that name the command's state.
 */
package fr.ac.dalmevo.app.tab.scan.menu;

import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;
import fr.ac.dalmevo.app.tab.scan.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * Class definition of the scanner name menu item.
 *
 */
public class ScannerNameContributionItem extends CompoundContributionItem {

	@Override
	protected IContributionItem[] getContributionItems() {

		// Default state
		Scanner[] scanners = ScannerAction.getScanners();
		int scannersSize = scanners.length;
		// With no scanners a single placeholder item is contributed whose radio value is "empty",
		// the value the interface and source menus test for.
		if (scannersSize == 0) {
			IContributionItem[] list = new IContributionItem[1];

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("org.eclipse.ui.commands.radioStateParameter", "empty");

			CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(
					PlatformUI.getWorkbench(), null, "fr.ac.dalmevo.app.tab.scan.command.ScannerName",
					SWT.RADIO);

			commandParameter.label = Messages.ScannerNameContributionItem_EMPTY_SCANNER;
			commandParameter.parameters = parameters;

			list[0] = new CommandContributionItem(commandParameter);
			return list;
		}

		IContributionItem[] list = new IContributionItem[scannersSize];
		for (int i = 0; i < scannersSize; i++) {
			// The name serves as both label and radio value, so two scanners sharing a name would
			// select the same state.
			String scannerName = scanners[i].getName();

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("org.eclipse.ui.commands.radioStateParameter", scannerName);

			CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(
					PlatformUI.getWorkbench(), null, "fr.ac.dalmevo.app.tab.scan.command.ScannerName",
					SWT.RADIO);

			commandParameter.label = scannerName;
			commandParameter.parameters = parameters;

			// Items keep the order returned by getScanners.
			list[i] = new CommandContributionItem(commandParameter);
		}

		return list;
	}
}
