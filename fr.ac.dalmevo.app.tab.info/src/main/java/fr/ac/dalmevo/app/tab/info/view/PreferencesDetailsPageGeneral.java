/*
 * Details page of the preferences form that shows three radio groups, for exit behaviour,
 * application style and ribbon colour, and copies their values to and from two preference stores.
 * initialize must run first so that createContents can take the toolkit from the managed form.
 * createContents builds the widgets, sets contentsLoaded and then loads the stored values through
 * initData. initData and saveData both return at once until the widgets exist, so calling them
 * earlier does nothing. saveData compares style and colour before and after writing, then posts
 * either a saved message or a restart message on the form.
 */
package fr.ac.dalmevo.app.tab.info.view;

import fr.ac.generic.ui.ribbon.preference.RibbonPreference;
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

/**
 * Preferences DetailsPage : General
 */
public class PreferencesDetailsPageGeneral implements IDetailsPage {
	
	/**
	 * Given by initialize; it supplies the toolkit in createContents and the message manager in
	 * saveData.
	 */
	private IManagedForm managedForm;
	/**
	 * Guards initData and saveData, which read and write the buttons below; it becomes true only
	 * once createContents has created them.
	 */
	private boolean contentsLoaded = false;
	
	/**
	 * Each preference is shown as one radio button per known stored value; the button fields stay
	 * null until createContents runs.
	 */
	private Button exitNoneButton;
	private Button exitAskButton;
	private Button exitAlwaysButton;
	private Button styleStandardButton;
	private Button styleRibbonButton;
	private Button styleRibbonMenuButton;
	private Button ribbonBlueButton;
	private Button ribbonGrayButton;

	/**
	 * Get Page Name
	 */
	public final static String getPageName()
	{
		// Static, so the page label can be read without creating a page.
		return Messages.PreferencesView_PAGE_GENERAL_NAME;
	}

	public PreferencesDetailsPageGeneral() {
	}

	public void initialize(IManagedForm form) {
		managedForm = form;
	}

	public void createContents(Composite parent) {
		// Main Layout
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// The parent gets a single column with no margins, leaving the spacing to the main
		// composite's own layout.
		parent.setLayout(layout);
		
		FormToolkit toolkit = managedForm.getToolkit();

		// Main Composite
		Composite mainComposite = toolkit.createComposite(parent, toolkit.getBorderStyle());
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.paintBordersFor(mainComposite);
		TableWrapLayout mainLayout = new TableWrapLayout();
		mainLayout.topMargin = 10;
		mainLayout.leftMargin = 10;
		mainLayout.rightMargin = 10;
		mainLayout.horizontalSpacing = 15;
		mainLayout.verticalSpacing = 15;
		mainComposite.setLayout(mainLayout);
		
		// Exit Section
		Section exitSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		exitSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		exitSection.setText(Messages.PreferencesView_SECTION_EXIT_NAME);
		Composite exitComposite = toolkit.createComposite(exitSection);
		exitComposite.setLayout(new GridLayout());
		exitSection.setClient(exitComposite);
		// exit section
		exitNoneButton = toolkit.createButton(exitComposite, Messages.PreferencesView_SECTION_EXIT_NONE, SWT.RADIO);
		exitAskButton = toolkit.createButton(exitComposite, Messages.PreferencesView_SECTION_EXIT_ASK, SWT.RADIO);
		exitAlwaysButton = toolkit.createButton(exitComposite, Messages.PreferencesView_SECTION_EXIT_ALWAYS, SWT.RADIO);

		// Style Section
		Section styleSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		styleSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		styleSection.setText(Messages.PreferencesView_SECTION_STYLE_NAME);
		Composite styleComposite = toolkit.createComposite(styleSection);
		styleComposite.setLayout(new GridLayout());
		styleSection.setClient(styleComposite);
		// style section
		styleStandardButton = toolkit.createButton(styleComposite, Messages.PreferencesView_SECTION_STYLE_STANDARD, SWT.RADIO);
		styleRibbonButton = toolkit.createButton(styleComposite, Messages.PreferencesView_SECTION_STYLE_RIBBON, SWT.RADIO);
		styleRibbonMenuButton = toolkit.createButton(styleComposite, Messages.PreferencesView_SECTION_STYLE_RIBBONMENU, SWT.RADIO);

		// Ribbon Section
		Section ribbonSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		ribbonSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		ribbonSection.setText(Messages.PreferencesView_SECTION_RIBBON_NAME);
		Composite ribbonComposite = toolkit.createComposite(ribbonSection);
		ribbonComposite.setLayout(new GridLayout());
		ribbonSection.setClient(ribbonComposite);
		// ribbon section
		ribbonBlueButton = toolkit.createButton(ribbonComposite, Messages.PreferencesView_SECTION_RIBBON_BLUE, SWT.RADIO);
		ribbonGrayButton = toolkit.createButton(ribbonComposite, Messages.PreferencesView_SECTION_RIBBON_GRAY, SWT.RADIO);

		// Sizes the composite to its preferred size once all three sections exist.
		mainComposite.pack();
		// Init Data
		contentsLoaded = true;
		initData();
	}

