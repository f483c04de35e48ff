package com.elvator.common;

import com.elvator.notepad.R;

/** Layout ids used by the common screens. */
public final class LayoutIds {
	public static final int selectwidget = R.layout.selectwidget;

	private LayoutIds() {
	}
}
