package fr.ac.generic.tools.scanner.model.scanner;

import fr.ac.generic.tools.scanner.model.data.ScannerInterface;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.generic.tools.scanner.model.data.ScannerPixelType;
import fr.ac.generic.tools.scanner.model.data.ScannerResolution;

import java.util.ArrayList;
import java.util.List;

/**
 * A scanner and what it supports. The lists are never null; an empty list means the scanner
 * did not tell.
 */
public abstract class Scanner {

	/**
	 * Unique among the known scanners only through the numbering done by
	 * ScannerAction.searchScanners.
	 */
	private final String name;

	/**
	 * The getters return these lists themselves, not copies, so a caller's change alters the
	 * scanner. Subclasses fill them in their constructor.
	 */
	protected final List<ScannerInterface> interfaces = new ArrayList<>();

	protected final List<ScannerPaperSize> paperSizes = new ArrayList<>();

	protected final List<ScannerPaperSource> paperSources = new ArrayList<>();

	protected final List<ScannerPixelType> pixelTypes = new ArrayList<>();

	protected final List<ScannerResolution> resolutions = new ArrayList<>();

	/**
	 * Format names as scanimage prints them after --format=, e.g. "pnm" or "jpeg".
	 */
	protected final List<String> transferFileTypes = new ArrayList<>();

	protected Scanner(String name) {
		this.name = name;
	}

	/**
	 * @return the name, unique among the known scanners
	 */
	public String getName() {
		return name;
	}

	public List<ScannerInterface> getSupportedScannerInterface() {
		return interfaces;
	}

	public List<ScannerPaperSize> getSupportedScannerPaperSize() {
		return paperSizes;
	}

	public List<ScannerPaperSource> getSupportedScannerPaperSource() {
		return paperSources;
	}

	public List<ScannerPixelType> getSupportedScannerPixelType() {
		return pixelTypes;
	}

	public List<ScannerResolution> getSupportedScannerResolution() {
		return resolutions;
	}

	/**
	 * @return the image formats the scanner can write to a file itself
	 */
	public List<String> getSupportedScannerTransferFileType() {
		return transferFileTypes;
	}
}
