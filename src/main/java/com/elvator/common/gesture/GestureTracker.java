package com.elvator.common.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns a stream of touch events into touch-action codes (see GestureActions): a quick stroke
 * is a fling in its main direction, a stroke held longer than a fling becomes a drag, a still
 * finger held down is a long press, a short touch is a tap. A second fling right soon after the
 * first is a double fling right when the callback wants that code; a second tap soon after the
 * first is a double tap when double taps are enabled.
 */
public class GestureTracker {
	/** What a listener is told about a recognised gesture. */
	public static final class Actor {
		public final int action;

		public Actor(int action) {
			this.action = action;
		}
	}

	public interface Callback {
		/** Whether anything listens for this code; double flings are waited for only then. */
		boolean wantsAction(int action);

		void onAction(int action, MotionEvent event);
	}

	/**
	 * Both are in ms of event time. A stroke of at most 400 ms can be a fling. A second tap or
	 * right fling pairs with the first only if it is released within 400 ms of the first one's
	 * release.
	 */
	private static final long FLING_MAX_TIME = 400;
	private static final long DOUBLE_TIMEOUT = 400;

	private final Callback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private final float minFlingDistance;
	private long longPressTimeout = ViewConfiguration.getLongPressTimeout();
	private boolean longPressEnabled = true;
	private boolean dragEnabled = false;
	private boolean doubleTapEnabled = false;

	private float downX, downY;
	private long downTime;
	private boolean moved, dragging, longPressed;
	private MotionEvent downEvent;
	private int pendingAction;
	private MotionEvent pendingEvent;

	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			flushPending();
			callback.onAction(GestureActions.LONG_PRESS, downEvent);
		}
	};

	private final Runnable pendingRunnable = new Runnable() {
		@Override
		public void run() {
			flushPending();
		}
	};

	public GestureTracker(Context context, Callback callback) {
		this.callback = callback;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 40 dp in pixels: at density 2.0 a fling needs 80 px along its main axis.
		minFlingDistance = 40 * context.getResources().getDisplayMetrics().density;
	}

	public void setLongPressEnabled(boolean enabled) {
		longPressEnabled = enabled;
	}

	public void setLongPressTimeout(long timeout) {
		longPressTimeout = timeout;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setDoubleTapEnabled(boolean enabled) {
		doubleTapEnabled = enabled;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				downTime = ev.getEventTime();
				moved = dragging = longPressed = false;
				if (downEvent != null) downEvent.recycle();
				downEvent = MotionEvent.obtain(ev);
				// Drops any timer an earlier stroke left queued before arming one for this down.
				handler.removeCallbacks(longPressRunnable);
				if (longPressEnabled) handler.postDelayed(longPressRunnable, longPressTimeout);
				break;
			case MotionEvent.ACTION_MOVE:
				if (downEvent == null || longPressed) break;
				// Slop is a straight-line distance. With a slop of 16 px, a move of 10 px on each
				// axis is 14.1 px and still counts as a tap.
				if (!moved && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
					moved = true;
					handler.removeCallbacks(longPressRunnable);
				}
				// A stroke still moving after 400 ms becomes a drag. Any held-back tap or fling is
				// reported first so the order stays right.
				if (moved && !dragging && dragEnabled && ev.getEventTime() - downTime > FLING_MAX_TIME) {
					dragging = true;
					flushPending();
				}
				if (dragging) callback.onAction(GestureActions.DRAG, ev);
				break;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(longPressRunnable);
				if (downEvent == null || longPressed || dragging) break;
				if (!moved) {
					onTap(ev);
				} else if (ev.getEventTime() - downTime <= FLING_MAX_TIME) {
					float dx = ev.getX() - downX, dy = ev.getY() - downY;
					if (Math.max(Math.abs(dx), Math.abs(dy)) >= minFlingDistance) {
						int action;
						// Ties go horizontal: dx 50, dy -50 is a right fling.
						if (Math.abs(dx) >= Math.abs(dy)) {
							action = dx > 0 ? GestureActions.FLING_RIGHT : GestureActions.FLING_LEFT;
						} else {
							action = dy > 0 ? GestureActions.FLING_DOWN : GestureActions.FLING_UP;
						}
						onFling(action, ev);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longPressRunnable);
				moved = dragging = false;
				longPressed = true; // nothing more from this stroke
				break;
			default:
				break;
		}
		return true;
	}

	private void onTap(MotionEvent ev) {
		if (!doubleTapEnabled) {
			flushPending();
			callback.onAction(GestureActions.TAP, ev);
		} else if (pendingAction == GestureActions.TAP) {
			clearPending();
			callback.onAction(GestureActions.DOUBLE_TAP, ev);
		} else {
			flushPending();
			setPending(GestureActions.TAP, ev);
		}
	}

	private void onFling(int action, MotionEvent ev) {
		if (action == GestureActions.FLING_RIGHT && pendingAction == GestureActions.FLING_RIGHT) {
			clearPending();
			callback.onAction(GestureActions.DOUBLE_FLING_RIGHT, ev);
			return;
		}
		flushPending();
		if (action == GestureActions.FLING_RIGHT && callback.wantsAction(GestureActions.DOUBLE_FLING_RIGHT)) {
			setPending(action, ev);
		} else {
			callback.onAction(action, ev);
		}
	}

	private void setPending(int action, MotionEvent ev) {
		pendingAction = action;
		pendingEvent = MotionEvent.obtain(ev);
		handler.postDelayed(pendingRunnable, DOUBLE_TIMEOUT);
	}

	private void clearPending() {
		handler.removeCallbacks(pendingRunnable);
		pendingAction = 0;
		if (pendingEvent != null) {
			pendingEvent.recycle();
			pendingEvent = null;
		}
	}

	/** Reports a held-back single gesture now. */
	private void flushPending() {
		if (pendingAction == 0) return;
		// The fields are cleared before the callback, so a callback that starts a new held-back
		// gesture keeps its own event.
		int action = pendingAction;
		MotionEvent ev = pendingEvent;
		pendingEvent = null;
		pendingAction = 0;
		handler.removeCallbacks(pendingRunnable);
		callback.onAction(action, ev);
		// The event is a copy that is recycled as soon as the callback returns, so a callback must
		// not keep it.
		if (ev != null) ev.recycle();
	}
}
