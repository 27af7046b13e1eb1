package fr.ac.dalmevo.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * The window style preference decides what the next window shows. Runs last: the ribbon library keeps the ribbon
 * of the last window it made.
 */
public class WindowStyleTest {

	@After
	public void restoreStyle() {
		// Back to the default style, so windows opened later show the ribbon again.
		Tests.sync(() -> AppPreference.getPreferenceStore().setToDefault("app.style")); //$NON-NLS-1$
	}

	@Test
	public void standardHasMenuBarAndNoRibbonRibbonMenuHasBoth() {
		// Each call opens and closes its own window: four windows in all.
		assertEquals(0, ribbonsAndMenuBars("standard")[0]); //$NON-NLS-1$
		assertEquals(1, ribbonsAndMenuBars("standard")[1]); //$NON-NLS-1$
		assertEquals(1, ribbonsAndMenuBars("ribbon.menu")[0]); //$NON-NLS-1$
		assertEquals(1, ribbonsAndMenuBars("ribbon.menu")[1]); //$NON-NLS-1$
	}

	/**
	 * The build runs this class once more after the whole suite ends normally: the window is then restored from the
	 * saved layout, in the default "ribbon" style.
	 */
	@Test
	public void ribbonHasNoMenuBarAlsoAfterANormalExit() {
		assertNull(Tests.sync(() -> Tests.window().getShell().getMenuBar()));
	}

	/**
	 * Opens a window in that style and counts its ribbons and menu bars.
	 */
	private static int[] ribbonsAndMenuBars(String style) {
		return Tests.sync(() -> {
			AppPreference.getPreferenceStore().setValue("app.style", style); //$NON-NLS-1$
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.openWorkbenchWindow("fr.ac.dalmevo.app.tab.info.perspectives.InfoPerspective", null); //$NON-NLS-1$
			try {
				Shell shell = window.getShell();
				assertNotNull(shell);
				// The ribbon is searched under the new shell, not taken from the library's single
				// instance.
				return new int[] { Tests.find(shell, HGRibbonTabFolder.class, folder -> true) == null ? 0 : 1,
						shell.getMenuBar() == null ? 0 : 1 };
			} finally {
				// The window closes even when an assertion fails.
				window.close();
			}
		});
	}
}
