package fr.ac.generic.tools.scanner.model.data;

/**
 * Where the sheets come from. The program stores toString(), the constant name.
 */
public enum ScannerPaperSource {
	/** The glass of a flatbed scanner, one page a scan */
	FLAT,
	/** The automatic document feeder, every sheet loaded in one scan */
	AUTO
}
