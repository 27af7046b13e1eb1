package fr.ac.dalmevo.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.ListItemRenderer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.junit.Before;
import org.junit.Test;

/**
 * The Scan tab: scan, import, the page list and the page view.
 */
public class ScanTest {

	@Before
	public void emptyScanTab() throws Exception {
		Pages.reset();
	}

	@Test
	public void scanPutsEachPageInOrder() throws Exception {
		String scanner = Tests.sync(() -> (String) PlatformUI.getWorkbench().getService(ICommandService.class)
				.getCommand(Pages.COMMAND + "ScannerName").getState("org.eclipse.ui.commands.radioState").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotEquals("The first scanner found is chosen at start", "empty", scanner); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.radio("ScannerFormat", "A5"); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.radio("ScannerDpi", "DPI_100"); //$NON-NLS-1$ //$NON-NLS-2$
		Tests.execute(Pages.COMMAND + "MainScan"); //$NON-NLS-1$
		Tests.waitFor(() -> Pages.labels().size() == 1);
		Tests.execute(Pages.COMMAND + "MainScan"); //$NON-NLS-1$
		Tests.waitFor(() -> Pages.labels().size() == 2);

		List<IFile> thumbnails = Pages.thumbnails();
		assertEquals(Arrays.asList("Page 1", "Page 2"), Tests.sync(Pages::labels)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, ScanProjectFactory.getPageFolder().members().length);
		// The first page scanned is page 1; each page is an A5 image at 100 dpi
		Path first = ScanProjectAction.getPageFile(thumbnails.get(0));
		assertTrue(Files.getLastModifiedTime(first).compareTo(Files.getLastModifiedTime(ScanProjectAction.getPageFile(thumbnails.get(1)))) <= 0);
		assertTrue(Math.abs(javax.imageio.ImageIO.read(first.toFile()).getHeight() - 827) < 5);
	}

	@Test
	public void dropImportsEveryPageAtTheDropPoint() throws Exception {
		Pages.add(3, Pages.make("two.pdf", "red", "blue"), Pages.make("one.png", "green")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		List<IFile> before = Pages.thumbnails();
		Path inserted = Pages.make("white.png", "white"); //$NON-NLS-1$ //$NON-NLS-2$
		Tests.sync(() -> {
			Pages.drop(new String[] { inserted.toString() }, 2);
			return null;
		});
		Tests.waitFor(() -> Pages.labels().size() == 4);
		List<IFile> after = Pages.thumbnails();
		assertEquals(before.get(0), after.get(0));
		assertEquals(Arrays.asList(before.get(1), before.get(2)), after.subList(2, 4));
		assertEquals(Arrays.asList("Page 1", "Page 2", "Page 3", "Page 4"), Tests.sync(Pages::labels)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void viewModesAndSelectAllActOnTheList() throws Exception {
		Pages.add(2, Pages.make("two.tif", "red", "blue")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Pages.radio("PagesViewMode", "mosaique"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(Tests.sync(() -> Pages.viewer().getGallery().getItemRenderer() instanceof ListItemRenderer));
		// The drop-down button goes on to the next mode
		Tests.execute(Pages.COMMAND + "PagesViewMode.DropDown"); //$NON-NLS-1$
		assertTrue(Tests.sync(() -> Pages.viewer().getGallery().getItemRenderer() instanceof DefaultGalleryItemRenderer));
		Pages.radio("PagesViewMode", "high"); //$NON-NLS-1$ //$NON-NLS-2$

		Tests.execute(Pages.COMMAND + "PagesSelectAll"); //$NON-NLS-1$
		assertEquals(2, Tests.sync(() -> ((IStructuredSelection) Pages.viewer().getSelection()).size()).intValue());
	}

	@Test
	public void selectedPageShowsInThePageView() throws Exception {
		Pages.add(2, Pages.make("two.tif", "red", "blue")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IFile second = Pages.thumbnails().get(1);
		Tests.sync(() -> {
			Pages.viewer().setSelection(new StructuredSelection(second));
			IViewPart view = Tests.window().getActivePage().findView("fr.ac.dalmevo.app.tab.scan.view.pagedetail"); //$NON-NLS-1$
			assertEquals("Page 2", view.getTitle()); //$NON-NLS-1$
			ZoomManager zoom = view.getAdapter(ZoomManager.class);
			double fitted = zoom.getZoom();
			zoom.zoomIn();
			assertTrue(zoom.getZoom() > fitted);
		});
	}
}
