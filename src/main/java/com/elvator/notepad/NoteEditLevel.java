/*
 * Shows an editable form for an existing note as a list of four rows: title, content, category and
 * save. Each of the first three rows opens an input or a category picker, stores the result in a
 * local copy, updates the row's description and calls refreshModel. Save checks the copies, writes
 * them into the note, stores it through ND and leaves the screen, while isBackConfirm compares the
 * copies with the note to detect unsaved edits.
 */
package com.elvator.notepad;

import android.text.InputType;

import com.elvator.common.ListItem;
import com.elvator.notepad.provider.ND;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.InputValidator;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.text.Formatter;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class NoteEditLevel extends CommonListFragment {
	private final NoteBean nb;
	/**
	 * Working copies, seeded from the note in the constructor; the note itself changes only when
	 * saving.
	 */
	private String title = "", content = "", category = "";

	public NoteEditLevel(CommonListActivity activity, NoteBean nb) {
		super(activity);
		this.nb = nb;
		this.title = nb.getTitle();
		this.content = nb.getContent();
		this.category = nb.getCategory();
	}

	@Override
	public String getHelpText() {
		return "在笔记的每一项内容均填写合法后,点击保存将笔记保存到手机当中";
	}

	@Override
	public void fillListView(List<ListItem> cmdList) {
		cmdList.add(new CommandListItem("标题", Fusion.isEmpty(title) ? "未输入" : title,
				new CommandListItem.OnClickedEvent() {
					@Override
					public void onClicked(final CommandListItem item) {
						InputDialog.openInput(mActivity, "请输入笔记的标题", getPromptText(), 
								title, InputType.TYPE_CLASS_TEXT,
								new InputValidator(1, 100, false), new InputDialog.IInputHandler() {

									@Override
									public void onInput(String text) {
										title = text;
										// Changing cmdDes on the clicked item then refreshing
										// updates the row without rebuilding the list.
										item.cmdDes = Fusion.isEmpty(title) ? "未输入" : title;
										refreshModel();
									}
						});
					}
				}));

		cmdList.add(new CommandListItem("内容", Fusion.isEmpty(content) ? "未输入" : Formatter
				.getAbstract(content, 150), new CommandListItem.OnClickedEvent() {
					@Override
					public void onClicked(final CommandListItem item) {
						InputDialog.openInput(mActivity, "请输入笔记的内容", getPromptText(), 
								content, InputType.TYPE_CLASS_TEXT,
								new InputValidator(2, -1, true), new InputDialog.IInputHandler() {

									@Override
									public void onInput(String text) {
										content = text;
										item.cmdDes = Fusion.isEmpty(content) ? "未输入"
												: Formatter.getAbstract(content, 150);
										refreshModel();
									}
						});
					}
				}));

		cmdList.add(new CommandListItem("分组", !Fusion.isEmpty(category) ? category : "未输入",
				new CommandListItem.OnClickedEvent() {
					@Override
					public void onClicked(final CommandListItem item) {
						// The picker opens as its own screen, starting from the current category,
						// and reports the pick back through the handler.
						mActivity.enter(new TagSelectFragment(mActivity, category, new ITagSelectHandler() {
							@Override
							public void onSelect(String tag) {
								category = tag;
								item.cmdDes = Fusion.isEmpty(category) ? "未输入"
										: category;
								refreshModel();
							}
						}));
					}
				}));
		
		cmdList.add(new CommandListItem("保存", new CommandListItem.OnClickedEvent() {
			@Override
			public void onClicked(CommandListItem item) {
				// Title and content are required, while an empty category falls back to the
				// uncategorised label below.
				if (Fusion.isEmpty(title)) {
					Fusion.syncTTS("您需要输入合法的标题才能保存");
					return;
				}

				if (Fusion.isEmpty(content)) {
					Fusion.syncTTS("您需要输入笔记内容才能保存");
					return;
				}

				if (Fusion.isEmpty(category)) {
					category = mActivity.getString(R.string.note_uncategory);
				}

				// The copies are written into the note only after all checks pass, so a rejected
				// save leaves it unchanged.
				nb.setTitle(title);
				nb.setContent(content);
				nb.setCategory(category);
				ND.saveNote(mActivity.getContentResolver(), nb, true);
				mActivity.back();
			}
		}));
	}

	@Override
	public String getPromptText() {
		// Uses the note's saved title, so the prompt does not change while the title is being
		// edited.
		return nb.getTitle() + "编辑界面";
	}

	@Override
	public boolean isBackConfirm() {
		// Returns true when any working copy differs from the value stored in the note.
		if (!title.equals(nb.getTitle())) {
			return true;
		}
		if (!content.equals(nb.getContent())) {
			return true;
		}
		if (!category.equals(nb.getCategory())) {
			return true;
		}
		return false;
	}
}
