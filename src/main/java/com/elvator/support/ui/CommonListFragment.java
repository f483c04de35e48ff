package com.elvator.support.ui;

import android.content.Intent;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a CommonListActivity: it fills the rows, names itself, and handles taps, the
 * right fling and activity results. It is a plain object; the activity shows it through
 * {@link CommonListActivity#enter(CommonListFragment)}.
 */
public abstract class CommonListFragment {
	/** Told by a page when the data it was given has changed. */
	public interface RefreshRequestHandler {
		void onRefreshRequest(Object data);
	}

	protected CommonListActivity mActivity;
	protected RefreshRequestHandler handler;
	/**
	 * The page owns this list and reuses it on every fill; the activity shows this same instance.
	 */
	private final List<ListItem> listModel = new ArrayList<ListItem>();

	public CommonListFragment(CommonListActivity activity) {
		this(activity, null);
	}

	public CommonListFragment(CommonListActivity activity, RefreshRequestHandler handler) {
		this.mActivity = activity;
		this.handler = handler;
	}

	/** Adds the page's rows to the (empty) list. */
	public abstract void fillListView(List<ListItem> list);

	/** Spoken when the page is shown. */
	public abstract String getPromptText();

	public String getHelpText() {
		// Help defaults to the prompt.
		return getPromptText();
	}

	/** A tap on a command row (one without its own OnClickedEvent). */
	public void onCmdItemClicked(CmdListItem item) {
	}

	/** A tap on any other row. */
	public void onDataItemClicked(ListItem item) {
	}

	/** A fling right on the page. */
	public void onRightFling() {
	}

	/** The result of an activity started for a result while this page is shown. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Whether back asks the user before leaving the page. */
	public boolean isBackConfirm() {
		return false;
	}

	/** The page's rows: the list that fillListView fills and the screen shows. */
	public List<ListItem> getListModel() {
		return listModel;
	}

	/** Shows the current state of the rows again (does not refill them). */
	public void refreshModel() {
		// Notifies the activity's single adapter, which shows whichever level is on top.
		mActivity.getListAdapter().notifyDataSetChanged();
	}

	/** Refills the rows with fillListView and shows them. */
	public void refillList() {
		// The view's items are not set again; this works because the view already holds this same
		// list.
		listModel.clear();
		fillListView(listModel);
		refreshModel();
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		// The result comes back through the activity to whichever page is on top by then.
		mActivity.startActivityForResult(intent, requestCode);
	}
}
