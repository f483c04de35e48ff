/*
 * Builds a spoken, list-driven settings screen for the text editor, pushing one CommonListFragment
 * per level with enter and popping it with back. onCreate creates the TextSplitter held in
 * settings before either entry screen opens, and every nested fragment reads and writes that same
 * object: split modes, empty-line skipping, teleprompter delay and text size. An intent flag set
 * by launch decides whether the teleprompter page or the main menu opens first. Split-mode edits
 * are written back with saveSplitModes, and each change is confirmed by speech through Fusion.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.Logger;
import com.elvator.common.SelectorWidget;
import com.elvator.support.Fusion;
import com.elvator.support.tts.InVoiceEngineSettingsFragment;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class DMEditorSettings extends CommonListActivity {

	/**
	 * Shared by every fragment built here; it is only assigned in onCreate, so no fragment may be
	 * created before that.
	 */
	protected TextSplitter settings;

	/**
	 * The teleprompterMode flag travels as the TeleprompterSettings extra, which onCreate checks
	 * to skip the main menu and open the teleprompter page directly.
	 */
	public static void launch(Activity parent, boolean teleprompterMode) {
		Intent intent = new Intent(parent, DMEditorSettings.class);
		intent.putExtra("TeleprompterSettings", teleprompterMode);
		parent.startActivity(intent);
	}

	/**
	 * Three levels: the list of split modes taken from settings, then a two-item menu for the
	 * chosen mode, then the separator editor.
	 */
	private void showSplitSettings() {
		this.enter(new CommonListFragment(this) {

			/**
			 * 编辑自定义文章分隔符方案
			 */
			private void editSplitMode(final SplitMode splitMode) {
				mActivity.enter(new CommonListFragment(mActivity) {

					// Working copy of the mode's separators; the SplitMode itself is only changed
					// when onRightFling saves, so edits are not applied to it if the editor is
					// left any other way.
					private String separators = splitMode.getSeperator();

					// Decided by length alone: true when the working string holds 53 characters,
					// whatever they are.
					private boolean isAllSelected() {
						return separators.length() == 53;
					}

					@Override
					public void fillListView(List<ListItem> itemList) {
						// Id -1 is the select-all toggle, and its label flips with the current
						// state.
						itemList.add(new CmdListItem(-1, isAllSelected() ? "取消全部选中" : "全部选中"));
						// Each candidate character gets its index in the candidate string as its
						// id, so onCmdItemClicked can find the character again with charAt; the
						// description shows whether it is in the working set.
						for (int i = 0; i < "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}~@#$￥%^&*/\\_=\n 　+-©…".length(); i++) {
							char ch = "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}~@#$￥%^&*/\\_=\n 　+-©…".charAt(i);
							itemList.add(new CmdListItem(i, Logger.getCharName(ch),
									separators.contains(String.valueOf(ch)) ? "已选中" : "未选中"));
						}
					}

					@Override
					public String getPromptText() {
						return "拆分方案编辑界面，请选择拆分标点右滑保存";
					}

					@Override
					public void onCmdItemClicked(CmdListItem item) {
						if (item.cmdStrId == -1) {
							boolean isAllSelected = isAllSelected();
							// Spoken before the list is rebuilt, so it echoes the label of the
							// action just taken, e.g. 已 followed by 全部选中.
							Fusion.syncTTS("已" + item.cmdStr);
							// When everything is selected the set is cleared; any other state,
							// even a partial set, is replaced by every candidate.
							separators = isAllSelected ? "" : "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}~@#$￥%^&*/\\_=\n 　+-©…";
							// The toggle's label and every row's state change at once, so the
							// whole list is rebuilt rather than patched row by row.
							List<ListItem> itemList = getListModel();
							itemList.clear();
							fillListView(itemList);
						} else {
							char ch = "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}~@#$￥%^&*/\\_=\n 　+-©…".charAt(item.cmdStrId);
							if (separators.contains(String.valueOf(ch))) {
								// replace drops every occurrence of the character, so no duplicate
								// is left behind.
								separators = separators.replace(String.valueOf(ch), "");
								item.cmdDes = "未选中";
							} else {
								// Appended at the end, so the saved separator string keeps the
								// order in which characters were picked.
								separators += ch;
								item.cmdDes = "已选中";
							}
							Fusion.syncForceTTS(item.cmdDes);
						}
						this.refreshModel();
					}

					@Override
					public void onRightFling() {
						// An empty set is refused and the editor stays open; e.g. deselecting
						// every character and flinging right only speaks a warning.
						if (TextUtils.isEmpty(separators)) {
							Fusion.syncTTS("您至少需要选中1个符号！");
							return;
						}
						// Copy back to the mode, persist all modes, then return to the mode menu.
						splitMode.setSeperator(separators);
						settings.saveSplitModes();
						Fusion.syncForceTTS("设置成功");
						mActivity.back();
					}

				});

			}

			/**
			 * 显示拆分方案管理菜单
			 */
			private void showSplitModeMenu(final SplitMode splitMode) {
				// Item 0 enables or disables the mode, its label naming the opposite of the
				// current state; item 1 opens the separator editor.
				this.mActivity.enter(new CommonListFragment(this.mActivity) {

					@Override
					public void fillListView(List<ListItem> itemList) {
						itemList.add(new CmdListItem(0, splitMode.isValid() ? "停用" : "启用"));
						itemList.add(new CmdListItem(1, "编辑"));
					}

					@Override
					public String getPromptText() {
						return "拆分方案操作界面";
					}

					@Override
					public void onCmdItemClicked(CmdListItem item) {
						switch (item.cmdStrId) {
						case 0:
							// Flips the flag and saves all modes at once before returning to the
							// mode list.
							boolean valid = !splitMode.isValid();
							splitMode.setValid(valid);
							settings.saveSplitModes();
							Fusion.syncForceTTS(valid ? "已启用" : "已停用");
							mActivity.back();
							break;
						case 1:
							editSplitMode(splitMode);
							break;
						}
					}

				});
			}

			@Override
			public void fillListView(List<ListItem> itemList) {
				// Split modes are added as ListItems directly, and onDataItemClicked casts them
				// back to SplitMode.
				itemList.addAll(settings.getSplitModes());
			}

			@Override
			public String getPromptText() {
				return "拆分设置界面";
			}

			@Override
			public void onDataItemClicked(ListItem listItem) {
				SplitMode splitMode = (SplitMode) listItem;
				showSplitModeMenu(splitMode);
			}
		});

	}
	
	private void showTeleprompterSettings() {
		this.enter(new CommonListFragment(this) {

			// getDescription asks settings for the current delay on every call instead of storing
			// it, so the row follows each new delay.
			public CmdListItem teleprompterDelayItem = new CmdListItem(StringRes.teleprompter_delay_setting,
					DMEditorSettings.this.getString(StringRes.teleprompter_delay_setting)) {
				@Override
				protected String getDescription() {
					return settings.getDelayDescription(settings.getTeleprompterDelay());
				}
			};
			
			@Override
			public void fillListView(List<ListItem> itemList) {
				// Row for the voice engine of TextSplitter.preference, with the engine name as its
				// description; isSwitchOnOff is overridden to false for it.
				itemList.add(new CmdListItem(StringRes.voice_vol_settings, mActivity.getString(StringRes.voice_vol_settings),
						TextSplitter.preference.getInVoiceEngine().getName()) {
					@Override
					public boolean isSwitchOnOff() {
						return false;
					}
				});
				itemList.add(teleprompterDelayItem);
			}

			@Override
			public String getPromptText() {
				return "提词器设置界面";
			}

			/**
			 * 接收调节后的提词器跟读速度等级调节
			 */
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Request code 1 matches the startActivityForResult call for the delay selector
				// below.
				if (requestCode == 1) {
					if (resultCode == RESULT_OK) {
						// -1 marks a missing result; the stored delay is then kept, but success is
						// still spoken.
						int teleprompterDelay = data.getIntExtra("SelectResult1", -1);
						if (teleprompterDelay != -1) {
							settings.setTeleprompterDelay(teleprompterDelay);
						}
						Fusion.syncForceTTS("设置成功");
						refreshModel();
					} else
						Fusion.syncForceTTS("取消设置");
				}
			}

			@Override
			public void onCmdItemClicked(CmdListItem item) {
				if (item.cmdStrId == StringRes.voice_vol_settings) {
					DMEditorSettings.this
							.enter(new InVoiceEngineSettingsFragment(mActivity, TextSplitter.preference));
				} else if (item.cmdStrId == StringRes.teleprompter_delay_setting) {
					// Opens the selector with one counter ranging from 0 to 30, starting at the
					// current delay; the chosen value comes back as SelectResult1.
					Intent intent = new Intent(DMEditorSettings.this.getApplication(), SelectorWidget.class);
					intent.putExtra("Selectors", 1);
					intent.putExtra("StartValue1", 0);
					intent.putExtra("EndValue1", 30);
					intent.putExtra("CurrentValue1", settings.getTeleprompterDelay());
					intent.putExtra("CounterPrompt1", "请设置跟读间隔，当前等级为");
					DMEditorSettings.this.startActivityForResult(intent, 1);
					// Previews each level as it changes: the sample text gets a pause marker of
					// 300 times the level between its lines, e.g. level 5 gives [p1500] and level
					// 0 gives [p0].
					SelectorWidget.setListener(new SelectorWidget.ValueListener() {

						@Override
						public void onValueChanged(int value) {
							int pause = 300 * value;
							Fusion.syncTTS(settings.getDelayDescription(value) + "：" + "锄禾日当午，[p" + pause + "]汗滴禾下土，[p" + pause + "]谁知盘中餐，[p"
									+ pause + "]粒粒皆辛苦。");
						}
					});
				}
			}

		});
	}

	private void showTextSizeSettings() {
		this.enter(new CommonListFragment(this) {

			@Override
			public void fillListView(List<ListItem> itemList) {
				// The size itself is the item id, so onCmdItemClicked reads it back from cmdStrId
				// without a lookup.
				int[] sizes = new int[] { 14, 32, 48 };
				for (int i = 0; i < sizes.length; i++) {
					int textSize = sizes[i];
					itemList.add(new CmdListItem(textSize, getTextSizeName(textSize)));
				}
			}

			@Override
			public String getPromptText() {
				return "字体设置界面";
			}

			@Override
			public void onCmdItemClicked(CmdListItem item) {
				final int textSize = item.cmdStrId;
				settings.setTextSize(textSize);
				Fusion.syncForceTTS("设置成功!");
				mActivity.back();
			}
		});

	}

	/**
	 * Maps a size to its spoken name; 14 and any size not listed fall back to the standard name.
	 */
	protected String getTextSizeName(int textSize) {
		String name;
		switch (textSize) {
		case 32:
			name = "大字体";
			break;
		case 48:
			name = "超大字体";
			break;
		case 14:
		default:
			name = "标准";
			break;
		}
		return name;
	}

	/**
	 * Dispatches root-menu clicks by the string resource id used as cmdStrId; an id that matches
	 * none of them does nothing.
	 */
	protected void handleCmdItem(CommonListFragment cf, CmdListItem item) {
		if (item.cmdStrId == StringRes.split_settings) {
			showSplitSettings();
		} else if (item.cmdStrId == StringRes.hide_empty_lines) {
			// This option changes in place: the row's description is updated directly and the same
			// fragment refreshed, instead of entering a new page.
			settings.toggleSkipEmptyLine();
			item.cmdDes = settings.isSkipEmptyLine() ? "开启" : "关闭";
			Fusion.syncForceTTS("已" + item.cmdDes);
			cf.refreshModel();
		} else if (item.cmdStrId == StringRes.teleprompter_settings) {
			showTeleprompterSettings();
		} else if (item.cmdStrId == StringRes.text_size_settings) {
			showTextSizeSettings();
		}
	}

	protected void showEditorSettings() {
		this.enter(new CommonListFragment(this) {

			@Override
			public void fillListView(List<ListItem> itemList) {

				itemList.add(new CmdListItem(StringRes.split_settings, DMEditorSettings.this.getString(StringRes.split_settings)));
				itemList.add(new CmdListItem(StringRes.hide_empty_lines,
						DMEditorSettings.this.getString(StringRes.hide_empty_lines),
						settings.isSkipEmptyLine() ? "开启" : "关闭"));
				itemList.add(new CmdListItem(StringRes.teleprompter_settings, DMEditorSettings.this.getString(StringRes.teleprompter_settings)));

				// The text size row describes the current size by name, e.g. 32 shows as the
				// large-font name.
				int textSize = settings.getTextSize();
				itemList.add(new CmdListItem(StringRes.text_size_settings, DMEditorSettings.this.getString(StringRes.text_size_settings),
						DMEditorSettings.this.getTextSizeName(textSize)));
			}

			@Override
			public String getPromptText() {
				return "超级编辑器设置界面";
			}

			@Override
			public void onCmdItemClicked(CmdListItem item) {
				handleCmdItem(this, item);
			}

		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any fragment is entered, since all of them read from it.
		settings = new TextSplitter(true);
		if (getIntent().getBooleanExtra("TeleprompterSettings", false)) {
			showTeleprompterSettings();
		} else {
			showEditorSettings();
		}
	}

}
