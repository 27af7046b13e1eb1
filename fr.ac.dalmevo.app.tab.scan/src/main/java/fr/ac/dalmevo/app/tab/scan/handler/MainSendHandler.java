/*
 * Mails every page of the scan project as one document. execute first runs quick checks on the UI
 * thread: the SMTP host and port are set, no job of the "saveJob" family is running or waiting,
 * the thumbnail folder has members, and the format can hold that many pages. It then asks for the
 * target file through SendFileDialog. A background job captures the sorted thumbnails, the format,
 * the target file and the dialog. It builds the document with ImageMagickUtils, sends it through
 * the same dialog and may then delete the pages. Each failed check returns null and schedules
 * nothing.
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
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainSendHandler extends AbstractHandler {

  /** log */
  static final Logger log = LoggerFactory.getLogger(MainSendHandler.class);

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {

    ISourceProviderService sourceProviderService = HandlerUtil
        .getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);

    // Called before any check, so it runs even when the handler stops early.
    ScanProjectAction.clearRollback(sourceProviderService);

    // check SMTP parameters
    String smtpHostValue =
        MailPreference.getPreferenceStore().getString("mail.smtp.host");
    String smtpPortValue =
        MailPreference.getPreferenceStore().getString("mail.smtp.port");
    // A blank or whitespace-only host or port stops here with a warning. The values are only
    // tested for presence.
    if (smtpHostValue.trim().isEmpty() || smtpPortValue.trim().isEmpty()) {
      MessageDialog.openWarning(HandlerUtil.getActiveShell(event),
          Messages.MainSendHandler_MSG_TITLE, Messages.MainSendHandler_MSG_SMTP);
      return null;
    }

    // nothing to do if a job is running
    Job[] saveJobs = Job.getJobManager().find("saveJob");
    // Only the first job returned is inspected. The job built below joins this family through
    // belongsTo, so a second send while one is running or waiting does nothing.
    if (saveJobs.length > 0
        && (saveJobs[0].getState() == Job.RUNNING || saveJobs[0].getState() == Job.WAITING)) {
      return null;
    }

    // get thumbnail files
    Object[] elements = null;
    try {
      // INCLUDE_PHANTOMS also returns phantom members. The thumbnails listed here are later
      // matched to pages by file name.
      elements = ScanProjectFactory.getThumbnailFolder().members(IContainer.INCLUDE_PHANTOMS);
    } catch (CoreException e) {
      log.warn("Unable to get folder members", e);
      return null;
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
    // Only pdf and tiff can hold several pages. For example, three thumbnails with format jpg stop
    // here with a warning, while a single jpg thumbnail goes on.
    if (!saveFormat.equals("pdf")
        && !saveFormat.equals("tiff") && elements.length > 1) {
      MessageDialog.openWarning(HandlerUtil.getActiveShell(event),
          Messages.MainSendHandler_MSG_TITLE, Messages.MainSendHandler_MSG_MSG);
      return null;
    }

    // get file to send
    SendFileDialog sendFileDialog =
        new SendFileDialog(HandlerUtil.getActiveShell(event), saveFormat);
    // Cancelling the dialog, or closing it with no file chosen, ends the command with nothing
    // scheduled.
    int result = sendFileDialog.open();
    if (result != Window.OK) {
      return null;
    }
    Path documentFile = sendFileDialog.getFile();
    if (documentFile == null) {
      return null;
    }

    // files is the same array as elements, so the sort below reorders it in place, and the job
    // reads it in that page order.
    final Object[] files = elements;

    // sort on position
    Arrays.sort(files, new Comparator<Object>() {

      @Override
      public int compare(Object e1, Object e2) {
        // Non-file elements go after the files.
        if (!(e1 instanceof IFile)) {
          return e2 instanceof IFile ? 1 : 0;
        }
        if (!(e2 instanceof IFile)) {
          return -1;
        }

        try {
          // Positions are session properties stored under ScanProjectAction.POSITION. Session
          // properties are kept only in memory, so a page never given one reads as null.
          Integer pos1 = (Integer) ((IFile) e1).getSessionProperty(ScanProjectAction.POSITION);
          Integer pos2 = (Integer) ((IFile) e2).getSessionProperty(ScanProjectAction.POSITION);

          // Pages without a position go after the others, whichever side they are on.
          if (pos1 == null || pos2 == null) {
            // For example, pos1 = 2 and pos2 = null gives 0 - 1 = -1, which keeps page 2 first.
            // Two missing positions give 0.
            return (pos1 == null ? 1 : 0) - (pos2 == null ? 1 : 0);
          }

          return pos1.compareTo(pos2);
        } catch (CoreException e) {
          log.warn("Unable to get session property", e);
          // A failed property read counts the pair as equal and leaves their order to the sort.
          return 0;
        }
      }
    });

    // delete pages after sending
    String saveDeleteValue = AppPreference.getPreferenceStore().getString("app.save.delete");
    // Any value other than exactly "yes" keeps the pages.
    final boolean deletePage = ("yes".equals(saveDeleteValue));

    // create job
    Job job = new Job(Messages.MainSendHandler_JOB_NAME) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        IPreferenceStore pref = AppPreference.getPreferenceStore();

        monitor.beginTask(Messages.MainSendHandler_JOB_BEGINTASK,
            (deletePage ? (files.length + 1) : 1));
        monitor.subTask(Messages.MainSendHandler_JOB_SUBTASK);

        // get files
        List<Path> pages = new ArrayList<Path>();
        for (Object file : files) {
          if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }
          if (file == null || !(file instanceof IFile)) {
            continue;
          }
          // A thumbnail and its page share a file name. The page in the page folder is what goes
          // into the document, and a thumbnail with no existing page is skipped.
          IFile pageFile = (IFile) ScanProjectFactory.getPageFolder()
              .findMember(((IFile) file).getName());
          if (pageFile == null || !pageFile.exists()) {
            continue;
          }
          pages.add(Paths.get(pageFile.getLocationURI()));
        }
        // With nothing to put in a document, the job ends quietly with OK status.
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
        // sendFile is reached only when the document exists on disk.
        if (Files.exists(documentFile)) {
          isSend = sendFileDialog.sendFile();
        }
        if (!isSend) {
          // The job runs off the UI thread, so the warning goes through syncExec, which holds the
          // job until the dialog is closed.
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
        // Lets Job.getJobManager().find("saveJob") in execute find this job.
        return "saveJob".equals(family);
      }
    };
    job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
    job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
    job.setProperty(IProgressConstants.ICON_PROPERTY,
        Activator.getImageDescriptor("icons/32/Action_Send.png"));
    // The workspace root rule conflicts with every resource rule, so this job does not run
    // alongside other jobs that lock workspace resources.
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    // Marked as a user job, shown in the progress dialog and with a taskbar indicator.
    job.setUser(true);
    job.schedule();

    return null;
  }

}
