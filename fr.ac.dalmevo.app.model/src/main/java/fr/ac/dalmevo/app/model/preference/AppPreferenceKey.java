/*
 * Defines the preference key names and the string values each key may hold. Each KEY constant is
 * followed by its own VALUE constants, and AppPreferenceInitializer sets one of them as the
 * default through IPreferenceStore. Values are compared as exact, case-sensitive strings.
 */
package fr.ac.dalmevo.app.model.preference;

public class AppPreferenceKey {

	/**
	 * One of three modes is expected here. The initializer's default is "ask.documents".
	 */
	public static final String APP_EXIT_KEY = "app.exit"; //$NON-NLS-1$
	public static final String APP_EXIT_VALUE_ASK_NONE = "ask.none"; //$NON-NLS-1$
	public static final String APP_EXIT_VALUE_ASK_IF_STORE_DOCUMENT = "ask.documents"; //$NON-NLS-1$
	public static final String APP_EXIT_VALUE_ASK_ALWAYS = "ask.always"; //$NON-NLS-1$

	/**
	 * The default is "ribbon" on every system except macOS, which gets "ribbon.menu".
	 */
	public static final String APP_STYLE_KEY = "app.style"; //$NON-NLS-1$
	public static final String APP_STYLE_VALUE_STANDARD = "standard"; //$NON-NLS-1$
	public static final String APP_STYLE_VALUE_RIBBON = "ribbon"; //$NON-NLS-1$
	public static final String APP_STYLE_VALUE_RIBBON_MENU = "ribbon.menu";

	/**
	 * The initializer defaults this to "width", not "page" or "height".
	 */
	public static final String APP_PREVIEW_ZOOM_KEY = "app.preview.zoom"; //$NON-NLS-1$
	public static final String APP_PREVIEW_ZOOM_VALUE_PAGE = "page"; //$NON-NLS-1$
	public static final String APP_PREVIEW_ZOOM_VALUE_HEIGHT = "height"; //$NON-NLS-1$
	public static final String APP_PREVIEW_ZOOM_VALUE_WIDTH = "width"; //$NON-NLS-1$

	/**
	 * Uses the literals "yes" and "no", the same ones as the open key. Either key's constants
	 * therefore match a stored value equally.
	 */
	public static final String APP_SAVE_DELETE_KEY = "app.save.delete"; //$NON-NLS-1$
	public static final String APP_SAVE_DELETE_VALUE_YES = "yes"; //$NON-NLS-1$
	public static final String APP_SAVE_DELETE_VALUE_NO = "no"; //$NON-NLS-1$

	public static final String APP_SAVE_OPEN_KEY = "app.save.open"; //$NON-NLS-1$
	public static final String APP_SAVE_OPEN_VALUE_YES = "yes"; //$NON-NLS-1$
	public static final String APP_SAVE_OPEN_VALUE_NO = "no"; //$NON-NLS-1$

	/**
	 * The default is "jpg".
	 */
	public static final String APP_PAGES_TEMP_FORMAT_KEY = "app.pages.temp.format"; //$NON-NLS-1$
	public static final String APP_PAGES_TEMP_FORMAT_VALUE_JPG = "jpg"; //$NON-NLS-1$
	public static final String APP_PAGES_TEMP_FORMAT_VALUE_PNG = "png"; //$NON-NLS-1$

	/**
	 * The default is "hide".
	 */
	public static final String APP_SCAN_INDICATOR_KEY = "app.scan.indicator"; //$NON-NLS-1$
	public static final String APP_SCAN_INDICATOR_VALUE_SHOW = "show"; //$NON-NLS-1$
	public static final String APP_SCAN_INDICATOR_VALUE_HIDE = "hide"; //$NON-NLS-1$

	/**
	 * The default is "memory", not "file".
	 */
	public static final String APP_SCAN_TRANSFERT_KEY = "app.scan.transfert"; //$NON-NLS-1$
	public static final String APP_SCAN_TRANSFERT_VALUE_MEMORY = "memory"; //$NON-NLS-1$
	public static final String APP_SCAN_TRANSFERT_VALUE_FILE = "file"; //$NON-NLS-1$

	/**
	 * There are compression keys for PDF and TIFF, and quality keys for PDF, TIFF and JPG. JPG has
	 * no compression key.
	 */
	public static final String APP_SAVE_PDF_COMPRESSION_KEY = "app.save.pdf.compression"; //$NON-NLS-1$
	public static final String APP_SAVE_TIFF_COMPRESSION_KEY = "app.save.tiff.compression"; //$NON-NLS-1$
	public static final String APP_SAVE_PDF_QUALITY_KEY = "app.save.pdf.quality"; //$NON-NLS-1$
	public static final String APP_SAVE_TIFF_QUALITY_KEY = "app.save.tiff.quality"; //$NON-NLS-1$
	public static final String APP_SAVE_JPG_QUALITY_KEY = "app.save.jpg.quality"; //$NON-NLS-1$

	/**
	 * The other compression values are mixed case, such as "Zip" and "JPEG", so a stored value
	 * must match that casing exactly.
	 */
	public static final String APP_SAVE_COMPRESSION_VALUE_DEFAULT = "default"; //$NON-NLS-1$
	public static final String APP_SAVE_COMPRESSION_VALUE_NONE = "None";	//$NON-NLS-1$
	public static final String APP_SAVE_COMPRESSION_VALUE_GROUP4 = "Group4";	//$NON-NLS-1$
	public static final String APP_SAVE_COMPRESSION_VALUE_JPEG = "JPEG";	//$NON-NLS-1$
	public static final String APP_SAVE_COMPRESSION_VALUE_JPEG2000 = "JPEG2000";	//$NON-NLS-1$
	public static final String APP_SAVE_COMPRESSION_VALUE_LZW = "LZW";	//$NON-NLS-1$
	public static final String APP_SAVE_COMPRESSION_VALUE_RLE = "RLE";	//$NON-NLS-1$
	public static final String APP_SAVE_COMPRESSION_VALUE_ZIP = "Zip";	//$NON-NLS-1$
	
	/**
	 * Holds the same literal as the compression default, so one stored "default" matches both
	 * constants.
	 */
	public static final String APP_SAVE_QUALITY_VALUE_DEFAULT = "default"; //$NON-NLS-1$

}
