package fr.ac.generic.tools.scanner.model.data;

/**
 * Colours of the scanned image. The program stores toString(), the constant name.
 */
public enum ScannerPixelType {
	/**
	 * Stored by name, so renaming a constant breaks the stored values.
	 */
	BLACK_WHITE,
	GRAY,
	COLOR_RGB
}
