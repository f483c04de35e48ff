package com.elvator.common.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Attaches itself to a view as its touch listener and reports the view's gestures to
 * {@link #onGesture(int, MotionEvent)} with the codes of GestureActions. Taps wait for a
 * possible double tap; drags (25) are reported only with {@link #setSwipeEnabled(boolean)}.
 */
public class GestureTouchListener implements View.OnTouchListener {
	private final GestureTracker tracker;

	public GestureTouchListener(Context context, View view) {
		tracker = new GestureTracker(context, new GestureTracker.Callback() {
			@Override
			public boolean wantsAction(int action) {
				// Claiming every code makes the tracker hold back each right fling for up to 400
				// ms in case a second follows, even if onGesture ignores double flings.
				return true;
			}

			@Override
			public void onAction(int action, MotionEvent event) {
				onGesture(action, event);
			}
		});
		tracker.setDoubleTapEnabled(true);
		// Replaces any touch listener the view already had. Creating this object is enough to
		// start receiving gestures.
		view.setOnTouchListener(this);
	}

	/**
	 * @param action the touch-action code
	 * @param event the event that ended the gesture (for a drag, the current move)
	 */
	protected void onGesture(int action, MotionEvent event) {
	}

	/** Hands a touch-action code to onGesture as if it had been recognised (no event with it). */
	public void performTouchAction(int code) {
		onGesture(code, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return tracker.onTouchEvent(event);
	}

	public void setLongPressEnabled(boolean enabled) {
		tracker.setLongPressEnabled(enabled);
	}

	/** Reports slow finger drags as code 25, move by move. */
	public void setSwipeEnabled(boolean enabled) {
		tracker.setDragEnabled(enabled);
	}
}
