/*
 * Drives the Scan tab's page commands through the running workbench and checks what they leave
 * behind. Each test starts from an empty tab and adds generated pages. It selects thumbnails in
 * the viewer on the UI thread and executes a command by its id. It then waits for jobs or for a
 * condition before reading the thumbnail order, the labels or the page image files. Reordering is
 * judged by the thumbnail list. Image commands are judged by reading the page file with ImageIO
 * and by whether the AdjustUndo command is enabled. Commands that open a dialog go through
 * executeLater, so the test thread can fill the dialog and press OK.
 */
package fr.ac.dalmevo.app.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.commands.ICommandService;
import org.junit.Before;
import org.junit.Test;

/**
 * Page jobs of the Scan tab: reorder, delete, rotate, adjust, undo.
 */
public class PagesTest {

	/**
	 * Runs before every test, so positions, labels and list indices start from the pages this test
	 * adds.
	 */
	@Before
	public void emptyScanTab() throws Exception {
		Pages.reset();
	}

	@Test
	public void upAndDownMoveBySelectionAndKeepABlockAtAnEndInOrder() throws Exception {
		List<IFile> p = add(4);
		// Trace on the order p0,p1,p2,p3: p2 goes up one place past p1, giving p0,p2,p1,p3.
		assertEquals(Arrays.asList(p.get(0), p.get(2), p.get(1), p.get(3)), run("PagesUp", p.get(2)));
		// Pages 1 and 2 selected: the first page cannot go up, nor the one under it
		assertEquals(Arrays.asList(p.get(0), p.get(2), p.get(1), p.get(3)), run("PagesUp", p.get(0), p.get(2)));
		// p1 and p3 are now the last two pages, a block already at the bottom, so moving them down
		// leaves the order unchanged.
		assertEquals(Arrays.asList(p.get(0), p.get(2), p.get(1), p.get(3)), run("PagesDown", p.get(1), p.get(3)));
		// p0 moves down one place past p2, the page just under it, giving p2,p0,p1,p3.
		assertEquals(Arrays.asList(p.get(2), p.get(0), p.get(1), p.get(3)), run("PagesDown", p.get(0)));
	}

