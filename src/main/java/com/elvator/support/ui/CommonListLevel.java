package com.elvator.support.ui;

import com.elvator.common.view.CommonGestureListView;

/**
 * One level of a CommonListActivity: the page shown there and what the activity keeps of it
 * while a deeper level is shown.
 */
public class CommonListLevel {
	private final CommonListFragment page;
	/** The focused row when the level was left. */
	int savedPosition = -1;
	/** The list's listeners before and after the page filled its rows. */
	CommonGestureListView.Listeners listenersBefore, listenersAfter;

	CommonListLevel(CommonListFragment page) {
		this.page = page;
	}

	public CommonListFragment getCurrentPage() {
		return page;
	}
}
