package fr.ac.dalmevo.app.model.preference;

import fr.ac.dalmevo.app.model.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class AppPreference {

	/**
	 * Get Application preference store
	 * 
	 * @return preference store
	 */
	public static IPreferenceStore getPreferenceStore() {
		// Only valid while the bundle is started, since getDefault() is null otherwise.
		return Activator.getDefault().getPreferenceStore();
	}

}
