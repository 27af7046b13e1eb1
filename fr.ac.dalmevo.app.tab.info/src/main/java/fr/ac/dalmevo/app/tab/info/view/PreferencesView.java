/*
 * Builds an Eclipse view that shows a scrolled preferences form above a one-pixel separator and a
 * bottom bar holding OK and Cancel buttons. createPartControl builds the layout and hands the
 * form's content to a PreferencesMasterBlock through a ManagedForm, then initialises that block.
 * The OK and Cancel actions clear the form messages and pass the call on to the same block. When a
 * ribbon tab folder instance exists at creation, the view listens to page part events and selects
 * or deselects the info ribbon tab's main button as the preferences view opens, shows, hides or
 * closes.
 */
package fr.ac.dalmevo.app.tab.info.view;

import fr.ac.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;
import fr.ac.dalmevo.app.tab.info.Activator;
import fr.ac.dalmevo.app.tab.info.Messages;
import fr.ac.dalmevo.app.tab.info.ribbon.InfoRibbonTabManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;

public class PreferencesView extends ViewPart implements IPartListener2 {

    private ScrolledForm form;

    private PreferencesMasterBlock preferencesMasterBlock;
    private ManagedForm pagesManagedForm;
    /**
     * Owned by this view: created in createPartControl to make every widget here, and disposed in
     * dispose before super.dispose.
     */
    private FormToolkit toolkit;

    public void createPartControl(Composite parent) {

        // FormLayout lets the form, separator and action bar be attached to each other and to the
        // parent's edges further down.
        parent.setLayout(new FormLayout());
        
        toolkit = new FormToolkit(parent.getDisplay());
        form = toolkit.createScrolledForm(parent);
        form.setText(Messages.PreferencesView_TITLE);
        form.setImage(Activator.getImage("icons/22/Main_Preferences.png"));
        toolkit.decorateFormHeading(form.getForm());
        
        // The cast is needed because IMenuService.populateContributionManager takes a
        // ContributionManager, while getMenuManager is typed as an interface.
        MenuManager menuManager = (MenuManager)form.getForm().getMenuManager();
        IMenuService menuService = 
            getSite().getService(IMenuService.class);
        menuService.populateContributionManager
            (menuManager, "popup:fr.ac.dalmevo.app.tab.info.menu.forms"); //$NON-NLS-1$
        // update(true) forces the newly contributed items into the heading menu.
        menuManager.update(true);
        
        // Create inner form
        preferencesMasterBlock = new PreferencesMasterBlock();
        // The ManagedForm wraps the scrolled form, so the master block builds its content inside
        // it, and setFocus later goes through it.
        pagesManagedForm = new ManagedForm(toolkit, form);
        preferencesMasterBlock.createContent(pagesManagedForm);

        // Create buttons bar
        Composite separatorComposite = toolkit.createCompositeSeparator(parent);
        Composite actionComposite = toolkit.createComposite(parent);
        GridLayout actionLayout = new GridLayout();
        actionLayout.makeColumnsEqualWidth = false;
        // Two columns: an empty label that grows to fill the space, followed by the toolbar, which
        // keeps the buttons at the right-hand edge.
        actionLayout.numColumns = 2;
        actionLayout.marginWidth = 15;
        actionLayout.horizontalSpacing = 15;
        actionComposite.setLayout(actionLayout);

        Label emptyLabel = toolkit.createLabel(actionComposite, ""); //$NON-NLS-1$
        // FILL_BOTH gives the empty label all spare width, so the toolbar column stays at its
        // natural size.
        emptyLabel.setLayoutData(new GridData(GridData.FILL_BOTH));

        ToolBarManager actionBarManager =
            new ToolBarManager(SWT.FLAT | SWT.RIGHT | SWT.WRAP);
        ToolBar actionBar = actionBarManager.createControl(actionComposite);
        // Adapting the toolbar gives it the toolkit's form colours, so it matches the bar it sits
        // in.
        toolkit.adapt(actionBar);

        // OK Action
        Action okAction = new Action(Messages.PreferencesView_ACTION_OK, 
                             Activator.getImageDescriptor(
                                 "icons/16/Action_Ok.png")) { //$NON-NLS-1$
                @Override
                public void run() {
                    PreferencesView.this.okAction();
                }
            };
        ActionContributionItem okItem = new ActionContributionItem(okAction);
        // MODE_FORCE_TEXT shows the label text next to the icon, not just the image.
        okItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        actionBarManager.add(okItem);

        // Cancel Action
        Action cancelAction = new Action(Messages.PreferencesView_ACTION_CANCEL, 
                             Activator.getImageDescriptor(
                                 "icons/16/Action_Cancel.png")) { //$NON-NLS-1$
                @Override
                public void run() {
                    PreferencesView.this.cancelAction();
                }
            };
        ActionContributionItem cancelItem = new ActionContributionItem(cancelAction);
        cancelItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        actionBarManager.add(cancelItem);

        // Update the actions
        actionBarManager.update(true);
        
        // Vertical chain: the form runs from the top edge down to the separator, the separator is
        // 1 pixel high just above the action bar, and the action bar is pinned to the bottom edge;
        // all three span the full width.
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(separatorComposite);
        form.setLayoutData(data);

        data = new FormData();
        data.height = 1;
        data.bottom = new FormAttachment(actionComposite);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        separatorComposite.setLayoutData(data);
        
        data = new FormData();
        data.bottom = new FormAttachment(100);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        actionComposite.setLayoutData(data);

        // Packing and reflowing recompute the scrolled form's extent now that the master block's
        // content has been added.
        form.pack();
        form.reflow(true);

        // Registration depends on the ribbon folder existing, and dispose checks the same
        // condition before removing the listener.
        if (HGRibbonTabFolder.getInstance() != null)
            getSite().getPage().addPartListener(this);
        
        this.clearMessage();
        this.preferencesMasterBlock.initialise();
    }

