/*
 * Imports documents the user picks as scanned pages, in a background job. execute runs on the UI
 * thread: it does nothing while an earlier job of the "importJob" family is running or waiting,
 * asks for files with a multi-select dialog, then passes the chosen names and their folder to a
 * Job. The job converts each file into one or more images in the project's page folder, in the
 * format named by the "app.pages.temp.format" preference, and adds each resulting image as a page
 * through ScanProjectAction. A failure on one file is logged and the next file is still processed.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.generic.tools.image.action.ImageMagickUtils;
import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainImportHandler extends AbstractHandler {

    final static Logger log = LoggerFactory.getLogger(MainImportHandler.class);

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {

        // get service provider
        ISourceProviderService service = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
        // Called first, so it happens even when the handler returns early because a job is busy or
        // the dialog is cancelled.
        ScanProjectAction.clearRollback(service);

        // check if previous job---- There can only be one !
        Job[] jobs = Job.getJobManager().find("importJob"); //$NON-NLS-1$
        // Only the first job found in the family is checked, and a job in any other state does not
        // block a new import.
        if (jobs.length > 0) {
            if ((jobs[0].getState() == Job.RUNNING) || (jobs[0].getState() == Job.WAITING)) {
                return null;
            }
        }

        // get the pages temp folder
        final Path folder = Paths.get(ScanProjectFactory.getPageFolder().getLocationURI());

        // get list of files to convert
        FileDialog fileDialog = new FileDialog(HandlerUtil.getActiveShell(event), SWT.OPEN | SWT.MULTI);

        // open returns null when the user cancels the dialog, and then no job is scheduled.
        if (fileDialog.open() == null) {
            return null;
        }

        // select t files to import
        final Path filterPath = Paths.get(fileDialog.getFilterPath());
        // The names are relative to the filter path, which is why each one is resolved against it
        // inside the job. Both values are read here on the UI thread and captured by the job.
        final String[] selectedFile = fileDialog.getFileNames();

        // prepare job
        Job job = new Job(Messages.MainImportHandler_BEGIN_TASK) {
            /*
             * (non-Javadoc)
             * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
             */
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                // begin task
                monitor.beginTask(Messages.MainImportHandler_BEGIN_TASK, IProgressMonitor.UNKNOWN);

                // task
                monitor.subTask(Messages.MainImportHandler_WAIT);

                // read default temp image file format
                String value = AppPreference.getPreferenceStore().getString("app.pages.temp.format"); //$NON-NLS-1$

                // manage files selection
                for (final String file : selectedFile) {

                    // Cancellation is checked before each file and before each page, so pages
                    // added before the cancel stay in the project.
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }

                    // update task name
                    monitor.setTaskName(NLS.bind(Messages.MainImportHandler_TASK, file));

                    // import file
                    try {

                        // create a temp file
                        final Path tempFile = Files.createTempFile(folder, "page", //$NON-NLS-1$
                                "." + value);

                        // convert document to image(s)
                        List<Path> imported = ImageMagickUtils.imageMagickConvertDocumentToImage(filterPath.resolve(file), tempFile,
                                value);

                        // One document can give several images, for example one per page of a
                        // multi-page file, and they are added in the order the conversion returned
                        // them.
                        if (!imported.isEmpty()) {
                            // import all pictures
                            for (final Path imgFile : imported) {

                                if (monitor.isCanceled()) {
                                    return Status.CANCEL_STATUS;
                                }

                                ScanProjectAction.addPage(imgFile);

                            }
                        }
                    } catch (Exception e) {
                        // Catching every exception keeps one unreadable or unconvertible file from
                        // stopping the rest, and the job still ends with OK status.
                        log.warn("Unable to import file", e);
                    }
                } // end selection

                // end task
                monitor.done();

                // return success
                return Status.OK_STATUS;
            } // end run()

            /*
             * (non-Javadoc)
             * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
             */
            @Override
            public boolean belongsTo(final Object family) {
                // Membership in this family is what the lookup at the start of execute uses to
                // detect an import in progress.
                return "importJob".equals(family); //$NON-NLS-1$
            }

        }; // end job
        job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
        job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
        job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Action_Import.png")); //$NON-NLS-1$

        // schedule job
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        // A user job, so its progress is shown to the user. With the workspace root as its rule it
        // never runs at the same time as the print jobs, which take the same rule.
        job.setUser(true);
        job.schedule();

        // Returns at once; the import goes on in the background.
        return null;
    }

}
