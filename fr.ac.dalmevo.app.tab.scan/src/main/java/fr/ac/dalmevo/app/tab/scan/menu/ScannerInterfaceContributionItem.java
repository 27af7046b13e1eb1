/*
 * Builds the radio menu entries for choosing how a scan runs, interactive or automatic, from the
 * scanner currently selected in the ScannerName command's radio state. getContributionItems reads
 * that state, looks the scanner up through ScannerAction, and picks which of the two item
 * factories to call based on the interface modes the scanner reports.
 */
package fr.ac.dalmevo.app.tab.scan.menu;

import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.data.ScannerInterface;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;
import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;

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
 * Class definition of the scanner interface menu item.
 *
 */
public class ScannerInterfaceContributionItem extends CompoundContributionItem {

	@Override
	protected IContributionItem[] getContributionItems() {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);

		// The selected scanner name is read from the radio state of the ScannerName command, which
		// ScannerNameContributionItem fills; the cast expects that state value to be a String.
		String scannerName = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerName")
				.getState("org.eclipse.ui.commands.radioState").getValue();
		// "empty" is the radio value ScannerNameContributionItem gives when no scanner exists, so
		// both modes are offered.
		if ("empty".equals(scannerName)) {
			return new IContributionItem[] { getInteractifItem(), getAutomaticItem() };
		}

		Scanner scanner = ScannerAction.getScanner(scannerName);
		// A name with no matching scanner falls back to the interactive item alone.
		if (scanner == null) {
			return new IContributionItem[] { getInteractifItem() };
		}

		// SHOW_MODE maps to the interactive item and HIDE_MODE to the automatic one; for example a
		// scanner listing only HIDE_MODE yields just the automatic item.
		boolean supportInteractif = scanner.getSupportedScannerInterface().contains(ScannerInterface.SHOW_MODE);
		boolean supportAutomatic = scanner.getSupportedScannerInterface().contains(ScannerInterface.HIDE_MODE);

		IContributionItem[] list = null;
		// A scanner that reports neither mode still gets the interactive item, so this case never
		// leaves the menu without a choice.
		if (!supportInteractif && !supportAutomatic) {
			list = new IContributionItem[] { getInteractifItem() };
		} else if (supportInteractif && supportAutomatic) {
			list = new IContributionItem[] { getInteractifItem(), getAutomaticItem() };
		} else if (supportInteractif) {
			list = new IContributionItem[] { getInteractifItem() };
		} else if (supportAutomatic) {
			list = new IContributionItem[] { getAutomaticItem() };
		} else {
			list = new IContributionItem[] {};
		}

		return list;
	}

	/**
	 * Both item factories target the same ScannerInterface command with SWT.RADIO; only the radio
	 * parameter value ("interactif" or "automatic"), the label and the icon differ, and that value
	 * is what the command's radio state is matched against.
	 */
	private static IContributionItem getInteractifItem() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("org.eclipse.ui.commands.radioStateParameter", "interactif");

		CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(
				PlatformUI.getWorkbench(), null, "fr.ac.dalmevo.app.tab.scan.command.ScannerInterface",
				SWT.RADIO);

		commandParameter.label = Messages.ScannerInterfaceContributionItem_INTERACTIF_MODE;
		commandParameter.parameters = parameters;
		commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Interface_Interactif.png");
		// Both items share the same disabled icon.
		commandParameter.disabledIcon = Activator.getImageDescriptor("icons/16/Scanner_Interface_Disable.png");

		return new CommandContributionItem(commandParameter);
	}

	private static IContributionItem getAutomaticItem() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("org.eclipse.ui.commands.radioStateParameter", "automatic");

		CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(
				PlatformUI.getWorkbench(), null, "fr.ac.dalmevo.app.tab.scan.command.ScannerInterface",
				SWT.RADIO);

		commandParameter.label = Messages.ScannerInterfaceContributionItem_AUTOMATIC_MODE;
		commandParameter.parameters = parameters;
		commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Interface_Automatic.png");
		commandParameter.disabledIcon = Activator.getImageDescriptor("icons/16/Scanner_Interface_Disable.png");

		return new CommandContributionItem(commandParameter);
	}
}
