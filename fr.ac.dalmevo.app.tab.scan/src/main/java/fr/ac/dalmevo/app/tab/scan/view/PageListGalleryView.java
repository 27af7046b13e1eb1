/*
 * Shows the scan project's page thumbnails in a Nebula gallery inside a form, and keeps that
 * gallery in step with the workspace. createPartControl builds the viewer; a tree content provider
 * exposes one group, the thumbnail folder, whose members are the items; a label provider loads and
 * caches their images; and a comparator orders them by the POSITION session property. Workspace
 * change events are walked by visit, which schedules refreshViewer on the UI thread. Drag and drop
 * either imports external files or reorders pages through background jobs that call
 * ScanProjectAction. The view-mode command state selects the renderers, and dispose removes every
 * listener that createPartControl registered.
 */
package fr.ac.dalmevo.app.tab.scan.view;

import fr.ac.generic.tools.image.action.ImageMagickUtils;
import fr.ac.generic.tools.image.action.ImageUtils;
import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;
import fr.ac.dalmevo.app.tab.scan.provider.PageSourceProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.IStateListener;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.nebula.animation.ScrollingSmoother;
import org.eclipse.nebula.animation.movement.ExpoOut;
import org.eclipse.nebula.jface.galleryviewer.GalleryTreeViewer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.ListItemRenderer;
import org.eclipse.nebula.widgets.gallery.NoGroupRenderer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page gallery view.
 * 
 */
