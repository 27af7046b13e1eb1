/*
 * Builds an Eclipse Forms details page for the SMTP mail settings kept in the preference store
 * returned by MailPreference. createContents lays out one collapsible section of text fields and
 * check boxes, sets the loaded flag and then calls initData, which copies stored strings into the
 * widgets; saveData copies the widget values back into the same store. Both initData and saveData
 * return at once until createContents has run, because the widget fields are still null before
 * then. The starttls and auth keys hold "yes" or "no" and map to check boxes, and the auth box
 * also enables or disables the user and password fields. The IDetailsPage methods below
 * createContents do nothing, so values reach the store only when saveData is called.
 */
package fr.ac.dalmevo.app.tab.info.view;

import fr.ac.generic.tools.mail.preference.MailPreference;
import fr.ac.dalmevo.app.tab.info.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class PreferencesDetailsPageMail implements IDetailsPage {
	
    /**
     * Set by initialize; createContents reads its toolkit, so initialize must run first.
     */
    private IManagedForm managedForm;
    /**
     * Guard for initData and saveData, set only once every widget field has been created.
     */
    private boolean contentsLoaded = false;
    
    // ----- Section smtp --------------
    private Text fromText;
    private Text hostText;
    private Text portText;
    private Button starttlsButton;
    /**
     * Check box that decides whether userText and passwordText accept input, both when the user
     * clicks it and when initData reads the auth key.
     */
    Button authButton;
    Text userText;
    Text passwordText;
    
	public PreferencesDetailsPageMail() {
	}
	
    /**
     * Static, so the page title can be read without creating the page.
     */
    public static final String getPageName() {
        return Messages.PreferencesView_PAGE_MAIL_NAME;
    }

	@Override
	public void initialize(IManagedForm form) {
		managedForm = form;
	}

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
		// Makes the toolkit draw its own borders around the text fields created in this composite.
		toolkit.paintBordersFor(mainComposite);
		// TableWrapLayout has one column by default, so each section added here is stacked below
		// the previous one.
		TableWrapLayout mainLayout = new TableWrapLayout();
		mainLayout.topMargin = 10;
		mainLayout.leftMargin = 10;
		mainLayout.rightMargin = 10;
		mainLayout.horizontalSpacing = 15;
		mainLayout.verticalSpacing = 15;
		mainComposite.setLayout(mainLayout);

		// SMTP client section
		GridLayout smtpLayout = new GridLayout(2, false);
		smtpLayout.verticalSpacing = 10;
		// TWISTIE lets the user collapse the section, and EXPANDED makes it start open.
		Section smtpSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		smtpSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		smtpSection.setText(Messages.PreferencesView_SECTION_SMTP_NAME);
		// Section composite
		Composite smtpComposite = toolkit.createComposite(smtpSection);
		smtpComposite.setLayout(smtpLayout);
		// The composite becomes the section body that is hidden when the section is collapsed.
		smtpSection.setClient(smtpComposite);
		// From/Host/Port/Starttls
		toolkit.createLabel(smtpComposite, Messages.PreferencesView_SECTION_SMTP_FROM);
		fromText = toolkit.createText(smtpComposite, "", SWT.BORDER);
		fromText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Each separator and check box has its own grid data, spanning both columns of the grid.
		toolkit.createLabel(smtpComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toolkit.createLabel(smtpComposite, Messages.PreferencesView_SECTION_SMTP_HOST);
		hostText = toolkit.createText(smtpComposite, "", SWT.BORDER);
		hostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolkit.createLabel(smtpComposite, Messages.PreferencesView_SECTION_SMTP_PORT);
		portText = toolkit.createText(smtpComposite, "", SWT.BORDER);
		portText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolkit.createLabel(smtpComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		starttlsButton = toolkit.createButton(smtpComposite, Messages.PreferencesView_SECTION_SMTP_STARTTLS, SWT.CHECK);
		starttlsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toolkit.createLabel(smtpComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		authButton = toolkit.createButton(smtpComposite, Messages.PreferencesView_SECTION_SMTP_AUTH, SWT.CHECK);
		authButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toolkit.createLabel(smtpComposite, Messages.PreferencesView_SECTION_SMTP_USER);
		userText = toolkit.createText(smtpComposite, "", SWT.BORDER);
		userText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolkit.createLabel(smtpComposite, Messages.PreferencesView_SECTION_SMTP_PASSWORD);
		// SWT.PASSWORD masks the typed characters on screen; getText still returns the real text.
		passwordText = toolkit.createText(smtpComposite, "", SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Keeps the user and password fields in step with the auth box when the user clicks it;
		// initData does the same for loaded values.
		authButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
        		userText.setEnabled(authButton.getSelection());
        		passwordText.setEnabled(authButton.getSelection());
            }
        });

		
		
		
		mainComposite.pack();
		// The flag must be set before initData is called, or initData would return without filling
		// anything.
		contentsLoaded = true;
		initData();
		
	}

	public void initData() {
		if (!contentsLoaded) return;
		IPreferenceStore mailPreference = MailPreference.getPreferenceStore();
		
		fromText.setText(mailPreference.getString("mail.smtp.from"));
		hostText.setText(mailPreference.getString("mail.smtp.host"));
		portText.setText(mailPreference.getString("mail.smtp.port"));
		userText.setText(mailPreference.getString("mail.smtp.user"));
		passwordText.setText(mailPreference.getString("mail.smtp.pwd"));

		// Only "yes" or "no" change the box; any other value, for example "true", leaves it as it
		// is, which is unchecked on a fresh page.
		String value = mailPreference.getString("mail.smtp.starttls");
		if ("yes".equals(value)) {
			starttlsButton.setSelection(true);
		} else if ("no".equals(value)) {
			starttlsButton.setSelection(false);
		}

		// Here too, a value other than "yes" or "no" changes nothing, so the user and password
		// fields stay enabled even though the box is unchecked.
		value = mailPreference.getString("mail.smtp.auth");
		if ("yes".equals(value)) {
			authButton.setSelection(true);
			userText.setEnabled(true);
			passwordText.setEnabled(true);
		} else if ("no".equals(value)) {
			authButton.setSelection(false);
			userText.setEnabled(false);
			passwordText.setEnabled(false);
		}
	}

	/**
	 * Writes every field, whatever its state; the user and password are stored even when the auth
	 * box is unchecked.
	 */
	public void saveData() {
		if (!contentsLoaded) return;
		IPreferenceStore mailPreference = MailPreference.getPreferenceStore();

		mailPreference.setValue("mail.smtp.from", fromText.getText());
		mailPreference.setValue("mail.smtp.host", hostText.getText());
		mailPreference.setValue("mail.smtp.port", portText.getText());
		mailPreference.setValue("mail.smtp.user", userText.getText());
		mailPreference.setValue("mail.smtp.pwd", passwordText.getText());

		// The check boxes are always written as "yes" or "no", so the next initData always finds a
		// value it recognises.
		if (starttlsButton.getSelection()) {
			mailPreference.setValue("mail.smtp.starttls", "yes");
		} else {
			mailPreference.setValue("mail.smtp.starttls", "no");
		}

		if (authButton.getSelection()) {
			mailPreference.setValue("mail.smtp.auth", "yes");
		} else {
			mailPreference.setValue("mail.smtp.auth", "no");
		}

		
	}

	@Override
	public void setFocus() {

	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {

	}

	/**
	 * Does nothing, so a form-level commit stores nothing; only saveData writes to the store.
	 */
	@Override
	public void commit(boolean onSave) {

	}

	@Override
	public void dispose() {

	}

	/**
	 * Always false, so the managed form never sees unsaved edits on this page.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void refresh() {

	}

}
