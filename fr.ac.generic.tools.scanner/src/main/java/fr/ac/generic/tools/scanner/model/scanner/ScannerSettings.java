package fr.ac.generic.tools.scanner.model.scanner;

/**
 * Settings of one scan common to every way of scanning.
 */
public abstract class ScannerSettings {

	/**
	 * All three start null. ScannerAction treats a null indicators mode as hidden, a null transfer
	 * mode as memory and a null format as jpg.
	 */
	private String indicatorsMode;

	private String transferMode;

	private String outputFormat;

	public String getIndicatorsMode() {
		return indicatorsMode;
	}

	/**
	 * @param indicatorsMode "show" to have the driver report its progress, "hide" otherwise
	 */
	public void setIndicatorsMode(String indicatorsMode) {
		this.indicatorsMode = indicatorsMode;
	}

	public String getTransferMode() {
		return transferMode;
	}

	/**
	 * @param transferMode "memory" to receive the image and write it, "file" to let the driver write it
	 */
	public void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}

	public String getOutputFormat() {
		return outputFormat;
	}

	/**
	 * @param outputFormat "jpg" or "png", the format of the page files
	 */
	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}
}