public class PageListGalleryView extends ViewPart implements ISelectionListener, IResourceChangeListener, IResourceDeltaVisitor,
		IStateListener {

	/** The logger. */
	static final Logger log = LoggerFactory.getLogger(PageListGalleryView.class);

	// UI resource
	private Form form;
	/**
	 * Created in createPartControl with the part's display and disposed in dispose before the part
	 * itself, so the form it built goes away with it.
	 */
	private FormToolkit toolkit;

	// The gallery viewer element
	GalleryTreeViewer galleryViewer;

	/*
	 * Gallery UI creation
	 */
	@Override
	public void createPartControl(final Composite parent) {
		// The toolbar contributions are looked up by the form's toolbar location URI, so they must
		// be populated after the form and its heading exist.
		toolkit = new FormToolkit(parent.getDisplay());
		this.form = toolkit.createForm(parent);
		this.form.setText("");
		toolkit.decorateFormHeading(this.form);

		// Add menu to parent
		final ToolBarManager toolbarManager = (ToolBarManager) this.form.getToolBarManager();
		// update(true) forces the toolbar to rebuild its items from the contributions just added.
		final IMenuService menuService = getSite().getService(IMenuService.class);
		menuService.populateContributionManager(toolbarManager,
				"toolbar:fr.ac.dalmevo.app.tab.scan.view.pagelistgallery.form");
		toolbarManager.update(true);

		// Manage gallery display
		this.form.getBody().setLayout(new FillLayout(SWT.VERTICAL));
		// Content provider, label provider and comparator are all set before setInput, so the
		// first population already sorts items by page position.
		galleryViewer = new GalleryTreeViewer(this.form.getBody(), SWT.MULTI | SWT.V_SCROLL);
		galleryViewer.setContentProvider(new GalleryContentProvider());
		galleryViewer.setLabelProvider(new GalleryLabelProvider());
		galleryViewer.setComparator(new GalleryViewerComparator());
		// The view site is the input; the content provider turns it into the single thumbnail
		// folder group. expandAll then opens that group so its thumbnails are visible.
		galleryViewer.setInput(getViewSite());
		galleryViewer.expandAll();
		// Config view
		final ICommandService commandService = getSite().getService(ICommandService.class);
		// The same command state is looked up again in dispose to remove this listener, so the
		// command and state ids must stay identical in both places.
		final State viewMode = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.PagesViewMode").getState(
				"org.eclipse.ui.commands.radioState");
		// The current mode is applied once here; later changes arrive through handleStateChange.
		setGalleryViewMode(viewMode);
		viewMode.addListener(this);
		// Smooth scrolling with an exponential ease-out applies to the gallery widget itself.
		final ScrollingSmoother scrollingSmoother = new ScrollingSmoother(galleryViewer.getGallery(), new ExpoOut());
		scrollingSmoother.smoothControl(true);

		// Configure selection provider
		getSite().setSelectionProvider(galleryViewer);

		// Add ui listener
		getViewSite().getPage().addSelectionListener("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery", this);

		// Register resource change listener
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);

		// Register drop/dnd listeners
		galleryViewer.addDragSupport(DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer.getTransfer() },
				new SelectionDragSourceListener(galleryViewer));
		// Both local selections from this gallery and file lists from the system file manager are
		// accepted; performDrop tells them apart by the data type it receives.
		galleryViewer.addDropSupport(DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer.getTransfer(), FileTransfer.getInstance() },
				new SelectionDropListener(galleryViewer));

		// Register gallery listeners
		// key listener for opening detail view
		galleryViewer.getGallery().addKeyListener(new KeyListener() {

			public void keyReleased(final KeyEvent e) {
				// Nothing to do
			}

			// Enter opens the page detail view; Delete runs the delete command only when something
			// is selected, so pressing Delete on an empty selection does nothing.
			public void keyPressed(final KeyEvent e) {
				if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
					// Open detail view
					try {
						getViewSite().getPage().showView("fr.ac.dalmevo.app.tab.scan.view.pagedetail");
					} catch (final PartInitException ex) {
						log.warn("Unable to show view", ex);
					}
				}
				// Remove item if not empty
				if ((e.keyCode == SWT.DEL) && !galleryViewer.getSelection().isEmpty()) {
					final IHandlerService handlerService = getSite().getService(IHandlerService.class);

					try {
						// The command is run with no event, so its handler must rely on the
						// current selection and context rather than on event data.
						handlerService.executeCommand("fr.ac.dalmevo.app.tab.scan.command.PagesDelete", null);
					} catch (final Exception ex) {
						log.warn("fr.ac.dalmevo.app.tab.scan.command.PagesDelete command not found", ex);
					}
				}
			}
		});

		// Double click listener for opening detail view
		galleryViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(final DoubleClickEvent event) {
				// Open detail view
				try {
					// Same action as the Enter key, so double click and Enter behave alike.
					getViewSite().getPage().showView("fr.ac.dalmevo.app.tab.scan.view.pagedetail");
				} catch (final PartInitException ex) {
					log.warn("Unable to show view", ex);
				}
			}
		});

		// Initialize gallery menu
		createContextMenu();
	}

	/*
	 * Init context menu
	 */
	private void createContextMenu() {
		// The menu has no items of its own; registering it with the site lets menu contributions
		// fill it, with the gallery as their selection provider.
		final MenuManager menuManager = new MenuManager();
		final Menu menu = menuManager.createContextMenu(galleryViewer.getControl());
		galleryViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuManager, galleryViewer);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.IStateListener#handleStateChange(org.eclipse.core.commands.State, java.lang.Object)
	 */
	@Override
	public void handleStateChange(final State state, final Object oldValue) {
		// Called whenever the radio state of the view-mode command changes; the renderers are
		// rebuilt at once.
		setGalleryViewMode(state);
	}

	/*
	 * Give focus to gallery viewer.
	 */
	@Override
	public void setFocus() {
		galleryViewer.getGallery().setFocus();
	}

	/**
	 * Selection change listener.
	 * 
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
		// Update selection source variable
		final ISourceProviderService sourceProviderService = getSite().getService(ISourceProviderService.class);
		// The provider's selection flag receives true when the selection is empty or null, and
		// false otherwise.
		final PageSourceProvider pageSourceProvider = (PageSourceProvider) sourceProviderService
				.getSourceProvider("fr.ac.dalmevo.app.tab.scan.variable.page.selection");
		if (selection != null) {
			pageSourceProvider.setSelection(selection.isEmpty());
		} else {
			pageSourceProvider.setSelection(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		try {
			// Walks the whole delta tree; visit decides which folders to enter and turns file
			// changes into viewer refreshes.
			event.getDelta().accept(this);
		} catch (final CoreException e) {
			log.warn("Unable to update resource", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
	 */
	@Override
	public boolean visit(final IResourceDelta delta) {
		// Returning true enters a folder's children, false stops there. Any resource that is
		// neither of the two special folders nor a file is also entered, which is how the walk
		// reaches the page folder from the workspace root.
		final IResource res = delta.getResource();
		if ((res instanceof IFolder) && ScanProjectFactory.getPageFolder().equals(res)) {
			// Continue into page folder
			return true;
		} else if ((res instanceof IFolder) && ScanProjectFactory.getThumbnailFolder().equals(res)) {
			// Manage thumbnail folder update
			if (delta.getKind() == IResourceDelta.CHANGED) {
				// Thumbnail folder changed : refresh viewer
				if (Display.getCurrent() != null) {
					// Resource events may arrive on a worker thread; the viewer is only touched on
					// the UI thread, either directly or through asyncExec.
					refreshViewer(false, false, null);
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							refreshViewer(false, false, null);
						}
					});
				}
			}
			// Stop thumbnail folder analyze
			return false;
		} else if (res instanceof IFile) {
			// A page added asks for its thumbnail to be selected; a page changed or removed asks
			// for its cached image to be dropped. For example, an ADDED page file gives
			// selectThumbnail true and updateThumbnail false.
			final boolean selectThumbnail = delta.getKind() == IResourceDelta.ADDED;
			final boolean updateThumbnail = (delta.getKind() == IResourceDelta.CHANGED) || (delta.getKind() == IResourceDelta.REMOVED);
			final IResource resource = delta.getResource();
			// Manage ui update
			if (Display.getCurrent() != null) {
				refreshViewer(selectThumbnail, updateThumbnail, resource);
			} else {
				// The resource is read from the delta now, while the event is being delivered, and
				// used later on the UI thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						refreshViewer(selectThumbnail, updateThumbnail, resource);
					}
				});
			}
			// Stop thumbnail files analyze
			return false;
		}
		return true;
	}

	/*
	 * Refresh viewer, must be called from the ui thread.
	 */
	void refreshViewer(final boolean selectThumbnail, final boolean updateThumbnail, final IResource updateResource) {
		// Events can arrive before the part control is created; without the viewer there is
		// nothing to refresh.
		if (galleryViewer == null) {
			return;
		}
		Image image = null;
		// The image cache is keyed by file name, and a thumbnail shares its page's name, so the
		// page name removes the matching thumbnail image; the label provider then reloads it from
		// disk during refresh.
		if (updateThumbnail && (updateResource != null) && (updateResource instanceof IFile)) {
			final IFile pageFile = (IFile) updateResource;
			final GalleryLabelProvider galleryLabelProvider = (GalleryLabelProvider) galleryViewer.getLabelProvider();
			image = galleryLabelProvider.images.remove(pageFile.getName());
		}
		// The old image is disposed only after refresh, once the items have been given the
		// reloaded image, so the gallery never paints one that was already released.
		galleryViewer.refresh(true);
		galleryViewer.expandAll();
		if ((image != null) && !image.isDisposed()) {
			image.dispose();
		}
		// A new page is selected only when nothing is selected yet. For example, after page
		// "p1.png" is added, the member "p1.png" of the thumbnail folder is selected if it exists
		// by then; otherwise nothing is selected.
		if (selectThumbnail && galleryViewer.getSelection().isEmpty() && (updateResource != null) && (updateResource instanceof IFile)) {
			final IFile pageFile = (IFile) updateResource;
			final IFile thumbnailFile = (IFile) ScanProjectFactory.getThumbnailFolder().findMember(pageFile.getName());
			if (thumbnailFile != null) {
				final StructuredSelection selection = new StructuredSelection(thumbnailFile);
				galleryViewer.setSelection(selection);
			}
		}
	}

	@Override
	public void dispose() {
		// Undoes each registration made in createPartControl: the workspace listener, the page
		// selection listener and the view-mode state listener.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		this.getViewSite().getPage().removeSelectionListener("fr.ac.dalmevo.app.tab.scan.view.pagelistgallery", this);
		final ICommandService commandService = getSite().getService(ICommandService.class);
		final State viewMode = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.PagesViewMode").getState(
				"org.eclipse.ui.commands.radioState");
		viewMode.removeListener(this);
		// The toolkit is disposed before super.dispose so the form it created is released while
		// the part is still alive.
		toolkit.dispose();
		super.dispose();
	}

	/*
	 * Set item size.
	 */
	private void setGalleryViewMode(final State state) {
		// Previous renderers are disposed before new ones are set so each mode change releases the
		// old renderers' resources.
		final Gallery gallery = galleryViewer.getGallery();
		if (gallery.getItemRenderer() != null) {
			gallery.getItemRenderer().dispose();
		}
		if (gallery.getGroupRenderer() != null) {
			gallery.getGroupRenderer().dispose();
		}

		// The state value is compared with fixed strings; "mosaique" gives a list layout, the
		// other four give image tiles that differ only in size.
		final String viewMode = (String) state.getValue();
		if ("mosaique".equals(viewMode)) {
			// List renderer with 256x65px items
			final NoGroupRenderer gr = new NoGroupRenderer();
			// Fixed margins keep the wide list rows aligned, while the tile modes below let the
			// renderer spread spare width as margin.
			gr.setMinMargin(2);
			gr.setItemHeight(65);
			gr.setItemWidth(256);
			gr.setAutoMargin(false);
			gr.setAlwaysExpanded(true);
			gallery.setGroupRenderer(gr);
			final ListItemRenderer ir = new ListItemRenderer();
			gallery.setItemRenderer(ir);
		} else if ("low".equals(viewMode)) {
			// Renderer with 55x65px items
			final NoGroupRenderer gr = new NoGroupRenderer();
			gr.setMinMargin(2);
			gr.setItemHeight(65);
			gr.setItemWidth(55);
			gr.setAutoMargin(true);
			gr.setAlwaysExpanded(true);
			gallery.setGroupRenderer(gr);
			final DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
			gallery.setItemRenderer(ir);
		} else if ("medium".equals(viewMode)) {
			// Renderer with 118x140px items
			final NoGroupRenderer gr = new NoGroupRenderer();
			gr.setMinMargin(2);
			gr.setItemHeight(140);
			gr.setItemWidth(118);
			gr.setAutoMargin(true);
			gr.setAlwaysExpanded(true);
			gallery.setGroupRenderer(gr);
			final DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
			gallery.setItemRenderer(ir);
		} else if ("high".equals(viewMode)) {
			// Renderer with 218x260px items
			final NoGroupRenderer gr = new NoGroupRenderer();
			gr.setMinMargin(2);
			gr.setItemHeight(260);
			gr.setItemWidth(218);
			gr.setAutoMargin(true);
			gr.setAlwaysExpanded(true);
			gallery.setGroupRenderer(gr);
			final DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
			gallery.setItemRenderer(ir);
		} else if ("veryhigh".equals(viewMode)) {
			// Renderer with 320x380px items
			final NoGroupRenderer gr = new NoGroupRenderer();
			gr.setMinMargin(2);
			gr.setItemHeight(380);
			gr.setItemWidth(320);
			gr.setAutoMargin(true);
			gr.setAlwaysExpanded(true);
			gallery.setGroupRenderer(gr);
			final DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
			gallery.setItemRenderer(ir);
		}
	}

	/**
	 * Label provider.
	 */
	class GalleryLabelProvider extends BaseLabelProvider implements ILabelProvider {

		/** The images list. */
		public Map<String, Image> images = new HashMap<>();

		/**
		 * Images are created once per file name and reused from the map until refreshViewer
		 * removes an entry or the provider is disposed.
		 */
		@Override
		public Image getImage(final Object element) {
			// The view site and the folder are the input and the group, not thumbnails, so they
			// get no image.
			if (element instanceof IViewSite) {
				// View site: no thumbnail
				return null;
			}
			if (element instanceof IFolder) {
				// Thumbnail folder : no thumbnail
				return null;
			}
			if ((element instanceof IFile) && ((IFile) element).exists()) {
				// Page thumbnail
				try {
					final IFile file = (IFile) element;
					// The thumbnail is read from the file's local file system location; a missing
					// or unreadable file is logged and the item gets no image.
					final String thumbnailFile = file.getLocation().toFile().getAbsolutePath();
					Image image = images.get(file.getName());
					if (image == null) {
						image = new Image(Display.getDefault(), thumbnailFile);
						images.put(file.getName(), image);
					}
					return image;
				} catch (final SWTError e) {
					// Disposed or SWT error during loading the file
					log.warn("Unable to load thumbnail", e);
				} catch (final Exception e) {
					// Exception during loading the file
					log.warn("Unable to load thumbnail", e);
				}
			}
			return null;
		}

		@Override
		public String getText(final Object element) {
			// Pages are titled with their POSITION session property; a file without one falls
			// through to its resource name.
			if (element instanceof IViewSite) {
				// View site: no title
				return "";
			}
			if ((element instanceof IFile) && ((IFile) element).exists()) {
				// Page title
				try {
					// Get position
					final Integer position = (Integer) ((IFile) element).getSessionProperty(ScanProjectAction.POSITION);
					if (position != null) {
						// For example, position 3 is inserted into the message pattern to give
						// that page's title.
						return NLS.bind(Messages.PageListGalleryView_THUMBNAIL_TITLE, position);
					}
				} catch (final CoreException e) {
					log.warn("Unable to get session property", e);
					return "";
				}
			}
			if ((element instanceof IResource) && ((IResource) element).exists()) {
				// Thumbnail folder : get resource name
				return ((IResource) element).getName();
			}
			// Null is returned for elements that are neither the site nor an existing resource.
			return null;
		}

		@Override
		public void dispose() {
			// The provider owns every cached image, so they are all disposed here and the map is
			// emptied.
			super.dispose();
			for (final Image element : images.values()) {
				element.dispose();
			}
			images.clear();
		}
	}

	/**
	 * Content provider for page list tree.
	 */
	class GalleryContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(final Object inputElement) {
			// Both the view site and the folder are accepted as input, so this works whether the
			// viewer's input is the site or the folder itself.
			if (inputElement instanceof IViewSite) {
				// View site: thumbnail folder is only element
				return new Object[] { ScanProjectFactory.getThumbnailFolder() };
			}
			if (inputElement instanceof IFolder) {
				// Thumbnail folder : folder members are the elements
				final IFolder folder = (IFolder) inputElement;
				try {
					// Phantom members, which the workspace keeps for resources that no longer
					// exist, are included.
					return folder.members(IContainer.INCLUDE_PHANTOMS);
				} catch (final CoreException e) {
					log.warn("Unable to get folder members", e);
				}
			}
			return null;
		}

		@Override
		public Object[] getChildren(final Object parentElement) {
			if (parentElement instanceof IViewSite) {
				// View site: thumbnail folder is only element
				return new Object[] { ScanProjectFactory.getThumbnailFolder() };
			}
			if (parentElement instanceof IFolder) {
				// Thumbnails folder : get all files of folder
				final IFolder folder = (IFolder) parentElement;
				IResource[] resources = null;
				try {
					// On failure resources stays null; the member flag is then set to true, the
					// same as for an empty folder.
					resources = folder.members(IContainer.INCLUDE_PHANTOMS);
				} catch (final CoreException e) {
					log.warn("Unable to get folder members", e);
				}
				// Update member source variable
				final ISourceProviderService sourceProviderService = getSite().getService(ISourceProviderService.class);
				// Each time the folder's children are fetched, the member flag is set to true when
				// the folder has no members, for example after the last page is deleted.
				final PageSourceProvider pageSourceProvider = (PageSourceProvider) sourceProviderService
						.getSourceProvider("fr.ac.dalmevo.app.tab.scan.variable.page.member");
				if (resources != null) {
					pageSourceProvider.setMember(resources.length <= 0);
				} else {
					pageSourceProvider.setMember(true);
				}
				return resources;
			}
			return null;
		}

		@Override
		public Object getParent(final Object element) {
			// The folder's parent is the view site, matching the input set in createPartControl,
			// so the viewer can walk up from an item to its root.
			if (element instanceof IFolder) {
				// Thumbnail folder: top parent is view site
				return getViewSite();
			}
			if (element instanceof IFile) {
				// Thumbnail file: folder is parent
				final IFile file = (IFile) element;
				return file.getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(final Object element) {
			// The folder counts as expandable only when it has at least one member, so an empty
			// project shows no group contents.
			if (element instanceof IViewSite) {
				// Always true, view site holds the thumbnail folder
				return true;
			}
			if (element instanceof IFolder) {
				// True if folder is not empty
				final IFolder folder = (IFolder) element;
				try {
					if (folder.members(IContainer.INCLUDE_PHANTOMS).length > 0) {
						return true;
					}
					return false;
				} catch (final CoreException e) {
					log.warn("Unable to get folder members", e);
					return false;
				}
			}
			// Other element have no children
			return false;
		}

		@Override
		public void dispose() {
			// Nothing to do
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
			// Nothing to do
		}
	}

	/**
	 * Comparator for page list tree.
	 */
	class GalleryViewerComparator extends ViewerComparator {

		@Override
		public int compare(final Viewer viewer, final Object e1, final Object e2) {
			// Only two files are compared by position; any other pair falls back to the default
			// comparator, which orders by label text.
			if (!(e1 instanceof IFile)) {
				return super.compare(viewer, e1, e2);
			}
			if (!(e2 instanceof IFile)) {
				return super.compare(viewer, e1, e2);
			}
			try {
				// Get position a compare it
				final Integer pos1 = (Integer) ((IFile) e1).getSessionProperty(ScanProjectAction.POSITION);
				final Integer pos2 = (Integer) ((IFile) e2).getSessionProperty(ScanProjectAction.POSITION);
				// Pages without a position go after the positioned ones, regardless of argument
				// order.
				if (pos1 == null || pos2 == null) {
					// For example, pos1 null and pos2 = 4 give 1 - 0 = 1, so e1 sorts after; both
					// null give 0.
					return (pos1 == null ? 1 : 0) - (pos2 == null ? 1 : 0);
				}
				return pos1.compareTo(pos2);
			} catch (final CoreException e) {
				log.warn("Unable to get session property", e);
				return 0;
			}
		}
	}

	/**
	 * Source listener for drag "from" page gallery view to gallery more or other view or application.
	 */
	class SelectionDragSourceListener implements DragSourceListener {

		// Initial data
		private Viewer viewer;

		/**
		 * Constructor.
		 * 
		 * @param viewer
		 *            the viewer
		 */
		public SelectionDragSourceListener(final Viewer viewer) {
			// The viewer is the gallery passed in createPartControl; its current selection is both
			// the drag image source and the transferred data.
			this.viewer = viewer;
		}

		@Override
		public void dragStart(final DragSourceEvent event) {
			// A drag with no structured selection is cancelled by setting doit to false.
			final ISelection selection = viewer.getSelection();
			if (selection == null || selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
				event.doit = false;
				return;
			}
			// Build image for drag transfer
			final IFile firstElement = (IFile) ((IStructuredSelection) selection).getFirstElement();
			final String thumbnailFile = firstElement.getLocation().toFile().getAbsolutePath();
			Image image = null; // swt image
			try {
				// A thumbnail that fails to load leaves image null and the drag goes on without a
				// picture.
				image = new Image(Display.getDefault(), thumbnailFile);
			} catch (final SWTError e) {
				// Disposed or SWT error during loading the file
			} catch (final Exception e) {
				// Exception during loading the file
			}
			if (image != null) {
				// The picture is a resized copy at 120 by 120, so the loaded original can be
				// disposed at once; the copy is released in dragFinished.
				event.image = ImageUtils.resize(image, 120, 120);
				image.dispose();
			}
		}

		@Override
		public void dragSetData(final DragSourceEvent event) {
			// The selection is given both as the event data and to LocalSelectionTransfer, which
			// is the source performDrop receives as an IStructuredSelection.
			final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
			event.data = selection.toArray();
			LocalSelectionTransfer.getTransfer().setSelection(selection);
		}

		@Override
		public void dragFinished(final DragSourceEvent event) {
			// Clear drag image
			if ((event.image != null) && !event.image.isDisposed()) {
				// Disposes the resized copy made in dragStart, then clears the reference so it is
				// not disposed twice.
				event.image.dispose();
			}
			event.image = null;
		}
	}

	/**
	 * Drop listener for drag "to" gallery, which can drop data from gallery view or files from manager.
	 */
	class SelectionDropListener extends ViewerDropAdapter {

		/**
		 * Set by drop from the page under the cursor and read once by performDrop, which resets it
		 * to null; null means append at the end.
		 */
		private Integer dropPosition = null;

		/**
		 * Constructor.
		 * 
		 * @param viewer
		 *            the viewer
		 */
		protected SelectionDropListener(final Viewer viewer) {
			super(viewer);
		}

		@Override
		public boolean validateDrop(final Object target, final int operation, final TransferData transferType) {
			// Any target is accepted; only the transfer type decides whether a drop is allowed.
			if (LocalSelectionTransfer.getTransfer().isSupportedType(transferType) || FileTransfer.getInstance().isSupportedType(transferType)) {
				return true;
			}
			return false;
		}

		@Override
		public void dragOver(final DropTargetEvent event) {
			final Gallery gallery = ((GalleryTreeViewer) getViewer()).getGallery();
			// Converts the display coordinates of the drag into gallery coordinates.
			final Point pt = Display.getDefault().map(null, gallery, event.x, event.y);
			final Rectangle bounds = gallery.getBounds();
			// The top and bottom fifths act as scroll zones. For example, with a height of 500 the
			// gallery scrolls up while the point is above 100 from the top and down while it is
			// below 400.
			if (pt.y < bounds.y + (bounds.height / 5)) {
				// We're at the top of the gallery : scroll up
				final ScrollBar scrollBar = gallery.getVerticalBar();
				if (scrollBar.getSelection() > 0) {
					// Each dragOver event moves by half the scroll bar's increment; the selection
					// event is then sent so the gallery picks up the new offset and repaints.
					scrollBar.setSelection(scrollBar.getSelection() - scrollBar.getIncrement() / 2);
					final Event e = new Event();
					e.detail = SWT.PAGE_UP;
					scrollBar.notifyListeners(SWT.Selection, e);
					gallery.redraw();
				}
			} else if (pt.y > bounds.y + (4 * (bounds.height / 5))) {
				// We're at the bottom of the gallery : scroll down
				final ScrollBar scrollBar = gallery.getVerticalBar();
				// Scrolling down only happens while the scroll bar is below its maximum.
				if (scrollBar.getSelection() < scrollBar.getMaximum()) {
					scrollBar.setSelection(scrollBar.getSelection() + scrollBar.getIncrement() / 2);
					final Event e = new Event();
					e.detail = SWT.PAGE_DOWN;
					scrollBar.notifyListeners(SWT.Selection, e);
					gallery.redraw();
				}
			}
		}

		@Override
		public void drop(final DropTargetEvent event) {
			// The target position must be read here, before super.drop, because
			// ViewerDropAdapter.drop is what calls performDrop.
			final GalleryTreeViewer viewer = (GalleryTreeViewer) getViewer();
			dropPosition = null;
			final Point mousePoint = Display.getDefault().map(null, viewer.getGallery(), event.x, event.y);
			// Dropping on empty space or on a non-file cell leaves dropPosition null, so the pages
			// are appended at the end.
			final ViewerCell cell = viewer.getCell(mousePoint);
			if (cell != null) {
				// Get cell
				final Object element = cell.getElement();
				if ((element != null) && (element instanceof IFile)) {
					try {
						// Manage drop to element position
						dropPosition = (Integer) ((IFile) element).getSessionProperty(ScanProjectAction.POSITION);
					} catch (final CoreException e) {
						log.warn("Unable to get session property", e);
					}
				}
			}
			super.drop(event);
		}

		@Override
		public boolean performDrop(final Object data) {
			// Get position a reset it
			final Integer position = dropPosition;
			dropPosition = null;
			if (data == null) {
				return false;
			}
			// Clear rollback if exists
			final ISourceProviderService sourceProviderService = getSite().getService(ISourceProviderService.class);
			// Any pending rollback is cleared before a drop is handled.
			ScanProjectAction.clearRollback(sourceProviderService);
			// Analyze data
			if (data instanceof String[]) {
				// Import from file system
				return performImport((String[]) data, position);
			} else if (data instanceof IStructuredSelection) {
				// Move from scan project
				return performMove(((IStructuredSelection) data).toArray(), position);
			}
			return false;
		}

		/**
		 * Conversion and page creation run in a job, so this returns before any page is added; the
		 * return value does not report the import's outcome.
		 */
		private boolean performImport(final String[] files, final Integer beginPosition) {
			if ((files != null) && (files.length > 0)) {
				// Ask for import in background
				final Job job = new Job(Messages.PageListGalleryView_JOB_IMPORT_NAME) {

					@Override
					protected IStatus run(final IProgressMonitor monitor) {
						// Init position
						Integer position = beginPosition;
						// Init progress monitor
						monitor.beginTask(Messages.PageListGalleryView_JOB_IMPORT_BEGINTASK, IProgressMonitor.UNKNOWN);
						// The total work is UNKNOWN because a document may expand into any number
						// of pages.
						monitor.subTask(Messages.PageListGalleryView_JOB_IMPORT_SUBTASK);
						// Use to get temp image conversion format
						final String tempFormatValue = AppPreference.getPreferenceStore().getString("app.pages.temp.format");

						// Get page folder path
						final Path pageFolderPath = Paths.get(ScanProjectFactory.getPageFolder().getLocationURI());
						// Import all files
						for (final String fileName : files) {
							if (monitor.isCanceled()) {
								// Stop job
								return Status.CANCEL_STATUS;
							}
							// Create path
							final Path file = Paths.get(fileName);
							// Check exists
							if (Files.isReadable(file) && !Files.isDirectory(file)) {
								monitor.setTaskName(NLS.bind(Messages.PageListGalleryView_JOB_IMPORT_TASKNAME, file.getFileName()
										.toString()));
								try {
									// Create temporary image file into page folder
									final Path imageFile = Files.createTempFile(pageFolderPath, "page", "." + tempFormatValue);
									// Convert image if needed
									final List<Path> convertFileList = ImageMagickUtils.imageMagickConvertDocumentToImage(file, imageFile,
											tempFormatValue);
									// An empty result means nothing could be converted from this
									// file; the loop moves on to the next dropped file.
									if (convertFileList.isEmpty()) {
										// No image file : try next drop file
										continue;
									}
									// Add page(s)
									for (final Path convertFile : convertFileList) {
										if (monitor.isCanceled()) {
											// Stop job
											return Status.CANCEL_STATUS;
										}
										// For example, a drop at position 3 of a two-page document
										// followed by one image adds pages at 3, 4 and 5.
										if (position != null) {
											// Save drop page at position and increment position
											ScanProjectAction.addPage(convertFile, position);
											position = position + 1;
										} else {
											// Save drop page at end
											ScanProjectAction.addPage(convertFile);
										}
									}
								} catch (final Exception e) {
									// A failure on one file is logged and the remaining files are
									// still imported.
									log.warn("Unable to import file", e);
								}
							}
						}
						// Say finished
						monitor.done();
						return Status.OK_STATUS;
					}
				};
				// Configure job
				job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
				job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
				job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Action_Import.png"));
				job.setRule(ResourcesPlugin.getWorkspace().getRoot());
				job.setUser(true);
				// Execute job
				job.schedule();
				// The import is only scheduled at this point.
				return false;
			}
			return false;
		}

		/**
		 * Pages are sorted by current position so they are moved in their on-screen order and keep
		 * that order at the drop point.
		 */
		private boolean performMove(final Object[] files, final Integer beginPosition) {
			if ((files != null) && (files.length > 0)) {
				// Sort the object array by image position
				Arrays.sort(files, new Comparator<Object>() {

					@Override
					public int compare(final Object e1, final Object e2) {
						// Pages without a position, then non-file elements, go after the others.
						if (!(e1 instanceof IFile)) {
							// Two non-file elements compare as equal; a non-file placed before a
							// file sorts after it.
							return e2 instanceof IFile ? 1 : 0;
						}
						if (!(e2 instanceof IFile)) {
							return -1;
						}
						try {
							// Get position a compare it
							final Integer pos1 = (Integer) ((IFile) e1).getSessionProperty(ScanProjectAction.POSITION);
							final Integer pos2 = (Integer) ((IFile) e2).getSessionProperty(ScanProjectAction.POSITION);
							if (pos1 == null || pos2 == null) {
								// Same null handling as GalleryViewerComparator: a page without a
								// position goes after one with a position.
								return (pos1 == null ? 1 : 0) - (pos2 == null ? 1 : 0);
							}
							return pos1.compareTo(pos2);
						} catch (final CoreException e) {
							log.warn("Unable to get session property", e);
							return 0;
						}
					}
				});
				// Ask for move in background
				final Job job = new Job(Messages.PageListGalleryView_JOB_MOVE_NAME) {

					@Override
					protected IStatus run(final IProgressMonitor monitor) {
						// Init position
						Integer position = beginPosition;
						boolean moved = false;
						// Init progress monitor
						monitor.beginTask(Messages.PageListGalleryView_JOB_MOVE_BEGINTASK, files.length);
						monitor.subTask(Messages.PageListGalleryView_JOB_MOVE_SUBTASK);
						// Move all pages in order
						for (final Object file : files) {
							if (monitor.isCanceled()) {
								// Stop job
								return Status.CANCEL_STATUS;
							}
							if (file != null && (file instanceof IFile)) {
								if (position != null) {
									// Save drop page at position and increment position; a page coming from
									// before the previous one lands in its slot, since the pages between
									// moved back one place
									try {
										// Only after the first move, a page whose position as read
										// here is below the target takes the slot before it. For
										// example, with position 6 after a first move and a next
										// page reading 2, it is moved to 5 and position becomes 6
										// again.
										if (moved && (Integer) ((IFile) file).getSessionProperty(ScanProjectAction.POSITION) < position) {
											position = position - 1;
										}
									} catch (final CoreException e) {
										log.warn("Unable to get session property", e);
									}
									// The page is moved to the computed position, and the target
									// advances for the next page.
									ScanProjectAction.movePage((IFile) file, position);
									position = position + 1;
									moved = true;
								} else {
									// Save drop page at end
									ScanProjectAction.movePage((IFile) file);
								}
							}
							// Say page done
							monitor.worked(1);
						}
						// Say finished
						monitor.done();
						return Status.OK_STATUS;
					}
				};
				// Configure job
				job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
				// A system job with no progress dialog, under the same workspace root rule as the
				// import.
				job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.FALSE);
				job.setRule(ResourcesPlugin.getWorkspace().getRoot());
				job.setSystem(true);
				// Execute job
				job.schedule();
				// Like the import, the move is only scheduled here, so the return value does not
				// report its outcome.
				return false;
			}
			return false;
		}
	}

}