    public void dispose() {
        if (HGRibbonTabFolder.getInstance() != null)
            getSite().getPage().removePartListener(this);
        toolkit.dispose();
        super.dispose();
    }
    
    /**
     * Ignores every part whose id differs from the preferences view id. For a matching part, it
     * looks up the info ribbon tab by its id and casts that tab's manager to InfoRibbonTabManager.
     * It then sets that view's main button, e.g. hiding this view passes false and the button is
     * deselected.
     */
    private static void setSelection(IWorkbenchPartReference partRef, boolean selected) {
        String viewId = partRef.getId();
        if (!viewId.equals("fr.ac.dalmevo.app.tab.info.view.preferences")) //$NON-NLS-1$
            return;
        InfoRibbonTabManager manager = (InfoRibbonTabManager) HGRibbonTabFolder.getRibbonTab("fr.ac.dalmevo.app.tab.info.infoRibbonTab").getRibbonTabManager(); //$NON-NLS-1$
        manager.setMainButtonSelected(viewId, selected);
    }

    /**
     * Visible and opened select the button and hidden and closed deselect it. Activated,
     * deactivated, input-changed and brought-to-top events are ignored.
     */
    @Override
    public void partVisible(IWorkbenchPartReference partRef) {
        setSelection(partRef, true);
    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {
        setSelection(partRef, true);
    }

    @Override
    public void partActivated(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partHidden(IWorkbenchPartReference partRef) {
        setSelection(partRef, false);
    }

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
        setSelection(partRef, false);
        // Runs for any part closing on the page: only this view's own closing ends the ribbon
        // button updates from this view.
        if (partRef.getPart(false) == this)
            getSite().getPage().removePartListener(this);
    }

    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
    }

    public void setFocus() {
        // Focus goes to the managed form, which holds the master block's content.
        pagesManagedForm.setFocus();
    }

    private void clearMessage(){
        form.getMessageManager().removeAllMessages();
    }
    
    /**
     * Messages are cleared first, so any message left afterwards comes from the block's handling
     * of this action.
     */
    void cancelAction(){
        clearMessage();
        this.preferencesMasterBlock.cancelAction();
    }

    /**
     * Called from the OK toolbar action, and the package-private access is enough for the
     * anonymous Action classes above.
     */
    void okAction(){
        clearMessage();
        this.preferencesMasterBlock.okAction();
    }
    
}
