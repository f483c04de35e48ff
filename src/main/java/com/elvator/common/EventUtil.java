package com.elvator.common;

import android.view.MotionEvent;

public final class EventUtil {
	private EventUtil() {
	}

	/**
	 * Turns a hover event (as delivered while touch exploration is on) into the matching touch
	 * event: enter is down, move is move, exit is up. The caller recycles the result.
	 */
	public static MotionEvent toTouchEvent(MotionEvent hover) {
		// obtain works on a copy, so the caller's hover event is left as it was.
		MotionEvent e = MotionEvent.obtain(hover);
		switch (hover.getActionMasked()) {
			case MotionEvent.ACTION_HOVER_ENTER:
				e.setAction(MotionEvent.ACTION_DOWN);
				break;
			case MotionEvent.ACTION_HOVER_MOVE:
				e.setAction(MotionEvent.ACTION_MOVE);
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				e.setAction(MotionEvent.ACTION_UP);
				break;
			// Any other action keeps its hover action unchanged.
			default:
				break;
		}
		return e;
	}
}
