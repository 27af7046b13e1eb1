/*
 * Builds the About form, with a logo on the left and, on the right, a version section and a
 * contact section whose links either run the web-home command or launch the contact link. The view
 * also listens to part events on its page so that the About button on the Info ribbon tab is
 * selected while the About view is opened or visible, and cleared when it is hidden or closed. The
 * listener is added at the end of createPartControl only when a ribbon tab folder instance exists.
 * It is removed in dispose under the same check, or earlier when this view itself closes. The
 * toolkit is created in createPartControl and released in dispose, so createPartControl must run
 * first.
 */
package fr.ac.dalmevo.app.tab.info.view;

import fr.ac.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;
import fr.ac.dalmevo.app.tab.info.Activator;
import fr.ac.dalmevo.app.tab.info.Messages;
import fr.ac.dalmevo.app.tab.info.ribbon.InfoRibbonTabManager;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * About view.
 */
public class AboutView extends ViewPart implements IPartListener2 {

	/** Logger */
	final static Logger log = LoggerFactory.getLogger(AboutView.class);
	
	/**
	 * Set in createPartControl; setFocus hands focus to it, so it must exist before the view is
	 * focused.
	 */
	private ScrolledForm form;

	/**
	 * Owned by this view: created for the parent's display in createPartControl and disposed in
	 * dispose.
	 */
	private FormToolkit toolkit;

	/**
	 * The constructor.
	 */
	public AboutView() {
	}

	public void createPartControl(Composite parent) {

		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		form.setText(Messages.AboutView_NAME);
		form.setImage(Activator.getImage("icons/22/Main_About.png")); //$NON-NLS-1$
		toolkit.decorateFormHeading(form.getForm());
		
		// Menu manager
		MenuManager menuManager = (MenuManager) form.getForm().getMenuManager();
		IMenuService menuService = getSite().getService(IMenuService.class);
		// Fills the heading's menu with the contributions registered for this popup location;
		// update(true) then refreshes the menu together with its child items.
		menuService.populateContributionManager(menuManager, "popup:fr.ac.dalmevo.app.tab.info.menu.forms"); //$NON-NLS-1$
		menuManager.update(true);

		// Layout
		TableWrapLayout layout = new TableWrapLayout();
		layout.topMargin = 10;
		layout.makeColumnsEqualWidth = false;
		// Two columns of unequal width: the logo keeps its own size on the left, and the right
		// composite, given FILL_GRAB below, takes the remaining width.
		layout.numColumns = 2;
		layout.horizontalSpacing = 15;
		form.getBody().setLayout(layout);
		
		// Logo
		Label logo = toolkit.createLabel(form.getBody(), ""); //$NON-NLS-1$
		logo.setImage(Activator.getImage("icons/256/Logo.png")); //$NON-NLS-1$
		logo.setLayoutData(new TableWrapData());
		
		// Composite
		GridLayout rightLayout = new GridLayout();
		rightLayout.verticalSpacing = 15;
		Composite rightComposite = toolkit.createComposite(form.getBody());
		rightComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		rightComposite.setLayout(rightLayout);
		
		// Version
		Section versionSection = toolkit.createSection(rightComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		versionSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		versionSection.setText(Messages.AboutView_SECTION_VERSION_NAME);
		Composite versionComposite = toolkit.createComposite(versionSection);
		versionComposite.setLayout(new GridLayout());
		versionSection.setClient(versionComposite);
		toolkit.createLabel(versionComposite, Messages.AboutView_SECTION_VERSION_BUILD);
		toolkit.createLabel(versionComposite, Messages.AboutView_SECTION_VERSION_COPYRIGHT);
		toolkit.createLabel(versionComposite, Messages.AboutView_SECTION_VERSION_RIGHT);
		Hyperlink website = toolkit.createHyperlink(versionComposite, Messages.AboutView_SECTION_VERSION_WEBHOME, SWT.NONE);
		// The link runs the same web-home command id that the ribbon's Web Home button is bound
		// to; any failure is logged as a warning and not passed on.
		website.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Command
				IHandlerService handlerService = getSite().getService(IHandlerService.class);
				try {
					handlerService.executeCommand("fr.ac.dalmevo.app.tab.info.command.webHome", null); //$NON-NLS-1$
				} catch (Exception ex) {
					log.warn("fr.ac.dalmevo.app.tab.info.command.webHome command not found", ex);
				}
			}
		});
		
		// Contact
		Section contactSection = toolkit.createSection(rightComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		contactSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		contactSection.setText(Messages.AboutView_SECTION_CONTACT_NAME);
		Composite contactComposite = toolkit.createComposite(contactSection);
		contactComposite.setLayout(new GridLayout());
		contactSection.setClient(contactComposite);
		Hyperlink email = toolkit.createHyperlink(contactComposite, Messages.AboutView_SECTION_CONTACT_EMAIL, SWT.NONE);
		// Program.launch hands the contact link text to the operating system's registered handler;
		// any exception is logged as a warning rather than thrown.
		email.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				try {
					Program.launch(Messages.AboutView_SECTION_CONTACT_EMAIL_LINK);
				} catch (Exception ex) {
					log.warn("mailto command not found", ex);
				}
			}
		});
		
		// Part events are tracked only when the ribbon tab folder exists, because setSelection
		// finds the Info ribbon tab through that folder.
		if (HGRibbonTabFolder.getInstance() != null) {
			getSite().getPage().addPartListener(this);
		}
	}

	@Override
	public void dispose() {
		// Uses the same check as createPartControl, so the listener is removed under the same
		// condition under which it was added.
		if (HGRibbonTabFolder.getInstance() != null) {
			getSite().getPage().removePartListener(this);
		}
		// The toolkit's resources are released before the part itself is disposed.
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Ignores events for every part except the About view; for that view, it fetches the Info
	 * ribbon tab's manager and sets the About button. Example: partHidden for the About view
	 * passes false, so both Main buttons end up unselected.
	 */
	private static void setSelection(IWorkbenchPartReference partRef, boolean selected) {
		String viewId = partRef.getId();
		if (!viewId.equals("fr.ac.dalmevo.app.tab.info.view.about")) { //$NON-NLS-1$
			return;
		}
		// The cast requires the tab registered under this id to be managed by
		// InfoRibbonTabManager; getRibbonTab must also find that tab.
		InfoRibbonTabManager tabManager = (InfoRibbonTabManager) HGRibbonTabFolder.getRibbonTab("fr.ac.dalmevo.app.tab.info.infoRibbonTab").getRibbonTabManager(); //$NON-NLS-1$
		tabManager.setMainButtonSelected(viewId, selected);
	}
	
	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		// Visible and opened both mark the About button as selected; hiding or closing the view
		// clears it.
		setSelection(partRef, true);
	}
	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		setSelection(partRef, true);
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		setSelection(partRef, false);
		// The listener is removed only when this view closes; other parts closing keep it.
		if (partRef.getPart(false) == this) {
			getSite().getPage().removePartListener(this);
		}
	}

	/**
	 * Activation, deactivation, bringing to top and input changes leave the ribbon selection as it
	 * is.
	 */
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		setSelection(partRef, false);
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

	@Override
	public void setFocus() {
		form.setFocus();
	}	
}
