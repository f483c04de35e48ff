package com.elvator.common.view;

import android.view.KeyEvent;

/**
 * Key-press callbacks of the gesture list view.
 */
public final class KeyPressHandler {
	/**
	 * Only holds the listener interface and is never instantiated.
	 */
	private KeyPressHandler() {
	}

	public interface OnKeyLongPressedListener {
		/** Called when the centre or enter key is held down; the key's release then opens nothing. */
		boolean onKeyLongPress(int keyCode, KeyEvent event);
	}
}
