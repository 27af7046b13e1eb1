/*
 * Drives the Scan tab as a user would and checks what it produces. Scanner settings are picked
 * through the ribbon's radio commands, then scan, import and drop are run, and the thumbnails,
 * their labels and the page files in the scan project are checked. Other tests read the drop-down
 * menus by filling a throwaway pop-up menu from their contribution items. They also walk the
 * scanner search wizard through its Finish button, switch the page list's view modes, and check
 * how the page view's zoom follows the selection. Each test starts from an empty tab, and widgets
 * are read only on the UI thread through Tests.sync.
 */
package fr.ac.dalmevo.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;
import fr.ac.dalmevo.app.tab.scan.menu.ScannerFormatContributionItem;
import fr.ac.dalmevo.app.tab.scan.menu.ScannerInterfaceContributionItem;
import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.data.ScannerDataTools;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;
import fr.ac.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;

import com.hexapixel.widgets.ribbon.RibbonButton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.ListItemRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.services.ISourceProviderService;
import org.junit.Before;
import org.junit.Test;

/**
 * The Scan tab: scan, import, the page list and the page view.
 */
public class ScanTest {

	/**
	 * Runs before every test, so page counts and labels start from zero.
	 */
	@Before
	public void emptyScanTab() throws Exception {
		Pages.reset();
	}

