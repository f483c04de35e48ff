package com.elvator.notepad;

import android.text.InputType;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.notepad.provider.ND;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.InputValidator;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * Picks a group for a note: one of the groups in ND, or a new one typed in; the handler gets it.
 */
public class TagSelectFragment extends CommonListFragment {
	private final String current;
	private final ITagSelectHandler tagHandler;

	public TagSelectFragment(CommonListActivity activity, String current, ITagSelectHandler handler) {
		super(activity);
		this.current = current;
		this.tagHandler = handler;
	}

	@Override
	public void fillListView(List<ListItem> list) {
		// The summary read also fills ND.Categories. Only that side effect is wanted here; the
		// returned notes are discarded.
		if (ND.Categories.isEmpty()) {
			ND.getNoteListSummury(mActivity.getContentResolver());
		}
		for (String key : ND.Categories.keySet()) {
			// The note's present group is marked, so the spoken entry tells the user which one is
			// already set.
			list.add(new CmdListItem(0, key, (key.equals(current) ? "当前分组，" : "") + "含有"
					+ ND.Categories.get(key) + "篇笔记"));
		}
		// Id 2 marks the "new group" entry. Existing groups use 0, and onCmdItemClicked tells them
		// apart by this id.
		list.add(new CmdListItem(2, "创建新的分类"));
	}

	@Override
	public String getPromptText() {
		return "选择分组界面";
	}

	@Override
	public void onCmdItemClicked(CmdListItem item) {
		if (item.cmdStrId == 2) {
			// The typed name goes through the same select path as a listed group, so the handler
			// cannot tell a new group from an old one.
			InputDialog.openInput(mActivity, "请输入分类名称", getPromptText(), "", InputType.TYPE_CLASS_TEXT,
					new InputValidator(2, 15, false), new InputDialog.IInputHandler() {
						@Override
						public void onInput(String text) {
							select(text);
						}
					});
		} else {
			select(item.cmdStr);
		}
	}

	/** The handler first sets the chosen group; then this level closes, and the one below is filled anew. */
	private void select(String tag) {
		tagHandler.onSelect(tag);
		mActivity.back();
	}
}
