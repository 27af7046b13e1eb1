package fr.ac.dalmevo.app.free;

import fr.ac.dalmevo.app.Application;
import fr.ac.dalmevo.app.ApplicationContextType;

/**
 * Application for the SCANTO FREE context.
 */
public class ApplicationFree extends Application {

	/**
	 * Selects the FREE context for all behaviour keyed on the context type.
	 */
	public ApplicationContextType getContextType() {
		return ApplicationContextType.SCANTO_FREE;
	}
}
