package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * Command handler that restores the pages changed by the last rotate or adjust command, in one
 * background job.
 */
public class AdjustUndoHandler extends AbstractHandler {

	/**
	 * Schedules the restore and returns null at once. This handler does not check whether anything
	 * is registered for rollback.
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// Unlike the other page commands, the rollback set is not cleared: it is what this
		// command restores.
		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);

		Job job = new Job(Messages.AdjustUndoHandler_JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The total is unknown because the number of files to restore is not known here.
				monitor.beginTask(Messages.AdjustUndoHandler_JOB_BEGINTASK, IProgressMonitor.UNKNOWN);
				monitor.subTask(Messages.AdjustUndoHandler_JOB_SUBTASK);
				// Restores every registered file, then empties the set, which disables the command.
				ScanProjectAction.rollback(sourceProviderService);
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Adjust_Undo.png"));//$NON-NLS-1$
		// The workspace root rule serialises the restore with every other workspace-modifying job.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		// User job, so the restore shows in a progress dialog as set above.
		job.setUser(true);
		job.schedule();

		return null;
	}

}
