/*
 * Creates a workspace project named "scan" with "page" and "thumbnail" folders and keeps them in
 * static fields that the getters return. The Activator calls createScanProject on start and
 * deleteScanProject on stop. Creation first deletes any existing project, so each run starts
 * empty. Before creation the getters return null. Deletion clears only the project field, not the
 * folder fields.
 */
package fr.ac.dalmevo.app.model.project;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanProjectFactory {
	private static final Logger log = LoggerFactory.getLogger(ScanProjectFactory.class);

	public static final String SCAN_PROJECT_ID = "scan"; //$NON-NLS-1$

	public static final String PAGE_FOLDER_ID = "page"; //$NON-NLS-1$
	public static final String THUMBNAIL_FOLDER_ID = "thumbnail"; //$NON-NLS-1$

	private static IProject scanProject;

	private static IFolder pageFolder;

	private static IFolder thumbnailFolder;

	public static void createScanProject() throws CoreException {
		IWorkspaceDescription workspaceDescription = ResourcesPlugin.getWorkspace().getDescription();
		if (workspaceDescription != null) {
			// Turns off the workspace file-state policy. A changed description takes effect only
			// once it is written back through setDescription.
			workspaceDescription.setApplyFileStatePolicy(false);
			ResourcesPlugin.getWorkspace().setDescription(workspaceDescription);
		}

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(SCAN_PROJECT_ID);
		if (project.exists()) {
			try {
				// Deletes the contents too, forcing past resources that are out of sync. A failure
				// is only logged.
				project.delete(true, true, null);
			} catch (CoreException e) {
				log.warn("Unable to delete project", e);
			}
		}

		// Checked again because a failed delete leaves the old project in place, and it is then
		// reused as it is.
		if (!project.exists()) {
			project.create(null);
		}

		if (!project.isOpen()) {
			project.open(null);
		}

		pageFolder = project.getFolder(PAGE_FOLDER_ID);
		if (!pageFolder.exists()) {
			// Forced creation, with the folder made in the local file system.
			pageFolder.create(true, true, null);
		}

		thumbnailFolder = project.getFolder(THUMBNAIL_FOLDER_ID);
		if (!thumbnailFolder.exists()) {
			thumbnailFolder.create(true, true, null);
		}

		// Assigned last. If any earlier step throws, the project field keeps its previous value
		// even though the folder fields may already point at the new folders.
		scanProject = project;
	}

	public static void deleteScanProject() throws CoreException {
		if (scanProject != null) {
			scanProject.delete(true, true, null);
		}

		// Not reached if delete throws, so the field then keeps the project.
		scanProject = null;
	}

	public static IProject getScanProject() {
		return scanProject;
	}

	public static IFolder getPageFolder() {
		return pageFolder;
	}

	public static IFolder getThumbnailFolder() {
		return thumbnailFolder;
	}

}
