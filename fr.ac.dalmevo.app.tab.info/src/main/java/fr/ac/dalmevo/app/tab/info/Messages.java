/*
 * Holds the translated user-interface texts of the info tab as public static string fields, which
 * NLS fills by reflection from the i18n.messages properties bundle when the class is first loaded.
 * Callers simply read a field, such as the web home address that WebHomeHandler opens, instead of
 * calling a lookup method with a key. The fields fall into groups for the about view, the ribbon
 * tab's groups and buttons, the preferences view's pages, sections and actions, and the web home
 * handler.
 */
package fr.ac.dalmevo.app.tab.info;

import org.eclipse.osgi.util.NLS;

public class Messages  extends NLS {
	/**
	 * Base name of the properties bundle, resolved through this class's class loader; NLS also
	 * looks for locale-suffixed variants of it and uses the best match for the current locale.
	 */
	private static final String BUNDLE_NAME = "i18n.messages"; //$NON-NLS-1$

	/**
	 * Each public static String field receives the value of the bundle key with exactly the same
	 * name, which is why the fields are not final. Renaming a field without renaming its key
	 * leaves the field holding NLS's missing-message text instead of the translation.
	 */
	public static String AboutView_NAME;

	public static String AboutView_SECTION_COMPONANT_LINK;
	public static String AboutView_SECTION_COMPONANT_NAME;
	public static String AboutView_SECTION_CONTACT_EMAIL;
	public static String AboutView_SECTION_CONTACT_EMAIL_LINK;
	public static String AboutView_SECTION_CONTACT_NAME;
	public static String AboutView_SECTION_VERSION_BUILD;
	public static String AboutView_SECTION_VERSION_COPYRIGHT;
	public static String AboutView_SECTION_VERSION_NAME;
	public static String AboutView_SECTION_VERSION_RIGHT;
	public static String AboutView_SECTION_VERSION_WEBHOME;

	public static String InfoRibbonTabManager_MainAbout_Description;
	public static String InfoRibbonTabManager_MainAbout_Name;
	public static String InfoRibbonTabManager_MainGroup_Description;
	public static String InfoRibbonTabManager_MainGroup_Name;
	public static String InfoRibbonTabManager_MainPreferences_Description;
	public static String InfoRibbonTabManager_MainPreferences_Name;
	public static String InfoRibbonTabManager_WebGroup_Description;
	public static String InfoRibbonTabManager_WebGroup_Name;
	public static String InfoRibbonTabManager_WebHome_Description;
	public static String InfoRibbonTabManager_WebHome_Name;

	public static String PreferencesView_ACTION_CANCEL;
	public static String PreferencesView_ACTION_OK;
	public static String PreferencesView_MSG_CLOSE;
	public static String PreferencesView_MSG_SAVED;	
	public static String PreferencesView_PAGE_GENERAL_NAME;
	public static String PreferencesView_PAGE_PAGES_NAME;
	public static String PreferencesView_PAGE_SCAN_NAME;
	public static String PreferencesView_PAGE_SAVE_NAME;
	public static String PreferencesView_PAGE_MAIL_NAME;
	
	public static String PreferencesView_SECTION_ADVANCED_INDICATOR_SHOW;	
	public static String PreferencesView_SECTION_ADVANCED_NAME;
	public static String PreferencesView_SECTION_ADVANCED_TRANSFERT_FILE;
	
	public static String PreferencesView_SECTION_CAPABILITY_NAME;
	public static String PreferencesView_SECTION_CAPABILITY_SHOW;
	
	public static String PreferencesView_SECTION_EXIT_ALWAYS;
	public static String PreferencesView_SECTION_EXIT_ASK;
	public static String PreferencesView_SECTION_EXIT_NAME;
	public static String PreferencesView_SECTION_EXIT_NONE;
	
	public static String PreferencesView_SECTION_PREVIEWZOOM_HEIGHT;
	public static String PreferencesView_SECTION_PREVIEWZOOM_NAME;
	public static String PreferencesView_SECTION_PREVIEWZOOM_WIDTH;
	public static String PreferencesView_SECTION_PREVIEWZOOM_PAGE;
	
	public static String PreferencesView_SECTION_RIBBON_BLUE;
	public static String PreferencesView_SECTION_RIBBON_GRAY;
	public static String PreferencesView_SECTION_RIBBON_NAME;
		
	public static String PreferencesView_SECTION_STYLE_NAME;
	public static String PreferencesView_SECTION_STYLE_RIBBON;
	public static String PreferencesView_SECTION_STYLE_RIBBONMENU;
	public static String PreferencesView_SECTION_STYLE_STANDARD;
	
	public static String PreferencesView_SECTION_TEMPFORMAT_JPG;
	public static String PreferencesView_SECTION_TEMPFORMAT_NAME;
	public static String PreferencesView_SECTION_TEMPFORMAT_PNG;
		
	public static String PreferencesView_SECTION_SAVE_PDF_NAME;
	public static String PreferencesView_SECTION_SAVE_TIFF_NAME;
	public static String PreferencesView_SECTION_SAVE_JPG_NAME;
	
	public static String PreferencesView_SECTION_SAVE_COMPRESSION;
	public static String PreferencesView_SECTION_SAVE_QUALITY;
	public static String PreferencesView_SECTION_SAVE_DEFAULT;
	public static String PreferencesView_SECTION_SAVE_NONE;
	public static String PreferencesView_SECTION_SAVE_NAME;
	public static String PreferencesView_SECTION_SAVE_DELETE;
	public static String PreferencesView_SECTION_SAVE_OPEN;
	
	public static String PreferencesView_SECTION_SMTP_NAME;
	public static String PreferencesView_SECTION_SMTP_FROM;
	public static String PreferencesView_SECTION_SMTP_HOST;
	public static String PreferencesView_SECTION_SMTP_PORT;
	public static String PreferencesView_SECTION_SMTP_STARTTLS;
	public static String PreferencesView_SECTION_SMTP_AUTH;
	public static String PreferencesView_SECTION_SMTP_USER;
	public static String PreferencesView_SECTION_SMTP_PASSWORD;
	
	
	public static String PreferencesView_TITLE;
	
	/**
	 * Passed unchanged by WebHomeHandler to the system launcher, so its bundle value must be
	 * something the operating system can open.
	 */
	public static String WebHomeHandler_HREF;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor: the class only carries static fields set by its static initializer and
	 * is never instantiated.
	 */
	private Messages() {
	}
}
