/*
 * Holds the mail dialog's texts as public static strings that NLS fills from the i18n.messages
 * bundle when the class is first loaded, each field being read under its own name as key.
 */
package fr.ac.generic.tools.mail;

import org.eclipse.osgi.util.NLS;

/**
 * French texts of the mail library, read from i18n/messages.properties.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "i18n.messages"; //$NON-NLS-1$
	public static String SendFileDialog_BODY;
	public static String SendFileDialog_FILE;
	public static String SendFileDialog_FILE_DEFAULT;
	public static String SendFileDialog_FILE_ERROR;
	public static String SendFileDialog_MESSAGE;
	public static String SendFileDialog_RECIPIENT_INVALID;
	public static String SendFileDialog_RECIPIENT_MISSING;
	public static String SendFileDialog_RECIPIENTS;
	public static String SendFileDialog_SHELL;
	public static String SendFileDialog_SUBJECT;
	public static String SendFileDialog_TITLE;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instance is needed: every text is a static field.
	 */
	private Messages() {
	}
}
