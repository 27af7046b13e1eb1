package fr.ac.generic.tools.scanner.action;

import java.nio.file.Path;

/**
 * Receives what a scan produces. Called off the UI thread.
 */
public interface IScannerCallback {

	/**
	 * The scan failed and stops.
	 *
	 * @param msg readable reason for the user
	 */
	void fatalMessage(String msg);

	/**
	 * A page was scanned.
	 *
	 * @param pageFile the page image, in the scan's folder
	 * @return false to stop the scan
	 */
	boolean addPage(Path pageFile);
}
