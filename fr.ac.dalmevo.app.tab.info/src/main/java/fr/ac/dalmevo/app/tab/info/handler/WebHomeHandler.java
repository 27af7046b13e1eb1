/*
 * Command handler that asks the operating system to open the web home address from the message
 * bundle with its default program.
 */
package fr.ac.dalmevo.app.tab.info.handler;

import fr.ac.dalmevo.app.tab.info.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.program.Program;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebHomeHandler extends AbstractHandler {

	/**
	 * Logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(WebHomeHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Exceptions from the launch are logged as a warning, not rethrown.
		try{
			Program.launch(Messages.WebHomeHandler_HREF);
		   } catch (Exception ex) {
		       log.warn("http command not found", ex);
		    }
		
		return null;
	}
}
