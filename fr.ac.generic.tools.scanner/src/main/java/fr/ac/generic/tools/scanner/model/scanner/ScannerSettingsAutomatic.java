/*
 * Adds the paper size, paper source, pixel type and resolution of a scan without dialog to the
 * inherited indicator, transfer and format modes. The getters and setters only store and return
 * values, with no check, so any value, null included, reaches the code that builds the device
 * options.
 */
package fr.ac.generic.tools.scanner.model.scanner;

import fr.ac.generic.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.generic.tools.scanner.model.data.ScannerPixelType;
import fr.ac.generic.tools.scanner.model.data.ScannerResolution;

/**
 * Scan without any driver dialog, with the settings given here. A setting left null keeps the
 * device's own value.
 */
public class ScannerSettingsAutomatic extends ScannerSettings {

	/**
	 * ScannerTwain.getOptions turns MAX into the full bed size, and every other size into its
	 * width and height in mm.
	 */
	private ScannerPaperSize paperSize;

	private ScannerPaperSource paperSource;

	private ScannerPixelType pixelType;

	private ScannerResolution resolution;

	public ScannerPaperSize getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(ScannerPaperSize paperSize) {
		this.paperSize = paperSize;
	}

	public ScannerPaperSource getPaperSource() {
		return paperSource;
	}

	public void setPaperSource(ScannerPaperSource paperSource) {
		this.paperSource = paperSource;
	}

	public ScannerPixelType getPixelType() {
		return pixelType;
	}

	public void setPixelType(ScannerPixelType pixelType) {
		this.pixelType = pixelType;
	}

	public ScannerResolution getResolution() {
		return resolution;
	}

	public void setResolution(ScannerResolution resolution) {
		this.resolution = resolution;
	}
}
