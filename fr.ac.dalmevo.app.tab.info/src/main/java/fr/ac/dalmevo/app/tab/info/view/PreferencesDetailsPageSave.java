/*
 * Builds the save-format preference page of a master/details form and moves its values to and from
 * the application preference store. The page has PDF, TIFF and JPG sections, each pairing a
 * compression combo with a quality combo. createContents builds the widgets, marks the page as
 * loaded and then calls initData, which maps stored strings to combo indexes. saveData maps the
 * indexes back to strings. PDF and TIFF quality can only be edited when their compression is JPEG
 * or JPEG2000, and the JPG compression combo is a fixed, disabled display.
 */
package fr.ac.dalmevo.app.tab.info.view;

import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.tab.info.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Save details page.
 */
public class PreferencesDetailsPageSave implements IDetailsPage {

    private IManagedForm managedForm;

    /**
     * Set only at the end of createContents. initData and saveData return early while it is false,
     * so the master block can call them on a page whose widgets were never built.
     */
    private boolean contentsLoaded = false;

    Combo pdfCompressionCombo;

    Combo pdfQualityCombo;

    Combo tiffCompressionCombo;

    Combo tiffQualityCombo;

    /**
     * Holds the single entry JPEG and is disabled. saveData writes no compression key for JPG, so
     * this combo's value is never stored.
     */
    private Combo jpgCompressionCombo;

    private Combo jpgQualityCombo;

    /**
     * Static so the master tree's label provider can name the page from its class without touching
     * page state.
     */
    public static final String getPageName() {
        return Messages.PreferencesView_PAGE_SAVE_NAME;
    }

    @Override
    public void initialize(final IManagedForm form) {
        // createContents dereferences this form to get its toolkit, so this must be called first.
        this.managedForm = form;
    }

