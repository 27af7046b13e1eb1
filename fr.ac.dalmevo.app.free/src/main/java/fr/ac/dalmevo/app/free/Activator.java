package fr.ac.dalmevo.app.free;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "fr.ac.dalmevo.app.free";

	// The logger
	private static final Logger log = LoggerFactory.getLogger(Activator.class);

	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {}

	@Override
	public void start(BundleContext context) throws Exception {
		
		super.start(context);
		// Set only after super.start succeeds, so getDefault() never exposes a half-started
		// plug-in.
		plugin = this;

		// Guards logging only; start itself does not depend on a bundle.
		if(context != null && context.getBundle() != null) {
			log.info("Start Bundle [{}]", context.getBundle().getSymbolicName());
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {

		if(context != null && context.getBundle() != null) {
			log.info("Stop Bundle [{}]", context.getBundle().getSymbolicName());
		}
		
		// Cleared before super.stop so no caller reaches the registry while it is being torn down.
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
	 * Returns an {@link ImageDescriptor}
	 * 
	 * @param path Path to an image
	 * @return {@link ImageDescriptor}
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Returns an {@link Image}, cached in the plug-in image registry
	 * 
	 * @param imagePath Path to an image
	 * @return {@link Image}
	 */
	public static Image getImage(String imagePath) {

		// Returns null when the image cannot be found, and throws if called while the plug-in is
		// not started, since getDefault() is then null.
		Image image = Activator.getDefault().getImageRegistry().get(imagePath);
		if(image == null) {
			final ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, imagePath);
			if(id != null) {
				image = id.createImage();
				// The registry owns and disposes the cached image, so callers must not dispose it.
				Activator.getDefault().getImageRegistry().put(imagePath, image);
			}
		}

		return image;
	}
}
