/*
 * Connects a scanner run to the workbench. Each scanned page goes to ScanProjectAction.addPage
 * unless the shared progress monitor is cancelled, and fatal messages appear as an error dialog.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.generic.tools.scanner.action.IScannerCallback;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import java.nio.file.Path;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MainScanHandlerCallback implements IScannerCallback {

  Shell shell;

  IProgressMonitor monitor;

  public MainScanHandlerCallback(Shell shell, IProgressMonitor monitor) {
    this.shell = shell;
    this.monitor = monitor;
  }

  @Override
  public void fatalMessage(String msg) {
    // asyncExec queues the dialog on the UI thread and returns at once, so the caller need not be
    // on that thread.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        MessageDialog.openError(shell, Messages.MainScanHandlerCallback_TITLE, msg);
      }
    });
  }

  @Override
  public boolean addPage(Path pageFile) {
    // Returns false when cancelled before the add, which skips the page, or during it.
    if (monitor.isCanceled()) {
      return false;
    }
    ScanProjectAction.addPage(pageFile);
    return !monitor.isCanceled();
  }

}