	/**
	 * Initializes the Display Data.
	 */
	public void initData() {
		if (!contentsLoaded) {
			return;
		}

		// Get Preferences
		IPreferenceStore appPreference = AppPreference.getPreferenceStore();
		IPreferenceStore ribbonPreference = RibbonPreference.getPreferenceStore();
		
		// Copy to View
		String exitValue = appPreference.getString("app.exit"); //$NON-NLS-1$
		// All three buttons are cleared before one is set, so a stored value matching none of the
		// known strings leaves the group with no selection. Example: an app.exit value of
		// ask.documents selects only the ask button.
		exitNoneButton.setSelection(false);
		exitAskButton.setSelection(false);
		exitAlwaysButton.setSelection(false);
		// equals is called on the constant, so a null value from the store falls through every
		// branch without an exception.
		if ("ask.none".equals(exitValue)) { //$NON-NLS-1$
			exitNoneButton.setSelection(true);
		} else if ("ask.documents".equals(exitValue)) { //$NON-NLS-1$
			exitAskButton.setSelection(true);
		} else if ("ask.always".equals(exitValue)) { //$NON-NLS-1$
			exitAlwaysButton.setSelection(true);
		}
		String styleValue = appPreference.getString("app.style"); //$NON-NLS-1$
		styleStandardButton.setSelection(false);
		styleRibbonButton.setSelection(false);
		styleRibbonMenuButton.setSelection(false);
		if ("standard".equals(styleValue)) { //$NON-NLS-1$
			styleStandardButton.setSelection(true);
		} else if ("ribbon".equals(styleValue)) { //$NON-NLS-1$
			styleRibbonButton.setSelection(true);
		} else if ("ribbon.menu".equals(styleValue)) { //$NON-NLS-1$
			styleRibbonMenuButton.setSelection(true);
		}
		// The colour is read from the ribbon store, not the application store used for exit and
		// style.
		String ribbonValue = ribbonPreference.getString("ribbon.color"); //$NON-NLS-1$
		ribbonBlueButton.setSelection(false);
		ribbonGrayButton.setSelection(false);
		if ("blue".equals(ribbonValue)) { //$NON-NLS-1$
			ribbonBlueButton.setSelection(true);
		} else if ("gray".equals(ribbonValue)) { //$NON-NLS-1$
			ribbonGrayButton.setSelection(true);
		}
	}

	/**
	 * Save Data
	 */
	public void saveData() {
		if (!contentsLoaded) {
			return;
		}

		// Get Preferences
		IPreferenceStore appPreference = AppPreference.getPreferenceStore();
		IPreferenceStore ribbonPreference = RibbonPreference.getPreferenceStore();
		// Reference data
		String styleValue = appPreference.getString("app.style"); //$NON-NLS-1$
		String ribbonValue = ribbonPreference.getString("ribbon.color"); //$NON-NLS-1$
		// Copy to Preferences
		if (exitNoneButton.getSelection()) {
			appPreference.setValue("app.exit", "ask.none"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (exitAskButton.getSelection()) {
			appPreference.setValue("app.exit", "ask.documents"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (exitAlwaysButton.getSelection()) {
			appPreference.setValue("app.exit", "ask.always"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (styleStandardButton.getSelection()) {
			appPreference.setValue("app.style", "standard"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (styleRibbonButton.getSelection()) {
			appPreference.setValue("app.style", "ribbon"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (styleRibbonMenuButton.getSelection()) {
			appPreference.setValue("app.style", "ribbon.menu"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (ribbonBlueButton.getSelection()) {
			ribbonPreference.setValue("ribbon.color", "blue"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ribbonGrayButton.getSelection()) {
			ribbonPreference.setValue("ribbon.color", "gray"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Message: a changed style or ribbon color needs a restart
		if (styleValue.equals(appPreference.getString("app.style")) && //$NON-NLS-1$
			ribbonValue.equals(ribbonPreference.getString("ribbon.color"))){ //$NON-NLS-1$
			// Example: a style of ribbon before the save and standard after it makes the style
			// test false, so the reboot message is posted; when both values are unchanged, the
			// saved message is posted instead. The exit choice never decides which message
			// appears.
			managedForm.getMessageManager().addMessage("saved", Messages.PreferencesView_MSG_SAVED, null, IMessageProvider.WARNING); //$NON-NLS-1$
		} else {
			managedForm.getMessageManager().addMessage("reboot", Messages.PreferencesView_MSG_CLOSE, null, IMessageProvider.WARNING); //$NON-NLS-1$
		}
	}

	/**
	 * Values are written only by saveData, not through commit; together with isDirty returning
	 * false, this means the managed form never sees unsaved changes from this page.
	 */
	public void commit(boolean onSave) {
	}

	public void setFocus() {
	}

	/**
	 * Returning false tells the managed form that this page does not use the form input.
	 */
	public boolean setFormInput(Object input) {
		return false;
	}

	public void selectionChanged(IFormPart part, ISelection selection) {
	}

	public void dispose() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isStale() {
		return false;
	}

	public void refresh() {
	}
}
