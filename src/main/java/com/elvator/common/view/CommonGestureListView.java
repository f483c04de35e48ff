package com.elvator.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;

import com.elvator.common.EventUtil;
import com.elvator.common.ListItem;
import com.elvator.common.ListItemAdapter;
import com.elvator.common.SpeechManager;
import com.elvator.common.gesture.GestureActions;
import com.elvator.common.gesture.GestureTracker;

import java.util.List;

/**
 * A list for a screen that speaks. It keeps its own focused row, spoken when it takes the
 * focus. Touches are gestures (GestureTracker): a tap opens the row under the finger, a slow
 * drag moves the focus to the row under the finger, every other gesture is a touch-action code
 * handed to the listener set for it with {@link #setTouchAction}. Without a listener, 1 and 2
 * move the focus to the previous and next row, and 3 is the hosting activity's back. The
 * up/down keys move the focus, centre/enter open the focused row, and holding centre/enter
 * goes to the OnKeyLongPressedListener.
 */
public class CommonGestureListView extends ListView {
	/** The listeners that a screen sets on the list, so that a screen can put back what it found. */
	public static final class Listeners {
		final SparseArray<GestureActions.OnTouchActionListener> touchActions;
		final View.OnKeyListener keyListener;
		final KeyPressHandler.OnKeyLongPressedListener keyLongPressedListener;

		Listeners(SparseArray<GestureActions.OnTouchActionListener> touchActions, View.OnKeyListener keyListener,
				KeyPressHandler.OnKeyLongPressedListener keyLongPressedListener) {
			this.touchActions = touchActions;
			this.keyListener = keyListener;
			this.keyLongPressedListener = keyLongPressedListener;
		}
	}

	private final ListItemAdapter adapter;
	private final GestureTracker tracker;
	private SparseArray<GestureActions.OnTouchActionListener> touchActions = new SparseArray<GestureActions.OnTouchActionListener>();
	private View.OnKeyListener keyListener;
	private KeyPressHandler.OnKeyLongPressedListener keyLongPressedListener;
	private boolean extendsTouchFormActivity = true;
	private boolean gestureEnabled = true;
	private boolean keyLongPressed;
	private int selectedPosition = -1;

	public CommonGestureListView(Context context) {
		this(context, null);
	}

