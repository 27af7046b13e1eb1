/*
 * Registers default values in the plug-in's preference store, one per key in AppPreferenceKey, as
 * plain strings. These defaults apply only where no value has been stored. The application style
 * is the only one chosen at run time, from the operating system. Every other default is fixed.
 */
package fr.ac.dalmevo.app.model.preference;

import fr.ac.dalmevo.app.model.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize default preference values for the plug-in.
 */
public class AppPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * {@inheritDoc}
	 */
	public void initializeDefaultPreferences() {
		// Compared below with Platform's OS constants to pick the style default.
		String os = Platform.getOS();

		// This is the same store that AppPreference returns, so readers going through
		// AppPreference see these defaults.
		IPreferenceStore defaultPreference = Activator.getDefault().getPreferenceStore();

		defaultPreference.setDefault(AppPreferenceKey.APP_EXIT_KEY,
				AppPreferenceKey.APP_EXIT_VALUE_ASK_IF_STORE_DOCUMENT);
		// For example, on macOS the style default is "ribbon.menu", while Windows and every other
		// system get "ribbon". "standard" is never the default.
		if (Platform.OS_WIN32.equals(os)) {
			defaultPreference.setDefault(AppPreferenceKey.APP_STYLE_KEY,
					AppPreferenceKey.APP_STYLE_VALUE_RIBBON);
		} else if (Platform.OS_MACOSX.equals(os)) {
			defaultPreference.setDefault(AppPreferenceKey.APP_STYLE_KEY,
					AppPreferenceKey.APP_STYLE_VALUE_RIBBON_MENU);
		} else {
			defaultPreference.setDefault(AppPreferenceKey.APP_STYLE_KEY,
					AppPreferenceKey.APP_STYLE_VALUE_RIBBON);
		}
		defaultPreference.setDefault(AppPreferenceKey.APP_PREVIEW_ZOOM_KEY,
				AppPreferenceKey.APP_PREVIEW_ZOOM_VALUE_WIDTH);
		defaultPreference.setDefault(AppPreferenceKey.APP_SAVE_DELETE_KEY,
				AppPreferenceKey.APP_SAVE_DELETE_VALUE_YES);
		defaultPreference.setDefault(AppPreferenceKey.APP_SAVE_OPEN_KEY,
				AppPreferenceKey.APP_SAVE_OPEN_VALUE_YES);
		defaultPreference.setDefault(AppPreferenceKey.APP_PAGES_TEMP_FORMAT_KEY,
				AppPreferenceKey.APP_PAGES_TEMP_FORMAT_VALUE_JPG);
		defaultPreference.setDefault(AppPreferenceKey.APP_SCAN_INDICATOR_KEY,
				AppPreferenceKey.APP_SCAN_INDICATOR_VALUE_HIDE);
		defaultPreference.setDefault(AppPreferenceKey.APP_SCAN_TRANSFERT_KEY,
				AppPreferenceKey.APP_SCAN_TRANSFERT_VALUE_MEMORY);
		// Every compression and quality key starts at the shared literal "default", whatever the
		// format.
		defaultPreference.setDefault(AppPreferenceKey.APP_SAVE_PDF_COMPRESSION_KEY,
				AppPreferenceKey.APP_SAVE_COMPRESSION_VALUE_DEFAULT);
		defaultPreference.setDefault(AppPreferenceKey.APP_SAVE_PDF_QUALITY_KEY,
				AppPreferenceKey.APP_SAVE_QUALITY_VALUE_DEFAULT);
		defaultPreference.setDefault(AppPreferenceKey.APP_SAVE_TIFF_COMPRESSION_KEY,
				AppPreferenceKey.APP_SAVE_COMPRESSION_VALUE_DEFAULT);
		defaultPreference.setDefault(AppPreferenceKey.APP_SAVE_TIFF_QUALITY_KEY,
				AppPreferenceKey.APP_SAVE_QUALITY_VALUE_DEFAULT);
		defaultPreference.setDefault(AppPreferenceKey.APP_SAVE_JPG_QUALITY_KEY,
				AppPreferenceKey.APP_SAVE_QUALITY_VALUE_DEFAULT);
	}

}
