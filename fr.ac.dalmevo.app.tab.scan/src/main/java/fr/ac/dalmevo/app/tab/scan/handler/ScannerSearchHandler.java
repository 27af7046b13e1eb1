/*
 * Opens the scanner search wizard and then asks the scanner source provider to refresh its scanner
 * selection. The search dialog is the only step that is guarded: the provider lookup and the
 * refresh run outside the try block. An exception thrown there therefore leaves execute without
 * being caught here.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.generic.tools.scanner.wizard.SearchScannerDialog;
import fr.ac.dalmevo.app.tab.scan.provider.ScannerSourceProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.services.ISourceProviderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle search scanner action
 */
public class ScannerSearchHandler extends AbstractHandler
{
	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(ScannerSearchHandler.class);

	public ScannerSearchHandler()
	{
		
	}
	
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Any failure while opening the dialog is logged, and the scanner menu below is
		// refreshed even when the search fails.
		try
		{
			// The dialog's parent is the display's active shell, and that shell can be null when
			// no shell has focus.
			WizardDialog wizardDialog = new SearchScannerDialog(Display.getDefault().getActiveShell());
			wizardDialog.open();
		}
		catch(Exception ex)
		{
			log.warn("Unable to open the search scanner dialog", ex);
		}
		// Refresh available scanner menu
		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		// The refresh goes to the provider registered under the active-scanner-name variable, the
		// same one ScannerNameHandler updates. The cast requires that provider to be a
		// ScannerSourceProvider.
		ScannerSourceProvider scannerSourceProvider = (ScannerSourceProvider)sourceProviderService.getSourceProvider("fr.ac.dalmevo.app.tab.scan.variable.ActiveScannerName");
		scannerSourceProvider.refreshScannerSelection();
		return null;
	}

}
