/*
 * Publishes the active scanner and its five capture settings (interface mode, paper format, paper
 * source, colour and resolution) as workbench source variables that other UI code can read.
 * refreshScannerSelection reads the radio state of six toggle commands and checks the stored
 * scanner name against the scanners ScannerAction reports. When a correction is needed, it updates
 * the scanner radio state and fires a change, then initialiseScannerSettings fits each setting to
 * that scanner's capabilities. That method then writes each setting back into its command's radio
 * state and fires one source change per variable. The setters change a single field and fire its
 * variable, and getCurrentState snapshots all six fields.
 */
package fr.ac.dalmevo.app.tab.scan.provider;

import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.data.ScannerDataTools;
import fr.ac.generic.tools.scanner.model.data.ScannerInterface;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.generic.tools.scanner.model.data.ScannerPixelType;
import fr.ac.generic.tools.scanner.model.data.ScannerResolution;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;
import fr.ac.generic.tools.scanner.model.scanner.ScannerTwain;
import fr.ac.dalmevo.app.model.preference.AppPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScannerSourceProvider extends AbstractSourceProvider {

	private static final Logger log = LoggerFactory.getLogger(ScannerSourceProvider.class);

	/**
	 * Upper bound on a resolution's numeric value for a TWAIN scanner unless file transfer is
	 * selected and supported; see initialiseScannerSettingsDpi.
	 */
	private static final double MAX_MEMORY_RESOLUTION = 300;

	/**
	 * Variable names used both as keys in getCurrentState and in every fireSourceChanged call, so
	 * the six constants and the six fields must stay paired.
	 */
	public static final String ACTIVE_SCANNER_NAME = "fr.ac.dalmevo.app.tab.scan.variable.ActiveScannerName";
	public static final String ACTIVE_SCANNER_INTERFACE = "fr.ac.dalmevo.app.tab.scan.variable.ActiveScannerInterface";
	public static final String ACTIVE_SCANNER_FORMAT = "fr.ac.dalmevo.app.tab.scan.variable.ActiveScannerFormat";
	public static final String ACTIVE_SCANNER_SOURCE = "fr.ac.dalmevo.app.tab.scan.variable.ActiveScannerSource";
	public static final String ACTIVE_SCANNER_COLOR = "fr.ac.dalmevo.app.tab.scan.variable.ActiveScannerColor";
	public static final String ACTIVE_SCANNER_DPI = "fr.ac.dalmevo.app.tab.scan.variable.ActiveScannerDpi";

	/**
	 * Initial values hold only until the constructor's refresh overwrites them from the command
	 * radio states; "empty" is the marker for no scanner.
	 */
	private String activeScannerName = "empty";
	private String activeScannerInterface = "interactif";
	private String activeScannerFormat = "MAX";
	private String activeScannerSource = "FLAT";
	private String activeScannerColor = "COLOR_RGB";
	private String activeScannerDpi = "DPI_200";

	/**
	 * Needs a running workbench, because refreshScannerSelection reaches the command service
	 * through PlatformUI.
	 */
	public ScannerSourceProvider() {
		refreshScannerSelection();
	}

	public void refreshScannerSelection() {

		// Get commands status
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command scannerCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerName");
		Command interfaceCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerInterface");
		Command formatCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerFormat");
		Command sourceCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerSource");
		Command colorCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerColor");
		Command dpiCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerDpi");

		// Get default from command status
		String defaultScanner = (String) scannerCommand.getState("org.eclipse.ui.commands.radioState").getValue();
		String defaultInterface = (String) interfaceCommand.getState("org.eclipse.ui.commands.radioState").getValue();
		String defaultFormat = (String) formatCommand.getState("org.eclipse.ui.commands.radioState").getValue();
		String defaultSource = (String) sourceCommand.getState("org.eclipse.ui.commands.radioState").getValue();
		String defaultColor = (String) colorCommand.getState("org.eclipse.ui.commands.radioState").getValue();
		String defaultDpi = (String) dpiCommand.getState("org.eclipse.ui.commands.radioState").getValue();

		// Scanner update management
		String newScanner = defaultScanner;
		Scanner[] scanners = ScannerAction.getScanners();
		// Picks the scanner to use. Example: stored "X" with scanners [A, B] gives A, and stored
		// "X" with no scanners gives "empty". A stored "empty" takes the first scanner when one
		// exists and otherwise stays "empty".
		if ("empty".equals(newScanner)) {
			if (scanners.length > 0) {
				newScanner = scanners[0].getName();
			}
		} else {
			if (scanners.length > 0) {
				boolean exist = false;
				for (Scanner elt : scanners) {
					if (newScanner.equals(elt.getName())) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					newScanner = scanners[0].getName();
				}
			} else {
				newScanner = "empty";
			}
		}

		// Settings initialization
		activeScannerName = newScanner;
		activeScannerInterface = defaultInterface;
		activeScannerFormat = defaultFormat;
		activeScannerSource = defaultSource;
		activeScannerColor = defaultColor;
		activeScannerDpi = defaultDpi;
		boolean needUpdate = false;
		// Only interface, colour and dpi are checked here. Format and source are checked later,
		// and only if initialiseScannerSettings runs.
		if (!"interactif".equals(activeScannerInterface) && !"automatic".equals(activeScannerInterface)) {
			needUpdate = true;
		}
		try {
			ScannerPixelType.valueOf(activeScannerColor);
		} catch (IllegalArgumentException e) {
			needUpdate = true;
		}
		try {
			ScannerResolution.valueOf(activeScannerDpi);
		} catch (IllegalArgumentException e) {
			needUpdate = true;
		}

		// With an unchanged name and valid settings, the fields keep the raw radio values and no
		// event is fired.
		if (defaultScanner.equals(newScanner) && !needUpdate) {
			return;
		}

		// Update command interface
		try {
			// The name is pushed and announced before the dependent settings, so listeners see the
			// new scanner first, followed by five setting events.
			HandlerUtil.updateRadioState(scannerCommand, newScanner);
		} catch (ExecutionException e) {
			log.warn("Unable to update active scanner", e);
		}
		// The event fires even when updating the radio state failed and was only logged.
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_NAME, newScanner);
		initialiseScannerSettings();
	}

	@Override
	public void dispose() {
	}

	/**
	 * Reconciles all five settings with the active scanner. With no scanner (the name "empty", or
	 * getScanner returning null) the settings are reset to fixed defaults; otherwise each helper
	 * keeps or replaces the current value. The radio state is then updated and the event fired for
	 * every setting, changed or not, in the order interface, format, source, colour, dpi.
	 */
	private void initialiseScannerSettings() {

		// Get commands status
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command interfaceCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerInterface");
		Command formatCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerFormat");
		Command sourceCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerSource");
		Command colorCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerColor");
		Command dpiCommand = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerDpi");

		// Manage settings
		Scanner scanner = null;
		if (!activeScannerName.equals("empty")) {
			scanner = ScannerAction.getScanner(activeScannerName);
		}

		// These reset values use A4, unlike the field default of MAX.
		if (scanner == null) {
			activeScannerInterface = "interactif";
			activeScannerFormat = "A4";
			activeScannerSource = "FLAT";
			activeScannerColor = "COLOR_RGB";
			activeScannerDpi = "DPI_200";
		} else {
			initialiseScannerSettingsInterface(scanner);
			initialiseScannerSettingsFormat(scanner);
			initialiseScannerSettingsSource(scanner);
			initialiseScannerSettingsColor(scanner);
			initialiseScannerSettingsDpi(scanner);
		}

		// Each ExecutionException is only logged, so later settings are still pushed and fired.
		try {
			HandlerUtil.updateRadioState(interfaceCommand, activeScannerInterface);
		} catch (ExecutionException e) {
			log.warn("Unable to update active interface mode", e);
		}
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_INTERFACE, activeScannerInterface);
		try {
			HandlerUtil.updateRadioState(formatCommand, activeScannerFormat);
		} catch (ExecutionException e) {
			log.warn("Unable to update active format mode", e);
		}
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_FORMAT, activeScannerFormat);
		try {
			HandlerUtil.updateRadioState(sourceCommand, activeScannerSource);
		} catch (ExecutionException e) {
			log.warn("Unable to update active source mode", e);
		}
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_SOURCE, activeScannerSource);
		try {
			HandlerUtil.updateRadioState(colorCommand, activeScannerColor);
		} catch (ExecutionException e) {
			log.warn("Unable to update active color mode", e);
		}
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_COLOR, activeScannerColor);
		try {
			HandlerUtil.updateRadioState(dpiCommand, activeScannerDpi);
		} catch (ExecutionException e) {
			log.warn("Unable to update active dpi mode", e);
		}
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_DPI, activeScannerDpi);
	}

	/**
	 * Keeps the current mode if the scanner supports it. Otherwise it chooses "automatic" only
	 * when HIDE_MODE is supported without SHOW_MODE, and "interactif" in every other case.
	 * Example: current "automatic" on a scanner offering only SHOW_MODE becomes "interactif".
	 */
	private void initialiseScannerSettingsInterface(Scanner scanner) {
		boolean supportInteractif = scanner.getSupportedScannerInterface().contains(ScannerInterface.SHOW_MODE);
		boolean supportAutomatic = scanner.getSupportedScannerInterface().contains(ScannerInterface.HIDE_MODE);
		if (supportInteractif && "interactif".equals(activeScannerInterface)) {
			return;
		} else if (supportAutomatic && "automatic".equals(activeScannerInterface)) {
			return;
		} else {
			if (!supportInteractif && !supportAutomatic) {
				activeScannerInterface = "interactif";
			} else if (supportInteractif && supportAutomatic) {
				activeScannerInterface = "interactif";
			} else if (supportInteractif && !supportAutomatic) {
				activeScannerInterface = "interactif";
			} else if (!supportInteractif && supportAutomatic) {
				activeScannerInterface = "automatic";
			} else {
				activeScannerInterface = "interactif";
			}
		}
	}

	/**
	 * A name that is not a ScannerPaperSize becomes A4 without consulting the scanner. A valid
	 * name is kept if supported, else replaced by A4 if supported, else by the first supported
	 * size. Example: A5 against [USLETTER, USLEGAL] becomes USLETTER.
	 */
	private void initialiseScannerSettingsFormat(Scanner scanner) {
		ScannerPaperSize activePaperSize = null;
		try {
			activePaperSize = ScannerPaperSize.valueOf(activeScannerFormat);
		} catch (IllegalArgumentException e) {
			// Not managed
		}
		if (activePaperSize == null) {
			activeScannerFormat = ScannerPaperSize.A4.toString();
		} else {
			List<ScannerPaperSize> list = scanner.getSupportedScannerPaperSize();
			// An empty capability list counts as supporting these five sizes, which also keeps
			// list.get(0) below from failing.
			if (list.isEmpty()) {
				list = new ArrayList<>();
				list.add(ScannerPaperSize.MAX);
				list.add(ScannerPaperSize.A4);
				list.add(ScannerPaperSize.A5);
				list.add(ScannerPaperSize.USLETTER);
				list.add(ScannerPaperSize.USLEGAL);
			}
			if (list.contains(activePaperSize)) {
				return;
			} else if (list.contains(ScannerPaperSize.A4)) {
				activeScannerFormat = ScannerPaperSize.A4.toString();
			} else {
				activeScannerFormat = list.get(0).toString();
			}
		}
	}

	/**
	 * Fallback order is the current value, then AUTO, then FLAT, then the first supported source.
	 * Example: FLAT against [AUTO] becomes AUTO. An invalid name becomes FLAT directly.
	 */
	private void initialiseScannerSettingsSource(Scanner scanner) {
		ScannerPaperSource activePaperSource = null;
		try {
			activePaperSource = ScannerPaperSource.valueOf(activeScannerSource);
		} catch (IllegalArgumentException e) {
			// Not managed
		}
		if (activePaperSource == null) {
			activeScannerSource = ScannerPaperSource.FLAT.toString();
		} else {
			List<ScannerPaperSource> list = scanner.getSupportedScannerPaperSource();
			// An empty capability list counts as FLAT only.
			if (list.isEmpty()) {
				list = new ArrayList<>();
				list.add(ScannerPaperSource.FLAT);
			}
			if (list.contains(activePaperSource)) {
				return;
			} else if (list.contains(ScannerPaperSource.AUTO)) {
				activeScannerSource = ScannerPaperSource.AUTO.toString();
			} else if (list.contains(ScannerPaperSource.FLAT)) {
				activeScannerSource = ScannerPaperSource.FLAT.toString();
			} else {
				activeScannerSource = list.get(0).toString();
			}
		}
	}

	/**
	 * Fallback order is the current value, then COLOR_RGB, then GRAY, then the first supported
	 * type; an invalid name becomes COLOR_RGB directly.
	 */
	private void initialiseScannerSettingsColor(Scanner scanner) {
		ScannerPixelType activeColor = null;
		try {
			activeColor = ScannerPixelType.valueOf(activeScannerColor);
		} catch (IllegalArgumentException e) {
			// Not managed
		}
		if (activeColor == null) {
			activeScannerColor = ScannerPixelType.COLOR_RGB.toString();
		} else {
			List<ScannerPixelType> list = scanner.getSupportedScannerPixelType();
			// An empty capability list counts as COLOR_RGB only.
			if (list.isEmpty()) {
				list = new ArrayList<>();
				list.add(ScannerPixelType.COLOR_RGB);
			}
			if (list.contains(activeColor)) {
				return;
			} else if (list.contains(ScannerPixelType.COLOR_RGB)) {
				activeScannerColor = ScannerPixelType.COLOR_RGB.toString();
			} else if (list.contains(ScannerPixelType.GRAY)) {
				activeScannerColor = ScannerPixelType.GRAY.toString();
			} else {
				activeScannerColor = list.get(0).toString();
			}
		}
	}

	/**
	 * Same keep-or-fallback scheme as the other settings, with DPI_200 as the preferred fallback.
	 * For TWAIN scanners the supported list may first be narrowed by value. Example: if
	 * getResolutionValue gives 200 and 600 for the two supported resolutions, only the first
	 * remains.
	 */
	private void initialiseScannerSettingsDpi(Scanner scanner) {
		ScannerResolution activeDpi = null;
		try {
			activeDpi = ScannerResolution.valueOf(activeScannerDpi);
		} catch (IllegalArgumentException e) {
			// Not managed
		}
		if (activeDpi == null) {
			activeScannerDpi = ScannerResolution.DPI_200.toString();
		} else {
			List<ScannerResolution> supportedList = scanner.getSupportedScannerResolution();
			List<ScannerResolution> list = supportedList;
			if (scanner instanceof ScannerTwain) {
				IPreferenceStore appPreference = AppPreference.getPreferenceStore();
				// Filtering is skipped only when the preference equals "file" and the scanner
				// reports at least one file transfer type; either condition failing applies the
				// limit.
				if (!"file".equals(appPreference.getString("app.scan.transfert"))
						|| scanner.getSupportedScannerTransferFileType().isEmpty()) {
					list = new ArrayList<>();
					for (ScannerResolution resolution : supportedList) {
						double val = ScannerDataTools.getResolutionValue(resolution);
						if (val <= MAX_MEMORY_RESOLUTION) {
							list.add(resolution);
						}
					}
				}
			}
			// This fallback list replaces both a scanner list that is empty and one emptied by the
			// TWAIN filter.
			if (list.isEmpty()) {
				list = new ArrayList<>();
				list.add(ScannerResolution.DPI_100);
				list.add(ScannerResolution.DPI_150);
				list.add(ScannerResolution.DPI_200);
				list.add(ScannerResolution.DPI_300);
			}
			if (list.contains(activeDpi)) {
				return;
			} else if (list.contains(ScannerResolution.DPI_200)) {
				activeScannerDpi = ScannerResolution.DPI_200.toString();
			} else {
				activeScannerDpi = list.get(0).toString();
			}
		}
	}

	@Override
	public String[] getProvidedSourceNames() {
		// Must list the same names that getCurrentState puts into its map.
		return new String[] { ACTIVE_SCANNER_NAME, ACTIVE_SCANNER_INTERFACE, ACTIVE_SCANNER_FORMAT,
				ACTIVE_SCANNER_SOURCE, ACTIVE_SCANNER_COLOR, ACTIVE_SCANNER_DPI };
	}

	@Override
	public Map getCurrentState() {
		Map currentState = new HashMap<>();
		currentState.put(ACTIVE_SCANNER_NAME, activeScannerName);
		currentState.put(ACTIVE_SCANNER_INTERFACE, activeScannerInterface);
		currentState.put(ACTIVE_SCANNER_FORMAT, activeScannerFormat);
		currentState.put(ACTIVE_SCANNER_SOURCE, activeScannerSource);
		currentState.put(ACTIVE_SCANNER_COLOR, activeScannerColor);
		currentState.put(ACTIVE_SCANNER_DPI, activeScannerDpi);
		return currentState;
	}

	/**
	 * Unlike the other setters, a new name triggers full reconciliation of all five settings,
	 * which fire their own events. The scanner command's radio state is not touched here.
	 */
	public void setActiveScanner(final String scannerName) {
		if (activeScannerName.equals(scannerName)) {
			return;
		}
		activeScannerName = scannerName;
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_NAME, activeScannerName);
		initialiseScannerSettings();
	}

	/**
	 * This setter and those below store the value as given, with no check against scanner
	 * capabilities, and fire only when the value differs.
	 */
	public void setActiveInterface(final String scannerInterface) {
		if (activeScannerInterface.equals(scannerInterface)) {
			return;
		}
		activeScannerInterface = scannerInterface;
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_INTERFACE, activeScannerInterface);
	}

	public void setActiveFormat(final String scannerFormat) {
		if (activeScannerFormat.equals(scannerFormat)) {
			return;
		}
		activeScannerFormat = scannerFormat;
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_FORMAT, activeScannerFormat);
	}

	public void setActiveSource(final String scannerSource) {
		if (activeScannerSource.equals(scannerSource)) {
			return;
		}
		activeScannerSource = scannerSource;
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_SOURCE, activeScannerSource);
	}

	public void setActiveColor(final String scannerColor) {
		if (activeScannerColor.equals(scannerColor)) {
			return;
		}
		activeScannerColor = scannerColor;
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_COLOR, activeScannerColor);
	}

	public void setActiveDpi(final String scannerDpi) {
		if (activeScannerDpi.equals(scannerDpi)) {
			return;
		}
		activeScannerDpi = scannerDpi;
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_SCANNER_DPI, activeScannerDpi);
	}

}