    @Override
    public void createContents(final Composite parent) {
        parent.setLayout(new GridLayout(1, false));
        // Reads the new GridLayout back to zero its margins, so the main composite fills the
        // parent edge to edge.
        final GridLayout layout = (GridLayout) parent.getLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;

        final FormToolkit toolkit = this.managedForm.getToolkit();

        // main Form
        final Composite mainComposite = toolkit.createComposite(parent, toolkit.getBorderStyle());
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        toolkit.paintBordersFor(mainComposite);
        final TableWrapLayout tableWrapLayout = new TableWrapLayout();
        tableWrapLayout.topMargin = 10;
        tableWrapLayout.leftMargin = 10;
        tableWrapLayout.rightMargin = 10;
        tableWrapLayout.horizontalSpacing = 15;
        tableWrapLayout.verticalSpacing = 15;
        mainComposite.setLayout(tableWrapLayout);

        // PDF section
        final Section pdfSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
        pdfSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
        pdfSection.setText(Messages.PreferencesView_SECTION_SAVE_PDF_NAME);
        final Composite pdfComposite = toolkit.createComposite(pdfSection);
        pdfComposite.setLayout(new GridLayout(2, false));
        pdfSection.setClient(pdfComposite);

        // PDF compression label
        toolkit.createLabel(pdfComposite, Messages.PreferencesView_SECTION_SAVE_COMPRESSION);
        // PDF compression combo
        this.pdfCompressionCombo = new Combo(pdfComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
        this.pdfCompressionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // All compression combos share one list. Its order defines indexes 0 to 7, and
        // initCompression, getCompression and the listeners below depend on that order.
        createCompressionList(this.pdfCompressionCombo);

        // PDF quality label
        toolkit.createLabel(pdfComposite, Messages.PreferencesView_SECTION_SAVE_QUALITY);
        // PDF quality combo
        this.pdfQualityCombo = new Combo(pdfComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
        this.pdfQualityCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        createQualityList(this.pdfQualityCombo);

        // TIFF section
        final Section tiffSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
        tiffSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
        tiffSection.setText(Messages.PreferencesView_SECTION_SAVE_TIFF_NAME);
        final Composite tiffComposite = toolkit.createComposite(tiffSection);
        tiffComposite.setLayout(new GridLayout(2, false));
        tiffSection.setClient(tiffComposite);

        // TIFF compression label
        toolkit.createLabel(tiffComposite, Messages.PreferencesView_SECTION_SAVE_COMPRESSION);
        // TIFF compression combo
        this.tiffCompressionCombo = new Combo(tiffComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
        this.tiffCompressionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        createCompressionList(this.tiffCompressionCombo);

        // TIFF quality label
        toolkit.createLabel(tiffComposite, Messages.PreferencesView_SECTION_SAVE_QUALITY);
        // TIFF quality combo
        this.tiffQualityCombo = new Combo(tiffComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
        this.tiffQualityCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        createQualityList(this.tiffQualityCombo);

        // JPG section
        final Section jpgSection = toolkit.createSection(mainComposite, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
        jpgSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
        jpgSection.setText(Messages.PreferencesView_SECTION_SAVE_JPG_NAME);
        final Composite jpgComposite = toolkit.createComposite(jpgSection);
        jpgComposite.setLayout(new GridLayout(2, false));
        jpgSection.setClient(jpgComposite);

        // JPG compression label
        toolkit.createLabel(jpgComposite, Messages.PreferencesView_SECTION_SAVE_COMPRESSION);
        // JPG compression combo
        this.jpgCompressionCombo = new Combo(jpgComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
        // JPG compression has only one choice, so the combo is shown for information and cannot be
        // changed.
        this.jpgCompressionCombo.setEnabled(false);
        this.jpgCompressionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.jpgCompressionCombo.add("JPEG"); //$NON-NLS-1$
        this.jpgCompressionCombo.select(0);

        // JPG quality label
        toolkit.createLabel(jpgComposite, Messages.PreferencesView_SECTION_SAVE_QUALITY);
        // JPG quality combo
        this.jpgQualityCombo = new Combo(jpgComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
        this.jpgQualityCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The quality list has index 0 for default, then 20 percentage steps. initQuality and
        // getQuality convert between index and percent by a factor of 5.
        createQualityList(this.jpgQualityCombo);

        // listener
        this.pdfCompressionCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                final int selectionIndex = PreferencesDetailsPageSave.this.pdfCompressionCombo.getSelectionIndex();
                // Indexes 3 and 4 are JPEG and JPEG2000 in createCompressionList. For any other
                // compression, quality is reset to default before the combo is disabled, so
                // saveData stores default rather than a leftover percentage. For example, choosing
                // LZW (index 5) selects quality index 0 and disables it.
                if (selectionIndex != 3 && selectionIndex != 4) {
                    initQuality(PreferencesDetailsPageSave.this.pdfQualityCombo, "default"); //$NON-NLS-1$
                }
                PreferencesDetailsPageSave.this.pdfQualityCombo.setEnabled(selectionIndex == 3 || selectionIndex == 4);
            }
        });
        this.tiffCompressionCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                final int selectionIndex = PreferencesDetailsPageSave.this.tiffCompressionCombo.getSelectionIndex();
                // Same rule as the PDF listener, applied to the TIFF pair.
                if (selectionIndex != 3 && selectionIndex != 4) {
                    initQuality(PreferencesDetailsPageSave.this.tiffQualityCombo, "default"); //$NON-NLS-1$
                }
                PreferencesDetailsPageSave.this.tiffQualityCombo.setEnabled(selectionIndex == 3 || selectionIndex == 4);
            }
        });

        mainComposite.pack();
        // Must be set before initData runs, or initData would return without loading the stored
        // values.
        this.contentsLoaded = true;

        initData();
    }

    /**
     * Create the compression list.
     */
    private static void createCompressionList(final Combo combo) {
        // This index order is the contract with initCompression and getCompression: 0 default, 1
        // None, 2 Group4, 3 JPEG, 4 JPEG2000, 5 LZW, 6 RLE, 7 Zip. The first two entries show
        // localized labels, but the stored values are the fixed strings used in those two methods.
        combo.add(Messages.PreferencesView_SECTION_SAVE_DEFAULT); // default
        combo.add(Messages.PreferencesView_SECTION_SAVE_NONE); // none
        combo.add("Group4"); //$NON-NLS-1$
        combo.add("JPEG"); //$NON-NLS-1$
        combo.add("JPEG2000"); //$NON-NLS-1$
        combo.add("LZW"); //$NON-NLS-1$
        combo.add("RLE"); //$NON-NLS-1$
        combo.add("Zip"); //$NON-NLS-1$
    }

    /**
     * Init the compression list with the value.
     */
    private static void initCompression(final Combo combo, final String value) {
        // Inverse of getCompression. A null, missing or unrecognized value matches no branch and
        // ends at index 0, the default entry.
        if ("default".equals(value)) { //$NON-NLS-1$
            combo.select(0);
        }
        else if ("None".equals(value)) { //$NON-NLS-1$
            combo.select(1);
        }
        else if ("Group4".equals(value)) { //$NON-NLS-1$
            combo.select(2);
        }
        else if ("JPEG".equals(value)) { //$NON-NLS-1$
            combo.select(3);
        }
        else if ("JPEG2000".equals(value)) { //$NON-NLS-1$
            combo.select(4);
        }
        else if ("LZW".equals(value)) { //$NON-NLS-1$
            combo.select(5);
        }
        else if ("RLE".equals(value)) { //$NON-NLS-1$
            combo.select(6);
        }
        else if ("Zip".equals(value)) { //$NON-NLS-1$
            combo.select(7);
        }
        else {
            // default
            combo.select(0);
        }
    }

    /**
     * @return the compression value from the combo.
     */
    private static String getCompression(final Combo combo) {
        // With no selection the index is -1, which lands in the default branch, so a string is
        // always returned.
        final int selectIndex = combo.getSelectionIndex();
        switch (selectIndex) {
        case 0:
            return "default"; //$NON-NLS-1$
        case 1:
            return "None"; //$NON-NLS-1$
        case 2:
            return "Group4"; //$NON-NLS-1$
        case 3:
            return "JPEG"; //$NON-NLS-1$
        case 4:
            return "JPEG2000"; //$NON-NLS-1$
        case 5:
            return "LZW"; //$NON-NLS-1$
        case 6:
            return "RLE"; //$NON-NLS-1$
        case 7:
            return "Zip"; //$NON-NLS-1$
        default:
            return "default"; //$NON-NLS-1$
        }
    }

    /**
     * Create the quality list.
     */
    private static void createQualityList(final Combo combo) {
        combo.add(Messages.PreferencesView_SECTION_SAVE_DEFAULT); // default
        // Adds 20 entries from 5 % to 100 %. Entry i (1 to 20) stands for i * 5 percent, and the
        // list holds 21 items with the default.
        for (int i = 5; i <= 100; i += 5) {
            combo.add(i + " %"); //$NON-NLS-1$
        }
    }

    /**
     * Init the quality list with the value.
     */
    static void initQuality(final Combo combo, final String value) {
        if ("default".equals(value)) { //$NON-NLS-1$
            combo.select(0);
        }
        else {
            try {
                // Integer division maps a stored percentage to its entry: 35 gives 35 / 5 = 7, the
                // 35 % item, and 37 also rounds down to 7. A non-numeric value throws
                // NumberFormatException and selects default.
                combo.select(Integer.parseInt(value) / 5);
            }
            catch (final Exception e) {
                combo.select(0);
            }
        }
    }

    /**
     * @return the quality value from the combo.
     */
    private static String getQuality(final Combo combo) {
        final int selectIndex = combo.getSelectionIndex();
        // Index 0 (default) and -1 (nothing selected) both store default. Otherwise the index is
        // scaled back, so index 7 stores 35.
        if (selectIndex <= 0) {
            return "default"; //$NON-NLS-1$
        }
        return Integer.toString(selectIndex * 5);
    }

    public void initData() {
        if (!this.contentsLoaded) {
            return;
        }

        // Both initData and saveData use this shared store, so a cancel reloads whatever was last
        // written.
        final IPreferenceStore appPreference = AppPreference.getPreferenceStore();

        // PDF compression
        final String pdfCompressionValue = appPreference.getString("app.save.pdf.compression"); //$NON-NLS-1$
        final String pdfQualityValue = appPreference.getString("app.save.pdf.quality"); //$NON-NLS-1$
        initCompression(this.pdfCompressionCombo, pdfCompressionValue);
        initQuality(this.pdfQualityCombo, pdfQualityValue);
        // In SWT, a programmatic select sends no selection event, so the listener does not run
        // here. The enabled state must be worked out again from the loaded compression index.
        this.pdfQualityCombo.setEnabled(this.pdfCompressionCombo.getSelectionIndex() == 3 || this.pdfCompressionCombo.getSelectionIndex() == 4);

        // TIFF compression
        final String tiffCompressionValue = appPreference.getString("app.save.tiff.compression"); //$NON-NLS-1$
        final String tiffQualityValue = appPreference.getString("app.save.tiff.quality"); //$NON-NLS-1$
        initCompression(this.tiffCompressionCombo, tiffCompressionValue);
        initQuality(this.tiffQualityCombo, tiffQualityValue);
        this.tiffQualityCombo.setEnabled(this.tiffCompressionCombo.getSelectionIndex() == 3 || this.tiffCompressionCombo.getSelectionIndex() == 4);

        // JPG quality
        final String jpgQualityValue = appPreference.getString("app.save.jpg.quality"); //$NON-NLS-1$
        // JPG quality stays enabled whatever is stored, since its compression is fixed.
        initQuality(this.jpgQualityCombo, jpgQualityValue);
    }

    /**
     * Writes five keys from the current combo indexes. No JPG compression key is written.
     */
    public void saveData() {
        if (!this.contentsLoaded) {
            return;
        }

        final IPreferenceStore appPreference = AppPreference.getPreferenceStore();
        appPreference.setValue("app.save.pdf.compression", getCompression(this.pdfCompressionCombo)); //$NON-NLS-1$
        appPreference.setValue("app.save.pdf.quality", getQuality(this.pdfQualityCombo)); //$NON-NLS-1$
        appPreference.setValue("app.save.tiff.compression", getCompression(this.tiffCompressionCombo)); //$NON-NLS-1$
        appPreference.setValue("app.save.tiff.quality", getQuality(this.tiffQualityCombo)); //$NON-NLS-1$
        appPreference.setValue("app.save.jpg.quality", getQuality(this.jpgQualityCombo)); //$NON-NLS-1$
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
        // Reports clean at all times, and commit is empty. Values reach the store only when the
        // master block calls saveData.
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
