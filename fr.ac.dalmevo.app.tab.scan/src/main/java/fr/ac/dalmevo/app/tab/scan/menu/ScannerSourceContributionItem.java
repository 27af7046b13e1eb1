/*
 * Builds the radio menu of paper sources for the scanner selected in the ScannerName command's
 * radio state. getContributionItems resolves that scanner through ScannerAction and creates one
 * ScannerSource command item per supported source, in list order. getItem builds each item, and
 * getDefaultContributionItems supplies a single FLAT entry whenever there is no selected scanner,
 * no matching scanner or no source list.
 */
package fr.ac.dalmevo.app.tab.scan.menu;

import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.data.ScannerDataTools;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;
import fr.ac.dalmevo.app.tab.scan.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * Class definition of the scanner source menu item.
 *
 */
public class ScannerSourceContributionItem extends CompoundContributionItem {

	@Override
	protected IContributionItem[] getContributionItems() {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);

		String scannerName = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerName")
				.getState("org.eclipse.ui.commands.radioState").getValue();
		// The "empty" value, an unknown name and an empty source list all fall back to the
		// FLAT-only menu.
		if ("empty".equals(scannerName)) {
			return getDefaultContributionItems();
		}

		Scanner scanner = ScannerAction.getScanner(scannerName);
		if (scanner == null) {
			return getDefaultContributionItems();
		}

		if (scanner.getSupportedScannerPaperSource().isEmpty()) {
			return getDefaultContributionItems();
		}

		// For example a scanner reporting two sources yields a two-element array, filled at
		// indexes 0 and 1.
		int size = scanner.getSupportedScannerPaperSource().size();
		IContributionItem[] list = new IContributionItem[size];
		for (int i = 0; i < size; i++) {
			list[i] = getItem(scanner.getSupportedScannerPaperSource().get(i));
		}
		return list;
	}

	/**
	 * Returns a one-element array holding the FLAT item, so the source menu never comes up empty.
	 */
	private static IContributionItem[] getDefaultContributionItems() {
		IContributionItem[] list = new IContributionItem[1];
		list[0] = getItem(ScannerPaperSource.FLAT);
		return list;
	}

	private static IContributionItem getItem(ScannerPaperSource paperSource) {
		Map<String, String> parameters = new HashMap<String, String>();
		// The source's toString() is the radio value the ScannerSource command's state will hold,
		// while the visible label comes separately from ScannerDataTools.
		parameters.put("org.eclipse.ui.commands.radioStateParameter", paperSource.toString());

		CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(
				PlatformUI.getWorkbench(), null, "fr.ac.dalmevo.app.tab.scan.command.ScannerSource",
				SWT.RADIO);

		commandParameter.label = ScannerDataTools.getPaperSourceLabel(paperSource);
		commandParameter.parameters = parameters;
		commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Source.png");
		commandParameter.disabledIcon = Activator.getImageDescriptor("icons/16/Scanner_Source_Disable.png");

		return new CommandContributionItem(commandParameter);
	}
}
