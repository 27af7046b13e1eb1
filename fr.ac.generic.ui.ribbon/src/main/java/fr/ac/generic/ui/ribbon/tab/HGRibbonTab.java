package fr.ac.generic.ui.ribbon.tab;

import com.hexapixel.widgets.ribbon.RibbonTab;
import com.hexapixel.widgets.ribbon.RibbonTabFolder;

/**
 * One declared tab of the ribbon, tied to a perspective, with the manager that filled it.
 */
public class HGRibbonTab extends RibbonTab {

	private final String id;
	private final String perspectiveId;
	/**
	 * Null until the folder sets it, and it stays null when the declared manager class could not
	 * be created.
	 */
	private IRibbonTabManager ribbonTabManager;

	public HGRibbonTab(RibbonTabFolder parent, String id, String label, String perspectiveId) {
		super(parent, label);
		this.id = id;
		this.perspectiveId = perspectiveId;
	}

	public String getId() {
		return id;
	}

	public String getPerspectiveId() {
		return perspectiveId;
	}

	public IRibbonTabManager getRibbonTabManager() {
		return ribbonTabManager;
	}

	public void setRibbonTabManager(IRibbonTabManager ribbonTabManager) {
		this.ribbonTabManager = ribbonTabManager;
	}
}
