/*
 * Builds the master/details preferences form: a tree on the left lists five detail pages, and
 * selecting one shows that page on the right. The constructor creates the page objects once and
 * keeps them in an ordered list. That list is the tree input, its objects are the ones registered
 * with the details part, and cancelAction and okAction act on the same objects. Tree selection is
 * forwarded to the managed form, whose details part shows the page registered for the selected
 * object's class. initialise must run after the form is built, because it uses the inherited sash
 * form and the tree viewer.
 */
package fr.ac.dalmevo.app.tab.info.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Create all preferences details page.
 */
public class PreferencesMasterBlock extends MasterDetailsBlock {

    /**
     * Master cell.
     */
    private TreeViewer treeViewer;

    /**
     * Detail pages.
     */
    private final List<IDetailsPage> preferencesPageList;

    /**
     * Each page is also kept in its own field, so registerPages, cancelAction and okAction can
     * reach it by type.
     */
    private PreferencesDetailsPageGeneral preferencesDetailsPageGeneral;

    private PreferencesDetailsPagePages preferencesDetailsPagePages;

    private PreferencesDetailsPageScan preferencesDetailsPageScan;

    private PreferencesDetailsPageSave preferencesDetailsPageSave;

    private PreferencesDetailsPageMail preferencesDetailsPageMail;

    /**
     * Create detail pages.
     */
    public PreferencesMasterBlock() {
        super();

        this.preferencesDetailsPageGeneral = new PreferencesDetailsPageGeneral();
        this.preferencesDetailsPagePages = new PreferencesDetailsPagePages();
        this.preferencesDetailsPageScan = new PreferencesDetailsPageScan();
        this.preferencesDetailsPageSave = new PreferencesDetailsPageSave();
        this.preferencesDetailsPageMail = new PreferencesDetailsPageMail();

        // The list order sets the order of the tree rows, and index 0 is the page that initialise
        // selects.
        this.preferencesPageList = new ArrayList<>();
        this.preferencesPageList.add(this.preferencesDetailsPageGeneral);
        this.preferencesPageList.add(this.preferencesDetailsPagePages);
        this.preferencesPageList.add(this.preferencesDetailsPageScan);
        this.preferencesPageList.add(this.preferencesDetailsPageSave);
        this.preferencesPageList.add(this.preferencesDetailsPageMail);
    }

    /**
     * Provide detail pages to be the left tree viewer.
     */
    static class PreferencesPageContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(final Object inputElement) {
            // The input is the page list itself, so each page object is a root row. getChildren,
            // getParent and hasChildren keep the tree flat.
            return ((List<?>) inputElement).toArray();
        }

        @Override
        public void dispose() {
            // do nothing
        }

        @Override
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            // do nothing
        }

        @Override
        public Object[] getChildren(final Object parentElement) {
            // do nothing
            return null;
        }

        @Override
        public Object getParent(final Object element) {
            // do nothing
            return null;
        }

        @Override
        public boolean hasChildren(final Object element) {
            // do nothing
            return false;
        }
    }

    /**
     * Provide labels for detail pages.
     */
    static class PreferencesPageLabelProvider extends BaseLabelProvider implements ILabelProvider {

        @Override
        public Image getImage(final Object element) {
            // Do nothing
            return null;
        }

        @Override
        public String getText(final Object element) {
            // Names come from each page class's static getPageName. An element of any other type
            // shows ???.
            if (element instanceof PreferencesDetailsPageGeneral) {
                return PreferencesDetailsPageGeneral.getPageName();
            }
            if (element instanceof PreferencesDetailsPagePages) {
                return PreferencesDetailsPagePages.getPageName();
            }
            if (element instanceof PreferencesDetailsPageScan) {
                return PreferencesDetailsPageScan.getPageName();
            }
            if (element instanceof PreferencesDetailsPageSave) {
                return PreferencesDetailsPageSave.getPageName();
            }
            if (element instanceof PreferencesDetailsPageMail) {
                return PreferencesDetailsPageMail.getPageName();
            }
            return "???"; //$NON-NLS-1$
        }
    }

    @Override
    protected void createMasterPart(final IManagedForm managedForm, final Composite parent) {
        final FormToolkit toolkit = managedForm.getToolkit();
        // create the master section
        final Section section = toolkit.createSection(parent, Section.NO_TITLE);
        section.clientVerticalSpacing = 0;

        // create the tree in the left panel
        final Tree tree = toolkit.createTree(section, SWT.SINGLE | SWT.FULL_SELECTION);
        toolkit.paintBordersFor(tree);
        section.setClient(tree);
        // Wrapping the section in a SectionPart gives the tree a form part to name as the source
        // of selection events.
        final SectionPart sectionPart = new SectionPart(section);
        managedForm.addPart(sectionPart);

        this.treeViewer = new TreeViewer(tree);
        this.treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                // The managed form passes the selection to its parts, including the details part,
                // which shows the page registered for the selected element's class.
                managedForm.fireSelectionChanged(sectionPart, event.getSelection());
            }
        });

        // Define content and label providers for the tree
        this.treeViewer.setContentProvider(new PreferencesPageContentProvider());
        this.treeViewer.setLabelProvider(new PreferencesPageLabelProvider());
        // Set after both providers, since the viewer needs them to build rows from the input.
        this.treeViewer.setInput(this.preferencesPageList);
    }

    @Override
    protected void registerPages(final DetailsPart part) {
        // The keys are page classes and the values are the same instances placed in the tree, so a
        // selected page object brings itself up as the details page.
        part.registerPage(PreferencesDetailsPageGeneral.class, this.preferencesDetailsPageGeneral);
        part.registerPage(PreferencesDetailsPagePages.class, this.preferencesDetailsPagePages);
        part.registerPage(PreferencesDetailsPageScan.class, this.preferencesDetailsPageScan);
        part.registerPage(PreferencesDetailsPageSave.class, this.preferencesDetailsPageSave);
        part.registerPage(PreferencesDetailsPageMail.class, this.preferencesDetailsPageMail);
    }

    @Override
    protected void createToolBarActions(final IManagedForm managedForm) {
        // do nothing
    }

    /**
     * Init the detail page.
     */
    public void initialise() {
        // set the weights
        this.sashForm.setWeights(new int[] { 25, 75 });

        // Select the first page by default
        final StructuredSelection selection = new StructuredSelection(this.preferencesPageList.get(0));
        // Selecting the first list entry fires the listener above and so opens that page. sashForm
        // is set by the inherited form-building code, so this must run after it, and weights of 25
        // and 75 give the tree a quarter of the width.
        this.treeViewer.setSelection(selection);
    }

    /**
     * cancel all modification.
     */
    public void cancelAction() {
        // reverse action for all detail pages
        this.preferencesDetailsPageGeneral.initData();
        // Reloading each page from the preference store discards unsaved edits. The scan and save
        // pages return early if their widgets were never built.
        this.preferencesDetailsPagePages.initData();
        this.preferencesDetailsPageScan.initData();
        this.preferencesDetailsPageSave.initData();
        this.preferencesDetailsPageMail.initData();
    }

    /**
     * save all modification.
     */
    public void okAction() {
        // save action for all detail pages
        this.preferencesDetailsPageGeneral.saveData();
        // Writes each page's widget values to the store, in the same order as the page list.
        this.preferencesDetailsPagePages.saveData();
        this.preferencesDetailsPageScan.saveData();
        this.preferencesDetailsPageSave.saveData();
        this.preferencesDetailsPageMail.saveData();
    }
}
