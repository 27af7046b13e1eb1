/*
 * Moves the pages selected in the page gallery view one place up, as a background job. The handler
 * clears any recorded rollback, reads the gallery selection and sorts it by each file's position
 * session property. It then schedules a job that walks the sorted pages from the lowest position
 * upward, calling ScanProjectAction.moveUpPage on each page that can still move. The static
 * getPosition helper reads that same property, and PagesDownHandler calls it as well.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagesUpHandler extends AbstractHandler {

	/** Logger for traces in console */
	static final Logger log = LoggerFactory.getLogger(PagesUpHandler.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);

		// Any rollback left by an earlier command is cleared here, and moves register none of
		// their own.
		ScanProjectAction.clearRollback(sourceProviderService);

		ISelectionService selService = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
		ISelection selection = null;
		if (selService != null) {
			// The selection is read by the gallery's view id rather than from the event.
			selection = selService.getSelection("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery");
		}

		final Object[] elements;
		if ((selection != null) && (selection instanceof IStructuredSelection)) {
			elements = ((IStructuredSelection) selection).toArray();
		} else {
			elements = null;
		}
		// With no selection service, or a selection that is not structured, the command ends
		// without scheduling a job.
		if (elements == null) {
			return null;
		}

		// sort IFile by position
		Arrays.sort(elements, new Comparator<Object>() {
			@Override
			public int compare(Object e1, Object e2) {
				int result = 0;
				if (!(e1 instanceof IFile)) {
					// Elements that are not files sort after files, and two such elements compare
					// equal.
					return e2 instanceof IFile ? 1 : 0;
				}
				if (!(e2 instanceof IFile)) {
					return -1;
				}
				try {
					Integer pos1 = (Integer) ((IFile) e1).getSessionProperty(ScanProjectAction.POSITION);
					Integer pos2 = (Integer) ((IFile) e2).getSessionProperty(ScanProjectAction.POSITION);
					if ((pos1 == null) || (pos2 == null)) {
						// A file without a position sorts last: pos1 null and pos2 set gives 1 - 0
						// = 1, and both null gives 0.
						return (pos1 == null ? 1 : 0) - (pos2 == null ? 1 : 0);
					}
					result = pos1.compareTo(pos2);
				} catch (CoreException e) {
					log.warn("Unable to get session property", e);
					// A failed read makes the pair compare equal, so one unreadable file does not
					// stop the sort.
					return 0;
				}
				return result;
			}
		});

		Job job = new Job(Messages.PagesUpHandler_JOB_NAME) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// There is one unit of work per selected element, whether or not it moves.
				monitor.beginTask(Messages.PagesUpHandler_JOB_BEGINTASK, elements.length);
				monitor.subTask(Messages.PagesUpHandler_JOB_SUBTASK);

				// Walking from the lowest position up keeps a page from moving into the slot of a
				// selected page not yet moved; with pages 3 and 4 selected, 3 moves to 2 first,
				// then 4 moves to 3. A selected page that stays (the first page, or the one right
				// under a selected page that stayed) keeps the pages of its block in order.
				int stayed = 0;
				// Positions count from 1 here. Selecting pages 1 and 2 gives 1 == 0 + 1, so stayed
				// becomes 1, then 2 == 1 + 1, so neither page moves.
				for (Object element : elements) {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					if ((element != null) && (element instanceof IFile)) {
						// A file with no position yields 0, which never equals stayed + 1, so such
						// a file is passed to moveUpPage.
						int position = getPosition((IFile) element);
						if (position == stayed + 1) {
							stayed = position;
						} else {
							ScanProjectAction.moveUpPage((IFile) element);
						}
					}
					monitor.worked(1);
				}

				monitor.done();
				return Status.OK_STATUS;
			}

		};

		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		// This is a system job that shows in the taskbar icon but not in a progress dialog.
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.FALSE);

		// The workspace root rule keeps this job from running alongside other jobs whose rules
		// conflict with it.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setSystem(true);
		job.schedule();

		return null;
	}

	/**
	 * The page's position, 0 when unknown.
	 */
	static int getPosition(IFile file) {
		try {
			// Both the sort and PagesDownHandler rely on this same POSITION property. A failed
			// read returns 0 and logs a warning.
			Integer position = (Integer) file.getSessionProperty(ScanProjectAction.POSITION);
			return position == null ? 0 : position.intValue();
		} catch (CoreException e) {
			log.warn("Unable to get session property", e);
			return 0;
		}
	}
}
