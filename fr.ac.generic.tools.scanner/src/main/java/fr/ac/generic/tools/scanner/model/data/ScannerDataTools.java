/*
 * Turns the scanner setting enums into the French labels of Messages, and a resolution into its
 * dpi. Each label switch ends on a default branch, so every constant gets a label.
 */
package fr.ac.generic.tools.scanner.model.data;

import fr.ac.generic.tools.scanner.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Values and French labels of the scanner settings.
 */
public class ScannerDataTools {

	private ScannerDataTools() {
	}

	/**
	 * @return the dots per inch of the resolution
	 */
	public static double getResolutionValue(ScannerResolution resolution) {
		// The int field widens to a double, so DPI_300 gives 300.0.
		return resolution.dpi;
	}

	public static String getResolutionLabel(ScannerResolution resolution) {
		return NLS.bind(Messages.ScannerDataTools_RESOLUTION, Integer.valueOf(resolution.dpi));
	}

	public static String getPaperSizeLabel(ScannerPaperSize size) {
		switch (size) {
			case MAX:
				return Messages.ScannerDataTools_SIZE_MAX;
			case A4:
				return Messages.ScannerDataTools_SIZE_A4;
			case A5:
				return Messages.ScannerDataTools_SIZE_A5;
			case USLETTER:
				return Messages.ScannerDataTools_SIZE_USLETTER;
			// Reached by USLEGAL, the only constant not listed above.
			default:
				return Messages.ScannerDataTools_SIZE_USLEGAL;
		}
	}

	public static String getPaperSourceLabel(ScannerPaperSource source) {
		// FLAT, and any value other than AUTO, gets the flatbed label.
		return source == ScannerPaperSource.AUTO ? Messages.ScannerDataTools_SOURCE_AUTO : Messages.ScannerDataTools_SOURCE_FLAT;
	}

	public static String getColorLabel(ScannerPixelType pixelType) {
		switch (pixelType) {
			case BLACK_WHITE:
				return Messages.ScannerDataTools_COLOR_BLACK_WHITE;
			case GRAY:
				return Messages.ScannerDataTools_COLOR_GRAY;
			// Reached by COLOR_RGB, the one remaining constant.
			default:
				return Messages.ScannerDataTools_COLOR_RGB;
		}
	}
}
