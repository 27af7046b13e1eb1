/*
 * Sets up the workbench: each window gets an ApplicationWorkbenchWindowAdvisor and opens on the
 * scan perspective, and the window layout is saved and restored. It also sets the perspective bar
 * defaults and forces the presentation factory. Before shutdown it may ask for confirmation,
 * depending on the "app.exit" preference.
 */
package fr.ac.dalmevo.app;

import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.model.project.ScanProjectFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {
	private static final String INITIAL_WINDOWS_PERSPECTIVE_ID = Activator.PERSPECTIVE_SCAN_ID;

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return INITIAL_WINDOWS_PERSPECTIVE_ID;
	}

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);

		configurer.setSaveAndRestore(true);

		List<String> perspectiveIds = new ArrayList<String>();
		perspectiveIds.add(Activator.PERSPECTIVE_SCAN_ID);
		perspectiveIds.add(Activator.PERSPECTIVE_INFO_ID);

		// Joins the ids with commas, for example "scanId,infoId"; the first flag stops a leading
		// comma from being added. This is only a default, so a value the user has stored wins.
		StringBuffer pbarBuffer = new StringBuffer();
		boolean first = true;
		for (String perspectiveId : perspectiveIds) {
			if (!first)
				pbarBuffer.append(',');
			first = false;
			pbarBuffer.append(perspectiveId);
		}
		PlatformUI.getPreferenceStore().setDefault(IWorkbenchPreferenceConstants.PERSPECTIVE_BAR_EXTRAS,
				pbarBuffer.toString());

		// setValue, not setDefault: the presentation is forced at every startup (4.x dropped the constant of this
		// key and ignores it).
		PlatformUI.getPreferenceStore().setValue("presentationFactoryId", //$NON-NLS-1$
				Activator.PRESENTATION_SCAN_ID);
	}

	@Override
	public boolean preShutdown() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// "ask.documents" asks only when pages exist, and "ask.always" always asks; any other
		// value, an empty one included, exits without a prompt.
		String exitValue = AppPreference.getPreferenceStore().getString("app.exit");

		if ("ask.documents".equals(exitValue)) {
			boolean hasPages = false;
			try {
				// Counts only the files directly in the page folder. If reading the folder fails
				// or a class is missing, hasPages stays false and the app exits without asking.
				hasPages = ScanProjectFactory.getPageFolder().members(IResource.FILE).length > 0;
			} catch (CoreException e) {
			} catch (NoClassDefFoundError e) {
			}

			if (hasPages && !MessageDialog.openQuestion(shell, Messages.ApplicationWorkbenchAdvisor_TITLE,
					Messages.ApplicationWorkbenchAdvisor_ASK_PAGES_EXIT)) {
				// A No answer cancels the shutdown.
				return false;
			}
		} else if ("ask.always".equals(exitValue)) {
			if (!MessageDialog.openQuestion(shell, Messages.ApplicationWorkbenchAdvisor_TITLE,
					Messages.ApplicationWorkbenchAdvisor_ASK_EXIT)) {
				return false;
			}
		}

		// Reached only when no prompt was refused.
		return super.preShutdown();
	}
}
