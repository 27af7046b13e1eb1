/*
 * Rotates each page selected in the page gallery view by 90 as a user job, and records the rotated
 * pages for rollback. The handler clears the previous rollback, reads the gallery selection and
 * schedules a job. That job hands each file to ScanProjectAction.rotationPage together with one
 * shared list, then registers that list through the source provider service. The selection is not
 * sorted before rotating.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

public class PagesRotationRightHandler extends AbstractHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);

		// The old rollback is cleared first, so even a command that ends early for lack of
		// selection leaves no rollback behind.
		ScanProjectAction.clearRollback(sourceProviderService);

		ISelectionService selService = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
		ISelection selection = null;
		if (selService != null) {
			// The selection is taken by the gallery's view id, not from the event.
			selection = selService.getSelection("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery");
		}

		final Object[] elements;
		if ((selection != null) && (selection instanceof IStructuredSelection)) {
			elements = ((IStructuredSelection) selection).toArray();
		} else {
			elements = null;
		}
		// Without a structured selection the command ends here and no job is scheduled.
		if (elements == null) {
			return null;
		}

		Job job = new Job(Messages.PagesRotationRightHandler_JOB_NAME) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// This list is handed to every rotationPage call and registered once, either at
				// the end or when the job is cancelled.
				List<IFile> rollbackList = new ArrayList<IFile>();

				monitor.beginTask(Messages.PagesRotationRightHandler_JOB_BEGINTASK, elements.length);
				monitor.subTask(Messages.PagesRotationRightHandler_JOB_SUBTASK);

				// The pages are processed in selection order, with one unit of work for each
				// element.
				for (Object element : elements) {
					// A cancel keeps the pages already rotated recorded for rollback.
					if (monitor.isCanceled()) {
						ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
						return Status.CANCEL_STATUS;
					}
					if ((element != null) && (element instanceof IFile)) {
						// The angle is passed as the string "90", whereas the left-rotation
						// handler passes "-90".
						ScanProjectAction.rotationPage((IFile) element, "90", rollbackList);
					}
					monitor.worked(1);
				}

				// Registering after the loop means the rollback covers only the pages handled by
				// this run.
				ScanProjectAction.registerRollback(sourceProviderService, rollbackList);

				monitor.done();
				return Status.OK_STATUS;
			}

		};

		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		// Unlike the page move handlers, this is a user job shown in a progress dialog with its
		// own icon.
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/PageDetail_RotationRight.png"));

		// The workspace root rule keeps this job from running alongside other jobs whose rules
		// conflict with it.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(true);
		job.schedule();

		return null;
	}

}
