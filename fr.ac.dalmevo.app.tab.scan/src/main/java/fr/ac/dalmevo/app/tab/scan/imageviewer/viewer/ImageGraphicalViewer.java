package fr.ac.dalmevo.app.tab.scan.imageviewer.viewer;

import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

/**
 * Viewer of all scanned images
 */
public class ImageGraphicalViewer extends ScrollingGraphicalViewer
{
	/**
	 * Uses the scrolling viewer's default setup unchanged.
	 */
	public ImageGraphicalViewer()
	{
		super();
	}
}
