/*
 * Builds a ribbon tab of three groups (scanner, settings, save) whose dropdown buttons open the
 * menus of workbench commands, and keeps each button's label and icon in step with its command's
 * radioState. createGroups builds the groups in a fixed order; each builder adds its buttons, ties
 * each one to a CommandDropdown menu, then calls an init method. Each init method reads the
 * current radio state of the matching command, applies it once through an update method, and
 * registers a listener that reapplies it on every change. The update methods turn the state string
 * into a label and, for some buttons, an icon, then redraw the owning group so the change shows.
 */
package fr.ac.dalmevo.app.tab.scan.ribbon;

import com.hexapixel.widgets.ribbon.RibbonButton;
import com.hexapixel.widgets.ribbon.RibbonButtonGroup;
import com.hexapixel.widgets.ribbon.RibbonGroup;
import com.hexapixel.widgets.ribbon.RibbonGroupSeparator;
import com.hexapixel.widgets.ribbon.RibbonTooltip;

import fr.ac.generic.tools.scanner.model.data.ScannerDataTools;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.generic.tools.scanner.model.data.ScannerPixelType;
import fr.ac.generic.tools.scanner.model.data.ScannerResolution;
import fr.ac.generic.ui.ribbon.command.CommandDropdown;
import fr.ac.generic.ui.ribbon.tab.HGRibbonTab;
import fr.ac.generic.ui.ribbon.tab.IRibbonTabManager;
import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;

import org.eclipse.core.commands.IStateListener;
import org.eclipse.core.commands.State;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Manager : Ribbon Tab Scannage
 *
 */
public class ScanRibbonTabManager implements IRibbonTabManager {

	/** Group scanner button **/
	private RibbonGroup scannerGroup;
	/**
	 * Shows the selected scanner's name, cut to 32 characters, or the empty-scanner message when
	 * the state is "empty".
	 */
	private RibbonButton scannerNameButton = null;
	/**
	 * Shows whether the interface state is "interactif" or "automatic", with a matching icon.
	 */
	private RibbonButton scannerInterfaceButton = null;

	/** Group scanner parameter button **/
	private RibbonGroup settingGroup;
	/**
	 * The four settings buttons (format, source, color, resolution) get their labels from
	 * ScannerDataTools once the state string has been turned into a scanner value.
	 */
	private RibbonButton scannerFormatButton = null;
	private RibbonButton scannerSourceButton = null;
	private RibbonButton scannerColorButton = null;
	private RibbonButton scannerDpiButton = null;

	/** Group save button **/
	private RibbonGroup saveGroup;
	/**
	 * Shows the chosen save file type; its name and icon change together with the SaveFormat
	 * state.
	 */
	private RibbonButton saveFormatButton = null;

	/*
	 * (non-Javadoc)
	 * @see fr.ac.generic.ui.ribbon.tab.IRibbonTabManager#createGroups(fr.ac.generic.ui.ribbon.tab.HGRibbonTab)
	 */
	@Override
	public void createGroups(HGRibbonTab ribbonTab) {

		// Create groups
		createGroupScanner(ribbonTab);
		// Runs after the scanner group, so settingGroup is still null during the scanner group's
		// first update; this is why the scanner update methods check it before redrawing.
		createGroupSetting(ribbonTab);
		// Built last; its update method redraws only saveGroup, so it needs no such null check.
		createGroupSave(ribbonTab);
	}

	/**
	 * Group : Scanner
	 */
	private void createGroupScanner(HGRibbonTab ribbonTab) {
		// ToolTip Group
		RibbonTooltip toolTip = new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SCANNER_TITLE, Messages.ScanRibbonTabManager_GROUP_SCANNER_DESCRIPTION);

		// Create group
		this.scannerGroup = new RibbonGroup(ribbonTab, Messages.ScanRibbonTabManager_GROUP_SCANNER_TITLE);
		this.scannerGroup.setTooltip(toolTip);

		// Button Group
		RibbonButtonGroup subGroup = new RibbonButtonGroup(this.scannerGroup);
		// The sub group gets a tooltip with no title and no text, while each button below sets its
		// own.
		subGroup.setToolTip(new RibbonTooltip(null, null));

