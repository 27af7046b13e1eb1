/*
 * Builds the radio items of the scanner color menu each time the menu is filled. It reads the
 * selected scanner name from the radio state of the scanner-name command, looks that scanner up,
 * and adds one item per pixel type the scanner reports. When no scanner is selected, none is
 * found, or it reports no pixel types, the menu falls back to a single RGB color item. Every item
 * fires the scanner-color command and passes the pixel type's toString as its radio parameter.
 */
package fr.ac.dalmevo.app.tab.scan.menu;

import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.data.ScannerDataTools;
import fr.ac.generic.tools.scanner.model.data.ScannerPixelType;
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
 * Dynamic menu for color selection
 */
public class ScannerColorContributionItem extends CompoundContributionItem
{
	@Override
	protected IContributionItem[] getContributionItems()
	{
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		// The cast requires the value held in the radio state to be a String.
		String scannerName = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerName")
				.getState(RadioState.STATE_ID).getValue();
		// The value "empty" means no scanner is selected, so only the default item is built.
		if ("empty".equals(scannerName))
		{
			return getDefaultContributionItems();
		}
		// Get scanner
		Scanner scanner = ScannerAction.getScanner(scannerName);
		if (scanner == null)
			return getDefaultContributionItems();
		// A scanner that lists no pixel types also gets the default item, so the menu never ends
		// up empty.
		if (scanner.getSupportedScannerPixelType().isEmpty())
			return getDefaultContributionItems();
		// Item count
		int size = scanner.getSupportedScannerPixelType().size();
		IContributionItem[] list = new IContributionItem[size];
		for (int i = 0; i < size; i++)
		{
			// Items follow the order in which the scanner reports its pixel types.
			list[i] = getItem(scanner.getSupportedScannerPixelType().get(i));
		}
		return list;
	}

	private static IContributionItem[] getDefaultContributionItems()
	{
		IContributionItem[] list = new IContributionItem[1];
		list[0] = getItem(ScannerPixelType.COLOR_RGB);
		return list;
	}
	
	private static IContributionItem getItem(ScannerPixelType color)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		// The radio parameter is the enum constant's toString, so the value later stored in the
		// radio state is that string.
		parameters.put(RadioState.PARAMETER_ID, color.toString());
		CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(PlatformUI
				.getWorkbench(), null, "fr.ac.dalmevo.app.tab.scan.command.ScannerColor", CommandContributionItem.STYLE_RADIO);
		commandParameter.label = ScannerDataTools.getColorLabel(color);
		commandParameter.parameters = parameters;
		// Only black-and-white, gray and RGB color have an enabled icon; any other pixel type is
		// shown without one, although the disabled icon below is still set.
		switch(color)
		{
			case BLACK_WHITE:
				commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Color_NB.png");
				break;
			case GRAY:
				commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Color_Gray.png");
				break;
			case COLOR_RGB:
				commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Color_Color.png");
				break;
			default:
				break;
		}
		commandParameter.disabledIcon = Activator.getImageDescriptor("icons/16/Scanner_Color_Disable.png");
		return new CommandContributionItem(commandParameter);
	}
}
