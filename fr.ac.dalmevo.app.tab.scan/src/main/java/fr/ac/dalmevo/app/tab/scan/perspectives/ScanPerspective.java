package fr.ac.dalmevo.app.tab.scan.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective class of the scan tab.
 *
 */
public class ScanPerspective implements IPerspectiveFactory {

	/**
	 * The scan tab needs no editor area, so only views are shown.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		// -- Remove editor window
		layout.setEditorAreaVisible(false);
	}
}
