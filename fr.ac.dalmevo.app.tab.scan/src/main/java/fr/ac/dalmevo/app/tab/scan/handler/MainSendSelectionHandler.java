/*
 * Mails the pages selected in the page list gallery view as one document. execute runs its checks
 * on the UI thread: the SMTP host and port are set, no "saveJob" job is running or waiting, the
 * selection is a non-empty structured selection, and the format can hold that many pages. It then
 * gets the target file from SendFileDialog. A background job then turns the sorted selection into
 * page paths, builds the document with ImageMagickUtils, sends it with the same dialog and may
 * delete the sent pages. Each failed check returns null without scheduling anything.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.generic.tools.image.action.ImageMagickUtils;
import fr.ac.generic.tools.mail.dialog.SendFileDialog;
import fr.ac.generic.tools.mail.preference.MailPreference;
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
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainSendSelectionHandler extends AbstractHandler {

  /** log */
  static final Logger log = LoggerFactory.getLogger(MainSendSelectionHandler.class);

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {

    ISourceProviderService sourceProviderService = HandlerUtil
        .getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);

    // Called before any check, so it runs even when the handler returns early.
    ScanProjectAction.clearRollback(sourceProviderService);

    // check SMTP parameters
    String smtpHostValue =
        MailPreference.getPreferenceStore().getString("mail.smtp.host");
    String smtpPortValue =
        MailPreference.getPreferenceStore().getString("mail.smtp.port");
    // Presence is all that is tested. A blank or whitespace-only host or port gives a warning and
    // stops.
    if (smtpHostValue.trim().isEmpty() || smtpPortValue.trim().isEmpty()) {
      MessageDialog.openWarning(HandlerUtil.getActiveShell(event),
          Messages.MainSendHandler_MSG_TITLE, Messages.MainSendHandler_MSG_SMTP);
      return null;
    }

    // nothing to do if a job is running
    Job[] saveJobs = Job.getJobManager().find("saveJob");
    // Only the first job found is inspected. The job created below answers to this family in
    // belongsTo, so a send started while one is running or waiting is ignored.
    if (saveJobs.length > 0
        && (saveJobs[0].getState() == Job.RUNNING || saveJobs[0].getState() == Job.WAITING)) {
      return null;
    }

    // get selection
    Object[] elements = null;
    ISelectionService selectionService =
        HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
    ISelection selection = null;
    if (selectionService != null) {
      // The selection is read from the page list gallery view by its id, not from the active part,
      // so it works whichever part has focus.
      selection = selectionService.getSelection("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery");
    }
    // A missing service or a non-structured selection leaves elements null, and so does nothing.
    if (selection != null && (selection instanceof IStructuredSelection)) {
      elements = ((IStructuredSelection) selection).toArray();
    }
    if (elements == null || elements.length <= 0) {
      return null;
    }

    // get current save format
    ICommandService commandService = HandlerUtil.getActiveWorkbenchWindow(event)
        .getService(ICommandService.class);
    String saveFormat =
        (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.SaveFormat")
            .getState("org.eclipse.ui.commands.radioState").getValue();
    // Several pages fit only in pdf or tiff. For example, selecting two pages with format png
    // stops here with a warning, while selecting one goes on.
    if (!saveFormat.equals("pdf")
        && !saveFormat.equals("tiff") && elements.length > 1) {
      MessageDialog.openWarning(HandlerUtil.getActiveShell(event),
          Messages.MainSendHandler_MSG_TITLE, Messages.MainSendHandler_MSG_MSG);
      return null;
    }

    // get file name
    SendFileDialog sendFileDialog =
        new SendFileDialog(HandlerUtil.getActiveShell(event), saveFormat);
    // Anything but OK, or OK with no file chosen, ends the command with no job scheduled.
    int result = sendFileDialog.open();
    if (result != Window.OK) {
      return null;
    }
    Path documentFile = sendFileDialog.getFile();
    if (documentFile == null) {
      return null;
    }

    // The sort below works in place on this same array, which fixes the order in which the job
    // gathers pages.
    final Object[] files = elements;

    // sort on position
    Arrays.sort(files, new Comparator<Object>() {

      @Override
      public int compare(Object e1, Object e2) {
        if (!(e1 instanceof IFile)) {
          // A non-file sorts after a file, and two non-files compare equal.
          return e2 instanceof IFile ? 1 : 0;
        }
        if (!(e2 instanceof IFile)) {
          return -1;
        }

        try {
          // Session properties are held only in memory, so a page without a stored position reads
          // as null here.
          Integer pos1 = (Integer) ((IFile) e1).getSessionProperty(ScanProjectAction.POSITION);
          Integer pos2 = (Integer) ((IFile) e2).getSessionProperty(ScanProjectAction.POSITION);

          // Pages without a position go after the others, whichever way round.
          if (pos1 == null || pos2 == null) {
            // For example, pos1 = null and pos2 = 5 gives 1 - 0 = 1, so the page at position 5
            // comes first. Both null gives 0.
            return (pos1 == null ? 1 : 0) - (pos2 == null ? 1 : 0);
          }

          return pos1.compareTo(pos2);
        } catch (CoreException e) {
          log.warn("Unable to get session property", e);
          // A failed read counts the two pages as equal rather than aborting the sort.
          return 0;
        }
      }
    });

    // delete pages after sending
    String saveDeleteValue = AppPreference.getPreferenceStore().getString("app.save.delete");
    // Pages are removed only when the preference is exactly "yes".
    final boolean deletePage = ("yes".equals(saveDeleteValue));

    // create job
    Job job = new Job(Messages.MainSendHandler_JOB_NAME) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        IPreferenceStore pref = AppPreference.getPreferenceStore();

        monitor.beginTask(Messages.MainSendHandler_JOB_BEGINTASK,
            (deletePage ? (files.length + 1) : 1));
        monitor.subTask(Messages.MainSendHandler_JOB_SUBTASK);

        // get pages
        List<Path> pages = new ArrayList<Path>();
        for (Object file : files) {
          if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }
          if (file == null || !(file instanceof IFile)) {
            continue;
          }
          // Selected elements are looked up by name in the page folder. Only existing pages there
          // go into the document, and anything else is skipped.
          IFile pageFile = (IFile) ScanProjectFactory.getPageFolder()
              .findMember(((IFile) file).getName());
          if (pageFile == null || !pageFile.exists()) {
            continue;
          }
          pages.add(Paths.get(pageFile.getLocationURI()));
        }
        // If no page was found, the job ends with OK status and no document is built.
        if (pages.isEmpty()) {
          return Status.OK_STATUS;
        }

        // make document(s)
        if (saveFormat.equals("tiff")) {
          if (!ImageMagickUtils.createDocumentTiff(
              pref.getString("app.save.tiff.compression"),
              pref.getString("app.save.tiff.quality"), pages, documentFile)) {
            return Status.OK_STATUS;
          }
        } else if (saveFormat.equals("pdf")) {
          if (!ImageMagickUtils.createDocumentPdf(
              pref.getString("app.save.pdf.compression"),
              pref.getString("app.save.pdf.quality"), pages, documentFile)) {
            return Status.OK_STATUS;
          }
        } else if (saveFormat.equals("jpg")) {
          if (!ImageMagickUtils.createDocumentImage(
              pref.getString("app.save.jpg.quality"), pages, documentFile)) {
            return Status.OK_STATUS;
          }
        } else {
          if (!ImageMagickUtils.createDocumentImage("default", pages, documentFile)) {
            return Status.OK_STATUS;
          }
        }

        monitor.worked(1);
        if (monitor.isCanceled()) {
          return Status.CANCEL_STATUS;
        }

        // send document
        boolean isSend = false;
        // The send is attempted only if building produced the document file.
        if (Files.exists(documentFile)) {
          isSend = sendFileDialog.sendFile();
        }
        if (!isSend) {
          // Dialogs need the UI thread. syncExec runs the warning there and blocks this job until
          // it is dismissed.
          Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
              MessageDialog.openWarning(HandlerUtil.getActiveShell(event),
                  Messages.MainSendHandler_MSG_TITLE, Messages.MainSendHandler_MSG_SEND);
            }
          });
          monitor.done();
          return Status.OK_STATUS;
        }

        // delete files
        if (deletePage) {
          monitor.setTaskName(Messages.MainSendHandler_JOB_DELETE);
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

        monitor.done();
        return Status.OK_STATUS;
      }

      @Override
      public boolean belongsTo(Object family) {
        // Makes this job visible to the "saveJob" lookup in execute.
        return "saveJob".equals(family);
      }
    };
    job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
    job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
    job.setProperty(IProgressConstants.ICON_PROPERTY,
        Activator.getImageDescriptor("icons/32/Action_Send.png"));
    // The workspace root rule conflicts with every resource rule, so other jobs that lock
    // workspace resources wait for this one.
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    // A user job, shown in a progress dialog and on the taskbar.
    job.setUser(true);
    job.schedule();

    return null;
  }

}
