/*
 * Stand-in for the Nebula animation package (org.eclipse.nebula.animation.movement), which Maven Central does not
 * serve: a small replacement written from the program's callers.
 */
package org.eclipse.nebula.animation.movement;

/**
 * Exponential ease-out movement: fast at first, then slowing down to the end.
 */
public class ExpoOut {

	/**
	 * Returns how far the movement is at a given time.
	 * 
	 * @param time
	 *            the elapsed part of the movement's duration, from 0 to 1
	 * @return the covered part of the distance, from 0 to 1
	 */
	public double getValue(final double time) {
		return time >= 1 ? 1 : 1 - Math.pow(2, -10 * time);
	}
}
