package fr.ac.generic.tools.image.action;

import java.nio.file.Path;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Desktop helpers for documents
 */
public class DocumentUtils {

	private static final Logger log = LoggerFactory.getLogger(DocumentUtils.class);

	/**
	 * Open a document with the desktop's program for its type
	 *
	 * @param document file to show
	 */
	public static void showDocument(final Path document) {
		// Callers are jobs: SWT's Program must run on the UI thread, and the job need not wait for it
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Program.launch returns false when the desktop has no program for the file's
				// type. The path is made absolute so the launch does not depend on the working
				// directory.
				if (!Program.launch(document.toAbsolutePath().toString())) {
					log.warn("No program to show " + document); //$NON-NLS-1$
				}
			}
		});
	}
}
