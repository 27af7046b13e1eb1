/*
 * Builds an Eclipse Forms details page for application options kept in the preference store
 * returned by AppPreference: the preview zoom mode, two save options and the format of temporary
 * page images. createContents lays out three collapsible sections, sets the loaded flag and then
 * calls initData, which copies stored strings into the widgets; saveData writes the widget states
 * back. Each radio group is stored as one string value under one key, and each check box is stored
 * as "yes" or "no". When a save changes the temporary format, saveData replaces the form's "saved"
 * message with a "reboot" warning.
 */
package fr.ac.dalmevo.app.tab.info.view;

import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.tab.info.Messages;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class PreferencesDetailsPagePages implements IDetailsPage {
	
    /**
     * Set by initialize; createContents uses its toolkit and saveData uses its message manager.
     */
    private IManagedForm managedForm;
    /**
     * Guard for initData and saveData, which would otherwise touch null widget fields before
     * createContents has run.
     */
    private boolean contentsLoaded = false;
    
    // ----- Section preview zoom --------------
    private Button previewZoomPageButton;
    private Button previewZoomHeightButton;
    private Button previewZoomWidthButton;
    // ----- Section mul docs save --------------
    private Button saveDeleteButton;
    private Button saveOpenButton;
	// ----- Section pages format --------------
    private Button tempFormatJpgButton;
    private Button tempFormatPngButton;
    
    
	public PreferencesDetailsPagePages() {
	}
	
    public static final String getPageName() {
        return Messages.PreferencesView_PAGE_PAGES_NAME;
    }

	@Override
	public void initialize(IManagedForm form) {
		managedForm = form;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {}

	@Override
	public void dispose() {}

	/**
	 * Always false and commit below does nothing, so the managed form neither tracks nor stores
	 * edits; saveData has to be called.
	 */
	@Override
	public boolean isDirty() { return false; }

	@Override
	public void commit(boolean onSave) {}

	@Override
	public void refresh() {}

	@Override
	public boolean setFormInput(Object input) { return false; }

	@Override
	public boolean isStale() { return false;  }

	@Override
	public void setFocus() {}

	@Override
	public void createContents(Composite parent) {
		
		// One column with no margins lets the main composite take the whole parent area.
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		
		FormToolkit toolkit = managedForm.getToolkit();
		
		// Main composite
		Composite mainComposite = toolkit.createComposite(parent, toolkit.getBorderStyle());
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.paintBordersFor(mainComposite);
		// TableWrapLayout has one column by default, so the three sections are stacked vertically.
		TableWrapLayout mainLayout = new TableWrapLayout();
		mainLayout.topMargin = 10;
		mainLayout.leftMargin = 10;
		mainLayout.rightMargin = 10;
		mainLayout.horizontalSpacing = 15;
		mainLayout.verticalSpacing = 15;
		mainComposite.setLayout(mainLayout);

		// Preview zoom section
		Section previewZoomSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		previewZoomSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		previewZoomSection.setText(Messages.PreferencesView_SECTION_PREVIEWZOOM_NAME);
		// Section composite
		Composite previewZoomComposite = toolkit.createComposite(previewZoomSection);
		// A default GridLayout has one column, so the buttons are listed one per row.
		previewZoomComposite.setLayout(new GridLayout());
		previewZoomSection.setClient(previewZoomComposite);
		previewZoomPageButton = toolkit.createButton(previewZoomComposite, Messages.PreferencesView_SECTION_PREVIEWZOOM_PAGE, SWT.RADIO);
		previewZoomHeightButton = toolkit.createButton(previewZoomComposite, Messages.PreferencesView_SECTION_PREVIEWZOOM_HEIGHT, SWT.RADIO);
		previewZoomWidthButton = toolkit.createButton(previewZoomComposite, Messages.PreferencesView_SECTION_PREVIEWZOOM_WIDTH, SWT.RADIO);
		
		// Multi docs save section
		Section saveSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		saveSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		saveSection.setText(Messages.PreferencesView_SECTION_SAVE_NAME);
		// Section composite
		Composite saveComposite = toolkit.createComposite(saveSection);
		saveComposite.setLayout(new GridLayout());
		saveSection.setClient(saveComposite);
		saveDeleteButton = toolkit.createButton(saveComposite, Messages.PreferencesView_SECTION_SAVE_DELETE, SWT.CHECK);
		saveOpenButton = toolkit.createButton(saveComposite, Messages.PreferencesView_SECTION_SAVE_OPEN, SWT.CHECK);

		// Temporary pages format section
		Section tempFormatSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		tempFormatSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		tempFormatSection.setText(Messages.PreferencesView_SECTION_TEMPFORMAT_NAME);
		// Section composite
		Composite tempFormatComposite = toolkit.createComposite(tempFormatSection);
		tempFormatComposite.setLayout(new GridLayout());
		tempFormatSection.setClient(tempFormatComposite);
		tempFormatJpgButton = toolkit.createButton(tempFormatComposite, Messages.PreferencesView_SECTION_TEMPFORMAT_JPG, SWT.RADIO);
		tempFormatPngButton = toolkit.createButton(tempFormatComposite, Messages.PreferencesView_SECTION_TEMPFORMAT_PNG, SWT.RADIO);

		// The flag must be set before initData is called, or initData would return without filling
		// anything.
		mainComposite.pack();
		contentsLoaded = true;
		initData();
	}

	public void initData() {
		if (!contentsLoaded) return;
		
		IPreferenceStore appPreference = AppPreference.getPreferenceStore();

		// Preview zoom
		String value = appPreference.getString("app.preview.zoom");
		// Setting a radio button from code does not clear its siblings, so all three are cleared
		// first; a value that is not one of the three, for example "fit", leaves none selected.
		previewZoomPageButton.setSelection(false);
		previewZoomHeightButton.setSelection(false);
		previewZoomWidthButton.setSelection(false);
		if ("page".equals(value)) {
			previewZoomPageButton.setSelection(true);
		} else if ("height".equals(value)) {
			previewZoomHeightButton.setSelection(true);
		} else if ("width".equals(value)) {
			previewZoomWidthButton.setSelection(true);
		}
		
		// Save/delete temporary files
		value = appPreference.getString("app.save.delete");
		// Only "yes" or "no" change the box; any other value leaves it as it was.
		if ("yes".equals(value)) {
			saveDeleteButton.setSelection(true);
		} else if ("no".equals(value)) {
			saveDeleteButton.setSelection(false);
		}
		

		// Save/open temporary files
		value = appPreference.getString("app.save.open");
		if ("yes".equals(value)) {
			saveOpenButton.setSelection(true);
		} else if ("no".equals(value)) {
			saveOpenButton.setSelection(false);
		}
		
		// Temporary pages format
		value = appPreference.getString("app.pages.temp.format");
		// Cleared first for the same reason as the zoom buttons; any value other than "jpg" or
		// "png" leaves both unselected.
		tempFormatJpgButton.setSelection(false);
		tempFormatPngButton.setSelection(false);
		if ("jpg".equals(value)) {
			tempFormatJpgButton.setSelection(true);
		} else if ("png".equals(value)) {
			tempFormatPngButton.setSelection(true);
		}

	}
	
	public void saveData() {
		if (!contentsLoaded) return;
		IPreferenceStore appPreference = AppPreference.getPreferenceStore();

		// Read before anything is written so that it can be compared with the new value at the
		// end.
		String previousFormat = appPreference.getString("app.pages.temp.format"); 
		
		// If no zoom button is selected, for example after an unknown stored value, the key is not
		// written and keeps its old value.
		if (previewZoomPageButton.getSelection()) {
			appPreference.setValue("app.preview.zoom", "page");
		} else if (previewZoomHeightButton.getSelection()) {
			appPreference.setValue("app.preview.zoom", "height");
		} else if (previewZoomWidthButton.getSelection()) {
			appPreference.setValue("app.preview.zoom", "width");
		}
		
		// Check boxes are always written as "yes" or "no", so the next initData always finds a
		// value it recognises.
		if (saveDeleteButton.getSelection()) {
			appPreference.setValue("app.save.delete", "yes");
		} else {
			appPreference.setValue("app.save.delete", "no");
		}
		if (saveOpenButton.getSelection()) {
			appPreference.setValue("app.save.open", "yes");
		} else {
			appPreference.setValue("app.save.open", "no");
		}
		// As with zoom, when neither format is selected the key keeps its old value, so the
		// comparison below finds no change.
		if (tempFormatJpgButton.getSelection()) {
			appPreference.setValue("app.pages.temp.format", "jpg");
		} else if (tempFormatPngButton.getSelection()) {
			appPreference.setValue("app.pages.temp.format", "png");
		}
		
		// Example: the store held "jpg" and the user picked PNG, so "png" is written, the strings
		// differ and the warning is shown; saving "jpg" again shows nothing.
		if (!previousFormat.equals(appPreference.getString("app.pages.temp.format"))) {
			// Removes the message kept under the "saved" key and adds a form-level warning under
			// the "reboot" key, with null as its data.
			managedForm.getMessageManager().removeMessage("saved");
			managedForm.getMessageManager().addMessage("reboot", Messages.PreferencesView_MSG_CLOSE, null, IMessageProvider.WARNING);
		}
		
	}
}
