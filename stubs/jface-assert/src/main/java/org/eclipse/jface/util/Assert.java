/*
 * Stand-in for JFace's org.eclipse.jface.util.Assert, which JFace 4.x no longer has while GEF 3.2 (the only GEF on
 * Maven Central) still calls it: a fragment of org.eclipse.jface with the four members GEF calls, handed on to the
 * runtime's Assert.
 */
package org.eclipse.jface.util;

/**
 * Argument checks: a failed check throws the runtime's AssertionFailedException.
 */
public final class Assert {

	private Assert() {
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}
}
