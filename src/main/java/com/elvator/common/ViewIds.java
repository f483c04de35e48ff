package com.elvator.common;

import com.elvator.notepad.R;

/** View ids used by the common screens. */
public final class ViewIds {
	public static final int displayedtext = R.id.displayedtext;
	public static final int linearlayout = R.id.linearlayout;

	private ViewIds() {
	}
}
