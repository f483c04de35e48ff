/*
 * Shows the prompt as large centred text and speaks it with the swipe hint. Each gesture or key
 * that gives an answer goes through answer(), which always sets a result before finishing.
 */
package com.elvator.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvator.common.gesture.GestureActions;
import com.elvator.common.gesture.GestureTouchListener;

/**
 * A full-screen spoken question (extra "PromptString"). Fling right or the centre/enter key
 * answers yes (RESULT_OK); fling left or back answers no (RESULT_CANCELED).
 */
public class DialogActivity extends TouchFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String prompt = getIntent().getStringExtra("PromptString");
		TextView view = new TextView(this);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(24);
		view.setText(prompt);
		setContentView(view);
		// The listener is not kept in a field. Gestures other than the two flings are ignored, so
		// the screen stays open.
		new GestureTouchListener(this, view) {
			@Override
			protected void onGesture(int action, MotionEvent event) {
				if (action == GestureActions.FLING_RIGHT) {
					answer(true);
				} else if (action == GestureActions.FLING_LEFT) {
					answer(false);
				}
			}
		};
		mEnterString = prompt;
		// A null prompt speaks only the hint; otherwise the concatenation would speak the text
		// "null".
		SpeechManager.getInstance().stopAndSpeak((prompt == null ? "" : prompt) + "，右划确定，左划取消");
	}

	private void answer(boolean ok) {
		// An empty Intent is passed, so the caller receives non-null data for both answers.
		setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
			answer(true);
			return true;
		}
		// Keys other than centre and enter are left to the base class.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back closes the screen only through answer(), with
		// RESULT_CANCELED.
		answer(false);
	}
}
