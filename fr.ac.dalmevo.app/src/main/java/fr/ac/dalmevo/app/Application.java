package fr.ac.dalmevo.app;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Entry point shared by every edition: runs the workbench with the application advisor; an edition only gives its
 * context type.
 */
public abstract class Application implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The display outlives the workbench run and is disposed in finally, even when the
		// workbench throws.
		Display display = PlatformUI.createDisplay();
		try {
			// A restart asked by the workbench is handed on to the launcher, which starts the program again.
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		// stop can come before the workbench runs or after it ends, and then there is nothing to
		// close.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// The workbench is closed on the UI thread, since stop can be called from another thread.
		// The dispose check skips a display already torn down.
		display.syncExec(() -> {
			if (!display.isDisposed()) {
				workbench.close();
			}
		});
	}

	/**
	 * Context of the edition, for all behaviour keyed on it.
	 */
	public abstract ApplicationContextType getContextType();
}
