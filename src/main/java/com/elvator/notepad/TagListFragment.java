package com.elvator.notepad;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.notepad.provider.ND;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * The groups of the notes with their counts, in ND's order; a group opens its note list.
 */
public class TagListFragment extends CommonListFragment {
	/**
	 * The same list object is handed to every NoteListLevel opened from here. It is refilled in
	 * place, so a list kept elsewhere sees the fresh notes.
	 */
	private final List<NoteBean> nbs;
	/**
	 * False only for the first fill, which uses the notes passed in rather than reading them
	 * again.
	 */
	private boolean filled;

	public TagListFragment(CommonListActivity activity, List<NoteBean> nbs) {
		super(activity);
		this.nbs = nbs;
	}

	@Override
	public void fillListView(List<ListItem> list) {
		// Coming back from a note list, the notes are read again: they may have been changed there.
		// With none left this list stays empty: NoteViewFragment goes back from it (ND.TotalCount).
		if (filled) {
			List<NoteBean> notes = ND.getNoteListSummury(mActivity.getContentResolver());
			nbs.clear();
			nbs.addAll(notes);
		}
		filled = true;
		for (String key : ND.Categories.keySet()) {
			list.add(new CmdListItem(0, key, "含有" + ND.Categories.get(key) + "篇笔记"));
		}
	}

	@Override
	public String getPromptText() {
		return "笔记分组界面";
	}

	@Override
	public void onCmdItemClicked(CmdListItem item) {
		// cmdStr is the group key, as listed from ND.Categories.
		mActivity.enter(new NoteListLevel(mActivity, nbs, item.cmdStr));
	}
}
