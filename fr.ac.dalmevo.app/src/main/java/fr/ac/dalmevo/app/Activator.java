/*
 * Runs as the plugin's bundle activator: start stores the running instance in a static field, and
 * stop clears it. getDefault and getImage read that field, so getImage works only between start
 * and stop; outside that window getDefault returns null and getImage throws a
 * NullPointerException. Images are loaded from this bundle by path when first asked for, then
 * cached in the plugin's image registry.
 */
package fr.ac.dalmevo.app;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "fr.ac.dalmevo.app";

	public static final String PERSPECTIVE_SCAN_ID = "fr.ac.dalmevo.app.tab.scan.perspectives.ScanPerspective";
	public static final String PERSPECTIVE_INFO_ID = "fr.ac.dalmevo.app.tab.info.perspectives.InfoPerspective";
	public static final String PRESENTATION_SCAN_ID = "fr.ac.dalmevo.app.factory.presentation.scanto";

	private static Logger log = LoggerFactory.getLogger(Activator.class);

	/**
	 * Shared instance, set in start and reset to null in stop.
	 */
	private static Activator plugin;

	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		if (context != null && context.getBundle() != null) {
			log.debug("Start Bundle [{}]", context.getBundle().getSymbolicName());
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (context != null && context.getBundle() != null) {
			log.debug("Stop Bundle [{}]", context.getBundle().getSymbolicName());
		}
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(Activator.PLUGIN_ID, path);
	}

	/**
	 * Looks the path up in the registry first; on a miss it builds the image from this bundle's
	 * descriptor and caches it under the same path, so the registry owns and disposes it. When no
	 * descriptor is found it returns null and caches nothing, so each later call tries again.
	 */
	public static Image getImage(String imagePath) {
		Image image = getDefault().getImageRegistry().get(imagePath);
		if (image == null) {
			ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, imagePath);
			if (id != null) {
				image = id.createImage();
				getDefault().getImageRegistry().put(imagePath, image);
			}
		}
		return image;
	}
}
