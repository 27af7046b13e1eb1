package fr.ac.dalmevo.app.tests;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * What the tests share: UI work on the display thread, waiting for jobs and conditions.
 */
public class Tests {

	/**
	 * Runs on the UI thread and returns the result; an exception or a failed assertion is thrown again here.
	 */
	public static <T> T sync(Callable<T> callable) {
		Object[] result = new Object[1];
		Throwable[] thrown = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] instanceof Error) {
			throw (Error) thrown[0];
		}
		if (thrown[0] != null) {
			throw new IllegalStateException(thrown[0]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void sync(Runnable runnable) {
		sync(() -> {
			runnable.run();
			return null;
		});
	}

	public static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/**
	 * Waits until the condition, checked on the UI thread, holds (at most 60 s), after the running jobs end.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		do {
			Job.getJobManager().join(null, null);
			if (sync(condition::getAsBoolean)) {
				return;
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("Condition not met in time"); //$NON-NLS-1$
	}
}
