/*
 * Command handler whose execute method performs no action and returns null for every event.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ScannerNameDropdownHandler extends AbstractHandler
{
	
	public ScannerNameDropdownHandler()
	{
		
	}
	
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		return null;
	}
	
}
