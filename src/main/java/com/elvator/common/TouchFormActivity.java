package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Base of the app's screens: the screen's spoken name, its help text, and the device's key
 * mapping.
 */
public class TouchFormActivity extends Activity {
	/**
	 * Set to this activity in onCreate, so it is null in field initialisers and in the
	 * constructor.
	 */
	protected Context mContext;
	/** The spoken name of the screen. */
	protected String mEnterString;
	/** What the screen says when help is asked for. */
	protected String mContextHelpString;

	/** Closes the soft keyboard when its done key is pressed. */
	protected TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Consumes only the done action. Other actions return false so the editor keeps
				// its default handling.
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * The four key-code getters give the standard Android codes. A subclass can override them for
	 * a device with other keys.
	 */
	protected int getCenterKeyCode() {
		return KeyEvent.KEYCODE_DPAD_CENTER;
	}

	protected int getEnterKeyCode() {
		return KeyEvent.KEYCODE_ENTER;
	}

	protected int getUpKeyCode() {
		return KeyEvent.KEYCODE_DPAD_UP;
	}

	protected int getDownKeyCode() {
		return KeyEvent.KEYCODE_DPAD_DOWN;
	}
}
