package fr.ac.dalmevo.app.tests;

import fr.ac.dalmevo.app.free.ApplicationFree;
import fr.ac.dalmevo.app.model.preference.AppPreference;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * Runs the program as it starts, then, once its window is open, the test classes of {@link AllTests} (or the one
 * class that the system property "dalmevo.tests" names) from a background thread; prints "N passed, N failed",
 * closes the workbench and ends with 1 on a failure.
 */
public class TestApplication implements IApplication {

	private volatile Result result;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// A daemon thread, so it never keeps the JVM alive once the workbench has closed.
		Thread runner = new Thread(this::runTests, "tests"); //$NON-NLS-1$
		runner.setDaemon(true);
		runner.start();
		// This blocks until the workbench closes; result is volatile because the tests thread
		// writes it.
		new ApplicationFree().start(context);
		// No result (unknown class, interruption, no window) ends with 1, like a failure.
		return result != null && result.wasSuccessful() ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private void runTests() {
		try {
			waitForWindow();
			JUnitCore core = new JUnitCore();
			core.addListener(new RunListener() {
				@Override
				public void testFailure(Failure failure) {
					System.out.println("FAILED " + failure.getTestHeader()); //$NON-NLS-1$
					System.out.println(failure.getTrace());
				}
			});
			String only = System.getProperty("dalmevo.tests"); //$NON-NLS-1$
			result = core.run(only == null ? AllTests.class : Class.forName(only));
			System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " //$NON-NLS-1$
					+ result.getFailureCount() + " failed"); //$NON-NLS-1$
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closing is posted to the UI thread from finally, so the workbench closes even when
			// the tests could not run.
			Display.getDefault().asyncExec(() -> {
				// No exit question: the pages the tests leave go with the session.
				AppPreference.getPreferenceStore().setValue("app.exit", "ask.none"); //$NON-NLS-1$ //$NON-NLS-2$
				PlatformUI.getWorkbench().close();
			});
		}
	}

	private static void waitForWindow() throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		// The window counts only once the workbench runs, has a window and its shell is visible;
		// the wait lasts at most 120 s.
		while (!(PlatformUI.isWorkbenchRunning() && Tests.sync(() -> PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0
				&& Tests.window().getShell().isVisible()))) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("No workbench window"); //$NON-NLS-1$
			}
			Thread.sleep(200);
		}
		Tests.activate();
	}

	@Override
	public void stop() {
	}
}
