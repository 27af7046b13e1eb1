package fr.ac.generic.tools.scanner.model.data;

/**
 * Scan resolution. The program stores toString(), the constant name.
 */
public enum ScannerResolution {
	/**
	 * Stored by name. The number is what scanimage receives in --resolution.
	 */
	DPI_100(100),
	DPI_150(150),
	DPI_200(200),
	DPI_300(300),
	DPI_400(400),
	DPI_600(600),
	DPI_1200(1200),
	DPI_2400(2400);

	/** Dots per inch */
	final int dpi;

	ScannerResolution(int dpi) {
		this.dpi = dpi;
	}
}
