/*
 * Shows one scanned page as a draw2d image figure. createFigure loads the image by looking up the
 * model file's name in the page folder. deactivate disposes that image when the part is taken
 * down. When the page is missing or loading fails, the figure is left with no image instead of an
 * exception being raised.
 */
package fr.ac.dalmevo.app.tab.scan.imageviewer.editpart;

import fr.ac.dalmevo.app.model.project.ScanProjectFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edit part which display a selected image
 */
public class ImageFileEditPart extends AbstractGraphicalEditPart
{
	private static final Logger log = LoggerFactory.getLogger(ImageFileEditPart.class);

	protected IFigure createFigure()
	{
		ImageFigure fileFigure = new ImageFigure();
		Image image = null;
		IFile model = (IFile) getModel();
		if (model != null)
		{
			try
			{
				String pageName = model.getName();
				// Only the model's name is used here. The file actually loaded is the page-folder
				// member of that name, and a missing member leaves the image null.
				IFile pageFile = (IFile) ScanProjectFactory.getPageFolder().findMember(pageName);
				if (pageFile != null)
					image = new Image(Display.getDefault(), pageFile.getLocation().toFile().getAbsolutePath());
			}
			catch (SWTError e)
			{
				log.warn("Unable to load page image", e);
			}
			catch (Exception e)
			{
				log.warn("Unable to load page image", e);
			}
		}
		fileFigure.setImage(image);
		return fileFigure;
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
		// The SWT image created in createFigure holds native resources, so it has to be freed
		// here. The null check covers figures whose load failed or found no page.
		Image image = ((ImageFigure) getFigure()).getImage();
		if (image != null && !image.isDisposed())
			image.dispose();
	}

	protected void createEditPolicies()
	{
		// Nothing to do
	}
}
