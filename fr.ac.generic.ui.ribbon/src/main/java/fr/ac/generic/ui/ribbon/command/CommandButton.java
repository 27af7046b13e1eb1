/*
 * Ties a ribbon button to a workbench command both ways. A selection runs the command through the
 * handler service, and a command listener copies the command's enabled state onto the button. The
 * listener is removed when the button is disposed, and the initial state is set last.
 */
package fr.ac.generic.ui.ribbon.command;

import com.hexapixel.widgets.ribbon.RibbonButton;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ICommandListener;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds a ribbon button to a command: a click executes the command, and the button is enabled as the command is.
 */
public class CommandButton {
	private static final Logger log = LoggerFactory.getLogger(CommandButton.class);

	public CommandButton(final RibbonButton button, final String commandId) {
		button.addListener(SWT.Selection, e -> {
			IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
			try {
				handlerService.executeCommand(commandId, null);
			} catch (Exception ex) {
				log.warn("Unable to execute command [{}]", commandId, ex);
			}
		});

		final Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId);
		final ICommandListener commandListener = event -> {
			// The command can outlive the button, so a late event must not touch a disposed
			// widget.
			if (event.isEnabledChanged() && !button.isDisposed()) {
				button.setEnabled(command.isEnabled());
			}
		};
		command.addCommandListener(commandListener);
		button.addDisposeListener(e -> command.removeCommandListener(commandListener));
		button.setEnabled(command.isEnabled());
	}
}
