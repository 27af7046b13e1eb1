package fr.ac.dalmevo.app.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * What the tests share: UI work on the display thread, the user's clicks, waiting for jobs and conditions.
 */
public class Tests {

	/**
	 * Runs on the UI thread and returns the result; an exception or a failed assertion is thrown again here.
	 */
	public static <T> T sync(Callable<T> callable) {
		// Arrays let the lambda hand back its result and its exception.
		Object[] result = new Object[1];
		Throwable[] thrown = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		// Errors, failed assertions included, are thrown as they are so JUnit reports them; other
		// exceptions are wrapped.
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
		// The tests take the first window as the program's main window.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/**
	 * Executes a command as its button or menu item does, in the active window.
	 */
	public static void execute(String commandId) throws InterruptedException {
		activate();
		sync(() -> window().getService(IHandlerService.class).executeCommand(commandId, null));
	}

	/**
	 * Makes the window active again, as the user's click does (a progress dialog that closes gives it back to no
	 * window here, without a window manager).
	 */
	public static void activate() throws InterruptedException {
		sync(() -> window().getShell().forceActive());
		waitFor(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
	}

	/**
	 * Waits until the condition, checked on the UI thread, holds (at most 60 s).
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		// The condition is checked at least once; on timeout the message lists the shell titles,
		// hidden ones marked.
		do {
			if (sync(condition::getAsBoolean)) {
				return;
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("Condition not met in time; open shells: " + sync(() -> { //$NON-NLS-1$
			StringBuilder shells = new StringBuilder();
			for (Shell shell : Display.getDefault().getShells()) {
				shells.append('[').append(shell.getText()).append(shell.isVisible() ? "" : " hidden").append(']'); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return shells.toString();
		}));
	}

	/**
	 * Waits until no job runs or waits to run (at most 60 s).
	 */
	public static void idle() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		// On timeout this returns without error, even if jobs still run.
		while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	/**
	 * Runs the command without waiting: the dialog it opens is answered by the test.
	 */
	public static void executeLater(String commandId) throws InterruptedException {
		activate();
		// asyncExec runs the command later on the UI thread, so a blocking dialog it opens does
		// not hold up this thread. An exception there does not reach the test.
		sync(() -> Display.getDefault().asyncExec(() -> {
			try {
				window().getService(IHandlerService.class).executeCommand(commandId, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
	}

	/**
	 * Runs the command, then answers the native file dialog it opens as the user would: types the path, presses Enter.
	 */
	public static void answer(String commandId, String text) throws Exception {
		String dialog = openNative(commandId);
		// Ctrl+L: the location field, whatever folder the dialog shows
		xdotool("key", "ctrl+l"); //$NON-NLS-1$ //$NON-NLS-2$
		// A 20 ms delay between keys.
		xdotool("type", "--delay", "20", text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Enter again while the dialog is there: the first one may only take the field's completion
		for (int i = 0; i < 5 && windows().contains(dialog); i++) {
			Thread.sleep(1000);
			xdotool("key", "Return"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Runs the command and gives the keyboard to the native dialog it opens (there is no window manager to do it).
	 * 
	 * @return the dialog's X window
	 */
	public static String openNative(String commandId) throws Exception {
		// The dialog is the first visible window that was not there before; it is awaited for at
		// most 30 s.
		List<String> before = windows();
		executeLater(commandId);
		long end = System.currentTimeMillis() + 30000;
		List<String> opened;
		do {
			Thread.sleep(200);
			opened = windows();
			opened.removeAll(before);
		} while (opened.isEmpty() && System.currentTimeMillis() < end);
		// Let the dialog finish its first layout before the keys
		Thread.sleep(1000);
		xdotool("windowfocus", "--sync", opened.get(0)); //$NON-NLS-1$ //$NON-NLS-2$
		return opened.get(0);
	}

	/**
	 * The visible X windows.
	 */
	private static List<String> windows() throws Exception {
		// The class pattern "." matches every window.
		Process process = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--class", ".").start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		List<String> windows = new ArrayList<>(List.of(new String(process.getInputStream().readAllBytes()).trim().split("\\s+"))); //$NON-NLS-1$
		process.waitFor();
		return windows;
	}

	/**
	 * Keys and mouse of the X server, for the native dialogs SWT does not reach.
	 */
	public static void xdotool(String... arguments) throws Exception {
		String[] command = new String[arguments.length + 1];
		command[0] = "xdotool"; //$NON-NLS-1$
		System.arraycopy(arguments, 0, command, 1, arguments.length);
		// xdotool's output goes to this process's output; a non-zero exit fails the test.
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			throw new AssertionError("xdotool failed"); //$NON-NLS-1$
		}
	}

	/**
	 * The first widget of that type under the control (tool and tree items included) that the test accepts, or null.
	 */
	public static <T extends Widget> T find(Control root, Class<T> type, Predicate<T> test) {
		// Tool and tree items are matched but are not Controls, so only top-level tree items are
		// reached.
		Widget[] children = root instanceof ToolBar ? ((ToolBar) root).getItems()
				: root instanceof Tree ? ((Tree) root).getItems()
						: root instanceof Composite ? ((Composite) root).getChildren() : new Widget[0];
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		for (Widget child : children) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Control ? find((Control) child, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The first widget of that type under the control whose text is this one, or null.
	 */
	public static <T extends Widget> T find(Control root, Class<T> type, String text) {
		// Widgets other than items, buttons and labels have no text here and never match.
		return find(root, type, widget -> text.equals(widget instanceof Item ? ((Item) widget).getText()
				: widget instanceof Button ? ((Button) widget).getText()
						: widget instanceof Label ? ((Label) widget).getText() : null));
	}

	/**
	 * The open shell with that title, or null.
	 */
	public static Shell shell(String title) {
		for (Shell shell : Display.getDefault().getShells()) {
			// Only a visible shell counts; the first with that title wins.
			if (shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * The user's click: a radio button leaves its siblings, a check box toggles, a tree item is selected.
	 */
	public static void click(Widget widget) {
		Event event = new Event();
		// Selecting a radio button by code leaves its siblings selected, so they are cleared here
		// by hand.
		if (widget instanceof Button && (widget.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : ((Button) widget).getParent().getChildren()) {
				if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
					((Button) sibling).setSelection(false);
				}
			}
			((Button) widget).setSelection(true);
		} else if (widget instanceof Button && (widget.getStyle() & SWT.CHECK) != 0) {
			((Button) widget).setSelection(!((Button) widget).getSelection());
		} else if (widget instanceof TreeItem) {
			((TreeItem) widget).getParent().setSelection((TreeItem) widget);
			// SWT sends a tree's selection to the Tree, with the item in the event.
			event.item = widget;
			widget = ((TreeItem) widget).getParent();
		}
		widget.notifyListeners(SWT.Selection, event);
	}
}
