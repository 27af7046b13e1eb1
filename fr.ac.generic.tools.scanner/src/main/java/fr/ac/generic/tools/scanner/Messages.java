/*
 * Holds the scanner library's texts as public static strings that NLS fills from the i18n.messages
 * bundle when the class is loaded, each field being read under its own name as key. The scan
 * action, the capability dialog and the label helpers read them directly, and several are patterns
 * that NLS.bind completes with values.
 */
package fr.ac.generic.tools.scanner;

import org.eclipse.osgi.util.NLS;

/**
 * French texts of the scanner library, read from i18n/messages.properties.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "i18n.messages"; //$NON-NLS-1$
	public static String ScannerAction_BUSY;
	/**
	 * The scan action binds this text with the exit code of scanimage and the last line of its
	 * error output.
	 */
	public static String ScannerAction_FAILED;
	public static String ScannerAction_FEEDER_EMPTY;
	public static String ScannerAction_MISSING;
	public static String ScannerAction_UNKNOWN;
	public static String ScannerAction_UNREACHABLE;
	public static String ScannerAction_WRITE;
	/**
	 * The dialog binds each capability line text (interfaces, sizes, sources, colours, resolutions
	 * and transfers) with the scanner's values joined by commas.
	 */
	public static String ScannerCapabilityDialog_COLORS;
	public static String ScannerCapabilityDialog_INTERFACE_HIDE;
	public static String ScannerCapabilityDialog_INTERFACE_SHOW;
	public static String ScannerCapabilityDialog_INTERFACES;
	public static String ScannerCapabilityDialog_NONE;
	public static String ScannerCapabilityDialog_RESOLUTIONS;
	public static String ScannerCapabilityDialog_SIZES;
	public static String ScannerCapabilityDialog_SOURCES;
	public static String ScannerCapabilityDialog_TITLE;
	public static String ScannerCapabilityDialog_TRANSFERS;
	public static String ScannerDataTools_COLOR_BLACK_WHITE;
	public static String ScannerDataTools_COLOR_GRAY;
	public static String ScannerDataTools_COLOR_RGB;
	/**
	 * Bound with the dpi as a whole number.
	 */
	public static String ScannerDataTools_RESOLUTION;
	public static String ScannerDataTools_SIZE_A4;
	public static String ScannerDataTools_SIZE_A5;
	public static String ScannerDataTools_SIZE_MAX;
	public static String ScannerDataTools_SIZE_USLEGAL;
	public static String ScannerDataTools_SIZE_USLETTER;
	public static String ScannerDataTools_SOURCE_AUTO;
	public static String ScannerDataTools_SOURCE_FLAT;
	public static String SearchScannerDialog_DESCRIPTION;
	public static String SearchScannerDialog_FOUND;
	public static String SearchScannerDialog_NONE;
	public static String SearchScannerDialog_SEARCH;
	public static String SearchScannerDialog_TITLE;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
