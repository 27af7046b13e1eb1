/*
 * Checks, after the program starts, that the ribbon belongs to the window's shell and is visible
 * at its top across the full client width with no menu bar, and that the scan project is open with
 * its page and thumbnail folders.
 */
package fr.ac.dalmevo.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The program starts: ribbon window and scan project.
 */
public class StartTest {

	@Test
	public void windowShowsRibbonAtTopAndScanProjectExists() {
		// Widgets can only be read on the display thread, so all widget checks run in one sync,
		// which throws any failed assertion again on the test thread.
		Tests.sync(() -> {
			Shell shell = Tests.window().getShell();
			HGRibbonTabFolder ribbon = HGRibbonTabFolder.getInstance();
			assertNotNull(ribbon);
			assertEquals(shell, ribbon.getShell());
			Rectangle bounds = ribbon.getBounds();
			assertEquals(0, bounds.y);
			assertEquals(shell.getClientArea().width, bounds.width);
			assertTrue(ribbon.isVisible());
			// Default "ribbon" style: no menu bar
			assertNull(shell.getMenuBar());
		});
		assertTrue(ScanProjectFactory.getScanProject().isOpen());
		assertTrue(ScanProjectFactory.getPageFolder().exists());
		assertTrue(ScanProjectFactory.getThumbnailFolder().exists());
	}
}
