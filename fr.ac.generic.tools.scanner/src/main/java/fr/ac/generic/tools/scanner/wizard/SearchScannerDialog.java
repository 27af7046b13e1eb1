/*
 * Opens a one-page wizard that runs the scanner search as soon as the dialog is shown, then lists
 * the names found. create schedules the search; the page runs ScannerAction.searchScanners under
 * an undetermined progress bar and only then marks itself complete, which enables Finish. The
 * page's found array is the state shared with the wizard: performFinish hands it to
 * ScannerAction.setScanners.
 */
package fr.ac.generic.tools.scanner.wizard;

import fr.ac.generic.tools.scanner.Messages;
import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard searching the scanners again. On Finish, the scanners found become the known ones of
 * ScannerAction.
 */
public class SearchScannerDialog extends WizardDialog {

	private static final Logger log = LoggerFactory.getLogger(SearchScannerDialog.class);

	private final SearchPage page;

	public SearchScannerDialog(Shell parentShell) {
		this(parentShell, new SearchPage());
	}

	/**
	 * The private constructor lets the anonymous wizard and the dialog share the one page that the
	 * public constructor creates.
	 */
	private SearchScannerDialog(Shell parentShell, SearchPage page) {
		super(parentShell, new Wizard() {
			{
				setWindowTitle(Messages.SearchScannerDialog_TITLE);
				setNeedsProgressMonitor(true);
				addPage(page);
			}

			@Override
			public boolean performFinish() {
				// found is set before the page becomes complete, so by Finish it holds either the
				// result or, after a failure, an empty array.
				ScannerAction.setScanners(page.found);
				return true;
			}
		});
		this.page = page;
	}

	@Override
	public void create() {
		super.create();
		// The search needs the dialog open to show its progress
		getShell().getDisplay().asyncExec(() -> {
			if (!getShell().isDisposed()) {
				page.search();
			}
		});
	}

	/**
	 * Runs the search and shows the scanners found.
	 */
	private static class SearchPage extends WizardPage {

		private Label label;

		private List list;

		private Scanner[] found;

		SearchPage() {
			super("search"); //$NON-NLS-1$
			setTitle(Messages.SearchScannerDialog_TITLE);
			setDescription(Messages.SearchScannerDialog_DESCRIPTION);
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout());
			label = new Label(composite, SWT.WRAP);
			label.setText(Messages.SearchScannerDialog_SEARCH);
			label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			list = new List(composite, SWT.BORDER | SWT.V_SCROLL);
			list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			setControl(composite);
		}

		void search() {
			try {
				// fork true runs the search off the UI thread while the progress bar moves;
				// cancelable false shows no cancel button.
				getContainer().run(true, false, (IProgressMonitor monitor) -> {
					monitor.beginTask(Messages.SearchScannerDialog_SEARCH, IProgressMonitor.UNKNOWN);
					found = ScannerAction.searchScanners();
					monitor.done();
				});
			} catch (InvocationTargetException | InterruptedException e) {
				log.warn("Scanner search failed", e); //$NON-NLS-1$
				// An empty array lets the code below and performFinish go on, showing the "none"
				// message.
				found = new Scanner[0];
			}
			// If the controls were disposed meanwhile, nothing is shown and the page stays
			// incomplete.
			if (list.isDisposed()) {
				return;
			}
			label.setText(found.length == 0 ? Messages.SearchScannerDialog_NONE : Messages.SearchScannerDialog_FOUND);
			for (Scanner scanner : found) {
				list.add(scanner.getName());
			}
			setPageComplete(true);
		}
	}
}
