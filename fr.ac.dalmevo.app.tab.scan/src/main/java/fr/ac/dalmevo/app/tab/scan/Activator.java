/*
 * Bundle activator for the scan tab plug-in. It holds the id strings for the perspective, views,
 * commands, dropdown menus and toolbars, all derived from PLUGIN_ID. It keeps the running instance
 * in a static field between start and stop. The image helpers reach the plug-in through that
 * instance, so getImage works only while the bundle is started, and it caches each loaded image in
 * the plug-in's image registry.
 */
package fr.ac.dalmevo.app.tab.scan;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends AbstractUIPlugin to get the image registry and imageDescriptorFromPlugin, which the
 * static helpers below rely on.
 */
public class Activator extends AbstractUIPlugin {

	/** id du plugin */
	public static final String PLUGIN_ID = "fr.ac.dalmevo.app.tab.scan"; //$NON-NLS-1$

	// Perspective
	public static final String PERSPECTIVE_SCAN_ID = PLUGIN_ID + ".perspectives.ScanPerspective";
	
	// View
	public static final String VIEW_PAGELISTGALLERY_ID = PLUGIN_ID + ".view.pagelistgallery";
	public static final String VIEW_PAGEDETAIL_ID = PLUGIN_ID + ".view.pagedetail";
		
	// command
	public static final String COMMAND_SCANNER_NAME_ID = PLUGIN_ID + ".command.ScannerName";
	/**
	 * Each dropdown id is its command id plus ".Dropdown". For example, COMMAND_SCANNER_NAME_ID +
	 * ".Dropdown" equals this value.
	 */
	public static final String COMMAND_SCANNER_NAME_DROPDOWN_ID = PLUGIN_ID + ".command.ScannerName.Dropdown";
	public static final String COMMAND_SCANNER_INTERFACE_ID = PLUGIN_ID + ".command.ScannerInterface";
	public static final String COMMAND_SCANNER_INTERFACE_DROPDOWN_ID = PLUGIN_ID + ".command.ScannerInterface.Dropdown";
	public static final String COMMAND_SCANNER_FORMAT_ID = PLUGIN_ID + ".command.ScannerFormat";
	public static final String COMMAND_SCANNER_FORMAT_DROPDOWN_ID = PLUGIN_ID + ".command.ScannerFormat.Dropdown";
	public static final String COMMAND_SCANNER_SOURCE_ID = PLUGIN_ID + ".command.ScannerSource";
	public static final String COMMAND_SCANNER_SOURCE_DROPDOWN_ID = PLUGIN_ID + ".command.ScannerSource.Dropdown";
	public static final String COMMAND_SCANNER_COLOR_ID = PLUGIN_ID + ".command.ScannerColor";
	public static final String COMMAND_SCANNER_COLOR_DROPDOWN_ID = PLUGIN_ID + ".command.ScannerColor.Dropdown";
	public static final String COMMAND_SCANNER_DPI_ID = PLUGIN_ID + ".command.ScannerDpi";
	public static final String COMMAND_SCANNER_DPI_DROPDOWN_ID = PLUGIN_ID + ".command.ScannerDpi.Dropdown";
	public static final String COMMAND_SAVE_FORMAT_ID = PLUGIN_ID + ".command.SaveFormat";
	public static final String COMMAND_SAVE_FORMAT_DROPDOWN_ID = PLUGIN_ID + ".command.SaveFormat.Dropdown";
	public static final String COMMAND_PAGES_VIEWMODE_ID = PLUGIN_ID + ".command.PagesViewMode";
	/**
	 * The suffix here is ".DropDown" with a capital D, so this id cannot be built by appending
	 * ".Dropdown" to COMMAND_PAGES_VIEWMODE_ID.
	 */
	public static final String COMMAND_PAGES_VIEWMODE_DROPDOWN_ID = PLUGIN_ID + ".command.PagesViewMode.DropDown";
	public static final String COMMAND_PAGES_DELETE_ID = PLUGIN_ID + ".command.PagesDelete";
	
