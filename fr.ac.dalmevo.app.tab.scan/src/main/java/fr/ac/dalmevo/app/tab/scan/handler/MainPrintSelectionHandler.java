/*
 * Prints the pages picked in the gallery view in a background job, with optional deletion
 * afterwards. It follows the same steps as MainPrintHandler, but the print dialog opens preset to
 * the selection, and on the GTK platform the gallery selection is used whatever scope comes back.
 * Only when another scope is returned elsewhere is every file of the thumbnail folder printed. The
 * collected entries are sorted by their POSITION session property, each is matched by name to the
 * full image in the page folder, and each image is scaled to fit one printed page. When the
 * "app.save.delete" preference is "yes", the entries that were printed are then deleted through
 * ScanProjectAction.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainPrintSelectionHandler extends AbstractHandler {

    final static Logger log = LoggerFactory.getLogger(MainPrintSelectionHandler.class);

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {

        // get service provider
        ISourceProviderService service = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
        // Done before any check, so it also happens when the command ends early.
        ScanProjectAction.clearRollback(service);

        // check if previous job---- There can only be one !
        Job[] jobs = Job.getJobManager().find("saveJob"); //$NON-NLS-1$
        // This family is shared with MainPrintHandler, so only one print of either kind runs or
        // waits at a time; only the first job found is examined.
        if (jobs.length > 0) {
            if ((jobs[0].getState() == Job.RUNNING) || (jobs[0].getState() == Job.WAITING)) {
                return null;
            }
        }

        // open print dialog
        PrintDialog dialog = new PrintDialog(HandlerUtil.getActiveShell(event), SWT.NONE);
        // Selection is preselected, but if the user picks all pages the whole thumbnail folder is
        // printed; GTK's dialog ignores the preset and opens on all pages, so there the selection is
        // printed whatever the user picks.
        dialog.setScope(PrinterData.SELECTION);
        PrinterData printerData = dialog.open();
        // A cancelled dialog returns null and nothing is printed.
        if (printerData == null) {
            return null;
        }

        // Stays null when the gallery has no structured selection, which makes the command stop
        // below.
        Object[] files = null;

        // get selection
        if (printerData.scope == PrinterData.SELECTION || "gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$
            // get selection
            ISelectionService selectionService = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
            ISelection selection = null;
            if (selectionService != null) {
                // The gallery is looked up by its view id, so its selection is used even if
                // another part is active.
                selection = selectionService.getSelection("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery"); //$NON-NLS-1$
            }

            // transform selection
            if ((selection != null) && (selection instanceof IStructuredSelection)) {
                // Entries that are not IFile are kept here but set aside by the sort and skipped
                // by the print loop.
                files = ((IStructuredSelection) selection).toArray();
            }
        } else { // ALL
            try {
                // A CoreException here ends the command with only a log entry.
                files = ScanProjectFactory.getThumbnailFolder().members(IResource.FILE);
            } catch (CoreException e) {
                log.warn("Unable to get folder members", e); //$NON-NLS-1$
                return null;
            }
        }

        // if no files, exit
        if ((files == null) || (files.length == 0)) {
            // Stops when nothing was selected or the folder holds no file.
            return null;
        }

        // sort array based on position
        Arrays.sort(files, new Comparator<Object>() {

            @Override
            public int compare(final Object arg1, final Object arg2) {
                if (!(arg1 instanceof IFile)) {
                    // Non-IFile entries sink to the end, and two of them compare equal.
                    return arg2 instanceof IFile ? 1 : 0;
                }
                if (!(arg2 instanceof IFile)) {
                    return -1;
                }

                try {
                    Integer pos1 = (Integer) ((IFile) arg1).getSessionProperty(ScanProjectAction.POSITION);
                    Integer pos2 = (Integer) ((IFile) arg2).getSessionProperty(ScanProjectAction.POSITION);
                    if ((pos1 == null) || (pos2 == null)) {
                        // An entry with no position goes last: pos1 3 and pos2 null gives 0 - 1 =
                        // -1, so arg1 stays first; both null compare equal.
                        return (pos1 == null ? 1 : 0) - (pos2 == null ? 1 : 0);
                    }

                    // Example: positions 4 and 1 compare as positive, so the page at position 1
                    // prints before the page at position 4.
                    return pos1.compareTo(pos2);
                } catch (CoreException e) {
                    log.warn("Unable to get session property", e); //$NON-NLS-1$
                }
                // A failed property read leaves the two entries equal.
                return 0;
            }

        });

        // read delete-after-save option
        String value = AppPreference.getPreferenceStore().getString("app.save.delete"); //$NON-NLS-1$
        // Deletion needs exactly "yes"; an unset preference leaves pages in place.
        final boolean isDelete = "yes".equals(value); //$NON-NLS-1$

        // Created on the UI thread from the dialog's choice; the job disposes it on every path,
        // including cancel.
        final Printer printer = new Printer(printerData);
        final Object[] finalFiles = files;
        // Display.getCurrent gives a display only on the UI thread, hence the screen DPI is read
        // before the job starts.
        final Point dpi = Display.getCurrent().getDPI();

        // prepare job
        Job job = new Job(Messages.MainPrintSelectionHandler_JOB_NAME) {
            /*
             * (non-Javadoc)
             * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
             */
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                // begin task
                monitor.beginTask(Messages.MainPrintSelectionHandler_JOB_BEGINTASK, finalFiles.length * (isDelete ? 2 : 1));

                // subtask
                monitor.subTask(Messages.MainPrintSelectionHandler_JOB_SUBTASK);

                // The origin of the margins for an empty area, negated below, places each image at
                // the same spot on every page.
                Rectangle trim = printer.computeTrim(0, 0, 0, 0);
                // A single loader serves every page.
                ImageLoader loader = new ImageLoader();

                // Only entries whose page reached endPage go here, and only they are deleted
                // later.
                final List<Object> printed = new ArrayList<Object>();
                // When startJob fails, nothing prints, so the deletion below has no printed page.
                if (printer.startJob(Messages.MainPrintSelectionHandler_PRINTER_JOB_NAME)) {
                    for (Object obj : finalFiles) {
                        // Cancelling while printing drops the print job and skips deletion
                        // entirely.
                        if (monitor.isCanceled()) {
                            printer.cancelJob();
                            printer.dispose();
                            return Status.CANCEL_STATUS;
                        }

                        IFile page = null;

                        if ((obj != null) && (obj instanceof IFile)) {
                            // The entry supplies only a name; the printed image is the page folder
                            // file with that name, and an entry with no such file is skipped
                            // without progress.
                            page = (IFile) ScanProjectFactory.getPageFolder().findMember(((IFile) obj).getName());
                            if (page == null) {
                                continue;
                            }

                            // get image
                            ImageData[] imageDatas = loader.load(page.getLocation().toFile().getAbsolutePath());
                            // Only the first of the loaded images is printed; no image means no
                            // progress for this entry.
                            if (imageDatas.length > 0) {
                                // If the page cannot start, the entry is not recorded as printed
                                // but still counts one unit of progress.
                                if (printer.startPage()) {

                                    Image image = new Image(printer, imageDatas[0]);

                                    // fit the image into the printable area, taking printer vs display DPI into account
                                    final double dpiScale = (double) printer.getDPI().x / dpi.x;

                                    // Example: with 300 printer DPI and 100 screen DPI, dpiScale
                                    // is 3, and a 2400 by 3300 client area becomes 800 by 1100.
                                    // The horizontal DPI ratio serves both axes.
                                    final Rectangle clientArea = printer.getClientArea();
                                    clientArea.width = (int) (clientArea.width / dpiScale);
                                    clientArea.height = (int) (clientArea.height / dpiScale);

                                    final Rectangle imageSize = image.getBounds();

                                    final double scaleW = (double) clientArea.width / imageSize.width;

                                    final double scaleH = (double) clientArea.height / imageSize.height;

                                    // Continuing, a 1000 by 1000 image gives scaleW 0.8 and scaleH
                                    // 1.1; the smaller, 0.8, keeps the aspect ratio, and times 3
                                    // it is 2.4, so the image is drawn 2400 by 2400 printer
                                    // pixels, filling the width.
                                    final double scale = Math.min(scaleW, scaleH) * dpiScale;

                                    GC gc = new GC(printer);
                                    // The full source rectangle is scaled into the computed size;
                                    // the int casts drop fractions.
                                    gc.drawImage(image, 0, 0, imageDatas[0].width, imageDatas[0].height,
                                            -trim.x, -trim.y,
                                            (int) (scale * imageDatas[0].width),
                                            (int) (scale * imageDatas[0].height));

                                    printer.endPage();
                                    // Recorded after endPage so that a page counts as printed only
                                    // when it is complete.
                                    printed.add(obj);

                                    // cleanup
                                    gc.dispose();
                                    image.dispose();
                                }
                                monitor.worked(1);

                            } // end if
                        } // end if

                    } // end files
                } // end job
                // Runs after the loop whether startJob succeeded or not.
                printer.endJob();

                // dispose
                printer.dispose();

                // delete ?
                if (isDelete) {
                    // Deletion begins only once the printer is released, in the same order as
                    // printing.
                    monitor.setTaskName(Messages.MainPrintSelectionHandler_JOB_DELETE);

                    // delete pages
                    for (Object obj : printed) {
                        // A cancel during deletion leaves the remaining printed pages in the
                        // project.
                        if (monitor.isCanceled()) {
                            return Status.CANCEL_STATUS;
                        }

                        // delete page
                        if ((obj != null) && (obj instanceof IFile)) {
                            // Only the printed entries are deleted.
                            ScanProjectAction.deletePage((IFile) obj);
                        }

                        // update progress monitor
                        monitor.worked(1);
                    }
                }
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
                // This family name is what the lookup at the start of execute searches for.
                return "saveJob".equals(family); //$NON-NLS-1$
            }

        }; // end job
        job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
        job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.FALSE);
        job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Action_Print.png")); //$NON-NLS-1$

        // schedule job
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        // As a system job it stays out of the usual progress views, and the workspace root rule
        // keeps it from overlapping the import job, which takes the same rule.
        job.setSystem(true);
        job.schedule();


        // Returns right after scheduling; the job does the printing.
        return null;
    }
}
