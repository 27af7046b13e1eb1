package fr.ac.generic.tools.scanner.model.data;

/**
 * Way a scan is driven: through the driver's own dialog or without any dialog.
 */
public enum ScannerInterface {
	/** The driver shows its own dialog */
	SHOW_MODE,
	/** No dialog, the settings are given by the program */
	HIDE_MODE
}
