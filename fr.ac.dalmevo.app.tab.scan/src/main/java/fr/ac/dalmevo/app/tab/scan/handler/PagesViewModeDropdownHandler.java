/*
 * Steps the radio state of the pages view mode command to its next value each time the dropdown
 * command runs.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

public class PagesViewModeDropdownHandler extends AbstractHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ICommandService commandService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ICommandService.class);

		// The state is found by the view mode command id and the standard radio state id, and its
		// value is read as a String.
		State viewMode = commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.PagesViewMode").getState("org.eclipse.ui.commands.radioState");

		viewMode.setValue(getNextStateValue((String) viewMode.getValue()));

		return null;
	}

	/**
	 * Cycles veryhigh, high, medium, low, mosaique and back to veryhigh. Any other value, null
	 * included, gives high.
	 */
	private static String getNextStateValue(String value) {
		if ("veryhigh".equals(value)) {
			return "high";
		}
		if ("high".equals(value)) {
			return "medium";
		}
		if ("medium".equals(value)) {
			return "low";
		}
		if ("low".equals(value)) {
			return "mosaique";
		}
		if ("mosaique".equals(value)) {
			return "veryhigh";
		}
		return "high";
	}

}
