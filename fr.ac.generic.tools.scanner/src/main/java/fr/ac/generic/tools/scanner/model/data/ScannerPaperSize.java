package fr.ac.generic.tools.scanner.model.data;

/**
 * Scanned area. The program stores toString(), the constant name, and reads it back with valueOf.
 */
public enum ScannerPaperSize {
	/** The whole bed of the scanner */
	MAX,
	/**
	 * Stored by name, so renaming a constant breaks the sizes already stored.
	 */
	A4,
	A5,
	USLETTER,
	USLEGAL
}
