/*
 * Command handler that brings up the preferences view: it opens the info perspective in the active
 * window, hides the about view if it is present, and then shows the preferences view. This is the
 * exact counterpart of the about command, with the two view ids exchanged.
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

public class MainPreferencesHandler extends AbstractHandler {
	
	/**
	 * Logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(MainPreferencesHandler.class);
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Any exception, including one caused by a missing active window or page, is logged with
		// the view id and not rethrown.
		try {
		    IWorkbench workbench = PlatformUI.getWorkbench();
		    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		    IWorkbenchPage workbenchPage = window.getActivePage();
		    workbench.showPerspective(Activator.PERSPECTIVE_INFO_ID, window);
		    IViewReference[] viewReferences=  workbenchPage.getViewReferences();
		    // Every reference is checked, so all open instances of the about view are hidden, not
		    // just the first.
		    for (IViewReference viewReference : viewReferences) {
				String viewId= viewReference.getId();
				if(viewId.equals(Activator.VIEW_ABOUT_ID)){
					workbenchPage.hideView(viewReference);
				}
			}
		    workbenchPage.showView(Activator.VIEW_PREFERENCES_ID);
		    } catch (Exception ex) {
		       log.warn(Activator.VIEW_PREFERENCES_ID + " show view", ex);
		    }

		// Returns null, the result AbstractHandler callers expect when a command has no value.
		return null;
	}

}
