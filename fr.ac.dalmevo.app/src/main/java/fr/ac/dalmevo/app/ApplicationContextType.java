/*
 * Two context kinds, free and business, carrying no behavior.
 */
package fr.ac.dalmevo.app;

public enum ApplicationContextType {
	SCANTO_FREE, SCANTO_BUSINESS
}
