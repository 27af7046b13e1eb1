/*
 * Applies the grey adjustment to the pages selected in the page list gallery view as one
 * background workspace job. The command clears the rollback state held by the window's source
 * provider service, takes the gallery selection as an array, and schedules the job. For each
 * selected IFile the job calls ScanProjectAction.adjustPage_Gray with false as its flag and the
 * shared list. It then passes the list to registerRollback, whether the run ends or is cancelled.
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

public class AdjustGrayHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// Clear rollback actions
		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		// Because this runs first, the previous rollback is cleared even if the command then finds
		// nothing to process.
		ScanProjectAction.clearRollback(sourceProviderService);

		// Retrieve selections
		ISelectionService service = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
		ISelection selection = null;
		if (service != null) {
			// This reads the gallery view's selection by id, regardless of which part has focus.
			selection= service.getSelection("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery"); //$NON-NLS-1$
		}
		final Object[] _elements;
		if (selection != null && (selection instanceof IStructuredSelection)) {
			_elements= ((IStructuredSelection) selection).toArray();
		} else {
			_elements= null;
		}
		
		// Only a missing or unstructured selection stops here; an empty one still schedules a job
		// with zero work units.
		if (_elements==null) {
			return null;
		}
		
		Job job = new Job(Messages.AdjustGrayHandler_JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				List<IFile> rollbackList = new ArrayList<IFile>();
				// There is one unit per selected object: 2 pages show 1 of 2 after the first and 2
				// of 2 after the second.
				monitor.beginTask(Messages.AdjustGrayHandler_JOB_BEGINTASK, _elements.length);
				monitor.subTask(Messages.AdjustGrayHandler_JOB_SUBTASK);
				for (Object element : _elements) {
					// Cancellation takes effect only between pages; the grey adjustment already
					// under way is not interrupted.
					if (monitor.isCanceled()) {
						// Pages already changed in this run stay recorded for rollback.
						ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
						return Status.CANCEL_STATUS;
					}
					
					if (element != null && element instanceof IFile) {
						IFile thumbnailFile = (IFile)element;
						ScanProjectAction.adjustPage_Gray(thumbnailFile, false, rollbackList);
					}
					// This still advances for skipped non-IFile objects, so an uncancelled run
					// ends at the full total.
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
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Adjust_Gray.png"));//$NON-NLS-1$
		// The workspace root rule makes this job wait for, and block, other jobs that lock any
		// workspace resource.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(true);
		job.schedule();
		
		return null;
	}

}
