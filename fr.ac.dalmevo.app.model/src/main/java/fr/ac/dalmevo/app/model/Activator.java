/*
 * Acts as the plug-in's lifecycle hook and holds its shared instance. On start it records the
 * instance, then rebuilds the scan workspace project. A failure there is rethrown, so the bundle
 * does not start without that project. On stop, deleting the project and saving the workspace only
 * log their errors, so teardown always reaches super.stop. getImage caches images by path in the
 * plug-in's image registry.
 */
package fr.ac.dalmevo.app.model;

import fr.ac.dalmevo.app.model.project.ScanProjectFactory;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AbstractUIPlugin {
	private static final Logger log = LoggerFactory.getLogger(Activator.class);

	public static final String PLUGIN_ID = "fr.ac.dalmevo.app.model"; //$NON-NLS-1$

	/**
	 * Non-null only between start and stop, so getImage and AppPreference need a started plug-in.
	 */
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the scan project is built, so getDefault already works if that step fails.
		plugin = this;

		if (context != null && context.getBundle() != null) {
			log.debug("Start Bundle [{}]", context.getBundle().getSymbolicName());
		}

		try {
			ScanProjectFactory.createScanProject();
		} catch (CoreException e) {
			log.error("Unable to create scan project", e);
			throw e;
		}
	}

	public void stop(BundleContext context) throws Exception {
		if (context != null && context.getBundle() != null) {
			log.debug("Stop Bundle [{}]", context.getBundle().getSymbolicName());
		}

		try {
			ScanProjectFactory.deleteScanProject();
		} catch (CoreException e) {
			log.error("Unable to delete scan project", e);
		}

		try {
			// Does a full save with no progress monitor, after the scan project is gone.
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			log.error("Unable to save workspace", e);
		}

		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * The first call for a path creates the image and stores it in the registry, and later calls
     * return that same Image. The registry owns it, so callers must not dispose it. If no
     * descriptor is found, the result is null.
     */
    public static Image getImage(String imagePath) {
        Image image = Activator.getDefault().getImageRegistry().get(imagePath);
        if (image == null) {
            ImageDescriptor id = Activator.getImageDescriptor(imagePath);
            if (id != null) {
                image = id.createImage();
                Activator.getDefault().getImageRegistry().put(imagePath, image);
            }
        }
        return image;
    }

}
