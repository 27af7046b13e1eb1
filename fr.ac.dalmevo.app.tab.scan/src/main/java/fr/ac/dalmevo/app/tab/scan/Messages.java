/*
 * Eclipse NLS message class. When the class is first loaded, its static block reads the
 * i18n.messages properties bundle for the current locale and writes each value into the public
 * static String field of the same name. Fields are named after the class that uses them plus a
 * suffix, so a key in the properties file and its field must be renamed together. No call is
 * needed before reading a field, because reading any field triggers the load.
 */
package fr.ac.dalmevo.app.tab.scan;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only to reach initializeMessages; the class holds nothing but the field values that
 * NLS assigns.
 */
public class Messages extends NLS {
	/**
	 * The base name of the bundle. NLS turns the dots into slashes and looks for
	 * i18n/messages.properties, along with locale variants such as i18n/messages_fr.properties, on
	 * the bundle's class path.
	 */
	private static final String BUNDLE_NAME = "i18n.messages"; //$NON-NLS-1$
	/**
	 * Each field must stay public, static, non-final and of type String, because NLS assigns it by
	 * reflection; a final field could not be written. The field name must equal the properties key
	 * exactly, including case.
	 */
	public static String MainImportHandler_BEGIN_TASK;
	public static String MainImportHandler_TASK;
	public static String MainImportHandler_WAIT;
	/**
	 * The print and save handlers each use the same JOB_BEGINTASK, JOB_DELETE, JOB_NAME and
	 * JOB_SUBTASK suffixes, so each of these keys needs its own entry in the properties file.
	 */
	public static String MainPrintHandler_JOB_BEGINTASK;
	public static String MainPrintHandler_JOB_DELETE;
	public static String MainPrintHandler_JOB_NAME;
	public static String MainPrintHandler_JOB_SUBTASK;
	public static String MainPrintHandler_PRINTER_JOB_NAME;
	/**
	 * The Selection variants repeat the suffix set of the handler above them, so every new suffix
	 * added to one handler's group also needs a key under the other's prefix.
	 */
	public static String MainPrintSelectionHandler_JOB_BEGINTASK;
	public static String MainPrintSelectionHandler_JOB_DELETE;
	public static String MainPrintSelectionHandler_JOB_NAME;
	public static String MainPrintSelectionHandler_JOB_SUBTASK;
	public static String MainPrintSelectionHandler_PRINTER_JOB_NAME;
	public static String MainSaveHandler_JOB_BEGINTASK;
	public static String MainSaveHandler_JOB_DELETE;
	public static String MainSaveHandler_JOB_NAME;
	public static String MainSaveHandler_JOB_SUBTASK;
	/**
	 * MSG_MSG and MSG_TITLE pair a message body with its title under the same prefix.
	 */
	public static String MainSaveHandler_MSG_MSG;
	public static String MainSaveHandler_MSG_TITLE;
	public static String MainSaveSelectionHandler_JOB_BEGINTASK;
	public static String MainSaveSelectionHandler_JOB_DELETE;
	public static String MainSaveSelectionHandler_JOB_NAME;
	public static String MainSaveSelectionHandler_JOB_SUBTASK;
	public static String MainSaveSelectionHandler_MSG_MSG;
	public static String MainSaveSelectionHandler_MSG_TITLE;
	public static String MainScanHandler_TASK;
	public static String MainScanHandler_WAIT;
	public static String MainScanHandlerCallback_TITLE;
	public static String MainSendHandler_JOB_BEGINTASK;
	public static String MainSendHandler_JOB_DELETE;
	public static String MainSendHandler_JOB_NAME;
	public static String MainSendHandler_JOB_SUBTASK;
	/**
	 * The send handler has four MSG_ keys rather than two, so its properties entries do not follow
	 * the save handlers' two-key pattern.
	 */
	public static String MainSendHandler_MSG_SEND;
	public static String MainSendHandler_MSG_SMTP;
	public static String MainSendHandler_MSG_MSG;
	public static String MainSendHandler_MSG_TITLE;
	/**
	 * The view title keys are resolved once, when the class loads, so switching the locale later
	 * does not change these fields until the class is loaded again.
	 */
	public static String PageDetailView_TITLE_EMPTY;
	public static String PageDetailView_TITLE_PAGE;
	public static String PageListGalleryView_JOB_IMPORT_BEGINTASK;
	public static String PageListGalleryView_JOB_IMPORT_NAME;
	public static String PageListGalleryView_JOB_IMPORT_SUBTASK;
	public static String PageListGalleryView_JOB_IMPORT_TASKNAME;
	public static String PageListGalleryView_JOB_MOVE_BEGINTASK;
	public static String PageListGalleryView_JOB_MOVE_NAME;
	public static String PageListGalleryView_JOB_MOVE_SUBTASK;
	public static String PageListGalleryView_THUMBNAIL_TITLE;
	/**
	 * Every page handler in this block (delete, down, rotate left and right, up) carries the same
	 * JOB_BEGINTASK, JOB_NAME and JOB_SUBTASK triple, with no JOB_DELETE.
	 */
	public static String PagesDeleteHandler_JOB_BEGINTASK;
	public static String PagesDeleteHandler_JOB_NAME;
	public static String PagesDeleteHandler_JOB_SUBTASK;
	public static String PagesDownHandler_JOB_BEGINTASK;
	public static String PagesDownHandler_JOB_NAME;
	public static String PagesDownHandler_JOB_SUBTASK;
	public static String PagesRotationLeftHandler_JOB_BEGINTASK;
	public static String PagesRotationLeftHandler_JOB_NAME;
	public static String PagesRotationLeftHandler_JOB_SUBTASK;
	public static String PagesRotationRightHandler_JOB_BEGINTASK;
	public static String PagesRotationRightHandler_JOB_NAME;
	public static String PagesRotationRightHandler_JOB_SUBTASK;
	public static String PagesUpHandler_JOB_BEGINTASK;
	public static String PagesUpHandler_JOB_NAME;
	public static String PagesUpHandler_JOB_SUBTASK;
	public static String ScannerInterfaceContributionItem_AUTOMATIC_MODE;
	public static String ScannerInterfaceContributionItem_INTERACTIF_MODE;
	public static String ScannerNameContributionItem_EMPTY_SCANNER;
	/**
	 * ScanRibbonTabManager keys are grouped by ribbon group: SAVE, SCANNER and SETTINGS, each with
	 * a TITLE, a DESCRIPTION and option keys nested below them.
	 */
	public static String ScanRibbonTabManager_GROUP_SAVE_DESCRIPTION;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_BMP;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_GIF;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_JPG;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_PDF;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_PNG;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_TIFF;
	public static String ScanRibbonTabManager_GROUP_SAVE_TITLE;
	public static String ScanRibbonTabManager_GROUP_SCANNER_COLOR;
	public static String ScanRibbonTabManager_GROUP_SCANNER_COLOR_COLOR;
	public static String ScanRibbonTabManager_GROUP_SCANNER_COLOR_GRAY;
	public static String ScanRibbonTabManager_GROUP_SCANNER_DESCRIPTION;
	public static String ScanRibbonTabManager_GROUP_SCANNER_DPI;
	public static String ScanRibbonTabManager_GROUP_SCANNER_INTERFACE;
	public static String ScanRibbonTabManager_GROUP_SCANNER_INTERFACE_AUTOMATIC;
	public static String ScanRibbonTabManager_GROUP_SCANNER_INTERFACE_INTERACTIF;
	public static String ScanRibbonTabManager_GROUP_SCANNER_SELECT;
	public static String ScanRibbonTabManager_GROUP_SCANNER_SELECT_EMPTY_SCANNER;
	public static String ScanRibbonTabManager_GROUP_SCANNER_TITLE;
	public static String ScanRibbonTabManager_GROUP_SETTINGS_TITLE;
	public static String ScanRibbonTabManager_GROUP_SETTINGS_DESCRIPTION;
	public static String ScanRibbonTabManager_GROUP_SETTINGS_FORMAT;
	public static String ScanRibbonTabManager_GROUP_SETTINGS_SOURCE;
	/**
	 * The Adjust handlers use the same three-suffix job pattern as the page handlers.
	 */
	public static String AdjustUndoHandler_JOB_BEGINTASK;
	public static String AdjustUndoHandler_JOB_NAME;
	public static String AdjustUndoHandler_JOB_SUBTASK;
	public static String AdjustGrayHandler_JOB_BEGINTASK;
	public static String AdjustGrayHandler_JOB_NAME;
	public static String AdjustGrayHandler_JOB_SUBTASK;
	public static String AdjustDeskewHandler_JOB_BEGINTASK;
	public static String AdjustDeskewHandler_JOB_NAME;
	public static String AdjustDeskewHandler_JOB_SUBTASK;
	/**
	 * The crop and resize dialogs share most key suffixes, such as the UNIT_ and _LABEL keys, but
	 * crop has AUTO_MODE where resize has RESOLUTION_MODE, so the two sets are not
	 * interchangeable.
	 */
	public static String AdjustCropDialog_DPI_LABEL;
	public static String AdjustCropDialog_HEIGHT_LABEL;
	public static String AdjustCropDialog_POURCENTAGE_MODE;
	public static String AdjustCropDialog_AUTO_MODE;
	public static String AdjustCropDialog_SHELL;
	public static String AdjustCropDialog_SIZE_MODE;
	public static String AdjustCropDialog_TITLE;
	public static String AdjustCropDialog_UNIT_CM;
	public static String AdjustCropDialog_UNIT_PIXEL;
	public static String AdjustCropDialog_UNIT_POUCE;
	public static String AdjustCropDialog_UNITS_LABEL;
	public static String AdjustCropDialog_WIDTH_LABEL;
	public static String AdjustResizeDialog_DPI_LABEL;
	public static String AdjustResizeDialog_HEIGHT_LABEL;
	public static String AdjustResizeDialog_POURCENTAGE_MODE;
	public static String AdjustResizeDialog_RESOLUTION_MODE;
	public static String AdjustResizeDialog_SHELL;
	public static String AdjustResizeDialog_SIZE_MODE;
	public static String AdjustResizeDialog_TITLE;
	public static String AdjustResizeDialog_UNIT_CM;
	public static String AdjustResizeDialog_UNIT_PIXEL;
	public static String AdjustResizeDialog_UNIT_POUCE;
	public static String AdjustResizeDialog_UNITS_LABEL;
	public static String AdjustResizeDialog_WIDTH_LABEL;
	/**
	 * The AdjustSizeHandler job keys are separate from the resize dialog's keys, so the dialog and
	 * the job each read their own entries.
	 */
	public static String AdjustSizeHandler_JOB_BEGINTASK;
	public static String AdjustSizeHandler_JOB_NAME;
	public static String AdjustSizeHandler_JOB_SUBTASK;
	public static String AdjustCropHandler_JOB_BEGINTASK;
	public static String AdjustCropHandler_JOB_NAME;
	public static String AdjustCropHandler_JOB_SUBTASK;
	/**
	 * The last declared field. Any key added to the properties file also needs a field declared
	 * here, or its value is never read.
	 */
	public static String AdjustColorHandler_JOB_BEGINTASK;
	public static String AdjustColorHandler_JOB_NAME;
	public static String AdjustColorHandler_JOB_SUBTASK;
	static {
		// initializing the message class
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instantiation; all access goes through the static fields,
	 * which the static initializer fills when the class first loads.
	 */
	private Messages() {
	}
}
