/*
 * Supplies the Info perspective's starting page layout, in which the editor area is hidden so the
 * perspective shows only views.
 */
package fr.ac.dalmevo.app.tab.info.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Info Perspective 
 */
public class InfoPerspective implements IPerspectiveFactory {

	/**
	 * The constructor.
	 */
	public InfoPerspective() {
	}

	public void createInitialLayout(IPageLayout factory) {
		factory.setEditorAreaVisible(false);
	}
}
