/*
 * Makes a scanner dpi choice the current one. It updates the command's radio state, then passes
 * the same parameter value to the source provider that serves the active scanner dpi variable.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.dalmevo.app.tab.scan.provider.ScannerSourceProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.services.ISourceProviderService;

public class ScannerDpiHandler extends AbstractHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// if already checked, do nothing
		if (HandlerUtil.matchesRadioState(event))
			return null;

		// else checked the new one
		HandlerUtil.updateRadioState(event.getCommand(), event.getParameter("org.eclipse.ui.commands.radioStateParameter"));

		// This point is reached only when the choice actually changed, so reselecting the current
		// dpi leaves the provider untouched.
		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);

		// The provider is looked up by the variable it serves and cast to ScannerSourceProvider.
		ScannerSourceProvider scannerSourceProvider = (ScannerSourceProvider) sourceProviderService.getSourceProvider("fr.ac.dalmevo.app.tab.scan.variable.ActiveScannerDpi");

		scannerSourceProvider.setActiveDpi(event.getParameter("org.eclipse.ui.commands.radioStateParameter"));

		return null;
	}

}
