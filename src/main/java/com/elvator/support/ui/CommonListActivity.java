/*
 * Hosts a stack of list pages in one gesture list view and routes input to the page on top. enter
 * saves the current level's selected row, takes back its listeners, pushes the new level, fills it
 * and speaks its prompt; back pops, refills the level below, restores its selection and speaks its
 * prompt. Speech readiness arrives asynchronously from SpeechManager; until then prompts are held,
 * only the latest one kept, and spoken once ready. Taps, the right fling, back, and activity
 * results all go to the current page.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListItemAdapter;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeechManager;
import com.elvator.common.gesture.GestureActions;
import com.elvator.common.gesture.GestureTracker;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.notepad.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;

import java.util.ArrayList;
import java.util.List;

import app.permission.core.PermissionManager;
import lib.dm.speech.ISpeechService;

/**
 * A screen showing one spoken list (layout list) whose content is a stack of levels, each a
 * CommonListFragment. {@link #enter} shows a new level and speaks its prompt, {@link #back}
 * returns to the level below and fills it again; back on the first level finishes the screen.
 * The first level's prompt, or the prompt of a level entered over it before speech is ready, is
 * preceded by mEnterString; a null mEnterString keeps them silent.
 */
public class CommonListActivity extends ListTouchFormActivity implements AdapterView.OnItemClickListener {
	public CommonGestureListView mListView;
	public ListView mNormalListView;
	protected ListItemAdapter mListAdapter;
	/** The number of levels shown; 1 is the first level. */
	protected int mCurrentLevel;
	/** The speech app's service when it is bound, else null. */
	protected ISpeechService mService;

