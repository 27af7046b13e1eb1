/*
 * Exports every page of the scan project into one document at a path the user picks, then may open
 * that document and delete the pages. execute lists the thumbnail folder, reads the format from
 * the SaveFormat command's radio state, asks for a file name and sorts the thumbnails by their
 * POSITION session property. A background Job then matches each thumbnail to the image with the
 * same name in the page folder and passes the ordered list to ImageMagickUtils. The Job belongs to
 * the "saveJob" family that execute checks first, so a second save is refused while one is
 * running.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.generic.tools.image.action.DocumentUtils;
import fr.ac.generic.tools.image.action.ImageMagickUtils;
import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainSaveHandler extends AbstractHandler {

	final static Logger log = LoggerFactory.getLogger(MainSaveHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Clear temp file for rollback action
		ISourceProviderService sourceProviderService = HandlerUtil
				.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		// This runs before any early return, so the rollback state is cleared even when the save
		// is refused or the dialog is cancelled.
		ScanProjectAction.clearRollback(sourceProviderService);

		// Only the first job found in the family is checked, and a job that is only WAITING to run
		// does not block a new save.
		final Job[] saveJobs = Job.getJobManager().find("saveJob");
		if (saveJobs.length > 0 && (saveJobs[0].getState() == Job.RUNNING || saveJobs[0].getState() == Job.SLEEPING)) {
			return null;
		}

		// Get all pages
		Object[] elements = null;
		try {
			IFolder root = ScanProjectFactory.getThumbnailFolder();
			// Only direct children are taken. The thumbnails stand for the pages, and the real
			// images are found later by name.
			elements = root.members(IResource.DEPTH_ONE);
		} catch (CoreException e) {
			log.warn("Unable to get folder members", e);
			return null;
		}
		if (elements == null || elements.length <= 0) {
			return null;
		}

		// Get output format
		ICommandService commandService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ICommandService.class);
		// The value is compared below with "pdf", "tiff" and "jpg". Any other value is saved
		// through createDocumentImage with "default".
		String saveFormat = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.SaveFormat")
				.getState(RadioState.STATE_ID).getValue();

		// Check
		if (!saveFormat.equals("pdf") && !saveFormat.equals("tiff") && elements.length > 1) {
			MessageDialog.openWarning(HandlerUtil.getActiveShell(event), Messages.MainSaveHandler_MSG_TITLE,
					Messages.MainSaveHandler_MSG_MSG);
			return null;
		}

		// Create dialog
		FileDialog dialog = new FileDialog(HandlerUtil.getActiveShell(event), SWT.SAVE);
		dialog.setOverwrite(true);
		dialog.setFilterExtensions(new String[] { "*." + saveFormat });
		String saveFileName = dialog.open();
		if (saveFileName == null) {
			return null;
		}

		final Object[] files = elements;
		final Path documentFile = Paths.get(saveFileName);
		// Sort by the POSITION session property so pages come out in project order. Elements that
		// are not files go after the files.
		Arrays.sort(files, new Comparator<Object>() {
			@Override
			public int compare(Object e1, Object e2) {
				if (!(e1 instanceof IFile)) {
					return e2 instanceof IFile ? 1 : 0;
				}
				if (!(e2 instanceof IFile)) {
					return -1;
				}
				try {
					Integer pos1 = (Integer) ((IFile) e1).getSessionProperty(ScanProjectAction.POSITION);
					Integer pos2 = (Integer) ((IFile) e2).getSessionProperty(ScanProjectAction.POSITION);
					// Pages without a position go after the others, whatever the argument order.
					if (pos1 == null || pos2 == null) {
						// For example, pos1 null and pos2 3 gives 1 - 0 = 1, so e1 goes after.
						// When both are null the result is 0.
						return (pos1 == null ? 1 : 0) - (pos2 == null ? 1 : 0);
					}
					return pos1.compareTo(pos2);
				} catch (CoreException e) {
					log.warn("Unable to get session property", e);
					// A property that cannot be read makes the pair compare as equal, so the sort
					// still completes.
					return 0;
				}
			}
		});

		// Get save option
		String saveDeleteValue = AppPreference.getPreferenceStore().getString("app.save.delete");
		// Only the exact value "yes" enables the option. Both options are fixed at click time,
		// while compression and quality are read when the Job runs.
		final boolean deletePage = "yes".equals(saveDeleteValue);

		String saveOpenValue = AppPreference.getPreferenceStore().getString("app.save.open");
		final boolean openDocument = "yes".equals(saveOpenValue);

		// Start job
		Job job = new Job(Messages.MainSaveHandler_JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				IPreferenceStore pref = AppPreference.getPreferenceStore();
				// One unit for the document plus one per element when deleting. For example, four
				// pages with deletion give five units.
				monitor.beginTask(Messages.MainSaveHandler_JOB_BEGINTASK, (deletePage ? files.length + 1 : 1));
				monitor.subTask(Messages.MainSaveHandler_JOB_SUBTASK);

				// Create pages list
				List<Path> pages = new ArrayList<Path>();
				for (Object file : files) {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					if (file != null && file instanceof IFile) {
						// A thumbnail without an existing page file of the same name is skipped,
						// so the document can have fewer pages than the folder.
						IFile pageFile = (IFile) ScanProjectFactory.getPageFolder().findMember(((IFile) file).getName());
						if (pageFile != null && pageFile.exists()) {
							pages.add(Paths.get(pageFile.getLocationURI()));
						}
					}
				}
				// When no page image is found, nothing is written and nothing is deleted.
				if (pages.isEmpty()) {
					return Status.OK_STATUS;
				}

				// Save document
				if (saveFormat.equals("tiff")) {
					if (!ImageMagickUtils.createDocumentTiff(pref.getString("app.save.tiff.compression"), pref
							.getString("app.save.tiff.quality"), pages, documentFile)) {
						return Status.OK_STATUS;
					}
				} else if (saveFormat.equals("pdf")) {
					if (!ImageMagickUtils.createDocumentPdf(pref.getString("app.save.pdf.compression"), pref
							.getString("app.save.pdf.quality"), pages, documentFile)) {
						return Status.OK_STATUS;
					}
				} else if (saveFormat.equals("jpg")) {
					if (!ImageMagickUtils.createDocumentImage(pref.getString("app.save.jpg.quality"), pages, documentFile)) {
						return Status.OK_STATUS;
					}
				} else {
					if (!ImageMagickUtils.createDocumentImage("default", pages, documentFile)) {
						return Status.OK_STATUS;
					}
				}
				monitor.worked(1);

				// Show document
				if (openDocument && Files.exists(documentFile)) {
					DocumentUtils.showDocument(documentFile);
				}

				// Delete pages
				if (deletePage) {
					monitor.setTaskName(Messages.MainSaveHandler_JOB_DELETE);
					// Deletion works on the sorted thumbnail elements. Cancelling midway keeps the
					// pages already deleted.
					for (Object element : files) {
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						if (element != null && element instanceof IFile) {
							ScanProjectAction.deletePage((IFile) element);
						}
						monitor.worked(1);
					}
				}

				// End
				monitor.done();
				return Status.OK_STATUS;
			}

			@Override
			public boolean belongsTo(Object family) {
				return "saveJob".equals(family);
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
		job.setProperty(IProgressConstants.ICON_PROPERTY,
				Activator.getImageDescriptor("icons/32/Action_Save.png"));
		// The workspace root rule makes this Job run one at a time with other jobs holding it,
		// including the scan Job.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(true);
		job.schedule();

		return null;
	}
}
