package fr.ac.generic.ui.ribbon.tabfolder;

import java.util.Arrays;
import java.util.Comparator;

import com.hexapixel.widgets.ribbon.RibbonTab;
import com.hexapixel.widgets.ribbon.RibbonTabFolder;

import fr.ac.generic.ui.ribbon.preference.RibbonPreference;
import fr.ac.generic.ui.ribbon.tab.HGRibbonTab;
import fr.ac.generic.ui.ribbon.tab.IRibbonTabManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ribbon of the main window: one tab for each declaration of the "ribbonTabs" extension point, filled by its
 * manager. Tab and perspective stay in step: choosing a tab shows its perspective, showing a perspective selects its
 * tab.
 */
public class HGRibbonTabFolder extends RibbonTabFolder {
	private static final Logger log = LoggerFactory.getLogger(HGRibbonTabFolder.class);

	private static final String EXTENSION_POINT_ID = "fr.ac.generic.ui.ribbon.ribbonTabs"; //$NON-NLS-1$

	private static HGRibbonTabFolder instance;

	private HGRibbonTabFolder(Shell shell) {
		super(shell, SWT.NONE);
	}

	/**
	 * Builds the ribbon on the shell of a workbench window and keeps it as the instance.
	 */
	public static HGRibbonTabFolder create(Shell shell) {
		final HGRibbonTabFolder folder = new HGRibbonTabFolder(shell);
		// The colour is read once: a change is seen at the next start.
		if (RibbonPreference.RIBBON_COLOR_VALUE_GRAY.equals(RibbonPreference.getPreferenceStore().getString(RibbonPreference.RIBBON_COLOR_KEY))) {
			folder.setBackground(new Color(shell.getDisplay(), 232, 232, 232));
		} else {
			folder.setBackground(new Color(shell.getDisplay(), 219, 231, 245));
		}

		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
		// Tabs are ordered by ascending position. Declarations without a position go last and keep
		// registry order, because the sort is stable. A position that is not an integer throws
		// NumberFormatException.
		Arrays.sort(elements, Comparator.comparingInt(HGRibbonTabFolder::getPosition));
		for (IConfigurationElement element : elements) {
			// The tab is added before its manager is made, so it stays in the ribbon, empty, when
			// the manager fails.
			HGRibbonTab tab = new HGRibbonTab(folder, element.getAttribute("id"), element.getAttribute("label"), //$NON-NLS-1$ //$NON-NLS-2$
					element.getAttribute("perspective")); //$NON-NLS-1$
			try {
				IRibbonTabManager manager = (IRibbonTabManager) element.createExecutableExtension("class"); //$NON-NLS-1$
				tab.setRibbonTabManager(manager);
				manager.createGroups(tab);
			} catch (CoreException e) {
				log.error("Unable to create ribbon tab [{}]", tab.getId(), e);
			}
		}

		final IWorkbenchWindow window = getWindow(shell);
		if (window != null) {
			// Choosing a tab shows its perspective
			folder.addListener(SWT.Selection, e -> {
				// Every tab of this folder is an HGRibbonTab, made in the loop above.
				String perspectiveId = ((HGRibbonTab) e.data).getPerspectiveId();
				try {
					PlatformUI.getWorkbench().showPerspective(perspectiveId, window);
				} catch (WorkbenchException ex) {
					log.error("Unable to show perspective [{}]", perspectiveId, ex);
				}
			});
			// Showing a perspective selects its tab
			final IPerspectiveListener perspectiveListener = new PerspectiveAdapter() {
				@Override
				public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					folder.selectPerspective(perspective.getId());
				}
			};
			window.addPerspectiveListener(perspectiveListener);
			folder.addDisposeListener(e -> window.removePerspectiveListener(perspectiveListener));
			// The listener only sees later activations, so the tab of the perspective already open
			// is selected here.
			if (window.getActivePage() != null && window.getActivePage().getPerspective() != null) {
				folder.selectPerspective(window.getActivePage().getPerspective().getId());
			}
		}

		instance = folder;
		// Cleared on dispose, so getInstance and getRibbonTab give null rather than a disposed
		// ribbon. A later create replaces the instance.
		folder.addDisposeListener(e -> instance = null);
		return folder;
	}

	/**
	 * The ribbon, or null when the window has none (standard style).
	 */
	public static HGRibbonTabFolder getInstance() {
		return instance;
	}

	/**
	 * The tab of this id, or null when the ribbon or the tab does not exist.
	 */
	public static HGRibbonTab getRibbonTab(String ribbonTabId) {
		if (instance != null) {
			for (RibbonTab tab : instance.getTabs()) {
				if (((HGRibbonTab) tab).getId().equals(ribbonTabId)) {
					return (HGRibbonTab) tab;
				}
			}
		}
		return null;
	}

	private void selectPerspective(String perspectiveId) {
		if (isDisposed()) {
			return;
		}
		// A perspective that no tab declares leaves the selection unchanged.
		for (RibbonTab tab : getTabs()) {
			if (perspectiveId.equals(((HGRibbonTab) tab).getPerspectiveId())) {
				setSelection(tab);
				return;
			}
		}
	}

	private static int getPosition(IConfigurationElement element) {
		String position = element.getAttribute("position"); //$NON-NLS-1$
		// A missing position sorts last; surrounding spaces are allowed, so " 20 " gives 20.
		return position == null ? Integer.MAX_VALUE : Integer.parseInt(position.trim());
	}

	/**
	 * The workbench window of that shell, or null.
	 */
	public static IWorkbenchWindow getWindow(Shell shell) {
		// Shells are matched by identity; the result is null when the shell belongs to no
		// workbench window.
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			if (window.getShell() == shell) {
				return window;
			}
		}
		return null;
	}
}
