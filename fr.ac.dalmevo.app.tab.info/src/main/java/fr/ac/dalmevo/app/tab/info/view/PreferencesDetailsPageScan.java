/*
 * Builds the scan preference page: a hyperlink that opens a scanner capability dialog, and two
 * check boxes that mirror the app.scan.indicator and app.scan.transfert preferences.
 * createContents lays out the two sections, marks the page as loaded and calls initData to fill
 * the check boxes from the application preference store. saveData writes them back as fixed pairs
 * of strings. The form lifecycle methods do nothing, so loading and saving happen only through
 * initData and saveData.
 */
package fr.ac.dalmevo.app.tab.info.view;

import fr.ac.generic.tools.scanner.dialog.ScannerCapabilityDialog;
import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.tab.info.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Scan details page.
 */
public class PreferencesDetailsPageScan implements IDetailsPage {

    private IManagedForm managedForm;

    /**
     * Set at the end of createContents. initData and saveData return early while it is false, so a
     * page whose widgets were never built is skipped.
     */
    private boolean contentsLoaded = false;

    private Button indicatorShowButton;

    private Button transfertFileButton;

    /**
     * Static so the master tree's label provider can name the page from its class alone.
     */
    public static final String getPageName() {
        return Messages.PreferencesView_PAGE_SCAN_NAME;
    }

    @Override
    public void initialize(final IManagedForm form) {
        // createContents takes its toolkit from this form, so this must be called first.
        this.managedForm = form;
    }

    @Override
    public void createContents(final Composite parent) {
        parent.setLayout(new GridLayout(1, false));
        // Reads the new GridLayout back to zero its margins, so the page fills the parent edge to
        // edge.
        final GridLayout layout = (GridLayout) parent.getLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;

        final FormToolkit toolkit = this.managedForm.getToolkit();

        // main Form
        final Composite mainComposite = toolkit.createComposite(parent, toolkit.getBorderStyle());
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        toolkit.paintBordersFor(mainComposite);
        // main Form Layout
        final TableWrapLayout tableWrapLayout = new TableWrapLayout();
        tableWrapLayout.topMargin = 10;
        tableWrapLayout.leftMargin = 10;
        tableWrapLayout.rightMargin = 10;
        tableWrapLayout.horizontalSpacing = 15;
        tableWrapLayout.verticalSpacing = 15;
        mainComposite.setLayout(tableWrapLayout);

        // Scanner capabilities section
        final Section scannerCapabilitySection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
        scannerCapabilitySection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
        scannerCapabilitySection.setText(Messages.PreferencesView_SECTION_CAPABILITY_NAME);
        final Composite scannerCapabilityComposite = toolkit.createComposite(scannerCapabilitySection);
        scannerCapabilityComposite.setLayout(new GridLayout());
        scannerCapabilitySection.setClient(scannerCapabilityComposite);

        // Scanner capability details hyperlink
        final Hyperlink capabilityLink = toolkit.createHyperlink(scannerCapabilityComposite, Messages.PreferencesView_SECTION_CAPABILITY_SHOW, SWT.NONE);
        capabilityLink.addHyperlinkListener(new HyperlinkAdapter() {

            @Override
            public void linkActivated(final HyperlinkEvent e) {
                // Creates a new dialog on every click, parented to the shell active at that
                // moment.
                final ScannerCapabilityDialog dialog = new ScannerCapabilityDialog(Display.getDefault().getActiveShell());
                dialog.open();
            }
        });

        // Advanced section
        final Section advancedSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
        advancedSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
        advancedSection.setText(Messages.PreferencesView_SECTION_ADVANCED_NAME);
        final Composite advancedComposite = toolkit.createComposite(advancedSection);
        advancedComposite.setLayout(new GridLayout());
        advancedSection.setClient(advancedComposite);

        // Scanner indicator show button
        this.indicatorShowButton = toolkit.createButton(advancedComposite, Messages.PreferencesView_SECTION_ADVANCED_INDICATOR_SHOW, SWT.CHECK);
        // Transfert file button
        this.transfertFileButton = toolkit.createButton(advancedComposite, Messages.PreferencesView_SECTION_ADVANCED_TRANSFERT_FILE, SWT.CHECK);

        // first resize
        mainComposite.pack();

        // Must be set before initData runs, or initData would return without reading the store.
        this.contentsLoaded = true;

        initData();
    }

    public void initData() {
        if (!this.contentsLoaded) {
            return;
        }

        final IPreferenceStore appPreference = AppPreference.getPreferenceStore();

        // indicator mode
        final String indicatorModeValue = appPreference.getString("app.scan.indicator"); //$NON-NLS-1$
        // Only show and hide change the check box. Any other stored value leaves it as it is,
        // which is unchecked on first load and the last state after a cancel.
        if ("show".equals(indicatorModeValue)) { //$NON-NLS-1$
            this.indicatorShowButton.setSelection(true);
        }
        else if ("hide".equals(indicatorModeValue)) { //$NON-NLS-1$
            this.indicatorShowButton.setSelection(false);
        }

        // Transfert mode
        final String transfertFileValue = appPreference.getString("app.scan.transfert"); //$NON-NLS-1$
        // file checks the box and memory clears it. Any other value leaves the box unchanged.
        if ("file".equals(transfertFileValue)) { //$NON-NLS-1$
            this.transfertFileButton.setSelection(true);
        }
        else if ("memory".equals(transfertFileValue)) { //$NON-NLS-1$
            this.transfertFileButton.setSelection(false);
        }
    }

    public void saveData() {
        if (!this.contentsLoaded) {
            return;
        }

        final IPreferenceStore appPreference = AppPreference.getPreferenceStore();

        // indicator mode
        if (this.indicatorShowButton.getSelection()) {
            // Always writes one of the two values that initData recognizes, so the state survives
            // a reload.
            appPreference.setValue("app.scan.indicator", "show"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            appPreference.setValue("app.scan.indicator", "hide"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Transfert mode
        if (this.transfertFileButton.getSelection()) {
            appPreference.setValue("app.scan.transfert", "file"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            // An unchecked box is stored as memory, the value initData reads back as unchecked.
            appPreference.setValue("app.scan.transfert", "memory"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public void setFocus() {
        // do nothing
    }

    @Override
    public void selectionChanged(final IFormPart part, final ISelection selection) {
        // do nothing

    }

    @Override
    public void dispose() {
        // do nothing
    }

    @Override
    public boolean isDirty() {
        // Reports clean at all times. Changes reach the store only when the master block calls
        // saveData.
        return false;
    }

    @Override
    public void commit(final boolean onSave) {
        // do nothing
    }

    @Override
    public boolean setFormInput(final Object input) {
        // do nothing
        return false;
    }

    @Override
    public boolean isStale() {
        return false;
    }

    @Override
    public void refresh() {
        // do nothing
    }
}
