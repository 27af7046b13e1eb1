/*
 * Shows one titled group for each scanner known to ScannerAction, with one line of text for each
 * kind of capability, or a single label when no scanner is known; the only button is OK.
 * getScanners runs the SANE search on first use, so opening the dialog before any search can block
 * while scanimage answers.
 */
package fr.ac.generic.tools.scanner.dialog;

import fr.ac.generic.tools.scanner.Messages;
import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.data.ScannerDataTools;
import fr.ac.generic.tools.scanner.model.data.ScannerInterface;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Lists each known scanner with what it supports.
 */
public class ScannerCapabilityDialog extends Dialog {

	public ScannerCapabilityDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ScannerCapabilityDialog_TITLE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Returns a copy of the known list, searching the machine first when no list is known yet.
		Scanner[] scanners = ScannerAction.getScanners();
		if (scanners.length == 0) {
			new Label(composite, SWT.NONE).setText(Messages.ScannerCapabilityDialog_NONE);
		}
		for (Scanner scanner : scanners) {
			Group group = new Group(composite, SWT.NONE);
			group.setText(scanner.getName());
			group.setLayout(new GridLayout());
			// The interface line maps SHOW_MODE to the show text and any other mode to the hide
			// text.
			addLine(group, Messages.ScannerCapabilityDialog_INTERFACES, scanner.getSupportedScannerInterface(),
					mode -> mode == ScannerInterface.SHOW_MODE ? Messages.ScannerCapabilityDialog_INTERFACE_SHOW
							: Messages.ScannerCapabilityDialog_INTERFACE_HIDE);
			addLine(group, Messages.ScannerCapabilityDialog_SIZES, scanner.getSupportedScannerPaperSize(), ScannerDataTools::getPaperSizeLabel);
			addLine(group, Messages.ScannerCapabilityDialog_SOURCES, scanner.getSupportedScannerPaperSource(), ScannerDataTools::getPaperSourceLabel);
			addLine(group, Messages.ScannerCapabilityDialog_COLORS, scanner.getSupportedScannerPixelType(), ScannerDataTools::getColorLabel);
			addLine(group, Messages.ScannerCapabilityDialog_RESOLUTIONS, scanner.getSupportedScannerResolution(), ScannerDataTools::getResolutionLabel);
			// Transfer types are plain strings, so they are shown as they stand.
			addLine(group, Messages.ScannerCapabilityDialog_TRANSFERS, scanner.getSupportedScannerTransferFileType(), String::valueOf);
		}
		return composite;
	}

	private static <T> void addLine(Composite parent, String message, List<T> values, Function<T, String> label) {
		// An empty list joins to an empty string, so the line still appears with nothing after its
		// label; a scanner that told nothing is shown this way.
		String text = values.stream().map(label).collect(Collectors.joining(", ")); //$NON-NLS-1$
		new Label(parent, SWT.WRAP).setText(NLS.bind(message, text));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Replaces the default OK and Cancel pair: the dialog only informs, so there is nothing to
		// cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
