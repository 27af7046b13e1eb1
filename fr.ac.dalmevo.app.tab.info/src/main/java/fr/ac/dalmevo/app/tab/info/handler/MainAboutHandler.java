/*
 * Command handler that brings up the about view: it switches the active window to the info
 * perspective, hides the preferences view if it is open, and then shows the about view. The
 * preferences handler does the reverse, so the two commands swap one view for the other.
 */
package fr.ac.dalmevo.app.tab.info.handler;

import fr.ac.dalmevo.app.tab.info.Activator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainAboutHandler extends AbstractHandler {
	/**
	 * Logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(MainAboutHandler.class);
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Any failure, including a missing active window or page, is logged as a warning and
		// swallowed, so the command never reports an error to its caller.
		try{
		    IWorkbench workbench = PlatformUI.getWorkbench();
		    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		    IWorkbenchPage workbenchPage = window.getActivePage();
		    // The switch comes before the view scan so the hide and show act on the info
		    // perspective's views.
		    workbench.showPerspective(Activator.PERSPECTIVE_INFO_ID, window);
		    IViewReference[] viewReferences=  workbenchPage.getViewReferences();
		    for (IViewReference viewReference : viewReferences) {
				String viewId= viewReference.getId();
				if(viewId.equals(Activator.VIEW_PREFERENCES_ID)){
					workbenchPage.hideView(viewReference);
				}
			}
		    workbenchPage.showView(Activator.VIEW_ABOUT_ID);
		    } catch (Exception ex) {
		       log.warn(Activator.VIEW_ABOUT_ID + " show view", ex);
		    }

		return null;
	}
}
