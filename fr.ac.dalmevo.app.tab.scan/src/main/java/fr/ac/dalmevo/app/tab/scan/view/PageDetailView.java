/*
 * Shows the page picked in the page list gallery view as a zoomable image in a GEF viewer inside a
 * form, and keeps it current. The shown file is held in thumbnailFile: setContent sets it from a
 * selection, hands it to the viewer, then may recompute the zoom and the part name. Selections
 * come only from the gallery view, resource deltas from the workspace after each change, and part
 * events decide when a pending fit zoom is applied. createPartControl registers the listeners and
 * dispose removes them.
 */
package fr.ac.dalmevo.app.tab.scan.view;

import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;
import fr.ac.dalmevo.app.tab.scan.imageviewer.editpart.ImageEditPartFactory;
import fr.ac.dalmevo.app.tab.scan.imageviewer.viewer.ImageGraphicalViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view registers itself as a selection, resource change and part listener, and walks resource
 * deltas as its own visitor.
 */
@SuppressWarnings("restriction")
public class PageDetailView extends ViewPart implements ISelectionListener, IResourceChangeListener, IResourceDeltaVisitor,
        IPartListener2 {
    private static final Logger log = LoggerFactory.getLogger(PageDetailView.class);

    private Form form;
    private ImageGraphicalViewer imageViewer;
    private ZoomManager zoomManager;
    private FormToolkit toolkit;

    /**
     * The shown file, or null when the selection is not an existing file; it is read both on the
     * UI thread and in the resource delta visitor.
     */
    IFile thumbnailFile;

    /**
     * Set by partVisible and cleared by the next partActivated, which applies the preferred zoom
     * once.
     */
    private boolean initZoom = false;

    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     */
    @Override
    public void createPartControl(Composite parent) {
        // The toolkit created here owns the form's colours and is disposed in dispose.
        toolkit = new FormToolkit(parent.getDisplay());
        form = toolkit.createForm(parent);
        form.setText("");
        toolkit.decorateFormHeading(form);
        form.getBody().setLayout(new FillLayout(SWT.VERTICAL));

        // The control is created before the factory and root edit part are set; the
        // ScalableRootEditPart supplies the zoom manager that every zoom action and setZoom share.
        imageViewer = new ImageGraphicalViewer();
        imageViewer.createControl(form.getBody());
        imageViewer.setEditPartFactory(new ImageEditPartFactory());
        ScalableRootEditPart rootEditPart = new ScalableRootEditPart();
        imageViewer.setRootEditPart(rootEditPart);
        zoomManager = rootEditPart.getZoomManager();
        // Zoom in and zoom out step through these scales, from 10% to 2000%.
        double[] zoomLevels = new double[] { 0.10, 0.15, 0.20, 0.25, 0.5, 0.75, 1.0, 1.5, 2.0, 2.5, 3.0, 4.0, 5.0, 10.0, 20.0 };
        zoomManager.setZoomLevels(zoomLevels);

        // The fit modes are added as named levels, so setZoom can select them with setZoomAsText
        // and the combo can list them.
        List<String> zoomContributions = new ArrayList<String>();
        zoomContributions.add(ZoomManager.FIT_ALL);
        zoomContributions.add(ZoomManager.FIT_HEIGHT);
        zoomContributions.add(ZoomManager.FIT_WIDTH);
        zoomManager.setZoomLevelContributions(zoomContributions);

        ZoomInAction zoomInAction = new ZoomInAction(zoomManager);
        zoomInAction.setImageDescriptor(Activator.getImageDescriptor("icons/22/PageDetail_Zoom+.png"));
        zoomInAction.setDisabledImageDescriptor(Activator.getImageDescriptor("icons/22/PageDetail_Zoom+_Disable.png"));
        // Clearing the definition id detaches the action from its workbench command.
        zoomInAction.setActionDefinitionId(null);
        ZoomOutAction zoomOutAction = new ZoomOutAction(zoomManager);
        zoomOutAction.setImageDescriptor(Activator.getImageDescriptor("icons/22/PageDetail_Zoom-.png"));
        zoomOutAction.setDisabledImageDescriptor(Activator.getImageDescriptor("icons/22/PageDetail_Zoom-_Disable.png"));
        zoomOutAction.setActionDefinitionId(null);
        // The combo is tied to the page and finds the zoom manager of the active part through
        // getAdapter.
        ZoomComboContributionItem zoomComboContributionItem = new ZoomComboContributionItem(getViewSite().getPage());

        ToolBarManager toolbarManager = (ToolBarManager) form.getToolBarManager();
        IMenuService menuService = getSite().getService(IMenuService.class);
        // Menu contributions fill the form toolbar first; the zoom items are appended after them,
        // and update(true) then builds the widgets.
        menuService.populateContributionManager(toolbarManager, "toolbar:fr.ac.dalmevo.app.tab.scan.view.pagedetail.form");

        toolbarManager.add(zoomInAction);
        toolbarManager.add(zoomOutAction);
        toolbarManager.add(zoomComboContributionItem);
        toolbarManager.update(true);

        // Only selections made in the gallery view reach selectionChanged.
        getViewSite().getPage().addSelectionListener("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery", this);
        getViewSite().getPage().addPartListener(this);

        // register for resource change event
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);

        // get current selected file
        ISelectionService service = getSite().getWorkbenchWindow().getSelectionService();
        // The selection that already exists is read here, because the listener only reports later
        // changes; a missing service leaves the view empty.
        ISelection selection = null;
        if (service != null) {
            selection = service.getSelection("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery");
        }
        Object element = null;
        // Only the first element of a non-empty structured selection is used; any other selection
        // clears the view.
        if (selection != null && selection instanceof IStructuredSelection && !selection.isEmpty()) {
            element = ((IStructuredSelection) selection).getFirstElement();
        }
        // Only the title is set now; the zoom is left to partActivated once the view is visible.
        setContent(element, true, false);
        createContextMenu();
    }

    private void createContextMenu() {
        // Create menu manager.
        MenuManager menuManager = new MenuManager();

        // Create menu.
        Menu menu = menuManager.createContextMenu(imageViewer.getControl());
        // The menu is attached to the viewer control and registered with the viewer as selection
        // provider, so extensions can add items to it.
        imageViewer.getControl().setMenu(menu);

        // Register menu for extension.
        getSite().registerContextMenu(menuManager, imageViewer);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class type) {
        // Returns the manager of the viewer's root edit part, the same one held in zoomManager, so
        // the zoom combo drives this viewer.
        if (type == ZoomManager.class) {
            return ((ScalableRootEditPart) imageViewer.getRootEditPart()).getZoomManager();
        }
        return super.getAdapter(type);
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    @Override
    public void setFocus() {
        imageViewer.getControl().setFocus();
    }

    @Override
    public void dispose() {
        // The listeners are removed before the toolkit and the part are disposed, so no later
        // event reaches a disposed form.
        thumbnailFile = null;
        // unregister resource change listener
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        // unregister this ui as part listener
        getViewSite().getPage().removePartListener(this);
        // unregister this ui as selection listener
        getViewSite().getPage().removeSelectionListener("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery", this);
        toolkit.dispose();
        super.dispose();
    }

    /**
     * Set the title of the view
     */
    void setTitle() {

        // The part name shows the page position from the POSITION session property; with a
        // position of 3 it is PageDetailView_TITLE_PAGE bound to 3. A missing file, an unset
        // property or a CoreException gives the empty title.
        if (thumbnailFile != null && thumbnailFile.exists()) {
            Integer position = null;
            try {
                position = (Integer) thumbnailFile.getSessionProperty(ScanProjectAction.POSITION);
            } catch (CoreException e) {
                log.warn("Unable to get session property", e);
            }
            if (position != null)
                setPartName(NLS.bind(Messages.PageDetailView_TITLE_PAGE, position));
            else
                setPartName(Messages.PageDetailView_TITLE_EMPTY);
        } else {
            setPartName(Messages.PageDetailView_TITLE_EMPTY);
        }
    }

    /**
     * Set the expected zoom value for thumbnail file
     */
    private void setZoom() {
        // With no shown file the zoom goes back to 100%.
        if (thumbnailFile != null && thumbnailFile.exists()) {
            IPreferenceStore appPreference = AppPreference.getPreferenceStore();
            // The preference maps "page" to FIT_ALL and "height" to FIT_HEIGHT; "width" or any
            // other value gives FIT_WIDTH.
            String zoomAsText = ZoomManager.FIT_WIDTH;
            String zoomValue = appPreference.getString("app.preview.zoom");
            if ("page".equals(zoomValue)) {
                zoomAsText = ZoomManager.FIT_ALL;
            } else if ("height".equals(zoomValue)) {
                zoomAsText = ZoomManager.FIT_HEIGHT;
            } else if ("width".equals(zoomValue))
                zoomAsText = ZoomManager.FIT_WIDTH;
            // flush applies pending viewer updates, so the fit zoom is measured on the new image
            // and not the previous one.
            imageViewer.flush();
            zoomManager.setZoomAsText(zoomAsText);
            // The page is shown from its top-left, whatever the previous page was scrolled to.
            zoomManager.setViewLocation(new Point(0, 0));
        } else
            zoomManager.setZoom(1.0);
    }

    /**
     * Set the content based on received object
     * 
     * @param element
     *            the element to display
     * @param updateTitle
     *            true if you want to change title, false otherwise
     * @param updateZoom
     *            true if you want update zoom, false otherwise
     */
    void setContent(Object element, boolean updateTitle, boolean updateZoom) {
        // A deleted file or a non-file element clears thumbnailFile, and the viewer then gets null
        // contents.
        if (element != null && element instanceof IFile && ((IFile) element).exists()) {
            thumbnailFile = (IFile) element;
        } else {
            thumbnailFile = null;
        }
        // The contents are set before the zoom, because fit modes depend on the figure of the new
        // image.
        imageViewer.setContents(thumbnailFile);
        // set zoom
        if (updateZoom)
            setZoom();
        // set the title
        if (updateTitle)
            setTitle();
    }

    // ISelectionListener implementation
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Here we check the selection of another view and update this view accordingly.
        Object element = null;
        // A selection change always refreshes both the title and the zoom.
        if (selection != null && selection instanceof IStructuredSelection && !selection.isEmpty()) {
            element = ((IStructuredSelection) selection).getFirstElement();
        }
        setContent(element, true, true);
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        // With nothing shown no delta can concern this view, so the walk is skipped.
        if (thumbnailFile == null) {
            return;
        }

        try {
            // accept calls visit for each changed resource, going into a resource's children only
            // while visit returns true.
            event.getDelta().accept(this);
        } catch (CoreException e) {
            log.warn("Unable to update resource", e);
        }
    }

    // Visitor pattern implementation
    @Override
    public boolean visit(IResourceDelta delta) throws CoreException {
        // The delta is walked down to the files; folders other than the page and thumbnail folders
        // are also entered.
        IResource res = delta.getResource();

        // Page folder
        if (res instanceof IFolder && ScanProjectFactory.getPageFolder().equals(res))
            return true;

        // Thumbnail folder
        if (res instanceof IFolder && ScanProjectFactory.getThumbnailFolder().equals(res))
            return true;

        // Some modifications on files
        if (res instanceof IFile) {
            // Files have no children, so the walk stops at each file whatever matches.
            IFile element = (IFile) res;
            // The UI thread may clear the shown file meanwhile, so it is read once.
            IFile shownFile = thumbnailFile;
            // An exact match refreshes only the title; the content and zoom stay as they are.
            if (element.equals(shownFile)) {
                // Update title
                if (Display.getCurrent() != null) {
                    setTitle();
                } else {
                    // Resource events can arrive off the UI thread, where Display.getCurrent is
                    // null, so the widget update is queued with asyncExec.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            setTitle();
                        }
                    });
                }
            } else if (shownFile != null && element.getName().equals(shownFile.getName())) {
                // A file with the same name in another folder reloads the content and zoom of the
                // shown file and keeps the title.
                if (Display.getCurrent() != null) {
                    setContent(thumbnailFile, false, true);
                } else {
                    // The runnable reads thumbnailFile when it runs, not when it is queued.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            setContent(thumbnailFile, false, true);
                        }
                    });
                }
            }
            // Returning false stops the walk below this file.
            return false;
        } else {
            // Projects, the workspace root and other containers are entered so their child deltas
            // are reached.
            return true;
        }
    }

    @Override
    public void partActivated(IWorkbenchPartReference partRef) {
        // The page reports activations of all its parts, not only this view; the flag applies the
        // zoom once per visibility and is reset in every case.
        if (initZoom)
            setZoom();
        initZoom = false;
    }

    /**
     * This part event and the ones below are not used.
     */
    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {

    }

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {

    }

    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {

    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {

    }

    @Override
    public void partHidden(IWorkbenchPartReference partRef) {

    }

    /**
     * The zoom is only recomputed on the first activation after this view becomes visible, because
     * fit-to modes need real control bounds; other parts becoming visible leave the zoom alone.
     */
    @Override
    public void partVisible(IWorkbenchPartReference partRef) {
        // getPart(false) returns the part without creating it, so only this view's own visibility
        // sets the flag.
        if (partRef.getPart(false) == this)
            initZoom = true;
    }

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {

    }
}
