/*
 * Switches the pages view mode radio state to the value carried by the command's radio state
 * parameter, and leaves it alone when that value is already set. Only the command state changes
 * here.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class PagesViewModeHandler extends AbstractHandler {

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

		return null;
	}

}