		// Button Name
		this.scannerNameButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Name.png"), "12345678901234567890123456789012", 1);
		// The button was built with a 32-character placeholder label, the same length that
		// updateGroupScannerNameButton cuts scanner names to; the real label is set from the
		// command state in initGroupScannerValue.
		this.scannerNameButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SCANNER_TITLE, Messages.ScanRibbonTabManager_GROUP_SCANNER_SELECT));
		// The second id prefixed with "menu:" is the menu location whose contributed items the
		// dropdown shows; choosing one changes the ScannerName radio state and so reaches the
		// listener below.
		new CommandDropdown(this.scannerNameButton, "fr.ac.dalmevo.app.tab.scan.command.ScannerName.Dropdown", "menu:fr.ac.dalmevo.app.tab.scan.command.ScannerName.Dropdown", false);

		// Button Interface
		this.scannerInterfaceButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Interface_Interactif.png"),
				Activator.getImage("icons/16/Scanner_Interface_Disable.png"), "12345678901234567890123456789012", 1);
		this.scannerInterfaceButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SCANNER_TITLE, Messages.ScanRibbonTabManager_GROUP_SCANNER_INTERFACE));
		// Same wiring as the name button, for the ScannerInterface dropdown menu.
		new CommandDropdown(this.scannerInterfaceButton, "fr.ac.dalmevo.app.tab.scan.command.ScannerInterface.Dropdown",
				"menu:fr.ac.dalmevo.app.tab.scan.command.ScannerInterface.Dropdown", false);

		// Initialisation values
		this.initGroupScannerValue();
	}

	/**
	 * Initialisation values for Group : Scanner
	 */
	private void initGroupScannerValue() {
		/** SCANNER NAME */
		final ICommandService serviceCommand = PlatformUI.getWorkbench().getService(ICommandService.class);
		// The radioState object holds the current choice of the command's radio menu items as a
		// value; this class only reads it and listens to it.
		final State stateScannerName = serviceCommand.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerName").getState("org.eclipse.ui.commands.radioState");
		// Applied once before the listener is added, so the button shows the current choice at
		// once rather than the placeholder.
		this.updateGroupScannerNameButton(stateScannerName);
		stateScannerName.addListener(new IStateListener() {
			@Override
			public void handleStateChange(State state, Object oldValue) {
				// The listener passes the state on to the update method of the outer instance, so
				// every later change relabels the same button.
				ScanRibbonTabManager.this.updateGroupScannerNameButton(state);
			}
		});

		/** INTERFACE */
		final State stateScannerInterface = serviceCommand.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerInterface").getState("org.eclipse.ui.commands.radioState");
		this.updateGroupScannerInterfaceButton(stateScannerInterface);
		stateScannerInterface.addListener(new IStateListener() {
			@Override
			public void handleStateChange(State state, Object oldValue) {
				ScanRibbonTabManager.this.updateGroupScannerInterfaceButton(state);
			}
		});
	}

	/**
	 * Update ScannerNameDropdown Button
	 * @param state
	 */
	void updateGroupScannerNameButton(State state) {
		// "empty" is a fixed value meaning no scanner; it is compared first so that it shows the
		// localized message instead of the raw word.
		if("empty".equals(state.getValue())) {
			this.scannerNameButton.setName(Messages.ScanRibbonTabManager_GROUP_SCANNER_SELECT_EMPTY_SCANNER);
		}
		else {
			// Any other value is cast to String, so a state holding a non-String value would throw
			// ClassCastException here.
			String scannerName = (String) state.getValue();
			// Names longer than 32 characters keep only their first 32, e.g. a 40-character name
			// loses its last 8; a null value skips the cut and is passed to setName as it is.
			if(scannerName != null && scannerName.length() > 32) {
				scannerName = scannerName.substring(0, 32);
			}
			this.scannerNameButton.setName(scannerName);
		}
		// Redraw is needed for the new label to appear; it runs on both branches.
		this.scannerGroup.redraw();
		// settingGroup is null on the first call, made from createGroupScanner before
		// createGroupSetting has run.
		if(this.settingGroup != null) {
			this.settingGroup.redraw();
		}
	}

	/**
	 * Update ScannerInterfaceDropdown Button
	 * @param state
	 */
	void updateGroupScannerInterfaceButton(State state) {
		// Only "interactif" and "automatic" change the button; any other value, null included,
		// leaves its label and icons as they were, but the groups are still redrawn.
		if("interactif".equals(state.getValue())) {
			this.scannerInterfaceButton.setName(Messages.ScanRibbonTabManager_GROUP_SCANNER_INTERFACE_INTERACTIF);
			this.scannerInterfaceButton.setImage(Activator.getImage("icons/16/Scanner_Interface_Interactif.png"));
			this.scannerInterfaceButton.setDisabledImage(Activator.getImage("icons/16/Scanner_Interface_Disable.png"));
		}
		else if("automatic".equals(state.getValue())) {
			this.scannerInterfaceButton.setName(Messages.ScanRibbonTabManager_GROUP_SCANNER_INTERFACE_AUTOMATIC);
			this.scannerInterfaceButton.setImage(Activator.getImage("icons/16/Scanner_Interface_Automatic.png"));
			this.scannerInterfaceButton.setDisabledImage(Activator.getImage("icons/16/Scanner_Interface_Disable.png"));
		}
		// Same redraw order as the name button, with the same null check on settingGroup.
		this.scannerGroup.redraw();
		if(this.settingGroup != null) {
			this.settingGroup.redraw();
		}
	}

	/**
	 * Group : Setting
	 */
	private void createGroupSetting(HGRibbonTab ribbonTab) {

		// ToolTip Group
		RibbonTooltip toolTip = new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE, Messages.ScanRibbonTabManager_GROUP_SETTINGS_DESCRIPTION);

		// Create group
		this.settingGroup = new RibbonGroup(ribbonTab, Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE);
		this.settingGroup.setTooltip(toolTip);

		// Sub group
		RibbonButtonGroup subGroup = new RibbonButtonGroup(this.settingGroup);
		subGroup.setToolTip(new RibbonTooltip(null, null));

		// Format Button
		this.scannerFormatButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Format.png"), 
				Activator.getImage("icons/16/Scanner_Format_Disable.png"), "12345678901234567890123456789012", 1);
		// The format and source buttons use the same 32-character placeholder as the scanner
		// buttons until their states are applied.
		this.scannerFormatButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE, Messages.ScanRibbonTabManager_GROUP_SETTINGS_FORMAT));
		new CommandDropdown(this.scannerFormatButton, "fr.ac.dalmevo.app.tab.scan.command.ScannerFormat.Dropdown", "menu:fr.ac.dalmevo.app.tab.scan.command.ScannerFormat.Dropdown", false);

		// Source Button
		this.scannerSourceButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Source.png"), 
				Activator.getImage("icons/16/Scanner_Source_Disable.png"), "12345678901234567890123456789012", 1);
		this.scannerSourceButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE, Messages.ScanRibbonTabManager_GROUP_SETTINGS_SOURCE));
		// Source follows the same pattern: its own dropdown menu id, then a state that sets its
		// label.
		new CommandDropdown(this.scannerSourceButton, "fr.ac.dalmevo.app.tab.scan.command.ScannerSource.Dropdown", "menu:fr.ac.dalmevo.app.tab.scan.command.ScannerSource.Dropdown", false);

		// Separator
		new RibbonGroupSeparator(this.settingGroup);

		// sub Group
		subGroup = new RibbonButtonGroup(this.settingGroup);
		// A second sub group after the separator holds the color and resolution buttons.
		subGroup.setToolTip(new RibbonTooltip(null, null));

		// Color Button
		this.scannerColorButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Color_Color.png"), 
				Activator.getImage("icons/16/Scanner_Color_Disable.png"), "1234567890123456789012345", 1);
		// Color and resolution start with a 25-character placeholder, shorter than the format and
		// source buttons.
		this.scannerColorButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE, Messages.ScanRibbonTabManager_GROUP_SCANNER_COLOR));
		new CommandDropdown(this.scannerColorButton, "fr.ac.dalmevo.app.tab.scan.command.ScannerColor.Dropdown", "menu:fr.ac.dalmevo.app.tab.scan.command.ScannerColor.Dropdown", false);

		// Resolution Button
		this.scannerDpiButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Dpi.png"), 
				Activator.getImage("icons/16/Scanner_Dpi_Disable.png"), "1234567890123456789012345", 1);
		this.scannerDpiButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE, Messages.ScanRibbonTabManager_GROUP_SCANNER_DPI));
		new CommandDropdown(this.scannerDpiButton, "fr.ac.dalmevo.app.tab.scan.command.ScannerDpi.Dropdown", "menu:fr.ac.dalmevo.app.tab.scan.command.ScannerDpi.Dropdown", false);

		// Initialisation values
		this.initGroupSettingValue();
	}

	/**
	 * Initialisation values for Group : Setting
	 */
	private void initGroupSettingValue() {

		// Each of the four settings buttons is handled the same way: read its command's
		// radioState, apply it once, then listen for changes.
		final ICommandService serviceCommand = PlatformUI.getWorkbench().getService(ICommandService.class);

		final State stateScannerFormat = serviceCommand.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerFormat")
				.getState("org.eclipse.ui.commands.radioState");
		// Applied before the listener, so the format label is right as soon as the group is built.
		this.updateGroupScannerFormatButton(stateScannerFormat);
		stateScannerFormat.addListener(new IStateListener() {
			@Override
			public void handleStateChange(State state, Object oldValue) {
				ScanRibbonTabManager.this.updateGroupScannerFormatButton(state);
			}
		});

		final State stateScannerSource = serviceCommand.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerSource")
				.getState("org.eclipse.ui.commands.radioState");
		this.updateGroupScannerSourceButton(stateScannerSource);
		stateScannerSource.addListener(new IStateListener() {
			@Override
			public void handleStateChange(State state, Object oldValue) {
				ScanRibbonTabManager.this.updateGroupScannerSourceButton(state);
			}
		});

		final State stateScannerColor = serviceCommand.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerColor")
				.getState("org.eclipse.ui.commands.radioState");
		this.updateGroupScannerColorButton(stateScannerColor);
		stateScannerColor.addListener(new IStateListener() {
			@Override
			public void handleStateChange(State state, Object oldValue) {
				ScanRibbonTabManager.this.updateGroupScannerColorButton(state);
			}
		});

		final State stateScannerDpi = serviceCommand.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerDpi")
				.getState("org.eclipse.ui.commands.radioState");
		this.updateGroupScannerDpiButton(stateScannerDpi);
		stateScannerDpi.addListener(new IStateListener() {
			@Override
			public void handleStateChange(State state, Object oldValue) {
				ScanRibbonTabManager.this.updateGroupScannerDpiButton(state);
			}
		});
	}

	/**
	 * Update ScannerFormatDropdown Button
	 * @param state
	 */
	void updateGroupScannerFormatButton(State state) {
		// A null state means nothing is chosen; the group is redrawn and the button keeps its
		// placeholder or last label.
		String selection = (String) state.getValue();
		if(selection == null) {
			this.settingGroup.redraw();
			return;
		}

		// The state string is turned into a paper size by valueOf, and the label shown is the one
		// ScannerDataTools gives for it, not the raw string.
		ScannerPaperSize value = ScannerPaperSize.valueOf(selection);
		if(value != null) {
			this.scannerFormatButton.setName(ScannerDataTools.getPaperSizeLabel(value));
		}
		this.settingGroup.redraw();
	}

	/**
	 * Update ScannerSourceDropdown Button
	 * @param state
	 */
	void updateGroupScannerSourceButton(State state) {
		String selection = (String) state.getValue();
		if(selection == null) {
			this.settingGroup.redraw();
			return;
		}

		// Same conversion for the paper source; a null result leaves the label unchanged before
		// the redraw.
		ScannerPaperSource value = ScannerPaperSource.valueOf(selection);
		if(value != null) {
			this.scannerSourceButton.setName(ScannerDataTools.getPaperSourceLabel(value));
		}
		this.settingGroup.redraw();
	}

	/**
	 * Update ScannerColorDropdown Button
	 * @param state
	 */
	void updateGroupScannerColorButton(State state) {
		String selection = (String) state.getValue();
		if(selection == null) {
			this.settingGroup.redraw();
			return;
		}

		// Unlike the other settings, a null result returns early, so neither the label nor the
		// icon is touched.
		ScannerPixelType value = ScannerPixelType.valueOf(selection);
		if(value == null) {
			this.settingGroup.redraw();
			return;
		}
		// Each of the three handled pixel types sets both the label and its own icon; any other
		// value falls to default and changes nothing.
		switch (value) {
		case BLACK_WHITE:
			this.scannerColorButton.setName(ScannerDataTools.getColorLabel(value));
			this.scannerColorButton.setImage(Activator.getImage("icons/16/Scanner_Color_NB.png"));
			// The disabled image is the same for all three color modes; only the enabled icon
			// differs.
			this.scannerColorButton.setDisabledImage(Activator.getImage("icons/16/Scanner_Color_Disable.png"));
			break;
		case GRAY:
			this.scannerColorButton.setName(ScannerDataTools.getColorLabel(value));
			this.scannerColorButton.setImage(Activator.getImage("icons/16/Scanner_Color_Gray.png"));
			this.scannerColorButton.setDisabledImage(Activator.getImage("icons/16/Scanner_Color_Disable.png"));
			break;
		case COLOR_RGB:
			this.scannerColorButton.setName(ScannerDataTools.getColorLabel(value));
			this.scannerColorButton.setImage(Activator.getImage("icons/16/Scanner_Color_Color.png"));
			this.scannerColorButton.setDisabledImage(Activator.getImage("icons/16/Scanner_Color_Disable.png"));
			break;
		default:
			break;
		}
		// The redraw runs after every branch, including default, so the group always repaints.
		this.settingGroup.redraw();
	}

	/**
	 * Update ScannerDpiDropdown Button
	 * @param state
	 */
	void updateGroupScannerDpiButton(State state) {
		String selection = (String) state.getValue();
		if(selection == null) {
			this.settingGroup.redraw();
			return;
		}

		// Resolution works like format and source: label from ScannerDataTools, no icon change.
		ScannerResolution value = ScannerResolution.valueOf(selection);
		if(value != null) {
			this.scannerDpiButton.setName(ScannerDataTools.getResolutionLabel(value));
		}
		this.settingGroup.redraw();
	}

	/**
	 * Group : Save
	 */
	private void createGroupSave(HGRibbonTab ribbonTab) {

		// ToolTip Group
		RibbonTooltip toolTip = new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SAVE_TITLE, Messages.ScanRibbonTabManager_GROUP_SAVE_DESCRIPTION);

		// Create group
		this.saveGroup = new RibbonGroup(ribbonTab, Messages.ScanRibbonTabManager_GROUP_SAVE_TITLE);
		this.saveGroup.setTooltip(toolTip);

		// Sub group
		RibbonButtonGroup subGroup = new RibbonButtonGroup(this.saveGroup);
		subGroup.setToolTip(new RibbonTooltip(null, null));

		// Format button
		this.saveFormatButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Mimetypes_Pdf.png"), "12345678901234567890123", 1);
		// The 23-character placeholder and the PDF icon given at build time stay shown until the
		// SaveFormat state is applied below.
		this.saveFormatButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SAVE_TITLE, Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT));
		new CommandDropdown(this.saveFormatButton, "fr.ac.dalmevo.app.tab.scan.command.SaveFormat.Dropdown", "menu:fr.ac.dalmevo.app.tab.scan.command.SaveFormat.Dropdown", false);

		// Initialisation values
		this.initGroupSaveValue();
	}

	/**
	 * Initialisation values for Group : Save
	 */
	private void initGroupSaveValue() {
		final ICommandService serviceCommand = PlatformUI.getWorkbench().getService(ICommandService.class);

		final State stateSaveFormat = serviceCommand.getCommand("fr.ac.dalmevo.app.tab.scan.command.SaveFormat")
				.getState("org.eclipse.ui.commands.radioState");
		// Applied once before listening, so the label and icon match the current save format from
		// the start.
		this.updateGroupSaveFormatButton(stateSaveFormat);
		stateSaveFormat.addListener(new IStateListener() {
			@Override
			public void handleStateChange(State state, Object oldValue) {
				ScanRibbonTabManager.this.updateGroupSaveFormatButton(state);
			}
		});
	}

	/**
	 * Update SaveFormatDropdown Button
	 * @param state
	 */
	void updateGroupSaveFormatButton(State state) {
		// Six fixed values are checked in turn; for example "tiff" sets the TIFF label and icon. A
		// value matching none of them, null included, leaves the button unchanged, and unlike the
		// other buttons no disabled image is set here.
		if("pdf".equals(state.getValue())) {
			this.saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_PDF);
			this.saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Pdf.png"));
		}
		else if("tiff".equals(state.getValue())) {
			this.saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_TIFF);
			this.saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Tif.png"));
		}
		else if("png".equals(state.getValue())) {
			this.saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_PNG);
			this.saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Png.png"));
		}
		else if("jpg".equals(state.getValue())) {
			this.saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_JPG);
			this.saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Jpg.png"));
		}
		else if("gif".equals(state.getValue())) {
			this.saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_GIF);
			this.saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Gif.png"));
		}
		else if("bmp".equals(state.getValue())) {
			this.saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_BMP);
			this.saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Bmp.png"));
		}

		// Only saveGroup is redrawn, since this button sits in no other group.
		this.saveGroup.redraw();
	}
}
