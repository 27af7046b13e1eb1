package fr.ac.dalmevo.app.tests;

import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.nebula.jface.galleryviewer.GalleryTreeViewer;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The pages of the Scan tab as the tests see and make them: the page list, its drop target, the radio commands.
 */
public class Pages {

	public static final String COMMAND = "fr.ac.dalmevo.app.tab.scan.command."; //$NON-NLS-1$
	public static final String LIST = "fr.ac.dalmevo.app.tab.scan.view.pagelistgallery"; //$NON-NLS-1$

	/**
	 * The Scan perspective, without pages.
	 */
	public static void reset() throws Exception {
		Tests.sync(() -> Tests.window().getWorkbench().showPerspective("fr.ac.dalmevo.app.tab.scan.perspectives.ScanPerspective", //$NON-NLS-1$
				Tests.window()));
		for (IFile thumbnail : thumbnails()) {
			ScanProjectAction.deletePage(thumbnail);
		}
		// Waiting until the list shows no item keeps the next test's counts from starting above
		// zero.
		Tests.waitFor(() -> labels().isEmpty());
	}

	/**
	 * The thumbnails in page order.
	 */
	public static List<IFile> thumbnails() throws CoreException {
		List<IFile> thumbnails = new ArrayList<>();
		for (IResource member : ScanProjectFactory.getThumbnailFolder().members()) {
			thumbnails.add((IFile) member);
		}
		// Positions are 1-based and small, so the subtraction cannot overflow.
		thumbnails.sort((a, b) -> position(a) - position(b));
		return thumbnails;
	}

	public static int position(IFile thumbnail) {
		try {
			// A thumbnail without POSITION fails on unboxing with a NullPointerException. A
			// CoreException becomes unchecked so lambdas can call this.
			return (Integer) thumbnail.getSessionProperty(ScanProjectAction.POSITION);
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	public static GalleryTreeViewer viewer() {
		IWorkbenchPage page = Tests.window().getActivePage();
		return (GalleryTreeViewer) page.findView(LIST).getSite().getSelectionProvider();
	}

	/**
	 * The texts of the page list's items, in their order on screen (UI thread).
	 */
	public static List<String> labels() {
		List<String> labels = new ArrayList<>();
		// Pages are the children of the gallery's groups; drop looks positions up in the first
		// group only.
		for (GalleryItem group : viewer().getGallery().getItems()) {
			for (GalleryItem item : group.getItems()) {
				labels.add(item.getText());
			}
		}
		return labels;
	}

	/**
	 * Runs a radio command with that value, as its menu item does.
	 */
	public static void radio(String command, String value) throws InterruptedException {
		Tests.activate();
		Tests.sync(() -> {
			ICommandService commands = Tests.window().getService(ICommandService.class);
			return Tests.window().getService(IHandlerService.class).executeCommand(
					commands.deserialize(COMMAND + command + "(org.eclipse.ui.commands.radioStateParameter=" + value + ")"), null); //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/**
	 * Drops the data on the page list, on the page at that position or, when null, below the pages (UI thread).
	 */
	public static void drop(Object data, Integer position) throws Exception {
		GalleryTreeViewer viewer = viewer();
		DropTarget target = (DropTarget) viewer.getGallery().getData(DND.DROP_TARGET_KEY);
		Rectangle area = viewer.getGallery().getClientArea();
		// Two pixels in from the bottom-right corner: below the last page while the pages do not
		// fill the list.
		Point point = new Point(area.width - 2, area.height - 2);
		if (position != null) {
			// Positions are 1-based: position 2 aims at the centre of the second item.
			Rectangle bounds = viewer.getGallery().getItems()[0].getItems()[position - 1].getBounds();
			point = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		}
		// DropTargetEvent coordinates are relative to the display.
		point = viewer.getGallery().toDisplay(point);
		// A drop event as SWT makes it (its event class is not public)
		Class<?> eventClass = Class.forName("org.eclipse.swt.dnd.DNDEvent"); //$NON-NLS-1$
		Constructor<?> eventConstructor = eventClass.getDeclaredConstructor();
		eventConstructor.setAccessible(true);
		Event event = (Event) eventConstructor.newInstance();
		event.widget = target;
		event.x = point.x;
		event.y = point.y;
		event.detail = DND.DROP_MOVE;
		event.data = data;
		DropTargetEvent dropEvent = DropTargetEvent.class.getConstructor(eventClass).newInstance(event);
		// Only the viewer's drop adapter receives the drop, with no drag enter or drag over event
		// before it.
		for (DropTargetListener listener : target.getDropListeners()) {
			if (listener instanceof ViewerDropAdapter) {
				listener.drop(dropEvent);
			}
		}
	}

	/**
	 * Image files the tests import, made with ImageMagick: one per colour, one page each, or one document of them all.
	 */
	public static Path make(String name, String... colours) throws Exception {
		// A new folder per call, so files of the same name do not collide.
		Path file = Files.createTempDirectory("pages").resolve(name); //$NON-NLS-1$
		// Each xc: colour is one 120x170 frame. The extension of name picks the format, and .tif
		// or .pdf keeps every frame as a page.
		List<String> command = new ArrayList<>(List.of("convert", "-size", "120x170")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (String colour : colours) {
			command.add("xc:" + colour); //$NON-NLS-1$
		}
		command.add(file.toString());
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			throw new IllegalStateException("convert failed"); //$NON-NLS-1$
		}
		return file;
	}

	/**
	 * Imports the files by dropping them below the pages, and waits for their pages.
	 */
	public static void add(int pages, Path... files) throws Exception {
		// pages counts pages, not files: a two-page PDF and a PNG make 3. It is taken before the
		// drop so the wait compares exact totals.
		int expected = Tests.sync(() -> labels().size()) + pages;
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].toString();
		}
		Tests.sync(() -> {
			drop(paths, null);
			return null;
		});
		Tests.waitFor(() -> labels().size() == expected);
	}
}
