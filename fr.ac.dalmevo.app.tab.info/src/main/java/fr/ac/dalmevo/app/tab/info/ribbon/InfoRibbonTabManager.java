/*
 * Builds the Info ribbon tab's Main and Web groups and keeps the selected state of the two Main
 * buttons in step with the views they belong to. createGroups must run before
 * setMainButtonSelected, because the Main group and its buttons are assigned to fields only while
 * that group is built. Each button is tied to a command id through a CommandButton.
 * setMainButtonSelected maps a view id back to its button. The Web group keeps no fields, so its
 * button is reached only through its command.
 */
package fr.ac.dalmevo.app.tab.info.ribbon;

import com.hexapixel.widgets.ribbon.ButtonSelectGroup;
import com.hexapixel.widgets.ribbon.RibbonButton;
import com.hexapixel.widgets.ribbon.RibbonButtonGroup;
import com.hexapixel.widgets.ribbon.RibbonGroup;
import com.hexapixel.widgets.ribbon.RibbonTooltip;

import fr.ac.generic.ui.ribbon.command.CommandButton;
import fr.ac.generic.ui.ribbon.tab.HGRibbonTab;
import fr.ac.generic.ui.ribbon.tab.IRibbonTabManager;
import fr.ac.dalmevo.app.tab.info.Activator;
import fr.ac.dalmevo.app.tab.info.Messages;

/**
 * 
 * Entries for the Info Ribbon group tab (groups :Main, Web);
 * 
 */
public class InfoRibbonTabManager implements IRibbonTabManager {

	/**
	 * Kept after creation so that setMainButtonSelected can redraw the group once a button's
	 * selected state changes.
	 */
	private RibbonGroup mainGroup;
	private RibbonButton preferencesButton;
	private RibbonButton aboutButton;

	@Override
	public void createGroups(HGRibbonTab ribbonTab) {
		createGroupMain(ribbonTab);
		createGroupWeb(ribbonTab);
	}

	/**
	 * Group Main
	 */
	private void  createGroupMain(HGRibbonTab ribbonTab) {
		RibbonTooltip toolTip;
		mainGroup = new RibbonGroup(ribbonTab, Messages.InfoRibbonTabManager_MainGroup_Name);
		toolTip = new RibbonTooltip(Messages.InfoRibbonTabManager_MainGroup_Name, Messages.InfoRibbonTabManager_MainGroup_Description);
		mainGroup.setTooltip(toolTip);
		
		// Sub Group 1
		RibbonButtonGroup subGroup = new RibbonButtonGroup(mainGroup);
		subGroup.setToolTip(new RibbonTooltip(null, null));

		preferencesButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Main_Preferences.png"), Messages.InfoRibbonTabManager_MainPreferences_Name, 0); //$NON-NLS-1$
		preferencesButton.setToolTip(new RibbonTooltip(Messages.InfoRibbonTabManager_MainPreferences_Name, Messages.InfoRibbonTabManager_MainPreferences_Description));
		// The CommandButton is not stored in a field; it is built from the button and the command
		// id the button is meant to run.
		new CommandButton(preferencesButton, "fr.ac.dalmevo.app.tab.info.command.mainPreferences"); //$NON-NLS-1$
			
		aboutButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Main_About.png"), Messages.InfoRibbonTabManager_MainAbout_Name, 0); //$NON-NLS-1$
		aboutButton.setToolTip(new RibbonTooltip(Messages.InfoRibbonTabManager_MainAbout_Name, Messages.InfoRibbonTabManager_MainAbout_Description));
		new CommandButton(aboutButton, "fr.ac.dalmevo.app.tab.info.command.mainAbout"); //$NON-NLS-1$

		// Both Main buttons are given one shared ButtonSelectGroup, so they are handled as a
		// single selection set.
		ButtonSelectGroup selectGroup = new ButtonSelectGroup();
		aboutButton.setButtonSelectGroup(selectGroup);
		preferencesButton.setButtonSelectGroup(selectGroup);
	}
	
	/**
	 * Clears both Main buttons first, then applies selected to the one matching viewId. A null or
	 * unknown id returns early, leaving both cleared and skipping the redraw. Example: the about
	 * view id with false clears both and sets about to false, so nothing stays selected; with
	 * true, only About ends up selected.
	 */
	public void setMainButtonSelected(String viewId, boolean selected) {
		aboutButton.setSelected(false);
		preferencesButton.setSelected(false);
		RibbonButton button = getButton(viewId);
		if (button == null) {
			return;
		}
		button.setSelected(selected);
		mainGroup.redraw();
	}
	
	/**
	 * Only the two view ids below map to buttons; null or any other id gives null, which the
	 * caller treats as no button to select.
	 */
	private RibbonButton getButton(String viewId){
		if (viewId == null) {
			return null;
		}
		if (viewId.equals("fr.ac.dalmevo.app.tab.info.view.about")) { //$NON-NLS-1$
			return aboutButton;
		}
		if (viewId.equals("fr.ac.dalmevo.app.tab.info.view.preferences")) { //$NON-NLS-1$
			return preferencesButton;
		}
		return null;
	}

	/**
	 * Static because nothing built here is stored in a field; the Home button works only through
	 * the command bound to it.
	 */
	private static void createGroupWeb(HGRibbonTab ribbonTab) {
		RibbonTooltip toolTip;
		RibbonGroup group = new RibbonGroup(ribbonTab, Messages.InfoRibbonTabManager_WebGroup_Name);
		toolTip = new RibbonTooltip(Messages.InfoRibbonTabManager_WebGroup_Name, Messages.InfoRibbonTabManager_WebGroup_Description);
		group.setTooltip(toolTip);

		// Sub Group
		RibbonButtonGroup subGroup = new RibbonButtonGroup(group);
		subGroup.setToolTip(new RibbonTooltip(null, null));

		RibbonButton homeButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Web_Home.png"), Messages.InfoRibbonTabManager_WebHome_Name, 4); //$NON-NLS-1$
		homeButton.setToolTip(new RibbonTooltip(Messages.InfoRibbonTabManager_WebHome_Name, Messages.InfoRibbonTabManager_WebHome_Description));
		new CommandButton(homeButton, "fr.ac.dalmevo.app.tab.info.command.webHome"); //$NON-NLS-1$
	}
}
