/*
 * Resizes or resamples the pages selected in the page list gallery view, using settings chosen in
 * an AdjustResizeDialog, as one background workspace job. The command clears the earlier rollback
 * state, reads the selection, and resolves the page file of the first selected IFile to build the
 * dialog. It stops without a message when a step yields nothing, and with a warn log when a step
 * throws. After the dialog returns OK, the job sends each selected IFile with one shared list
 * either to adjustPage_Resize with the resize value or to adjustPage_Resample with the DPI value.
 * It then registers the list for rollback.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;
import fr.ac.dalmevo.app.tab.scan.dialog.AdjustResizeDialog;

import java.nio.file.Path;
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdjustSizeHandler extends AbstractHandler {
	private static final Logger log = LoggerFactory.getLogger(AdjustSizeHandler.class);

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// Clear rollback actions
		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		// This comes before every check, so the earlier rollback is cleared even when the dialog
		// is later cancelled.
		ScanProjectAction.clearRollback(sourceProviderService);

		// Retrieve selections
		ISelectionService service = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
		ISelection selection = null;
		if (service != null) {
			selection= service.getSelection("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery"); //$NON-NLS-1$
		}
		final Object[] _elements;
		if (selection != null && (selection instanceof IStructuredSelection)) {
			_elements= ((IStructuredSelection) selection).toArray();
		} else {
			_elements= null;
		}
		
		// Empty input ends here because element 0 is read just below.
		if (_elements==null || _elements.length<=0) {
			return null;
		}

		// Only the first element is tested: if it is not an IFile the command ends even when later
		// elements are files.
		if (_elements[0] == null || !(_elements[0] instanceof IFile)) {
			return null;
		}

		Path firstPageFile;
		try {
			// The dialog is built from this single file, so the first page supplies the settings
			// shown for the whole selection.
			firstPageFile = ScanProjectAction.getPageFile((IFile)_elements[0]);
		} catch (Exception e) {
			log.warn("Unable to find first page file", e);
			return null;
		}
		if (firstPageFile == null) {
			return null;
		}

		AdjustResizeDialog resizeDialog;
		try {
			resizeDialog = new AdjustResizeDialog(HandlerUtil.getActiveShell(event), firstPageFile);
		} catch (Exception e) {
			log.warn("Unable to read metadata", e);
			return null;
		}
		// Any result other than OK, such as Cancel or closing the dialog, ends the command before
		// any page is touched.
		if (resizeDialog.open() != Dialog.OK) {
			return null;
		}
		
		
		Job job = new Job(Messages.AdjustSizeHandler_JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				List<IFile> rollbackList = new ArrayList<IFile>();
				// The total is the number of selected objects: with 3 pages, each pass adds 1
				// until 3 of 3.
				monitor.beginTask(Messages.AdjustSizeHandler_JOB_BEGINTASK, _elements.length);
				monitor.subTask(Messages.AdjustSizeHandler_JOB_SUBTASK);
				for (Object element : _elements) {
					// The monitor is checked only before each page, so a resize or resample in
					// progress completes before CANCEL_STATUS is returned.
					if (monitor.isCanceled()) {
						// Pages already changed in this run stay recorded for rollback.
						ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
						return Status.CANCEL_STATUS;
					}
					
					if (element != null && element instanceof IFile) {
						IFile thumbnailFile = (IFile)element;
						// The mode and value are read from the dialog, after it returned OK, for
						// every page: isResize true uses getResizeValue, and false uses
						// getDpiValue.
						if (resizeDialog.isResize()) {
							ScanProjectAction.adjustPage_Resize(thumbnailFile, resizeDialog.getResizeValue(), rollbackList);
						} else {
							ScanProjectAction.adjustPage_Resample(thumbnailFile, resizeDialog.getDpiValue(), rollbackList);
						}
					}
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
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Adjust_Size.png"));//$NON-NLS-1$
		// The workspace root rule serialises this job with every other job that locks workspace
		// resources.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(true);
		job.schedule();
		
		return null;
	}

}
