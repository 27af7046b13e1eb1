/*
 * Creates an ImageFileEditPart and attaches the model to it when the model is a workspace IFile.
 * Any other model type, including null, yields a null edit part.
 */
package fr.ac.dalmevo.app.tab.scan.imageviewer.editpart;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Create edit part for requested image
 */
public class ImageEditPartFactory implements EditPartFactory
{
	public EditPart createEditPart(EditPart context, Object model)
	{
		ImageFileEditPart part = null;
		if (model instanceof IFile)
		{
			part = new ImageFileEditPart();
		}
		if (part != null)
		{
			part.setModel(model);
		}
		return part;
	}
}
