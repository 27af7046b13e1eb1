package fr.ac.generic.ui.ribbon.preference;

import fr.ac.generic.ui.ribbon.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Preferences of the ribbon: key "ribbon.color", "blue" (default) or "gray", read when the ribbon is built.
 */
public class RibbonPreference {

	public static final String RIBBON_COLOR_KEY = "ribbon.color"; //$NON-NLS-1$
	public static final String RIBBON_COLOR_VALUE_BLUE = "blue"; //$NON-NLS-1$
	public static final String RIBBON_COLOR_VALUE_GRAY = "gray"; //$NON-NLS-1$

	/**
	 * Get the ribbon preference store
	 * 
	 * @return preference store
	 */
	public static IPreferenceStore getPreferenceStore() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Set on every call, so a reader gets "blue" when nothing was stored. The activator must
		// be started, or getDefault gives null.
		store.setDefault(RIBBON_COLOR_KEY, RIBBON_COLOR_VALUE_BLUE);
		return store;
	}
}
