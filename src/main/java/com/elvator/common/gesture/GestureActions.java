package com.elvator.common.gesture;

import android.view.MotionEvent;

/**
 * The touch-action codes that GestureTracker recognises, and the listener a view hands them to.
 */
public final class GestureActions {
	/** Fling up: previous. */
	public static final int FLING_UP = 1;
	/** Fling down: next. */
	public static final int FLING_DOWN = 2;
	/** Fling left: back. */
	public static final int FLING_LEFT = 3;
	/** Fling right. */
	public static final int FLING_RIGHT = 4;
	/** Tap. */
	public static final int TAP = 20;
	/** Double tap. */
	public static final int DOUBLE_TAP = 21;
	/** Long press. */
	public static final int LONG_PRESS = 23;
	/** A slow drag of the finger, reported on each move. */
	public static final int DRAG = 25;
	/** Two flings right in a row. */
	public static final int DOUBLE_FLING_RIGHT = -8;

	/**
	 * Codes are matched by value only and are not contiguous (1 to 4, 20, 21, 23, 25, -8), so none
	 * can serve as an array index. 0 is unused because GestureTracker reads 0 as nothing held
	 * back.
	 */
	private GestureActions() {
	}

	public interface OnTouchActionListener {
		/**
		 * @param event the event that ended the gesture, or null when the action was not made by a touch
		 * @param actor what was recognised
		 */
		void onTouchActionPerformed(MotionEvent event, GestureTracker.Actor actor);
	}
}
