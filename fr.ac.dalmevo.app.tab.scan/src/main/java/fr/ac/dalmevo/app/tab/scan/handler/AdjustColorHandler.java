/*
 * Applies the auto-level colour adjustment to the pages selected in the page list gallery view,
 * all in one background workspace job. The command clears the rollback state held by the window's
 * source provider service, reads the gallery selection as an array, and schedules the job. The job
 * gives each selected IFile, together with one shared list, to
 * ScanProjectAction.adjustPage_AutoLevel. It then passes that list to registerRollback, whether
 * the loop ends normally or is cancelled.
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

public class AdjustColorHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// Clear rollback actions
		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		// This runs before the selection is checked, so the earlier rollback is cleared even when
		// the command then stops with nothing to do.
		ScanProjectAction.clearRollback(sourceProviderService);

		// Retrieve selections
		ISelectionService service = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
		ISelection selection = null;
		if (service != null) {
			// Only the selection of the gallery view with this id is read, whichever part is
			// active.
			selection= service.getSelection("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery"); //$NON-NLS-1$
		}
		final Object[] _elements;
		if (selection != null && (selection instanceof IStructuredSelection)) {
			_elements= ((IStructuredSelection) selection).toArray();
		} else {
			_elements= null;
		}
		
		// An empty selection passes this test; the job then runs with zero work and registers an
		// empty list.
		if (_elements==null) {
			return null;
		}
		
		Job job = new Job(Messages.AdjustColorHandler_JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				List<IFile> rollbackList = new ArrayList<IFile>();
				// There is one work unit per selected object: with 3 pages the bar moves to 1, 2,
				// then 3 of 3.
				monitor.beginTask(Messages.AdjustColorHandler_JOB_BEGINTASK, _elements.length);
				monitor.subTask(Messages.AdjustColorHandler_JOB_SUBTASK);
				for (Object element : _elements) {
					// Cancellation is checked only between pages, so a page whose adjustment has
					// started is finished first.
					if (monitor.isCanceled()) {
						// Pages already changed in this run stay recorded for rollback.
						ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
						return Status.CANCEL_STATUS;
					}
					
					if (element != null && element instanceof IFile) {
						IFile thumbnailFile = (IFile)element;
						ScanProjectAction.adjustPage_AutoLevel(thumbnailFile, rollbackList);
					}
					// Skipped objects that are not IFile are still counted, so a run that is not
					// cancelled reaches the full total.
					monitor.worked(1);
				}
				
				// Register rollbacks
				ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Adjust_Color.png"));//$NON-NLS-1$
		// With the workspace root as its rule, the job waits for, and holds off, any other job
		// whose rule touches a workspace resource.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(true);
		job.schedule();
		
		return null;
	}

}
