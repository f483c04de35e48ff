/*
 * Shows a full-screen four-digit password keypad and maps hardware keys onto its cells: key down
 * speaks the cell's label, and key up enters it. The view calls back into this dialog through
 * setInputHandler once four characters are entered. The dialog then closes and passes the entry to
 * the caller's handler.
 */
package com.elvator.notepad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elvator.support.app.InputDialog.IInputHandler;

public class PasswordInputDialog extends Dialog implements IInputHandler {
	public static void show(Activity activity, IInputHandler handler) {
		new PasswordInputDialog(activity, handler).show();
	}
	
	private PasswordInputView calculatorView;
	/**
	 * Holds the code of the last key pressed until a key is released, so auto-repeated key-down
	 * events for a held key are spoken only once.
	 */
	private int lastKeyCode = -1;
	
	private final IInputHandler inputHandler;

	/**
	 * Indexed by keyCode minus KEYCODE_0, it gives a keypad cell: KEYCODE_0 gives cell 10, which
	 * shows "0", and KEYCODE_1 gives cell 0, which shows "1".
	 */
	private int[] keyMap = new int[] { 10, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

	public PasswordInputDialog(Context context, IInputHandler inputHandler) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.inputHandler = inputHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_input);
		calculatorView = (PasswordInputView) findViewById(R.id.myview);
		calculatorView.setInputHandler(this);
	}
	
	@Override
	public void onInput(String content) {
		// The dialog is dismissed before forwarding, so the handler runs with the keypad already
		// closed.
		dismiss();
		if (inputHandler != null) {
			inputHandler.onInput(content);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (lastKeyCode != keyCode) {
			lastKeyCode = keyCode;
			// The center key maps to cell 9, the blank cell, and delete maps to cell 11, the
			// delete cell.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				calculatorView.speak(9);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				calculatorView.speak(11);
				return true;
			}
			switch (keyCode) {
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				calculatorView.speak(keyMap[keyCode - KeyEvent.KEYCODE_0]);
				return true;
			}
		}
		// Menu presses are consumed on key down and act as delete on release.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		lastKeyCode = -1;

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			calculatorView.doCmd(9);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_DEL) {
			calculatorView.doCmd(11);
			return true;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
			calculatorView.doCmd(keyMap[keyCode - KeyEvent.KEYCODE_0]);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