	public CommonGestureListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public CommonGestureListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		adapter = new ListItemAdapter(context);
		// super.setAdapter is used because the list always shows its own adapter; rows come in
		// through setItemsData.
		super.setAdapter(adapter);
		tracker = new GestureTracker(context, new GestureTracker.Callback() {
			@Override
			public boolean wantsAction(int action) {
				// Only codes with a listener are claimed, so a right fling is held back for a
				// double only when DOUBLE_FLING_RIGHT has a listener.
				return touchActions.get(action) != null;
			}

			@Override
			public void onAction(int action, MotionEvent event) {
				onGesture(action, event);
			}
		});
		tracker.setDragEnabled(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Shows these rows; the list object is kept, so refreshes show its later changes. No row has the focus. */
	public void setItemsData(List<ListItem> items) {
		selectedPosition = -1;
		adapter.setFocusedPosition(-1);
		adapter.setItems(items);
	}

	/** The focused row, or -1. */
	public int getSelectedPosition() {
		// The focus index can outlive a shrinking row list, so a stale index reads as -1. For
		// example, focus 5 with 3 rows gives -1.
		return selectedPosition < adapter.getCount() ? selectedPosition : -1;
	}

	public ListItem getSelectedListItem() {
		return adapter.getItem(getSelectedPosition());
	}

	/** The view of the focused row if it is on screen, else null. */
	public View getMySelectedView() {
		int position = getSelectedPosition();
		if (position < 0) return null;
		// Children are only the rows on screen, so the offset from the first visible position
		// picks the child. Row 12 with row 10 first visible is child 2; an off-screen row gives
		// null.
		return getChildAt(position - getFirstVisiblePosition());
	}

	/** Focuses the row, brings it into view and speaks it. */
	public void focusItem(int position) {
		selectItem(position, true, true);
	}

	/**
	 * Makes the row the focused one.
	 *
	 * @param scroll bring it into view
	 * @param speak speak it
	 */
	public void selectItem(int position, boolean scroll, boolean speak) {
		// Out-of-range positions, including -1, are ignored and leave the focus as it was.
		if (position < 0 || position >= adapter.getCount()) return;
		selectedPosition = position;
		adapter.setFocusedPosition(position);
		adapter.notifyDataSetChanged();
		if (scroll) scrollToItem(position);
		if (speak) {
			String text = adapter.getSpeakString(position);
			if (text != null) SpeechManager.getInstance().stopAndSpeak(text);
		}
	}

	/** Brings the row into view. */
	public void scrollToItem(int position) {
		// setSelection runs only for a row outside the visible range, or when nothing is laid out
		// yet, so a visible row does not jump.
		if (position < getFirstVisiblePosition() || position > getLastVisiblePosition()
				|| getChildCount() == 0) {
			setSelection(position);
		}
	}

	/** Sets (or with null removes) the listener of a touch-action code. */
	public void setTouchAction(int action, GestureActions.OnTouchActionListener listener) {
		if (listener == null) {
			touchActions.remove(action);
		} else {
			touchActions.put(action, listener);
		}
	}

	/**
	 * Hands a touch-action code to its listener, or does the list's own action for it. The
	 * list's gesture recognition calls this for every gesture it makes out.
	 *
	 * @return whether anything handled the code
	 */
	public boolean performTouchAction(int action) {
		return performTouchAction(action, null);
	}

	private boolean performTouchAction(int action, MotionEvent event) {
		GestureActions.OnTouchActionListener listener = touchActions.get(action);
		// A listener takes priority over the list's own action for the same code, including 1, 2
		// and 3.
		if (listener != null) {
			listener.onTouchActionPerformed(event, new GestureTracker.Actor(action));
			return true;
		}
		switch (action) {
			case GestureActions.FLING_UP:
				moveFocus(-1);
				return true;
			case GestureActions.FLING_DOWN:
				moveFocus(1);
				return true;
			case GestureActions.FLING_LEFT:
				if (extendsTouchFormActivity) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.onBackPressed();
						return true;
					}
				}
				return false;
			default:
				return false;
		}
	}

	/**
	 * @param enabled whether touches are gestures (else the plain list's touch handling)
	 * @param longPressTimeout how long a still finger makes a long press, in ms
	 */
	public void setGestureEnabled(boolean enabled, int longPressTimeout) {
		gestureEnabled = enabled;
		tracker.setLongPressTimeout(longPressTimeout);
	}

	/** Whether a fling left without a listener is the back of the activity that shows the list. */
	public void setExtendsTouchFormActivity(boolean extendsTouchFormActivity) {
		this.extendsTouchFormActivity = extendsTouchFormActivity;
	}

	public void setOnKeyLongPressedListener(KeyPressHandler.OnKeyLongPressedListener listener) {
		keyLongPressedListener = listener;
	}

	@Override
	public void setOnKeyListener(View.OnKeyListener listener) {
		super.setOnKeyListener(listener);
		keyListener = listener;
	}

	/** The listeners set now. */
	public Listeners saveListeners() {
		// The code table is cloned so later setTouchAction calls leave this snapshot alone. The
		// listener objects themselves are shared and compared by identity in revertListeners.
		return new Listeners(touchActions.clone(), keyListener, keyLongPressedListener);
	}

	/**
	 * Puts back, for each listener that changed between the two saved states, the one it replaced.
	 */
	public void revertListeners(Listeners before, Listeners after) {
		// Only codes in the after snapshot are visited. A code set after but absent before gets
		// null back and so is removed.
		for (int i = 0; i < after.touchActions.size(); i++) {
			int action = after.touchActions.keyAt(i);
			if (after.touchActions.valueAt(i) != before.touchActions.get(action)) {
				setTouchAction(action, before.touchActions.get(action));
			}
		}
		if (after.keyListener != before.keyListener) {
			// Goes through setOnKeyListener so the view's real key listener changes too, not just
			// the stored copy.
			setOnKeyListener(before.keyListener);
		}
		if (after.keyLongPressedListener != before.keyLongPressedListener) {
			keyLongPressedListener = before.keyLongPressedListener;
		}
	}

	private void moveFocus(int step) {
		int count = adapter.getCount();
		if (count == 0) return;
		int position = getSelectedPosition();
		if (position == -1) {
			// With no focus, a step down starts at the first row and a step up at the last.
			// Otherwise the step is clamped, so stepping past either end focuses and speaks the
			// end row again.
			position = step > 0 ? 0 : count - 1;
		} else {
			position = Math.max(0, Math.min(count - 1, position + step));
		}
		focusItem(position);
	}

	private void onGesture(int action, MotionEvent event) {
		if (action == GestureActions.TAP) {
			// TAP and DRAG come only from the tracker here, so their event is never null;
			// performTouchAction(int) does not reach this method.
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position == INVALID_POSITION) return;
			ListItem item = adapter.getItem(position);
			if (item != null && item.isClickable()) {
				selectItem(position, false, false);
				clickItem(position);
			} else {
				selectItem(position, false, true);
			}
		} else if (action == GestureActions.DRAG) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			// Speaks only when the finger enters a new row, not on every move within one.
			if (position != INVALID_POSITION && position != selectedPosition) {
				selectItem(position, false, true);
			}
		} else {
			performTouchAction(action, event);
		}
	}

	private void clickItem(int position) {
		View view = getChildAt(position - getFirstVisiblePosition());
		performItemClick(view, position, adapter.getItemId(position));
	}

	private Activity getActivity() {
		Context context = getContext();
		// Walks the wrappers because the view's context may wrap the activity. Returns null when
		// no activity is found.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) return (Activity) context;
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!gestureEnabled) return super.onTouchEvent(ev);
		return tracker.onTouchEvent(ev);
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		// With touch exploration on, the screen reader delivers touches as hover events, so they
		// are converted and fed to the tracker.
		if (gestureEnabled && am != null && am.isTouchExplorationEnabled()) {
			MotionEvent e = EventUtil.toTouchEvent(event);
			tracker.onTouchEvent(e);
			e.recycle();
			return true;
		}
		return super.onHoverEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				moveFocus(-1);
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				moveFocus(1);
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// Only the first down of a press starts tracking, which lets onKeyLongPress fire.
				// Repeats are consumed.
				if (event.getRepeatCount() == 0) {
					keyLongPressed = false;
					event.startTracking();
				}
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			keyLongPressed = true;
			if (keyLongPressedListener != null) {
				keyLongPressedListener.onKeyLongPress(keyCode, event);
			}
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// A release after a long press, or of a cancelled key, opens nothing. The flag is
				// reset for the next press either way.
				if (!keyLongPressed && !event.isCanceled()) {
					int position = getSelectedPosition();
					ListItem item = adapter.getItem(position);
					if (item != null && item.isClickable()) clickItem(position);
				}
				keyLongPressed = false;
				return true;
			default:
				return super.onKeyUp(keyCode, event);
		}
	}
}
