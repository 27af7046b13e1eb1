/*
 * Stand-in for the Nebula animation package (org.eclipse.nebula.animation), which Maven Central does not serve:
 * a small replacement written from the program's callers.
 */
package org.eclipse.nebula.animation;

import org.eclipse.nebula.animation.movement.ExpoOut;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Eases the mouse wheel scrolling of a gallery: each wheel step moves the vertical bar along the movement instead of
 * jumping.
 */
public class ScrollingSmoother {

	// Animation length and frame delay, in milliseconds
	private static final int DURATION = 300;

	private static final int FRAME = 15;

	private final Gallery control;

	private final ExpoOut movement;

	private final Listener wheelListener = this::wheel;

	private final Runnable frame = this::frame;

	private int start;

	private int target;

	private long startTime;

	private boolean running;

	/**
	 * Constructor.
	 * 
	 * @param control
	 *            the gallery to scroll
	 * @param movement
	 *            the easing of each scroll
	 */
	public ScrollingSmoother(final Gallery control, final ExpoOut movement) {
		this.control = control;
		this.movement = movement;
	}

	/**
	 * Turns the smooth scrolling on or off.
	 * 
	 * @param smooth
	 *            true to ease the wheel scrolling
	 */
	public void smoothControl(final boolean smooth) {
		control.removeListener(SWT.MouseVerticalWheel, wheelListener);
		if (smooth) {
			control.addListener(SWT.MouseVerticalWheel, wheelListener);
		}
	}

	private void wheel(final Event e) {
		// The bar is moved here, not by the native scrolling
		e.doit = false;
		final ScrollBar bar = control.getVerticalBar();
		// A step during an animation adds to where that animation was going
		final int from = running ? target : bar.getSelection();
		start = bar.getSelection();
		target = Math.max(0, Math.min(bar.getMaximum() - bar.getThumb(), from - (e.count * bar.getIncrement())));
		startTime = System.currentTimeMillis();
		if (!running) {
			running = true;
			control.getDisplay().timerExec(FRAME, frame);
		}
	}

	private void frame() {
		if (control.isDisposed()) {
			return;
		}
		final double time = (System.currentTimeMillis() - startTime) / (double) DURATION;
		final ScrollBar bar = control.getVerticalBar();
		bar.setSelection(start + (int) Math.round((target - start) * movement.getValue(time)));
		// The gallery follows its bar's selection events
		bar.notifyListeners(SWT.Selection, new Event());
		running = time < 1;
		if (running) {
			control.getDisplay().timerExec(FRAME, frame);
		}
	}
}
