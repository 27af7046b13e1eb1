package fr.ac.generic.tools.mail.preference;

import fr.ac.generic.tools.mail.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Preferences of the SMTP client: keys "mail.smtp.from", "mail.smtp.host", "mail.smtp.port", "mail.smtp.user",
 * "mail.smtp.pwd" (texts, empty by default but the port, 25), "mail.smtp.starttls" and "mail.smtp.auth" ("yes" or
 * "no", default "no").
 */
public class MailPreference {

	/**
	 * Get the mail preference store
	 * 
	 * @return preference store
	 */
	public static IPreferenceStore getPreferenceStore() {
		// setDefault runs on every call but only sets the value returned for keys never stored, so
		// a saved port, STARTTLS or auth choice is kept.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// The other texts keep the store's own default, an empty string.
		store.setDefault("mail.smtp.port", "25"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("mail.smtp.starttls", "no"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("mail.smtp.auth", "no"); //$NON-NLS-1$ //$NON-NLS-2$
		return store;
	}
}
