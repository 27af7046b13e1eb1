package fr.ac.generic.ui.ribbon.tab;

/**
 * Fills a ribbon tab; declared with the tab by the plug-in that owns it, and made by the ribbon.
 */
public interface IRibbonTabManager {

	/**
	 * Adds the groups of the tab, once, when the ribbon is built (UI thread, workbench running).
	 */
	void createGroups(HGRibbonTab ribbonTab);
}
