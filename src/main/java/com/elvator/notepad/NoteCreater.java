/*
 * Walks through creating or editing a note as a chain of dialogs that share the title, content,
 * category and note fields of this object. createNormalNote asks for the content; confirming it
 * opens inputTitle, and confirming the title opens selectCate. Backing out of the title step
 * reopens the content step, and closing the category list without a pick reopens the title step.
 * Picking a category calls save, which fills in missing values and writes the note through ND.
 * createRapidNote skips the title and category steps, and updateNode seeds the fields from an
 * existing note before starting the chain.
 */
package com.elvator.notepad;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.editor.ListFormDialog;
import com.elvator.notepad.provider.ND;
import com.elvator.support.Fusion;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.InputValidator;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteCreater {
	/**
	 * Stays null for a new note until save creates it; updateNode sets it to an existing note, and
	 * save reuses it, so later saves write into the same bean.
	 */
	private NoteBean nb;
	private CommonListActivity mActivity;
	private String title, content, category;
	private CommonListFragment.RefreshRequestHandler handler;

	/**
	 * Reset at the start of selectCate and set by a pick, so the dismiss listener can tell a
	 * chosen category from a closed list.
	 */
	private boolean tagSelected = false;
	private Dialog tagSelectDialog;

	public NoteCreater(CommonListActivity activity) {
		mActivity = activity;
		content = "";
		category = mActivity.getString(R.string.note_uncategory);
	}

	// Up to and including the first sentence delimiter, otherwise at most the first 16 characters.
	private String getAbstract(String content) {
		if (TextUtils.isEmpty(content)) {
			return content;
		}

		Pattern pattern = Pattern.compile("(\n|\r|\r\n|!|;|\\?|。|！|？|；)");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			int pos = matcher.start();
			// A delimiter at index 0 is skipped and the search goes on; e.g. "Buy milk;then eggs"
			// matches ';' at 8 and returns "Buy milk;", delimiter included.
			if (pos > 0) {
				return content.substring(0, pos + 1);
			}
		}
		// Reached when no delimiter lies past index 0; e.g. a 20-character line with no delimiter
		// gives its first 16 characters.
		return content.length() > 16 ? content.substring(0, 16) : content;
	}

	private void inputTitle() {
		final InputDialog dialog = new InputDialog(mActivity, "请输入笔记的标题，如果不输入，将截取笔记内容第一句前最长16个字作为标题") {
			@Override
			public void onBackPressed() {
				// Going back from the title step returns to the content step, whose input is
				// filled from the content field.
				dismiss();
				createNormalNote();
			};
		};
		// The field may hold a title from an earlier pass or from updateNode, so it prefills the
		// input.
		dialog.setInput(title == null ? "" : title);
		dialog.setValidator(new InputValidator(0, 100, false) {
			@Override
			public String getLimitString() {
				return null;
			}
		});
		dialog.setInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setOnResultListener(new FullScreenDialog.onResultListener() {
			@Override
			public void onResult(boolean confirm) {
				if (confirm) {
					title = dialog.getInput();
					selectCate();
				} else {
					createNormalNote();
				}
			}
		});
		dialog.show();
	}

	private void save() {
		// Stops before any field or the bean is touched, so the user can retry.
		if (Fusion.isEmpty(content)) {
			Fusion.syncTTS("您需要输入笔记内容才能保存");
			return;
		}
		if (Fusion.isEmpty(title)) {
			// An empty title is derived from the content through getAbstract.
			title = getAbstract(content);
		}
		if (Fusion.isEmpty(category)) {
			category = mActivity.getString(R.string.note_uncategory);
		}

		if (nb == null) { 
			nb = new NoteBean();
		}

		nb.setTitle(title);
		nb.setContent(content);
		nb.setCategory(category);

		ND.saveNote(mActivity.getContentResolver(), nb, true);
		// The handler is set only by updateNode, so a brand-new note triggers no refresh callback.
		if (handler != null) {
			handler.onRefreshRequest(nb);
		}
	}

	private void selectCate() {
		tagSelected = false;

		tagSelectDialog = new ListFormDialog(mActivity, new ListFormDialog.ListDataProvider() {
			private void onSelect(String tag) {
				// Set before the dismiss below, because dismissing runs the listener that would
				// otherwise reopen the title step.
				tagSelected = true;
				category = tag;
				save();
				tagSelectDialog.dismiss();
			}

			@Override
			public String getPrompt() {
				return "选择分组界面";
			}

			@Override
			public void onFlingRight() {
				// A right fling saves with the category already held in the field.
				onSelect(category);
			}

			@Override
			public void fillListView(List<ListItem> cmdList) {
				// Each existing category becomes a row with command id 0 and its note count; id 2
				// is the extra row that creates a new category.
				for (String key : ND.Categories.keySet()) {
					int count = ND.Categories.get(key);
					cmdList.add(new CommandListItem(0,
							key, "含有" + count + "篇笔记"));
				}

				cmdList.add(new CommandListItem(2,
						"创建新的分类"));
			}

			@Override
			public void onCmdItemClicked(ListFormDialog dialog, final CmdListItem cmdItem) {
				// Ids match those given in fillListView: 0 picks the clicked row's name, 2 asks
				// for a new name and picks it once entered.
				switch (cmdItem.cmdStrId) {
					case 0:
						onSelect(cmdItem.cmdStr);
						break;
					case 2:
						InputDialog.openInput(mActivity, "请输入分类名称", getPrompt(), "",
								InputType.TYPE_CLASS_TEXT, new InputValidator(2, 15, false),
								new InputDialog.IInputHandler() {
									@Override
									public void onInput(String text) {
										onSelect(text);
									}
								});
						break;
				}
			}
		});

		tagSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing the list without a pick goes back one step to the title dialog.
				if (!tagSelected) {
					inputTitle();
				}
			}
		});
		tagSelectDialog.show();
	}

	public void createNormalNote() {
		final InputDialog dialog = new InputDialog(mActivity, "请输入笔记的内容") {
			@Override
			public void onBackPressed() {
				// For a new note the input is cleared before the dialog handles back; an edited
				// note keeps what was typed.
				if (nb == null) {
					this.setInput("");
				}
				super.onBackPressed();
			};
		};
		dialog.setCancelText(null);
		dialog.setInput(content == null ? "" : content);
		dialog.setValidator(new InputValidator(2, -1, true));
		dialog.setInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setOnResultListener(new FullScreenDialog.onResultListener() {
			@Override
			public void onResult(boolean confirm) {
				if (confirm) {
					content = dialog.getInput();
					inputTitle();
				}
			}

		});
		dialog.show();
	}

	public void createRapidNote() {
		final String defaultCate = "快速记事";
		InputDialog.openInput(mActivity, "请输入内容进行快速记事", null, content, InputType.TYPE_CLASS_TEXT,
				new InputValidator(2, -1, true), new InputDialog.IInputHandler() {
					@Override
					public void onInput(String text) {
						content = text;
						// The category is fixed here, and the title is left to save, which derives
						// one from the content when the title field is empty.
						category = defaultCate;
						save();
					}
				});
	}

	public void updateNode(NoteBean nb, CommonListFragment.RefreshRequestHandler handler) {
		// These fields replace any state from an earlier note, so later saves overwrite this bean
		// and report to this handler.
		this.nb = nb;
		this.handler = handler;

		title = nb.getTitle();
		content = nb.getContent();
		category = nb.getCategory();

		createNormalNote();
	}
}
