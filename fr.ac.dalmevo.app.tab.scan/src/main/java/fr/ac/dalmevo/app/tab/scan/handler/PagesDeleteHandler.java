/*
 * Deletes the pages selected in the page list gallery view. A background job calls
 * ScanProjectAction.deletePage once for each selected IFile. The selection is read into an array
 * on the UI thread before the job is scheduled.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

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

public class PagesDeleteHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {

    ISourceProviderService sourceProviderService = HandlerUtil
        .getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);

    // Runs before the selection is read, so it happens even when there is nothing to delete.
    ScanProjectAction.clearRollback(sourceProviderService);

    // get selection
    Object[] elements = null;
    ISelectionService selectionService =
        HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
    ISelection selection = null;
    if (selectionService != null) {
      selection = selectionService.getSelection("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery");
    }
    if (selection != null && (selection instanceof IStructuredSelection)) {
      elements = ((IStructuredSelection) selection).toArray();
    }
    // Only a missing or non-structured selection stops here. An empty selection gives an empty
    // array and still schedules a job with zero ticks.
    if (elements == null) {
      return null;
    }
    final Object[] files = elements;

    // create job
    Job job = new Job(Messages.PagesDeleteHandler_JOB_NAME) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {

        monitor.beginTask(Messages.PagesDeleteHandler_JOB_BEGINTASK, files.length);
        monitor.subTask(Messages.PagesDeleteHandler_JOB_SUBTASK);

        for (Object element : files) {
          if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }
          // Elements that are not IFile still count one tick, so progress reaches files.length
          // either way.
          if (element != null && element instanceof IFile) {
            ScanProjectAction.deletePage((IFile) element);
          }
          monitor.worked(1);
        }

        monitor.done();
        return Status.OK_STATUS;
      }

    };
    job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
    job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.FALSE);
    // The workspace root rule conflicts with every resource rule, so this job does not run
    // alongside other jobs that lock workspace resources.
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    // A system job stays out of the progress views, and with PROPERTY_IN_DIALOG false, deletion
    // runs without a progress dialog.
    job.setSystem(true);
    job.schedule();

    return null;
  }

}
