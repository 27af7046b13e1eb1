/*
 * Holds the localized strings: when the class loads, the static block fills each public static
 * field from the "i18n.messages" bundle, matching each key to the field of the same name. The
 * private constructor keeps it from being instantiated.
 */
package fr.ac.dalmevo.app;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "i18n.messages";
	public static String ApplicationActionBarAdvisor_MENU_FILE;
	public static String ApplicationActionBarAdvisor_MENU_HELP;
	public static String ApplicationActionBarAdvisor_MENU_WINDOW;
	public static String ApplicationWorkbenchAdvisor_ASK_EXIT;
	public static String ApplicationWorkbenchAdvisor_ASK_PAGES_EXIT;
	public static String ApplicationWorkbenchAdvisor_TITLE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
