/*
 * Builds the radio items of the scanner resolution menu each time the menu is filled. It reads the
 * selected scanner name from the scanner-name command's radio state and looks the scanner up. For
 * a TWAIN scanner it may trim the supported resolutions according to the transfer preference. It
 * then makes one scanner-dpi radio item per remaining resolution. Whenever no scanner is usable,
 * or nothing is left after trimming, the items fall back to 100, 150, 200 and 300 dpi.
 */
package fr.ac.dalmevo.app.tab.scan.menu;

import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.data.ScannerDataTools;
import fr.ac.generic.tools.scanner.model.data.ScannerResolution;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;
import fr.ac.generic.tools.scanner.model.scanner.ScannerTwain;
import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.tab.scan.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.RadioState;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * Dynamic menu for dpi selection
 */
public class ScannerDpiContributionItem extends CompoundContributionItem
{
	/**
	 * Upper limit, compared with ScannerDataTools.getResolutionValue, on the resolutions kept when
	 * a TWAIN scanner is filtered.
	 */
	private static final double MAX_MEMORY_RESOLUTION = 300.0;

	@Override
	protected IContributionItem[] getContributionItems()
	{
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		String scannerName = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerName")
				.getState(RadioState.STATE_ID).getValue();
		// The value "empty" means no scanner is selected, so the four default resolutions are
		// offered.
		if ("empty".equals(scannerName))
		{
			return getDefaultContributionItems();
		}
		// Get scanner
		Scanner scanner = ScannerAction.getScanner(scannerName);
		if (scanner == null)
			return getDefaultContributionItems();
		// A scanner that reports no resolutions gets the same four defaults.
		if (scanner.getSupportedScannerResolution().isEmpty())
			return getDefaultContributionItems();
		List<ScannerResolution> supportedList = scanner.getSupportedScannerResolution();
		// If twain and transfer memory, filter supported resolutions
		List<ScannerResolution> list;
		// Only TWAIN scanners are filtered; every other scanner keeps its full supported list.
		if (scanner instanceof ScannerTwain)
		{
			IPreferenceStore appPreference = AppPreference.getPreferenceStore();
			// Filtering happens when the app.scan.transfert preference holds anything other than
			// "file", or when the scanner lists no file transfer types. For example, with the
			// preference unset, supported values of 150, 300 and 600 leave only 150 and 300.
			if (!"file".equals(appPreference.getString("app.scan.transfert")) || scanner.getSupportedScannerTransferFileType().isEmpty())
			{
				list = new ArrayList<ScannerResolution>();
				for (ScannerResolution resolution : supportedList)
				{
					double val = ScannerDataTools.getResolutionValue(resolution);
					if (val <= MAX_MEMORY_RESOLUTION)
						list.add(resolution);
				}
			}
			else
			{
				// The preference is "file" and the scanner supports file transfer, so the
				// supported list is used with no limit.
				list = supportedList;
			}
		}
		else
		{
			list = supportedList;
		}
		// Filtering can remove every resolution, for instance when all of them are above 300. The
		// same four standard resolutions as the default menu then take their place.
		if (list.isEmpty())
		{
			list = new ArrayList<ScannerResolution>();
			list.add(ScannerResolution.DPI_100);
			list.add(ScannerResolution.DPI_150);
			list.add(ScannerResolution.DPI_200);
			list.add(ScannerResolution.DPI_300);
		}
		// Item count
		int size = list.size();
		IContributionItem[] itemList = new IContributionItem[size];
		for (int i = 0; i < size; i++)
		{
			itemList[i] = getItem(list.get(i));
		}
		return itemList;
	}

	/**
	 * Fallback for when no scanner is selected, the scanner cannot be found, or it reports no
	 * resolutions.
	 */
	private static IContributionItem[] getDefaultContributionItems()
	{
		IContributionItem[] list = new IContributionItem[4];
		list[0] = getItem(ScannerResolution.DPI_100);
		list[1] = getItem(ScannerResolution.DPI_150);
		list[2] = getItem(ScannerResolution.DPI_200);
		list[3] = getItem(ScannerResolution.DPI_300);
		return list;
	}
	
	private static IContributionItem getItem(ScannerResolution dpi)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		// The radio parameter is the enum constant's toString, which becomes the scanner-dpi
		// command's radio state once the item is picked.
		parameters.put(RadioState.PARAMETER_ID, dpi.toString());
		CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(PlatformUI
				.getWorkbench(), null, "fr.ac.dalmevo.app.tab.scan.command.ScannerDpi", CommandContributionItem.STYLE_RADIO);
		commandParameter.label = ScannerDataTools.getResolutionLabel(dpi);
		commandParameter.parameters = parameters;
		commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Dpi.png");
		commandParameter.disabledIcon = Activator.getImageDescriptor("icons/16/Scanner_Dpi_Disable.png");
		return new CommandContributionItem(commandParameter);
	}
}