	@Test
	public void draggedPagesLandInOrderAtTheDropPoint() throws Exception {
		List<IFile> p = add(6);
		// The dragged pages come down onto position 5, the place of p4, and land just below it,
		// keeping their own order.
		assertEquals(Arrays.asList(p.get(2), p.get(3), p.get(4), p.get(0), p.get(1), p.get(5)), drag(5, p.get(0), p.get(1)));
		// The list is read again because the indices into q must follow the order the previous
		// drag produced.
		List<IFile> q = Pages.thumbnails();
		assertEquals(Arrays.asList(q.get(2), q.get(3), q.get(4), q.get(5), q.get(0), q.get(1)), drag(6, q.get(0), q.get(1)));
		q = Pages.thumbnails();
		// Going up, the pages are dropped onto position 2, the place of q1, and land just above
		// it.
		assertEquals(Arrays.asList(q.get(0), q.get(4), q.get(5), q.get(1), q.get(2), q.get(3)), drag(2, q.get(4), q.get(5)));
		// Labels follow positions and not files, so after three moves they still read Page 1 to
		// Page 6 in order.
		assertEquals(Arrays.asList("Page 1", "Page 2", "Page 3", "Page 4", "Page 5", "Page 6"), Tests.sync(Pages::labels)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	@Test
	public void deleteRenumbersTheOtherPages() throws Exception {
		List<IFile> p = add(3);
		select(p.get(1));
		Tests.execute(Pages.COMMAND + "PagesDelete"); //$NON-NLS-1$
		// Deleting may finish after the command returns, so the test waits until the list has lost
		// one label.
		Tests.waitFor(() -> Pages.labels().size() == 2);
		assertEquals(Arrays.asList(p.get(0), p.get(2)), Pages.thumbnails());
		// The former third page is now at position 2.
		assertEquals(2, Pages.position(p.get(2)));
		// The thumbnail's file name is looked up in the page folder, so the page file that carries
		// that name must be gone as well.
		assertEquals(null, ScanProjectFactory.getPageFolder().findMember(p.get(1).getName()));
	}

	@Test
	public void rotationTurnsPageAndThumbnailAndUndoBringsThemBack() throws Exception {
		IFile thumbnail = add(1).get(0);
		Path page = ScanProjectAction.getPageFile(thumbnail);
		// The bytes are kept so that undo can be checked byte for byte, not only by size.
		byte[] original = Files.readAllBytes(page);
		select(thumbnail);
		Tests.execute(Pages.COMMAND + "PagesRotationRight"); //$NON-NLS-1$
		// The undo command becoming enabled marks the end of the rotation.
		Tests.waitFor(() -> undoEnabled());
		// The generated page is 120 wide and 170 high, so a quarter turn makes it 170 wide.
		assertEquals(170, image(page).getWidth());
		// The thumbnail is turned as well: after a quarter turn it is wider than it is tall.
		assertTrue(image(thumbnail.getLocation().toFile().toPath()).getWidth() > image(thumbnail.getLocation().toFile().toPath()).getHeight());

		Tests.execute(Pages.COMMAND + "AdjustUndo"); //$NON-NLS-1$
		Tests.waitFor(() -> !undoEnabled());
		// Undo must give back the very same file, not a re-encoded copy of the image.
		assertArrayEquals(original, Files.readAllBytes(page));
		assertEquals(120, image(page).getWidth());

		// Any other command forgets what could be undone
		Tests.execute(Pages.COMMAND + "PagesRotationLeft"); //$NON-NLS-1$
		Tests.waitFor(() -> undoEnabled());
		// With a single page, moving down has nowhere to go, yet it still clears what could be
		// undone.
		Tests.execute(Pages.COMMAND + "PagesDown"); //$NON-NLS-1$
		Tests.waitFor(() -> !undoEnabled());
	}

	@Test
	public void aCancelledAdjustmentLeavesThePagesItChangedToUndo() throws Exception {
		List<IFile> p = add(2);
		Path page = ScanProjectAction.getPageFile(p.get(0));
		byte[] original = Files.readAllBytes(page);
		// The job is cancelled as its first page changes (the job's thread tells the change)
		IResourceChangeListener cancel = event -> {
			// The listener runs on the thread of the job that made the change, so the current job
			// is the adjusting one.
			Job job = Job.getJobManager().currentJob();
			// Only the job named as the colour adjustment is cancelled; any other job that changes
			// resources is left running.
			if (job != null && Messages.AdjustColorHandler_JOB_NAME.equals(job.getName())) {
				job.cancel();
			}
		};
		// POST_CHANGE is sent after each workspace change, so the cancel arrives once the first
		// page has been written.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(cancel, IResourceChangeEvent.POST_CHANGE);
		try {
			select(p.get(0), p.get(1));
			Tests.execute(Pages.COMMAND + "AdjustColor"); //$NON-NLS-1$
			// All jobs must have ended before the listener is removed, or the cancel could miss
			// the job.
			Tests.idle();
		} finally {
			// Removed in finally so that jobs in later tests are never cancelled.
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(cancel);
		}
		// Although the job was cancelled, the page it had already changed can still be undone.
		assertTrue(Tests.sync(() -> undoEnabled()));
		Tests.execute(Pages.COMMAND + "AdjustUndo"); //$NON-NLS-1$
		Tests.waitFor(() -> !undoEnabled());
		assertArrayEquals(original, Files.readAllBytes(page));
	}

	@Test
	public void adjustmentsChangeTheSelectedPage() throws Exception {
		IFile thumbnail = add(1).get(0);
		Path page = ScanProjectAction.getPageFile(thumbnail);
		select(thumbnail);
		Tests.execute(Pages.COMMAND + "AdjustGray"); //$NON-NLS-1$
		Tests.waitFor(() -> undoEnabled());
		// The point (60, 85) is the centre of the 120 by 170 page.
		int rgb = image(page).getRGB(60, 85);
		// A gray pixel has equal red (bits 16 to 23), green (bits 8 to 15) and blue (bits 0 to 7).
		assertTrue((rgb >> 16 & 0xFF) == (rgb & 0xFF) && (rgb >> 8 & 0xFF) == (rgb & 0xFF));

		// Crop to a size in pixels
		dialog(Pages.COMMAND + "AdjustCrop", Messages.AdjustCropDialog_SHELL, shell -> { //$NON-NLS-1$
			Tests.click(Tests.find(shell, Button.class, Messages.AdjustCropDialog_SIZE_MODE));
			// The first enabled spinner takes the width and the second the height, as the 60 and
			// 80 checked below show.
			spinners(shell)[0].setSelection(60);
			spinners(shell)[1].setSelection(80);
		});
		// The width is polled because the file may still be being written; width gives -1 until it
		// reads.
		Tests.waitFor(() -> width(page) == 60);
		assertEquals(80, image(page).getHeight());

		// Resize by a percentage
		dialog(Pages.COMMAND + "AdjustSize", Messages.AdjustResizeDialog_SHELL, shell -> { //$NON-NLS-1$
			Tests.click(Tests.find(shell, Button.class, Messages.AdjustResizeDialog_POURCENTAGE_MODE));
			// After choosing percentage mode, the first enabled spinner is the percentage one.
			Spinner percentage = Tests.find(shell, Spinner.class, spinner -> spinner.isEnabled());
			percentage.setSelection(50);
		});
		// Half of the cropped 60 by 80 page gives 30 by 40.
		Tests.waitFor(() -> width(page) == 30);
		assertEquals(40, image(page).getHeight());
	}

	/**
	 * Pages of distinct colours, added below the others.
	 */
	static List<IFile> add(int count) throws Exception {
		String[] colours = new String[count];
		for (int i = 0; i < count; i++) {
			// Red steps by 40 per page (0, 40, 80 and on), so the colours stay distinct and within
			// 0 to 255 for up to seven pages.
			colours[i] = "rgb(" + (40 * i) + ",120,200)"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// All the pages come from one multi-page TIFF file.
		Pages.add(count, Pages.make("pages.tif", colours)); //$NON-NLS-1$
		// The whole list is returned in its current order, so after the reset its indices are the
		// new pages.
		return Pages.thumbnails();
	}

	static void select(IFile... thumbnails) {
		// Setting the selection touches widgets, so it runs on the UI thread.
		Tests.sync(() -> Pages.viewer().setSelection(new StructuredSelection(thumbnails)));
	}

	private static List<IFile> run(String command, IFile... selection) throws Exception {
		select(selection);
		Tests.execute(Pages.COMMAND + command);
		// A reorder leaves the page count as it was and offers no condition to wait on, so the
		// test waits until no job is left.
		Tests.idle();
		return Pages.thumbnails();
	}

	private static List<IFile> drag(int position, IFile... pages) throws Exception {
		Tests.sync(() -> {
			Pages.drop(new StructuredSelection(pages), position);
			return null;
		});
		Tests.idle();
		return Pages.thumbnails();
	}

	static boolean undoEnabled() {
		// Command enablement is read from the window's command service; callers run this on the UI
		// thread through waitFor or sync.
		return Tests.window().getService(ICommandService.class).getCommand(Pages.COMMAND + "AdjustUndo").isEnabled(); //$NON-NLS-1$
	}

	static BufferedImage image(Path file) {
		try {
			// ImageIO.read returns null when no reader recognises the file.
			return ImageIO.read(file.toFile());
		} catch (java.io.IOException e) {
			// The checked exception is wrapped so that the lambdas given to waitFor can call this
			// method.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The image's width, -1 while it cannot be read (being written).
	 */
	private static int width(Path file) {
		BufferedImage image = image(file);
		// A null image gives -1, so waitFor keeps polling instead of failing.
		return image == null ? -1 : image.getWidth();
	}

	private static Spinner[] spinners(Shell shell) {
		// The second spinner is the first enabled one that is not the first found, which relies on
		// find's depth-first order.
		return new Spinner[] { Tests.find(shell, Spinner.class, spinner -> spinner.isEnabled()),
				Tests.find(shell, Spinner.class, spinner -> spinner.isEnabled() && spinner != Tests.find(shell, Spinner.class, s -> s.isEnabled())) };
	}

	/**
	 * Runs the command, fills its dialog and presses OK.
	 */
	static void dialog(String command, String title, java.util.function.Consumer<Shell> fill) throws Exception {
		// The dialog's open call does not return until the dialog closes, so the command runs
		// later on the UI thread and this thread stays free.
		Tests.executeLater(command);
		// Waits until a visible shell with that title exists.
		Tests.waitFor(() -> Tests.shell(title) != null);
		// Filling and pressing OK happen in one UI-thread run, so the dialog cannot change in
		// between.
		Tests.sync(() -> {
			Shell shell = Tests.shell(title);
			fill.accept(shell);
			Tests.click(Tests.find(shell, Button.class, IDialogConstants.OK_LABEL));
		});
	}
}
