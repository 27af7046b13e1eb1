/*
 * Selects every member of the thumbnail folder in the page gallery view. The page handlers in this
 * package read that same view's selection. The handler lists the folder first, then finds the
 * gallery in the active workbench page and sets the selection through the view site's selection
 * provider.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.dalmevo.app.model.project.ScanProjectFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagesSelectAllHandler extends AbstractHandler {

	/** Logger for traces in console */
	private static final Logger log = LoggerFactory.getLogger(PagesSelectAllHandler.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Object[] elements = null;
		try {
			// The thumbnail folder holds the page thumbnails only; phantoms are left out.
			elements = ScanProjectFactory.getThumbnailFolder().members();
		} catch (CoreException e) {
			// A failed listing logs a warning and leaves the current selection unchanged.
			log.warn("Unable to get folder members", e);
			return null;
		}

		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		// The handler gives up quietly, with no error, when there is no active window or page.
		if (window == null) {
			return null;
		}
		IWorkbenchPage workbenchPage = window.getActivePage();
		if (workbenchPage == null) {
			return null;
		}
		IViewPart viewPart = workbenchPage.findView("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery");

		// If the gallery view is not open in the active page, nothing is selected.
		if (viewPart == null) {
			return null;
		}

		StructuredSelection selection = new StructuredSelection(elements);
		viewPart.getSite().getSelectionProvider().setSelection(selection);

		return null;
	}

}