	// MenuContribution Dropdown
	public static final String MENU_SCANNER_NAME_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_NAME_DROPDOWN_ID;
	/**
	 * The "menu:" prefix turns a dropdown command id into an Eclipse menu contribution location,
	 * such as "menu:fr.ac.dalmevo.app.tab.scan.command.ScannerInterface.Dropdown".
	 */
	public static final String MENU_SCANNER_INTERFACE_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_INTERFACE_DROPDOWN_ID;
	public static final String MENU_SCANNER_FORMAT_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_FORMAT_DROPDOWN_ID;
	public static final String MENU_SCANNER_SOURCE_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_SOURCE_DROPDOWN_ID;
	public static final String MENU_SCANNER_COLOR_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_COLOR_DROPDOWN_ID;
	public static final String MENU_SCANNER_DPI_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_DPI_DROPDOWN_ID;
	public static final String MENU_SAVE_FORMAT_DROPDOWN_ID = "menu:" + COMMAND_SAVE_FORMAT_DROPDOWN_ID;	
	public static final String MENU_PAGES_VIEWMODE_DROPDOWN_ID = "menu:" + COMMAND_PAGES_VIEWMODE_DROPDOWN_ID;
	
	// PartContribution Toolbar ID
	public static final String TOOLBAR_SCANBAR_FORM_ID = "toolbar:" + Activator.PLUGIN_ID + ".menu.scanbar";
	/**
	 * The "toolbar:" prefix marks these as toolbar contribution locations. Activator.PLUGIN_ID is
	 * the same constant as PLUGIN_ID.
	 */
	public static final String TOOLBAR_PAGES_FORM_ID = "toolbar:" + Activator.PLUGIN_ID + ".view.pagelistgallery.form";
	public static final String TOOLBAR_DETAIL_FORM_ID = "toolbar:" + Activator.PLUGIN_ID + ".view.pagedetail.form";
	
	// logger
	private static Logger log = LoggerFactory.getLogger(Activator.class);

	/**
	 * Set in start and cleared in stop, so it is null before the bundle starts and after it stops.
	 */
	private static Activator plugin;

	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after super.start returns, so if the superclass start throws, getDefault
		// does not expose a half-started instance.
		plugin = this;
		// These null checks only guard the debug log and do not affect the start itself.
		if (context != null && context.getBundle() != null) {
			log.debug("Start Bundle [{}]", context.getBundle().getSymbolicName() ); //$NON-NLS-1$
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (context != null && context.getBundle() != null) {
			log.debug("Stop Bundle [{}]", context.getBundle().getSymbolicName() ); //$NON-NLS-1$
		}
		// Cleared before super.stop, so from this point getDefault returns null, and getImage
		// would throw a NullPointerException.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// May be null outside the start/stop window; callers such as getImage dereference it
		// without a check.
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(final String path) {
		// Resolves the path inside this bundle only. Unlike getImage, it does not cache anything.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Looks up the path in the plug-in's image registry first. On the first call it creates the
	 * image and stores it, and later calls with the same path return that same Image instance. The
	 * registry owns the image, so callers should not dispose it.
	 */
	public static Image getImage(final String imagePath) {
		// Retrieve the image from the image registry
		Image image = getDefault().getImageRegistry().get(imagePath);

		// A null here means either the path was never loaded or an earlier attempt found no
		// descriptor. Nothing is cached in the second case, so the lookup is retried on every
		// call.
		if (image == null) {
			// Load the image from the plug-in and cache it in the registry
			final ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, imagePath);
			// When the descriptor is null, nothing is created or cached, and the method returns
			// null.
			if (id != null) {
				// createImage allocates a native SWT resource once per path; putting it in the
				// registry lets the registry manage it from then on.
				image = id.createImage();
				getDefault().getImageRegistry().put(imagePath, image);
			}
		}

		// Returns either the cached image, the newly created one, or null when no descriptor was
		// found.
		return image;
	}
}
