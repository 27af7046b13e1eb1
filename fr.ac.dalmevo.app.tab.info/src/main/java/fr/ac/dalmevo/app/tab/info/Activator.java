/*
 * Bundle activator of the info tab plug-in. The framework calls start and stop, which publish and
 * clear the shared instance returned by getDefault and log the bundle's symbolic name at debug
 * level. It also gathers the string identifiers of the perspective, views, commands, menu and
 * ribbon tab that the handlers use. Plug-in images are loaded through a cache kept in the
 * plug-in's image registry.
 */
package fr.ac.dalmevo.app.tab.info;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AbstractUIPlugin {

	/**
	 * Plugin Id
	 */
	public static final String PLUGIN_ID = "fr.ac.dalmevo.app.tab.info";

	public static final String PLUGIN_PROPERTIES_ID = "fr.ac.dalmevo.app.properties";

	public static final String PERSPECTIVE_INFO_ID = "fr.ac.dalmevo.app.tab.info.perspectives.InfoPerspective";

	public static final String VIEW_RIBBON_ID = "fr.ac.generic.ui.ribbon.views.HGRibbonView";
	
	public static final String VIEW_ABOUT_ID = "fr.ac.dalmevo.app.tab.info.view.about";
	public static final String VIEW_PREFERENCES_ID = "fr.ac.dalmevo.app.tab.info.view.preferences";
	
	public static final String COMMAND_ABOUT_VIEW_ID = "fr.ac.dalmevo.app.tab.info.command.mainAbout";
	public static final String COMMAND_PREFERENCES_VIEW_ID = "fr.ac.dalmevo.app.tab.info.command.mainPreferences";
	public static final String COMMAND_WEB_HOME_ID = "fr.ac.dalmevo.app.tab.info.command.webHome";
	
	public static final String MENU_MAIN_FORM_ID = "popup:fr.ac.dalmevo.app.tab.info.menu.forms";	
	
	public static final String RIBBONTAB_INFO_ID = "fr.ac.dalmevo.app.tab.info.infoRibbonTab";

	private static Logger log = LoggerFactory.getLogger(Activator.class);

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {

	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start succeeds, so getDefault stays null if the parent start
		// throws.
		plugin = this;
		if (context != null) {
			if (context.getBundle() != null) {
				log.debug("Start Bundle [{}]", context.getBundle().getSymbolicName());
			}
		}

	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (context != null) {
			if (context.getBundle() != null) {
				log.debug("Stop Bundle [{}]", context.getBundle().getSymbolicName());
			}
		}

		// Cleared before super.stop, so from here on getDefault returns null.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Looks the path up in the registry first and creates the image only on a miss; the registry
	 * then owns it, so callers must not dispose it. When no descriptor is found, null is returned
	 * and nothing is cached, so a later call tries again. Requires a started plug-in, since both
	 * registry accesses go through getDefault.
	 */
	public static Image getImage(String imagePath) {
		Image image = getDefault().getImageRegistry().get(imagePath);
		if (image == null) {
			ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, imagePath);
			if (id != null) {
				image = id.createImage();
				getDefault().getImageRegistry().put(imagePath, image);
			}
		}
		return image;
	}

}
