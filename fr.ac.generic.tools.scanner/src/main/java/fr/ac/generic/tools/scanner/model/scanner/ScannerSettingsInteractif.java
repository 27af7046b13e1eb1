package fr.ac.generic.tools.scanner.model.scanner;

/**
 * Scan with the device's own current settings: no scan option is passed to the device.
 */
public class ScannerSettingsInteractif extends ScannerSettings {
}