	@Test
	public void scanPutsEachPageInOrder() throws Exception {
		// The chosen scanner is kept as the radio state of the ScannerName command, and its
		// current value is read on the UI thread.
		String scanner = Tests.sync(() -> (String) PlatformUI.getWorkbench().getService(ICommandService.class)
				.getCommand(Pages.COMMAND + "ScannerName").getState("org.eclipse.ui.commands.radioState").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotEquals("The first scanner found is chosen at start", "empty", scanner); //$NON-NLS-1$ //$NON-NLS-2$
		// Automatic mode makes the scan use the format and resolution chosen in the ribbon.
		Pages.radio("ScannerInterface", "automatic"); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.radio("ScannerFormat", "A5"); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.radio("ScannerDpi", "DPI_100"); //$NON-NLS-1$ //$NON-NLS-2$
		Tests.execute(Pages.COMMAND + "MainScan"); //$NON-NLS-1$
		// Each scan is awaited until the page count reaches its new total, so the second scan
		// never overlaps the first.
		Tests.waitFor(() -> Pages.labels().size() == 1);
		Tests.execute(Pages.COMMAND + "MainScan"); //$NON-NLS-1$
		Tests.waitFor(() -> Pages.labels().size() == 2);

		List<IFile> thumbnails = Pages.thumbnails();
		assertEquals(Arrays.asList("Page 1", "Page 2"), Tests.sync(Pages::labels)); //$NON-NLS-1$ //$NON-NLS-2$
		// One page file per scan.
		assertEquals(2, ScanProjectFactory.getPageFolder().members().length);
		// The first page scanned is page 1; each page is an A5 image at 100 dpi
		Path first = ScanProjectAction.getPageFile(thumbnails.get(0));
		// The first page's file was written no later than the second one, so list order follows
		// scan order.
		assertTrue(Files.getLastModifiedTime(first).compareTo(Files.getLastModifiedTime(ScanProjectAction.getPageFile(thumbnails.get(1)))) <= 0);
		// A5 is 210 mm tall, and 210 / 25.4 × 100 is about 827 pixels; the margin of 5 allows for
		// rounding.
		assertTrue(Math.abs(javax.imageio.ImageIO.read(first.toFile()).getHeight() - 827) < 5);
	}

	@Test
	public void interactiveScanTakesTheDeviceOwnSettings() throws Exception {
		// The interface drop-down offers interactive first, then automatic.
		assertEquals(List.of(Messages.ScannerInterfaceContributionItem_INTERACTIF_MODE, Messages.ScannerInterfaceContributionItem_AUTOMATIC_MODE),
				labels(new ScannerInterfaceContributionItem()));
		// A5 is set in automatic mode before switching to interactive, so a width other than A5
		// shows that the ribbon's format was not used.
		Pages.radio("ScannerInterface", "automatic"); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.radio("ScannerFormat", "A5"); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.radio("ScannerInterface", "interactif"); //$NON-NLS-1$ //$NON-NLS-2$
		Tests.execute(Pages.COMMAND + "MainScan"); //$NON-NLS-1$
		Tests.waitFor(() -> Pages.labels().size() == 1);
		// Not the ribbon's A5: the test device's own 80 mm wide area at 100 dpi
		assertEquals(314, javax.imageio.ImageIO.read(ScanProjectAction.getPageFile(Pages.thumbnails().get(0)).toFile()).getWidth());
	}

	@Test
	public void importButtonAddsEveryPageOfTheChosenFile() throws Exception {
		// A PDF with two pages is generated.
		Path document = Pages.make("two.pdf", "red", "blue"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The import command opens a native file dialog, which gets the path typed into it.
		Tests.answer(Pages.COMMAND + "MainImport", document.toString()); //$NON-NLS-1$
		// Each page of the PDF becomes one page in the list.
		Tests.waitFor(() -> Pages.labels().size() == 2);
	}

	@Test
	public void settingsOfferWhatTheScannerSupportsAndFollowTheChoice() throws Exception {
		Scanner scanner = ScannerAction.getScanners()[0];
		// The expected labels are built from the first scanner's supported sizes, in their order,
		// with the same label function the menu would show.
		List<String> sizes = new ArrayList<>();
		for (ScannerPaperSize size : scanner.getSupportedScannerPaperSize()) {
			sizes.add(ScannerDataTools.getPaperSizeLabel(size));
		}
		// The format drop-down must list exactly these sizes, in the same order.
		assertEquals(sizes, labels(new ScannerFormatContributionItem()));

		Pages.radio("ScannerInterface", "automatic"); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.radio("ScannerFormat", "USLETTER"); //$NON-NLS-1$ //$NON-NLS-2$
		Tests.sync(() -> {
			ISourceProviderService sources = Tests.window().getService(ISourceProviderService.class);
			String variable = "fr.ac.dalmevo.app.tab.scan.variable.ActiveScannerFormat"; //$NON-NLS-1$
			// Choosing a format must change the ActiveScannerFormat source variable that the tab's
			// commands can depend on.
			assertEquals("USLETTER", sources.getSourceProvider(variable).getCurrentState().get(variable)); //$NON-NLS-1$
			String label = ScannerDataTools.getPaperSizeLabel(ScannerPaperSize.USLETTER);
			// The ribbon tab must now hold a button named after the chosen size.
			assertTrue(Tests.find(HGRibbonTabFolder.getRibbonTab("fr.ac.dalmevo.app.tab.scan.scanRibbonTab"), RibbonButton.class, //$NON-NLS-1$
					button -> label.equals(button.getName())) != null);
		});

		// Search scanners: the wizard searches, Finish gives the program its scanners again
		Tests.executeLater(Pages.COMMAND + "ScannerSearch"); //$NON-NLS-1$
		// Finish becomes enabled once the wizard has finished searching.
		Tests.waitFor(() -> finish() != null && finish().isEnabled());
		Tests.sync(() -> Tests.click(finish()));
		// No visible Finish button remains once the wizard has closed.
		Tests.waitFor(() -> finish() == null);
		// After the search, the first scanner is again the one found before.
		assertEquals(scanner.getName(), ScannerAction.getScanners()[0].getName());
	}

	/**
	 * The labels of the items a drop-down's menu gets.
	 */
	private static List<String> labels(CompoundContributionItem items) {
		// Menus and their items are widgets, so they are built and read on the UI thread.
		return Tests.sync(() -> {
			Menu menu = new Menu(Tests.window().getShell(), SWT.POP_UP);
			// Fills the menu from index 0, as the drop-down would when it opens.
			items.fill(menu, 0);
			List<String> labels = new ArrayList<>();
			for (MenuItem item : menu.getItems()) {
				labels.add(item.getText());
			}
			// The menu exists only to read the labels and is disposed before returning.
			menu.dispose();
			return labels;
		});
	}

	private static Button finish() {
		for (Shell shell : Display.getDefault().getShells()) {
			// Only visible shells count, so this gives null once the wizard is no longer shown.
			Button finish = shell.isVisible() ? Tests.find(shell, Button.class, IDialogConstants.FINISH_LABEL) : null;
			if (finish != null) {
				return finish;
			}
		}
		return null;
	}

	@Test
	public void dropImportsEveryPageAtTheDropPoint() throws Exception {
		// Three pages: two from the PDF and one from the PNG.
		Pages.add(3, Pages.make("two.pdf", "red", "blue"), Pages.make("one.png", "green")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		List<IFile> before = Pages.thumbnails();
		Path inserted = Pages.make("white.png", "white"); //$NON-NLS-1$ //$NON-NLS-2$
		Tests.sync(() -> {
			// The file path is dropped at position 2, as a file dragged from outside the program
			// would be.
			Pages.drop(new String[] { inserted.toString() }, 2);
			return null;
		});
		Tests.waitFor(() -> Pages.labels().size() == 4);
		List<IFile> after = Pages.thumbnails();
		// The first page stays first, and the two that followed it move down one place each, so
		// the white page is now page 2.
		assertEquals(before.get(0), after.get(0));
		assertEquals(Arrays.asList(before.get(1), before.get(2)), after.subList(2, 4));
		// The labels are renumbered after the insert.
		assertEquals(Arrays.asList("Page 1", "Page 2", "Page 3", "Page 4"), Tests.sync(Pages::labels)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void viewModesAndSelectAllActOnTheList() throws Exception {
		Pages.add(2, Pages.make("two.tif", "red", "blue")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Pages.radio("PagesViewMode", "mosaique"); //$NON-NLS-1$ //$NON-NLS-2$
		// The mosaique mode draws the gallery with a list renderer.
		assertTrue(Tests.sync(() -> Pages.viewer().getGallery().getItemRenderer() instanceof ListItemRenderer));
		// The drop-down button goes on to the next mode
		Tests.execute(Pages.COMMAND + "PagesViewMode.DropDown"); //$NON-NLS-1$
		assertTrue(Tests.sync(() -> Pages.viewer().getGallery().getItemRenderer() instanceof DefaultGalleryItemRenderer));
		Pages.radio("PagesViewMode", "high"); //$NON-NLS-1$ //$NON-NLS-2$

		Tests.execute(Pages.COMMAND + "PagesSelectAll"); //$NON-NLS-1$
		// Select all selects both pages.
		assertEquals(2, Tests.sync(() -> ((IStructuredSelection) Pages.viewer().getSelection()).size()).intValue());
	}

	@Test
	public void selectedPageShowsInThePageViewFromItsTopLeftWithEveryToolInSight() throws Exception {
		Pages.add(2, Pages.make("two.tif", "red", "blue")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List<IFile> pages = Pages.thumbnails();
		Tests.sync(() -> {
			Pages.viewer().setSelection(new StructuredSelection(pages.get(1)));
			IViewPart view = Tests.window().getActivePage().findView("fr.ac.dalmevo.app.tab.scan.view.pagedetail"); //$NON-NLS-1$
			// The page view's title follows the selected page's label.
			assertEquals("Page 2", view.getTitle()); //$NON-NLS-1$
			ZoomManager zoom = view.getAdapter(ZoomManager.class);
			// The zoom that fits the newly selected page is kept to compare with later.
			double fitted = zoom.getZoom();
			zoom.zoomIn();
			assertTrue(zoom.getZoom() > fitted);
			// The next page shown after a zoom and a scroll: fitted again, from its top left
			zoom.setViewLocation(new Point(100, 1000));
			Pages.viewer().setSelection(new StructuredSelection(pages.get(0)));
			// The tolerance of 0.001 allows for rounding in the double zoom values.
			assertEquals(fitted, zoom.getZoom(), 0.001);
			assertEquals(new Point(0, 0), zoom.getViewport().getViewLocation());
			// A zoom the user chose stays while another view shows again and another part takes the focus
			IWorkbenchPage page = Tests.window().getActivePage();
			page.activate(view);
			zoom.zoomIn();
			double chosen = zoom.getZoom();
			IViewReference list = page.findViewReference(Pages.LIST);
			// Minimising and restoring the list view hides the page view and shows it again.
			page.setPartState(list, IWorkbenchPage.STATE_MINIMIZED);
			page.setPartState(list, IWorkbenchPage.STATE_RESTORED);
			// Another part takes the focus.
			page.activate(page.findView("fr.ac.dalmevo.app.tab.scan.view.scanbar")); //$NON-NLS-1$
			assertEquals(chosen, zoom.getZoom(), 0.001);
			// The eight commands, the zoom buttons and the zoom combo, in the 1024x768 window
			ToolBar bar = Tests.find(Tests.window().getShell(), ToolItem.class, "Redresser").getParent(); //$NON-NLS-1$
			// Eight commands, two zoom buttons and the zoom combo make eleven items, so index 10
			// is the last one.
			Rectangle last = bar.getItem(10).getBounds();
			// The toolbar starts inside its parent, and its last item ends within the parent's
			// client width.
			assertTrue(bar.getBounds().x >= 0 && bar.getBounds().x + last.x + last.width <= bar.getParent().getClientArea().width);
		});
	}
}
