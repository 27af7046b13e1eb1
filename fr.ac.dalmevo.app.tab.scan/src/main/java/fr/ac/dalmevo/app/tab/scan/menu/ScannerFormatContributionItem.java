/*
 * Builds the radio items of the paper format menu each time the menu is filled. It reads the
 * selected scanner name from the radio state of the scanner-name command, looks that scanner up,
 * and makes one scanner-format item per paper size the scanner reports. When no scanner is
 * selected, none is found, or it lists no sizes, the menu offers five fixed sizes instead.
 */
package fr.ac.dalmevo.app.tab.scan.menu;

import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.data.ScannerDataTools;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;
import fr.ac.dalmevo.app.tab.scan.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.RadioState;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * Dynamic menu for paper format selection
 */
public class ScannerFormatContributionItem extends CompoundContributionItem
{
	@Override
	protected IContributionItem[] getContributionItems()
	{
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		String scannerName = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerName")
				.getState(RadioState.STATE_ID).getValue();
		// The value "empty" means no scanner is selected, so the five default formats are built.
		if ("empty".equals(scannerName))
		{
			return getDefaultContributionItems();
		}
		// Get scanner
		Scanner scanner = ScannerAction.getScanner(scannerName);
		if (scanner == null)
			return getDefaultContributionItems();
		// A scanner listing no paper sizes also falls back to the defaults, so the menu always has
		// items.
		if (scanner.getSupportedScannerPaperSize().isEmpty())
			return getDefaultContributionItems();
		// Item count
		int size = scanner.getSupportedScannerPaperSize().size();
		IContributionItem[] list = new IContributionItem[size];
		for (int i = 0; i < size; i++)
		{
			// Items keep the order in which the scanner reports its paper sizes.
			list[i] = getItem(scanner.getSupportedScannerPaperSize().get(i));
		}
		return list;
	}

	/**
	 * Default formats, in order: maximum area, A4, A5, US Letter and US Legal.
	 */
	private static IContributionItem[] getDefaultContributionItems()
	{
		IContributionItem[] list = new IContributionItem[5];
		list[0] = getItem(ScannerPaperSize.MAX);
		list[1] = getItem(ScannerPaperSize.A4);
		list[2] = getItem(ScannerPaperSize.A5);
		list[3] = getItem(ScannerPaperSize.USLETTER);
		list[4] = getItem(ScannerPaperSize.USLEGAL);
		return list;
	}
	
	private static IContributionItem getItem(ScannerPaperSize paperSize)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		// The radio parameter is the enum constant's toString. ScannerFormatHandler stores it in
		// the radio state and passes it to the provider as the active format.
		parameters.put(RadioState.PARAMETER_ID, paperSize.toString());
		CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(PlatformUI
				.getWorkbench(), null, "fr.ac.dalmevo.app.tab.scan.command.ScannerFormat", CommandContributionItem.STYLE_RADIO);
		commandParameter.label = ScannerDataTools.getPaperSizeLabel(paperSize);
		commandParameter.parameters = parameters;
		commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Format.png");
		commandParameter.disabledIcon = Activator.getImageDescriptor("icons/16/Scanner_Format_Disable.png");
		return new CommandContributionItem(commandParameter);
	}
}