	/**
	 * Bottom to top; the last entry is the level shown, and mCurrentLevel mirrors its size.
	 */
	private final List<CommonListLevel> levels = new ArrayList<CommonListLevel>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean speechReady;
	/**
	 * Only the most recent prompt is kept; a later speakPrompt before speech is ready replaces it.
	 */
	private String pendingPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty means prompts are spoken without a prefix; null would keep them silent.
		mEnterString = "";
		setContentView(R.layout.list);
		mListView = (CommonGestureListView) findViewById(R.id.list);
		mNormalListView = mListView;
		mListAdapter = (ListItemAdapter) mListView.getAdapter();
		mListView.setOnItemClickListener(this);
		mListView.setTouchAction(GestureActions.FLING_RIGHT, new GestureActions.OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureTracker.Actor actor) {
				CommonListFragment page = getCurrentPage();
				if (page != null) page.onRightFling();
			}
		});
		// The callback is posted to the main thread rather than run directly, so onSpeechReady
		// runs after onCreate returns.
		SpeechManager.getInstance().init(this, new Runnable() {
			@Override
			public void run() {
				// Posted: the subclass's onCreate must have run before onServiceConneted.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onSpeechReady();
					}
				});
			}
		});
		applyTheme();
		mListView.requestFocus();
	}

	private void applyTheme() {
		// -1 means the speech settings hold no theme, so the system setting is used, defaulting to
		// the first theme.
		int themeId = SpeechManager.getInstance().getInt("ListTouchFormSet", -1);
		if (themeId == -1) {
			themeId = android.provider.Settings.System.getInt(getContentResolver(), "ListTouchFormSet", LISTTOUCHFORMTHEME_1);
		}
		if (themeId == LISTTOUCHFORMTHEME_2) {
			mListView.setBackgroundResource(R.color.common_list_bg_2);
			mListAdapter.setLightTheme(true);
			mListView.setDivider(getResources().getDrawable(R.color.common_list_divider_2));
			mListView.setDividerHeight(1);
		} else {
			mListView.setBackgroundResource(R.color.common_list_bg);
			mListView.setDivider(getResources().getDrawable(R.color.common_list_divider));
			mListView.setDividerHeight(1);
		}
	}

	private void onSpeechReady() {
		// Runs once, and not at all when the screen is closing.
		if (isFinishing() || isDestroyed() || speechReady) return;
		speechReady = true;
		mService = SpeechManager.getInstance().getService();
		if (pendingPrompt != null) {
			SpeechManager.getInstance().speak(pendingPrompt);
			pendingPrompt = null;
		}
		onServiceConneted();
	}

	/** Called once speech is ready. */
	public void onServiceConneted() {
	}

	private void speakPrompt(String text) {
		if (TextUtils.isEmpty(text)) return;
		if (speechReady) {
			SpeechManager.getInstance().speak(text);
		} else {
			pendingPrompt = text;
		}
	}

	/** Shows the page as a new level: fills it and speaks its prompt. */
	public void enter(CommonListFragment fragment) {
		CommonListLevel current = getCurrentLevel();
		if (current != null) {
			// Restored by back when this level is shown again.
			current.savedPosition = mListView.getSelectedPosition();
			leave(current);
		}
		CommonListLevel level = new CommonListLevel(fragment);
		levels.add(level);
		mCurrentLevel = levels.size();
		fill(level);
		String prompt = fragment.getPromptText();
		// Example: mEnterString "A" and prompt "B" speak "A，B"; a prompt equal to "A" after
		// trimming speaks just the prompt; an empty prompt speaks "A".
		if (levels.size() == 1 || !speechReady) {
			if (mEnterString == null) return;
			if (!TextUtils.isEmpty(mEnterString) && !mEnterString.trim().equals(prompt == null ? null : prompt.trim())) {
				prompt = TextUtils.isEmpty(prompt) ? mEnterString : mEnterString + "，" + prompt;
			}
		}
		speakPrompt(prompt);
	}

	/** Returns to the level below, filled again; on the first level, finishes. */
	public void back() {
		// With one level or none left there is nothing below to return to.
		if (levels.size() <= 1) {
			finish();
			return;
		}
		CommonListLevel current = levels.remove(levels.size() - 1);
		leave(current);
		mCurrentLevel = levels.size();
		CommonListLevel level = getCurrentLevel();
		fill(level);
		// savedPosition is -1 when the level was never left through enter.
		mListView.selectItem(level.savedPosition, true, false);
		speakPrompt(level.getCurrentPage().getPromptText());
	}

	private void fill(CommonListLevel level) {
		CommonListFragment page = level.getCurrentPage();
		List<ListItem> list = page.getListModel();
		// The list is cleared and shown empty before the first snapshot, so the before/after
		// listener pair brackets exactly what fillListView sets; leave reverts that difference.
		list.clear();
		mListView.setItemsData(list);
		level.listenersBefore = mListView.saveListeners();
		page.fillListView(list);
		level.listenersAfter = mListView.saveListeners();
		mListView.setItemsData(list);
	}

	/** Takes back the list listeners that the level's page set while filling. */
	private void leave(CommonListLevel level) {
		if (level.listenersBefore != null) {
			mListView.revertListeners(level.listenersBefore, level.listenersAfter);
		}
	}

	public CommonListLevel getCurrentLevel() {
		return levels.isEmpty() ? null : levels.get(levels.size() - 1);
	}

	private CommonListFragment getCurrentPage() {
		CommonListLevel level = getCurrentLevel();
		return level == null ? null : level.getCurrentPage();
	}

	public BaseAdapter getListAdapter() {
		return mListAdapter;
	}

	public CommonGestureListView getListView() {
		return mListView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonListFragment page = getCurrentPage();
		ListItem item = mListAdapter.getItem(position);
		// Rows that are not clickable, and taps while no page is shown, are ignored.
		if (page == null || item == null || !item.isClickable()) return;
		if (mListView.getSelectedPosition() != position) mListView.selectItem(position, false, false);
		// Checked before the CmdListItem branch because CommandListItem extends CmdListItem; an
		// item without its own handler falls through to onCmdItemClicked.
		if (item instanceof CommandListItem && ((CommandListItem) item).onClickedEvent != null) {
			((CommandListItem) item).onClickedEvent.onClicked((CommandListItem) item);
		} else if (item instanceof CmdListItem) {
			page.onCmdItemClicked((CmdListItem) item);
		} else {
			page.onDataItemClicked(item);
		}
	}

	@Override
	public void onBackPressed() {
		CommonListFragment page = getCurrentPage();
		// A page with unsaved changes gets a confirm dialog, and back runs only on confirm.
		if (page != null && page.isBackConfirm()) {
			ConfirmDialog.open(this, "您的修改尚未保存，确定要放弃修改并返回吗？", new FullScreenDialog.onResultListener() {
				@Override
				public void onResult(boolean confirm) {
					if (confirm) back();
				}
			});
		} else {
			back();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CommonListFragment page = getCurrentPage();
		// Only the page on top receives the result.
		if (page != null) page.onActivityResult(requestCode, resultCode, data);
	}
}
