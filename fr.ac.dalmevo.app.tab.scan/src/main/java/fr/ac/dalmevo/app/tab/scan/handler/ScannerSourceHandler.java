/*
 * Handles a scan-source choice made from a radio-style menu. It first moves the command's radio
 * state to the chosen value. It then passes that same value to the scanner source provider that is
 * registered under the active-scanner-source variable.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.dalmevo.app.tab.scan.provider.ScannerSourceProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;
import org.eclipse.ui.services.ISourceProviderService;

public class ScannerSourceHandler extends AbstractHandler
{
	public ScannerSourceHandler()
	{
		
	}

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Choosing the item that is already checked returns at once, so neither the radio state
		// nor the provider is touched again.
		if (HandlerUtil.matchesRadioState(event))
			return null;
		HandlerUtil.updateRadioState(event.getCommand(), event.getParameter(RadioState.PARAMETER_ID));
		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		// The cast requires the provider registered for this variable to be a
		// ScannerSourceProvider; any other type throws ClassCastException.
		ScannerSourceProvider scannerSourceProvider = (ScannerSourceProvider)sourceProviderService.getSourceProvider("fr.ac.dalmevo.app.tab.scan.variable.ActiveScannerSource");
		scannerSourceProvider.setActiveSource(event.getParameter(RadioState.PARAMETER_ID));
		return null;
	}
}
