/*
 * Shows a piece of text in a DMEditText and lets the user read and edit it mainly by speech,
 * gestures and D-pad keys. The text can come from an intent string (new, clipboard or
 * cloud-clipboard content), from a note, or from a file loaded in the background. Text longer than
 * 50000 characters is kept whole in contentBuffer, and only a window [bufferOffset, bufferEnd) of
 * it sits in the edit box; cursor moves reload that window, and edits are copied back into the
 * buffer. Every menu is a ListFormDialog that stacks ListDataProvider pages for find/replace,
 * split editing, extraction, saving to a file, a note or the cloud, translation and sharing. The
 * fields modified, contentSource, selectionAnchor, noteId and contentFile are shared by all of
 * these, and onCreate must set them before any gesture or key handler runs.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elvator.common.CmdListItem;
import com.elvator.common.EffectUtil;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.common.Logger;
import com.elvator.common.SpeakCallback;
import com.elvator.common.SpeechManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.TtsSupport;
import com.elvator.common.gesture.GestureActions;
import com.elvator.common.gesture.GestureTouchListener;
import com.elvator.editor.ListFormDialog.ListDataProvider;
import com.elvator.support.Fusion;
import com.elvator.support.SecretUtil;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog.onResultListener;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.InputDialog.IInputHandler;
import com.elvator.support.app.Validator;
import com.elvator.support.auth.ApiResponse;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;
import com.github.kevinsawicki.http.HttpRequest;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListFragment.RefreshRequestHandler;

import app.ipc.FileOperation;
import app.device.KeyPressDetector;
import lib.dm.speech.ISpeechService;
import lib.json.parser.JsonUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentDetailEditor extends TouchFormActivity implements
		DMEditText.EditActionListener, DialogInterface.OnDismissListener {
	/**
	 * Static, so the one instance is shared by every editor; onCreate sets its package each time
	 * before binding the option service that supplies cloudService.
	 */
	private static final Intent optionIntent = new Intent(
			"com.elvator.SystemOptionService.fordownload");

	/**
	 * Charset reported by Logger.detectFileCodec for the loaded file; it is assigned on the
	 * background loading thread.
	 */
	private String fileEncoding;
	/**
	 * File name chosen in the save-name dialog with ".txt" appended; onActivityResult reads it
	 * once the directory picker returns with request 3 or 5.
	 */
	String saveFileName;
	/**
	 * When true, the back key returns the current text as the "ContentDetail" result and skips
	 * every save or update prompt.
	 */
	private boolean requestResult = false;
	/**
	 * noteId is -1 unless the text belongs to a note row; it is set by the intent, by an insert in
	 * saveToNote, or by the note-save activity result. clipId identifies the clipboard row or
	 * cloud entry that updateCloud writes back to.
	 */
	private int noteId, clipId; // 剪贴板记录
	/**
	 * Bounds of the window shown in editText while largeContent is set: editText index i is
	 * contentBuffer index bufferOffset + i.
	 */
	private int bufferOffset, bufferEnd;
	/**
	 * Whole text of a large document; it is only assigned when largeContent is set, so the other
	 * paths read editText instead.
	 */
	private StringBuilder contentBuffer;
	/**
	 * Set once in loadFileAsync when the loaded text exceeds 50000 characters and never cleared;
	 * opening another file relaunches the activity instead.
	 */
	private boolean largeContent = false;

	DMEditText editText;

	/**
	 * Index in editText where the selection started; moveCursor shifts it whenever the window is
	 * reloaded so it keeps pointing at the same character.
	 */
	private int selectionAnchor = -1; // 起始点位置
	/**
	 * Reset to -1 after a file or note save, so that the back key no longer offers the clipboard
	 * update or blank-content save prompts.
	 */
	private int contentSource = -1; // 0 表示新建的空白内容，1 来自剪贴板，2 来自云剪贴板
	/**
	 * Compared with TextUtils.equals against the current text, both in showEditMenu and in
	 * onBackPressed, to decide whether an update is still needed.
	 */
	private String lastSavedText = null; // 剪贴板内容最后一次同步的文本
	/**
	 * 0 means the local clips content provider; 1 sends type "SENTENCE" with a 300-character
	 * limit; 2 sends type "CLIP" with a 5000-character limit (see updateCloud).
	 */
	private int clipboardType; // 剪贴板类型

	/**
	 * 提示语朗读的语音id及内容，用于避免重复朗读同一提示
	 */
	private String lastPrompt;
	/**
	 * Id returned by SpeechManager for lastPrompt; the finish callback sets it to -1, which lets
	 * the same prompt be spoken again.
	 */
	private int promptSpeakId;

	/**
	 * Segment last spoken by moveLine; moveChar clears it, and the copy-last-read menu items
	 * appear only while it is non-empty.
	 */
	private String lastRead;
	private boolean modified = false; // 内容是否已经被修改
	/**
	 * Set before opening the settings screen or the teleprompter, so that onResume rebuilds the
	 * splitter and reapplies the text size on return.
	 */
	private boolean needRefresh = false;

	/**
	 * Supplies segment boundaries, split modes, URL/number ranges, default file names and the text
	 * size; it is replaced on speech-service connect and on a refreshing resume.
	 */
	TextSplitter settings;

	/**
	 * 记录当前文件
	 */
	private File contentFile;
	/**
	 * Data URI of the launching intent; when contentFile cannot be read, loadFileAsync copies this
	 * URI's content into a readable file first.
	 */
	private Uri contentUri;

	/**
	 * Created lazily by getHistory; onPause saves the read position only once it exists, which
	 * happens after a file load or opening the history menu.
	 */
	private RecentFileStore historyStore;
	/**
	 * Makes the first onResume skip announcing the screen name; onActivityResult sets it again
	 * before a save, because saveFile makes its own announcement.
	 */
	private boolean firstResume = true;

	/**
	 * Receives every raw key event from onKeyDown/onKeyUp and reports taps and long presses to the
	 * listener installed by setupKeys.
	 */
	private KeyPressDetector keyHandler = new KeyPressDetector();

	/**
	 * True after a segment move made by the user, false after a character move; readPrevious
	 * deletes a whole segment instead of one character while it is true.
	 */
	private boolean reading  = false;

	/**
	 * Remote file interface from the option service; while it is non-null, saveFile writes through
	 * it instead of a FileWriter.
	 */
	private FileOperation cloudService;
	private final ServiceConnection cloudConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cloudService = FileOperation.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cloudService = null;
		}
	};

	/**
	 * Re-entry guard for onSelectionChanged2, whose own loadBuffer and setSelection calls raise
	 * further selection changes.
	 */
	private boolean scrolling = false;

	/**
	 * Opens the editor on a note; the NoteId extra makes the menus offer a note save, and
	 * saveToNote then updates that row instead of inserting a new one.
	 */
	public static void launchNote(Activity activity, int noteId,
			String content, int requestCode) {
		Intent intent = new Intent(activity, ContentDetailEditor.class);
		intent.putExtra("ContentDetail", content);
		intent.putExtra("NoteId", noteId);
		intent.putExtra("EnterString", "记事编辑器界面");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * RequestResult makes the back key hand the edited text back to the caller under
	 * "ContentDetail".
	 */
	public static void launchForResult(Activity activity, String content,
			int requestCode, String title) {
		Intent intent = new Intent(activity, ContentDetailEditor.class);
		intent.putExtra("ContentDetail", content);
		intent.putExtra("RequestResult", true);
		intent.putExtra("EnterString", title);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Only the absolute path is passed; onCreate checks that it is a file and loads it
	 * asynchronously.
	 */
	public static void launch(Context context, File file) {
		Intent intent = new Intent(context, ContentDetailEditor.class);
		intent.putExtra("ContentFile", file.getAbsolutePath());
		intent.putExtra("EnterString", "文档编辑器界面");
		context.startActivity(intent);
	}

	public static void launch(Context context, File file, String title) {
		Intent intent = new Intent(context, ContentDetailEditor.class);
		intent.putExtra("ContentFile", file.getAbsolutePath());
		intent.putExtra("EnterString", title);
		context.startActivity(intent);
	}

	/**
	 * Plain text editing with no result and no file; saving is then offered as save-to-file or
	 * save-as-note.
	 */
	public static void launch(Context context, String content, String title) {
		Intent intent = new Intent(context, ContentDetailEditor.class);
		intent.putExtra("ContentDetail", content);
		intent.putExtra("EnterString", title);
		context.startActivity(intent);
	}

	/**
	 * 显示文件打开历史
	 */
	private void showHistory(final ListFormDialog menu) {
		// Speaks a notice and pushes nothing when the history is empty; otherwise it pushes the
		// history list onto the given menu stack.
		final RecentFileStore history = getHistory();
		if (history.isHistoryEmpty()) {
			Fusion.syncTTS("没有打开历史记录");
			return;
		}

		menu.pushProvider(new HistoryMenu(this, history));
	}

	/**
	 * Two-level menu: the first page lists history entries whose cmdStr is a file path, and
	 * clicking one pushes an action page with ids 0 (open), 1 (delete entry) and anything else
	 * (clear all).
	 */
	private static class HistoryMenu extends ListDataProvider {
		private ContentDetailEditor host;
		private RecentFileStore history;

		HistoryMenu(ContentDetailEditor host, RecentFileStore history) {
			this.host = host;
			this.history = history;
		}

		@Override
		public void fillListView(List<ListItem> dataList) {
			dataList.addAll(history.getItems());
		}

		@Override
		public String getPrompt() {
			return "文件打开历史";
		}

		@Override
		public void onCmdItemClicked(ListFormDialog menu, CmdListItem item) {
			// The clicked path is captured for the inner page, which does not receive the history
			// item itself.
			final String path = item.cmdStr;
			menu.pushProvider(new ListDataProvider() {
				@Override
				public void fillListView(List<ListItem> dataList) {
					dataList.add(new CmdListItem(0, "打开"));
					dataList.add(new CmdListItem(1, "删除该条历史记录"));
					dataList.add(new CmdListItem(2, "清空所有文件历史"));
				}

				@Override
				public String getPrompt() {
					return "历史记录操作界面";
				}

				@Override
				public void onCmdItemClicked(ListFormDialog dialog, CmdListItem action) {
					if (action.cmdStrId == 0) {
						File file = new File(path);
						// A path can be in the history after its file was deleted, so existence is
						// checked before relaunching.
						if (!file.exists()) {
							Fusion.syncTTS(file.getName() + "不存在,无法打开");
							return;
						}
						// A fresh editor is started for the file and this one finishes, so buffer
						// state such as largeContent and contentBuffer starts over.
						launch(host, file);
						host.finish();
					} else if (action.cmdStrId == 1) {
						host.confirmRemove(dialog, history, path);
					} else {
						host.confirmRemove(dialog, history, null);
					}
				}
			});
		}
	}

	private void confirmRemove(final ListFormDialog menu,
			final RecentFileStore history, final String path) {
		// A null path means "clear all"; the same null test later picks the spoken result.
		String prompt = path != null ? "确定要删除该条历史记录吗？" : "确定要清空所有文件历史吗？";
		ConfirmDialog.open(this, prompt, new onResultListener() {

			@Override
			public void onResult(boolean result) {
				if (!result) {
					return;
				}
				if (path != null) {
					history.removeFile(path);
				} else {
					history.clearAll();
				}

				// The first back pops the action page; if the removal emptied the history, the
				// second back also pops the now-empty history list.
				menu.onBackPressed();

				if (history.isHistoryEmpty()) {
					menu.onBackPressed();
				}
				Fusion.syncForceTTS(path != null ? "已删除" : "已清空");
			}
		});
	}

	/**
	 * 显示提取内容的操作菜单
	 * 
	 * @param menu 上一级菜单，为空时新建菜单
	 * @param text 提取到的内容
	 */
	private void showResultActions(final ListFormDialog menu, final String text) {
		// Each test is a whole-string Pattern.matches, and one text can pass several, for example
		// "123456" also matches the phone pattern's 5-6 digit branch. With no parent menu the page
		// opens in its own dialog and also offers starting a selection at the cursor.
		final boolean noParentMenu = menu == null;
		final boolean isUrl = Pattern
				.matches(
						"(((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))",
						text);
		// Three alternatives: an 11-digit mobile number starting 1[3-9], e.g. "13900000000"; a 3-4
		// plus 4-5 digit number with optional bracketed area code and separators; or a bare 5-6
		// digit number.
		final boolean isPhone = Pattern.matches(
				"((1[3-9][0-9])\\d{8})|"
						+ "((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))|(\\d{5,6})",
				text);
		final boolean isEmail = Pattern.matches(
				"[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+",
				text);
		ListDataProvider provider = new ListDataProvider() {
			@Override
			public void fillListView(List<ListItem> dataList) {
				if (noParentMenu) {
					dataList.add(new CmdListItem(-1,
							ContentDetailEditor.this
									.getString(StringRes.selection_start)));
				}
				if (isUrl) {
					dataList.add(new CommandListItem(3, getBrowserName() + "打开", text));
					dataList.add(new CommandListItem(8, "选择浏览器打开", text));
				}
				if (isPhone) {
					dataList.add(new CommandListItem(2, "拨打电话", text));
					dataList.add(new CommandListItem(4, "发短信", text));
					// The add-friend entry is offered only from API 24 (N) on.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						dataList.add(new CommandListItem(5, "加微信好友", text));
					}
					dataList.add(new CommandListItem(9, "添加联系人", text));
				}
				if (isEmail) {
					dataList.add(new CommandListItem(7, "发送邮件", text));
				}
				// Ids 0, 1 and 6 are always listed, so the page is never empty even when no
				// pattern matched.
				dataList.add(new CommandListItem(0, "替换复制", text));
				dataList.add(new CommandListItem(1, "追加复制", text));
				dataList.add(new CommandListItem(6, "分享", text));
			}

			@Override
			public String getPrompt() {
				return "提取结果操作界面";
			}

			@Override
			public void onCmdItemClicked(ListFormDialog menu, CmdListItem data) {
				switch (data.cmdStrId) {
				case -1:
					menu.dismiss();
					// Case -1 exists only in the standalone menu and starts a selection at the
					// current cursor.
					toggleSelection();
					break;
				case 0:
				case 1:
					// The last argument picks append (id 1) or replace (id 0); the return keeps
					// the menu open for further actions.
					EditorUtils.copyTextToClipboard(ContentDetailEditor.this, text, data.cmdStrId == 1);
					return;
				case 2:
					// The companion phone app's own call action is used when it is installed;
					// otherwise a standard ACTION_CALL is tried, and any exception from starting
					// it is spoken as a failure.
					if (Logger.isInstalled(
							ContentDetailEditor.this, "com.elvator.phonepackage")) {
						Intent i = new Intent(
								"com.elvator.phonepackage.makephonecall");
						i.putExtra("PhoneNumber", text);
						startActivity(i);
					} else {
						try {
							Intent i = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + text));
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						} catch (Exception e) {
							Fusion.syncForceTTS("无法拨打电话");
						}
					}
					break;
				case 8:
				case 3: {
					String url = Pattern.matches("^http.+$", text) ? text
							: "https://" + text;
					final Uri uri = Uri.parse(url);
					String browser = getDefaultBrowser();
					final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Id 3 opens the stored default browser directly if it is installed; id 8
					// lists every activity that can handle this VIEW intent.
					if (data.cmdStrId == 3) {
						if (Logger.isInstalled(ContentDetailEditor.this, browser)) {
							browserIntent.setPackage(browser);
							startActivity(browserIntent);
						} else {
							Fusion.syncTTS("您尚未安装" + getBrowserName());
						}
					} else{
						ListFormDialog.show(ContentDetailEditor.this, "浏览器选择界面", new ListDataProvider() {
							@Override
							public void fillListView(List<ListItem> dataList) {
								PackageManager pm = getPackageManager();
								// The flags value is read from PackageManager.MATCH_ALL by
								// reflection; when the field cannot be read, the hardcoded 64 is
								// used instead.
								int matchAll = 64;
								try {
									Field field = PackageManager.class.getDeclaredField("MATCH_ALL");
									matchAll = field.getInt(null);
								} catch (Throwable ignored) {}

								List<ResolveInfo> resInfo = pm.queryIntentActivities(browserIntent, matchAll);
								for (ResolveInfo resolveInfo : resInfo) {
									CharSequence label = resolveInfo.loadLabel(pm);
									Drawable icon = resolveInfo.loadIcon(pm);
									String packageName = resolveInfo.activityInfo.packageName;
									dataList.add(new BrowserChoiceItem(label, icon, packageName));
								}
							}

							@Override
							public String getPrompt() {
								return "浏览器选择界面，选中一个浏览器，右滑可设为默认，点击直接使用对应浏览器打开。";
							}

							@Override
							public void onDataItemClicked(ListFormDialog menu, ListItem dataItem) {
								BrowserChoiceItem bci = (BrowserChoiceItem)dataItem;
								// The package is set on the shared intent, so the chosen browser
								// handles it.
								browserIntent.setPackage(bci.packageName);
								startActivity(browserIntent);
							}

							@Override
							public void onFlingRight(final ListItem itemData) {
								// The fling reports the highlighted entry, which is null when
								// nothing has been highlighted yet.
								if (itemData == null) {
									Fusion.syncTTS("请选中一个浏览器后再试！");
								} else {
									final BrowserChoiceItem bci = (BrowserChoiceItem)itemData;
									ConfirmDialog.open(ContentDetailEditor.this,
											"是否确定将" + bci.label + "设为默认浏览器？确定后，下次可在链接操作界面直接点击浏览，及可使用默认浏览器打开。",
											new onResultListener() {
										@Override
										public void onResult(boolean result) {
											if (result) {
												setDefaultBrowser(bci.packageName);
												Fusion.syncTTS("设置成功");
											}
										}
									});
								}
							}
						}, ContentDetailEditor.this);

					}
					break;
				}
				case 4:
					if (Logger.isInstalled(
							ContentDetailEditor.this, "com.elvator.phonepackage")) {
						Intent i = new Intent(
								"com.elvator.phonepackage.sendsms");
						i.putExtra("PhoneNumber", text);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} else {
						try {
							Intent i = new Intent(Intent.ACTION_SENDTO, Uri
									.parse("smsto:" + text));
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						} catch (Exception e) {
						}
					}
					break;
				case 5: {
					// The text goes to the speech service as a command; the return leaves the menu
					// open.
					SpeechManager.getInstance().sendCommand("MM_ADD_FRIEND", text, null);
				}
					return;
				case 6:
					shareText(text);
					break;
				case 7: {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(
							Intent.EXTRA_EMAIL,
							new String[] { text });
					intent.setType("text/plain");
					intent = Intent.createChooser(intent, "选择邮件应用");
					startActivity(intent);
					break;
				}
				case 9:
					// Adding a contact requires the companion phone app's version code to exceed a
					// fixed threshold; otherwise only an install prompt is spoken.
					if (EffectUtil.getVersionCode(ContentDetailEditor.this,
							"com.elvator.phonepackage") > 4573) {
						InputDialog.openInput(ContentDetailEditor.this,
								"请输入联系人姓名", null, null, InputType.TYPE_CLASS_TEXT,
								InputDialog.DefaultValidator,
								new InputDialog.IInputHandler() {
									@Override
									public void onInput(String input) {
										try {
											Intent addContactIntent = new Intent(
													"com.elvator.action.addcontact");
											addContactIntent
                                                    .setPackage("com.elvator.phonepackage");
											addContactIntent.putExtra(
													"PhoneNumber", text);
											addContactIntent.putExtra("name",
													input);
											startActivity(addContactIntent);
										} catch (Exception e) {
											Fusion.syncTTS("请安装新版星光通讯后再试!");
										}
									}
								});
					} else {
						Fusion.syncTTS("请安装新版星光通讯后再试!");
					}
					break;
				}
			}
		};
		// With a parent the page joins the existing stack; otherwise a new dialog is opened with
		// this activity as dismiss listener, so closing it re-announces the screen name.
		if (menu != null) {
			menu.pushProvider(provider);
		} else {
			ListFormDialog.show(ContentDetailEditor.this, "快捷操作菜单",
					provider, this);
		}
	}

	/**
	 * items are segments from settings.splitAsync whose cmdStrId is the segment's start offset in
	 * the split text. A normal click rewrites one segment in place, a long press toggles
	 * multi-select, a right fling in multi-select replaces the whole text with the checked
	 * segments, and a double right fling opens the teleprompter.
	 */
	private void showSplitEdit(final ListFormDialog menu, final List<CmdListItem> items) {
		menu.pushProvider(new ListDataProvider() {

			boolean multiSelectMode = false;
			// Pseudo-item with id -1, shown only in multi-select mode; its label and speech follow
			// its own checked state.
			CmdListItem selectAllItem = new CmdListItem(-1, "全部选中") {
				@Override
				protected String getItem() {
					return isMultiSelected() ? "取消全部选中"
							: "全部选中";
				}

				@Override
				protected String getSpeakString() {
					return getItem();
				}
			};

			// Also applies the current multiSelectMode to every item, so a long-press toggle
			// resets all checks and switches selectability in one pass.
			private void setAllSelected(boolean selected) {
				for (int i = 0; i < items.size(); i++) {
					CmdListItem item = items.get(i);
					item.setMultiSelected(selected);
					item.setMultiSelectable(multiSelectMode);
				}
			}

			@Override
			public void fillListView(List<ListItem> dataList) {
				if (multiSelectMode) {
					dataList.add(selectAllItem);
				}
				dataList.addAll(items);
			}

			@Override
			public String getPrompt() {
				return "拆分编辑界面";
			}

			@Override
			public void onCmdItemClicked(final ListFormDialog dialog, final CmdListItem item) {
				if (multiSelectMode) {
					boolean check = !item.isMultiSelected();
					item.setMultiSelected(check);
					// Id -1 is the select-all item, which checks or unchecks every segment.
					if (item.cmdStrId == -1) {
						setAllSelected(check);
						SpeechManager.getInstance().speak(check ? "已全部选中" : "已取消全部选中");
					} else {
						SpeechManager
								.getInstance()
								.speak(
										(check ? "已选中" : "取消选中")
												+ item.cmdStr
												+ ","
												+ item.cmdDes);
						// The select-all mark stays on only if every item is now checked; an
						// uncheck skips the loop and clears it.
						boolean selectAll = check;
						for (int i = 0; check && i < items.size(); i++) {
							if (!items.get(i).isMultiSelected()) {
								selectAll = false;
								break;
							}
						}
						selectAllItem.setMultiSelected(selectAll);
					}
					dialog.refresh();
				} else {
					InputDialog.setBackConfirm(true);
					InputDialog.openInput(ContentDetailEditor.this, "",
							null, item.cmdStr, InputType.TYPE_CLASS_TEXT,
							new Validator() {
								@Override
								public String getLimitString() {
									return null;
								}

								@Override
								public int getMaxLength() {
									return -1;
								}

								@Override
								public String isValid(String input) {
									return null;
								}

								@Override
								public boolean isMultiLine() {
									return true;
								}
							}, new IInputHandler() {
								@Override
								public void onInput(String input) {
									String oldStr = item.cmdStr;
									item.cmdStr = input;
									// The segment is replaced at its stored offset with the edited
									// text.
									replaceAt(
											oldStr,
											input,
											new int[]{item.cmdStrId});
									// Later segments shift by the length change: if a segment at
									// 10 grows from "abc" to "abcde", dt is 2 and a segment at 20
									// moves to 22, while earlier segments keep their offsets.
									int dt = input.length()
											- oldStr.length();

									for(CmdListItem theItem : items) {
										if(theItem.cmdStrId > item.cmdStrId) {
											theItem.cmdStrId = theItem.cmdStrId + dt;
										}
									}

									dialog.refresh();
								}
							});
				}
			}

			@Override
			public void onLongPress() {
				multiSelectMode = !multiSelectMode;
				setAllSelected(false);
				Fusion.syncTTS(multiSelectMode ? "切换为多选模式" : "退出多选模式");
				menu.refresh();
			}

			@Override
			public void onFlingRight() {
				if (multiSelectMode) {
					StringBuilder buffer = new StringBuilder();
					boolean hasItem = false;
					for (CmdListItem item : items) {
						if (item.isMultiSelected()) {
							hasItem = true;
							buffer.append(item.cmdStr);
							buffer.append("\n");
						}
					}
					if (!hasItem) {
						Fusion.syncTTS("您还未选中任何内容");
						return;
					}
					// For a large document the buffer reference is replaced with the joined text,
					// and setCursor(0) then reloads the first window from it.
					if (largeContent) {
						contentBuffer = buffer;
					} else {
						editText.setText(buffer);
					}
					modified = true;
					setCursor(0);
				}
				menu.dismiss();
			}

			@Override
			public void onDoubleFlingRight() {
				startTeleprompter(items);
				menu.dismiss();
			}
		});
	}

	private void setDefaultBrowser(String packageName) {
		// The package name is kept in the speech service's shared settings under
		// "dm_default_browser".
		SpeechManager.getInstance().putString("dm_default_browser", packageName);
	}

	private String getDefaultBrowser() {
		// A stored browser that has since been uninstalled falls back to the built-in default
		// package.
		String packageName = SpeechManager.getInstance().getString("dm_default_browser","com.elvator.browser");
		if (!Logger.isInstalled(this, packageName)){
			return "com.elvator.browser";
		}
		return packageName;
	}

	/**
	 * Wraps one resolved browser activity; its label serves as both the displayed and the spoken
	 * text, and its package is set on the intent when it is clicked.
	 */
	private class BrowserChoiceItem extends ListItem {
		private final String label;
		private final Drawable icon;
		private final String packageName;
		private BrowserChoiceItem(CharSequence label, Drawable icon, String packageName) {
			this.label = label.toString();
			this.icon = icon;
			this.packageName = packageName;
		}

		@Override
		public Drawable getIcon() {
			return icon;
		}

		@Override
		protected String getItem() {
			return label;
		}

		@Override
		protected String getSpeakString(){
			return label;
		}
	}

	private String getBrowserName(){
		// Falls back to a fixed display name when the application name lookup returns null.
		String name = Fusion.getApplicationName(this, getDefaultBrowser());
		if (name == null){
			return "星光浏览器";
		}
		return name;
	}

	private void showFindInput(final ListFormDialog menu, final boolean replace) {
		// The validator rejects empty input, which buildMatches relies on: with an empty keyword
		// indexOf would keep returning the same offset.
		InputDialog.setBackConfirm(false);
		InputDialog.openInput(this, "请输入查找的内容", null, null,
				InputType.TYPE_CLASS_TEXT, new Validator() {

					@Override
					public String getLimitString() {
						return "";
					}

					@Override
					public int getMaxLength() {
						return -1;
					}

					@Override
					public String isValid(String input) {
						if (Fusion.isEmpty(input)) {
							return "输入内容不能为空";
						}
						return null;
					}

					@Override
					public boolean isMultiLine() {
						return false;
					}
				}, new FindReplaceInputHandler(this, replace, menu));
	}

	/**
	 * In find mode it lists the matches at once; in replace mode it first asks for the replacement
	 * text and then lists the matches as selectable.
	 */
	private static class FindReplaceInputHandler implements IInputHandler {
		private final ContentDetailEditor host;
		private final boolean replace;
		private final ListFormDialog menu;

		FindReplaceInputHandler(ContentDetailEditor host, boolean replace, ListFormDialog menu) {
			this.host = host;
			this.replace = replace;
			this.menu = menu;
		}

		@Override
		public void onInput(final String keyword) {
			if (!replace) {
				// The keyword doubles as the target because find-only results never replace
				// anything.
				host.findAndShow(menu, false, keyword, keyword);
				return;
			}
			InputDialog.openInput(host, "请输入替换成的内容", null, null, InputType.TYPE_CLASS_TEXT,
					InputDialog.DefaultValidator, new IInputHandler() {
						@Override
						public void onInput(String target) {
							host.findAndShow(menu, true, keyword, target);
						}
					});
		}
	}

	/**
	 * 根据查找关键词查找内容
	 * 
	 * @param menu
	 *            上一级菜单
	 * @param keyword
	 *            关键词
	 */
	private void findAndShow(final ListFormDialog menu, final boolean selectable, final String keyword,
			final String targetStr) {
		// selectable is true in replace mode, where results are toggled and replaced rather than
		// jumped to.
		final List<CmdListItem> items = buildMatches(selectable, keyword, targetStr);
		if (items.isEmpty()) {
			SpeechManager.getInstance().speak("没有找到" + keyword);
		} else {
			SpeechManager.getInstance().announce("共找到" + items.size() + "条结果。");
			// The result page is pushed onto the same menu, so back returns to the tools page.
			menu.pushProvider(new FindResultMenu(this, selectable, items, keyword, targetStr, menu));
		}
	}


	private List<CmdListItem> buildMatches(final boolean selectable, final String keyword, final String targetStr) {
		// Collects every non-overlapping occurrence, then labels each with its line and 1-based
		// column and a short context snippet. In a large document the search runs over the whole
		// contentBuffer, so the stored offsets are absolute.
		final List<CmdListItem> items = new ArrayList<CmdListItem>();
		final List<Integer> indexList = new ArrayList<Integer>();
		Editable editable = editText.getText();
		StringBuilder text;
		int offset = 0;
		if (largeContent) {
			text = contentBuffer;
		} else {
			text = new StringBuilder(editable);
		}
		int idx = 0;
		// offset moves past the whole keyword, so "aa" in "aaaa" is found at 0 and 2, not at 1.
		while ((idx = text.indexOf(keyword, offset)) != -1) {
			indexList.add(idx);
			offset = idx + keyword.length();
		}
		if (!indexList.isEmpty()) {
			int bufEnd = text.length();
			Pattern pattern = Pattern.compile("\n");
			Matcher matcher = pattern.matcher(text);
			int lineNumber = 1;
			int start = 0;
			int end = 0;
			// Each newline ends a line covering [start, end), where end lies just past the newline
			// itself.
			while (matcher.find()) {
				end = matcher.end();
				for (int index : indexList) {
					// A match belongs to the line containing its first character, even if it runs
					// across the newline.
					if (index >= start && index < end) {
						int column = index - start + 1;
						// Scans back at most 20 characters and stops just after the nearest
						// punctuation mark or newline.
						int begincut = Math.max(0, index - 20);
						for (int k = index - 1; k >= begincut; k--) {
							if (text.substring(k, k + 1).matches("[\\p{P}\\n]")) {
								begincut = k + 1;
								break;
							}
						}
						// Forward context likewise extends at most 20 characters past the match,
						// ending on and including the first punctuation mark or newline.
						int endcut = Math.min(bufEnd, index + keyword.length() + 20);
						for (int k = index + keyword.length(); k < endcut; k++) {
							if (text.substring(k, k + 1).matches("[\\p{P}\\n]")) {
								endcut = k + 1;
								break;
							}
						}
						// The left context always keeps at least the one character before the
						// match. For "你好，世界" and keyword "世界" at 3, begincut is 3, so left is "，";
						// the match ends the text, so right is empty and desc is "，世界".
						CharSequence left = (index == 0) ? "" : text.subSequence(Math.max(0, Math.min(begincut, index - 1)), index);
						CharSequence right = (index + keyword.length() == bufEnd) ? "" : text.subSequence(Math.min(bufEnd - 1, index + keyword.length()), Math.min(bufEnd, Math.max(index + keyword.length() + 1, endcut)));
						final String desc = left + keyword + right;
						final int lineNumberF = lineNumber;
						items.add(new CmdListItem(index, "第" + lineNumber + "行第" + column + "字", desc) {
							@Override
							protected String getDescription() {
								if (selectable) return cmdDes + (isMultiSelected() ? " [已选中]" : " [未选中]");
								return cmdDes;
							}

							@Override
							protected String getSpeakString() {
								return "[n2]第" + lineNumberF + "航第" + column + "字。" + getDescription();
							}
						});
					}
				}
				lineNumber++;
				start = end;
			}
			if (end <= bufEnd - 1) {
				for (int index : indexList) {
					if (index >= start && index < bufEnd) {
						int column = index - start + 1;
						int begincut = Math.max(0, index - 4);
						for (int k = index - 1; k >= begincut; k--) {
							if (text.substring(k, k + 1).matches("\\p{P}")) {
								begincut = k + 1;
								break;
							}
						}
						int endcut = Math.min(bufEnd, index + keyword.length() + 4);
						for (int k = index + keyword.length(); k < endcut; k++) {
							if (text.substring(k, k + 1).matches("\\p{P}")) {
								endcut = k + 1;
								break;
							}
						}
						CharSequence left = (index == 0) ? "" : text.subSequence(Math.max(0, Math.min(begincut, index - 1)), index);
						CharSequence right = (index + keyword.length() == bufEnd) ? "" : text.subSequence(Math.min(bufEnd - 1, index + keyword.length()), Math.min(bufEnd, Math.max(index + keyword.length() + 1, endcut)));
						final String desc = left + keyword + right;
						final int lineNumberF = lineNumber;
						items.add(new CmdListItem(index, "第" + lineNumber + "行第" + column + "字", desc) {
							@Override
							protected String getDescription() {
								if (selectable) return cmdDes + (isMultiSelected() ? " [已选中]" : " [未选中]");
								return cmdDes;
							}

							@Override
							protected String getSpeakString() {
								return "[n2]第" + lineNumberF + "航第" + column + "字。" + getDescription();
							}
						});
					}
				}
			}
		}
		return items;
	}

	/**
	 * In find mode a click jumps the cursor to the match offset and closes the dialog. In replace
	 * mode clicks toggle marks, and a right fling replaces every marked occurrence.
	 */
	private static class FindResultMenu extends ListDataProvider {
		private final List<CmdListItem> items;
		private final String keyword;
		private final String targetStr;
		private final ContentDetailEditor host;
		private final ListFormDialog menu;
		private final boolean selectable;

		FindResultMenu(ContentDetailEditor host, boolean selectable, List<CmdListItem> items, String keyword, String targetStr, ListFormDialog menu) {
			this.host = host;
			this.selectable = selectable;
			this.items = items;
			this.keyword = keyword;
			this.targetStr = targetStr;
			this.menu = menu;
		}

		@Override
		public void fillListView(List<ListItem> dataList) {
			dataList.addAll(items);
		}

		@Override
		public String getPrompt() {
			return selectable ? "查找替换结果界面，点击选中要替换的位置，右滑替换" : "查找结果界面";
		}

		@Override
		public void onCmdItemClicked(ListFormDialog dialog, CmdListItem data) {
			if (selectable) {
				data.setMultiSelected(!data.isMultiSelected());
				dialog.refresh();
				return;
			}
			host.setCursor(data.cmdStrId);
			dialog.dismiss();
			Fusion.syncForceTTS("成功跳转到查找词");
		}

		@Override
		public void onFlingRight() {
			if (!selectable) {
				return;
			}
			// Positions are taken in list order, which is ascending text order, as the running
			// offset in replaceAt requires.
			List<Integer> positions = new ArrayList<Integer>();
			for (CmdListItem item : items) {
				if (item.isMultiSelected()) {
					positions.add(item.cmdStrId);
				}
			}
			if (positions.isEmpty()) {
				Fusion.syncTTS("您还未选中任何内容");
				return;
			}
			int[] indexes = new int[positions.size()];
			for (int i = 0; i < indexes.length; i++) {
				indexes[i] = positions.get(i);
			}
			host.replaceAt(keyword, targetStr, indexes);
			// menu is the dialog holding the whole stack, so every menu page closes after the
			// replacement.
			menu.dismiss();
		}
	}

	/**
	 * With overwrite set and an existing file, it only asks for confirmation and comes back
	 * through SaveConfirmListener with overwrite false. Otherwise it checks free space, writes the
	 * text, and resets the saved state, finishing when exit is set.
	 */
	@SuppressLint("NewApi")
	private void saveFile(final File file, final boolean overwrite,
			final boolean exit) {

		if (overwrite && file.exists()) {
			ConfirmDialog.open(this, file.getName() + "已经存在,请确认是否覆盖",
					new SaveConfirmListener(this, file, exit));
		} else {
			try {
				// The free-space test compares usable bytes with the text's length in the default
				// charset, e.g. three CJK characters count as 9 bytes in UTF-8.
				File parent = file.getParentFile();
				// 父目录不存在时按其上级目录计算可用空间
				if ((!parent.isDirectory() ? parent.getParentFile() : parent)
						.getUsableSpace() < (largeContent ? contentBuffer : editText.getText()).toString().getBytes().length) {
					Fusion.syncForceTTS("保存失败,存储空间不足");
					return;
				}
				if (cloudService != null) {
					// Chunks of up to 1025 bytes; writeFile is given only the count actually read,
					// so the last short chunk is not padded.
					byte[] buffer = new byte[1025];
					String text = (largeContent ? contentBuffer : editText
							.getText()).toString();
					ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes());
					// The returned handle ties the following writeFile and getFileState calls to
					// the created file.
					int fileHandle = cloudService.createFile(file.getAbsolutePath(), false);

					while(true) {
						int read = inputStream.read(buffer);
						if(read == -1){
							break;
						}
						cloudService.writeFile(fileHandle,buffer, 0, read);
					}
					cloudService.getFileState(fileHandle);
					inputStream.close();
				} else {
					// The local path creates missing parent directories before opening the writer.
					if (!parent.exists()) {
						parent.mkdirs();
					}
					try (FileWriter writer = new FileWriter(file)) {
						writer.append(largeContent ? contentBuffer : editText
								.getText());
						writer.flush();
					}
				}
				// The longer message is used only when the target is a different File object from
				// contentFile and its parent path contains a fixed notes folder name.
				Fusion.syncForceTTS(contentFile != file
						&& parent.getAbsolutePath().contains("/点明记事") ? "保存成功, 文件被保存在根目录、点明记事目录下"
						: "保存成功");
				// After any successful write, the content counts as a saved file and no longer as
				// clipboard or blank content.
				modified = false;
				contentFile = file;
				contentSource = -1;
				if (contentFile == null && noteId != -1) {
					noteId = -1;
				}
				if (exit) {
					finish();
				} else {
					// Staying in the editor renames the screen, and the finally block then
					// announces it.
					mEnterString = "文档编辑器界面";
				}
			} catch (Exception e) {
				e.printStackTrace();
				Fusion.syncForceTTS("保存失败");
			} finally {
				// The screen name is re-announced whenever the editor stays open, whether the
				// write succeeded or failed.
				if (!exit) {
					saveEnterString();
				}
			}
		}
	}

	/**
	 * A "yes" repeats the save without the overwrite check; a "no" while staying re-announces the
	 * screen.
	 */
	private static class SaveConfirmListener implements onResultListener {
		private final ContentDetailEditor host;
		private final File file;
		private final boolean exit;

		SaveConfirmListener(ContentDetailEditor host, File file, boolean exit) {
			this.host = host;
			this.file = file;
			this.exit = exit;
		}

		@Override
		public void onResult(boolean result) {
			if (result) {
				host.saveFile(file, false, exit);
			} else if (!exit) {
				host.saveEnterString();
			}
		}
	}

	private void runAfterSaveCheck(final Runnable action) {
		// && binds tighter than ||, so the action runs at once when there is neither a file nor a
		// note, or when nothing changed. Otherwise the user chooses, and the action runs after the
		// save or after declining it.
		if (contentFile == null && noteId == -1 || !modified) {
			action.run();
		} else {
			ConfirmDialog dialog = new ConfirmDialog(ContentDetailEditor.this,
					"当前内容已经被修改，确定保存吗？保存后，原有内容将被覆盖，不可撤销。") {
						@Override
						public String optCancelText() {
							return "左划放弃";
						}
						@Override
						public String optOkText() {
							return "右划保存";
						}
					};
			dialog.setOnResultListener(new onResultListener() {
				@Override
				public void onResult(boolean result) {
					if (result) {
						if (contentFile != null) {
							// Saves without exiting, so the action can still run in this activity.
							saveFile(contentFile, false, false);
						} else {
							saveToNote(null, false);
						}
					}
					action.run();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 朗读提示语，同一提示正在朗读时不重复朗读
	 */
	private void speakWithId(String prompt) {
		// Speaks when the prompt differs from the last one or the last one has finished; a
		// repeated prompt that is still playing is dropped.
		if (!TextUtils.equals(prompt, lastPrompt) || promptSpeakId == -1) {
			lastPrompt = prompt;
			promptSpeakId = SpeechManager.getInstance().speakWithCallback(0, prompt, new SpeakCallback() {
				@Override
				public void onSpeakFinished(int requestId, int state) {
					// Only the callback for the latest prompt resets the state, so an older prompt
					// finishing cannot clear a newer one.
					if (requestId == promptSpeakId) {
						promptSpeakId = -1;
						lastPrompt = null;
					}
				}
			});
		}
	}

	private void loadFileAsync() {
		// The background part copies an unreadable URI target if needed, detects the charset and
		// reads the whole file; the UI part fills the editor, restores the saved position and
		// starts speaking.
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			private StringBuilder loaded = new StringBuilder();

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// contentUri is non-null only when the launching intent carried data.
					if (contentUri != null && !contentFile.canRead()) {
						File externalFile = EditorUtils.copyUriToFile(
								ContentDetailEditor.this, contentUri,
								contentFile.getName());
						if (externalFile != null) {
							contentFile = externalFile;
						}
					}
					// The charset is detected before reading, so the same value is used to decode
					// the file.
					fileEncoding = Logger.detectFileCodec(contentFile);
					InputStreamReader reader = new InputStreamReader(
							new FileInputStream(contentFile), fileEncoding);
					try (BufferedReader bufferedReader = new BufferedReader(reader)) {
						char[] buffer = new char[1024];
						int count;
						while ((count = bufferedReader.read(buffer)) > 0) {
							loaded.append(buffer, 0, count);
						}
					}
					// 删除内部使用的临时文件
					if (contentFile.getAbsolutePath().endsWith(
							"contentdetail.temp")) {
						// contentFile becomes null, so the text is then treated as unsaved
						// content: it gets no history entry, and the menu offers save-to-file.
						contentFile.delete();
						contentFile = null;
					} 
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// Example: 120000 loaded characters set largeContent and show [0, 50000);
					// bufferOffset keeps its default 0.
					if (loaded.length() > 50000) {
						largeContent = true;
						contentBuffer = loaded;
						editText.append(loaded,
								0, 50000);
						bufferEnd = 50000;
					} else {
						editText.append(loaded);
					}
					// append 后光标落在文末：从开头读起
					editText.setSelection(0);
					if ( contentFile != null) {
						RecentFileStore history = getHistory();
						history.addToHistory(contentFile.getAbsolutePath());
						// pos holds {window start, window end, cursor} as written by onPause for
						// this file.
						int[] pos = history.getReadPosition(contentFile);
						if (pos != null) {
							int bufferStart = pos[0];
							// The local bufferEnd shadows the field; loadBuffer sets the field
							// itself.
							int bufferEnd = pos[1];
							int cursorPos = pos[2];
							// The saved window is restored only if it starts past 0 and still fits
							// inside the buffer; a window at 0 is already loaded.
							if (bufferStart > 0 && bufferEnd > bufferStart
									&& contentBuffer != null
									&& contentBuffer.length() >= bufferEnd) {
								loadBuffer(bufferStart, bufferEnd);
							}
							// The cursor is window-relative and is applied after the window is
							// restored, matching how onPause recorded it.
							if (editText.length() > cursorPos) {
								editText.setSelection(cursorPos, cursorPos + 1);
							}
						}
					}
					speakSpeechCurrentSentence();
				} else {
					Fusion.syncForceTTS("读取文件失败");
					finish();
				}
			}
		};
		// From API 14 on, the task runs on a new cached thread pool instead of the default
		// executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			task.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			task.execute();
		}
	}

	private ServiceConnection speakConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Hands the binder to SpeechManager and rebuilds the splitter now that the speech
			// service is available.
			ISpeechService speechService = ISpeechService.Stub.asInterface(service);
			SpeechManager.getInstance().bindSpeech(
					speechService,
					ContentDetailEditor.this,
					speakConnection);
			settings = new TextSplitter(false);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The disconnected state is passed to SpeechManager with a null service.
			SpeechManager.getInstance().bindSpeech(null, Logger.DISCONNECTED, speakConnection);
		}
	};

	private void setupKeys() {
		// Enter and D-pad center taps are deferred 1000 ms: a second tap in that time counts as a
		// double tap and enters edit mode, otherwise the deferred message speaks the selection or
		// the current character.
		keyHandler.setListener(new KeyPressDetector.KeyPressListener() {

			// 确认键单击后延时处理，期间再次单击视为双击
			@SuppressLint("HandlerLeak")
			private Handler singleTapHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// msg.what carries the key code that was queued by onKeyTap.
					switch (msg.what) {
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_DPAD_CENTER:

							if (isSelecting()) {
								speakSelection();
							} else {
								speakCurrentChar();
							}
							return;
					}
				}
			};

			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						showEditMenu();
						return false;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						speakToLineEnd();
						return false;
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_DOWN:
						// Long pressing down moves to the next split mode (+1); up moves to the
						// previous one (-1).
						settings.switchSplitMode(
								keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
						return false;
					case KeyEvent.KEYCODE_DPAD_LEFT: {
						// The settings screen may change text size or split rules, so onResume
						// rebuilds them on return.
						DMEditorSettings.launch(ContentDetailEditor.this, false);
						needRefresh = true;
						return false;
					}
				}
				return false;
			}

			@Override
			public boolean onKeyTap(int keyCode) {
				switch (keyCode) {
				// The delete key goes through readPrevious, which deletes the previous character,
				// the current segment or the selection.
				case KeyEvent.KEYCODE_DEL:
					readPrevious();
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					moveChar(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					moveLine(keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
					break;
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// Messages are keyed by key code, so Enter and D-pad center each keep their
					// own pending tap.
					if (singleTapHandler.hasMessages(keyCode)) {
						singleTapHandler.removeMessages(keyCode);
						toggleEditMode(false);
					} else {
						singleTapHandler.sendEmptyMessageDelayed(keyCode, 1000);
					}
					return false;
				}
				return false;
			}
		});
	}

	private void setupTouch() {

		// Maps gestures on the edit box to the same reading and editing actions as the keys;
		// onTouch records the finger-down point that the DRAG handling measures from.
		GestureTouchListener gestureTouchListener = new GestureTouchListener(this,
				editText) {

			private int down_x = 0, down_y = 0, f_x = 0, f_y = 0;
			private boolean vfast = false, hfast = false;

			@Override
			protected void onGesture(int action, MotionEvent event) {
				switch (action) {
					// Action code -13 opens the editor settings and marks a refresh for onResume.
					case -13:
						DMEditorSettings.launch(ContentDetailEditor.this, false);
						needRefresh = true;
						break;
					case GestureActions.FLING_UP:
						moveLine(-1);
						break;
					case GestureActions.FLING_DOWN:
						moveLine(1);
						break;
					case GestureActions.FLING_LEFT:
						// A left fling acts like the back key, with all its save and update
						// prompts.
						ContentDetailEditor.this.onBackPressed();
						break;
					case GestureActions.FLING_RIGHT:
						speakToLineEnd();
						break;
					case GestureActions.TAP:
						if (isSelecting()) {
							speakSelection();
						} else {
							speakCurrentChar();
						}
						break;
					case GestureActions.DOUBLE_TAP:
						// The double tap enters edit mode only when the screen has a name.
						if (!TextUtils.isEmpty(ContentDetailEditor.this.mEnterString)) {
							toggleEditMode(false);
						}
						break;
					case GestureActions.LONG_PRESS:
						showEditMenu();
						break;
					case GestureActions.DRAG:
						// 手指滑动：横向逐字、纵向逐段移动光标
						f_x = (int) event.getX();
						f_y = (int) event.getY();
						// Horizontal drags move one character per 50 px: from a down point
						// (100,200) to (160,210), dx 60 beats dy 10, so the cursor moves right and
						// down_x becomes 160. vfast and hfast lock the direction until the finger
						// lifts.
						if (Math.abs(f_y - down_y) < Math.abs(f_x - down_x)
								&& Math.abs(f_x - down_x) > 50) {
							if (!vfast) {
								hfast = true;
								if (moveChar(f_x > down_x ? 1 : -1)) {
									down_x = f_x;
								}
							}
						} else if (Math.abs(f_y - down_y) > Math.abs(f_x - down_x)
								&& Math.abs(f_y - down_y) > 50 && !hfast) {
							vfast = true;
							// down_y moves only when the segment move succeeded, so a drag past
							// the end keeps the reference point.
							if (moveLine(f_y > down_y ? 1 : -1)) {
								down_y = f_y;
							}
						}
						break;
					case -11:
					case -10:
						// -10 selects the next split mode and -11 the previous one.
						settings.switchSplitMode(action == -10 ? 1 : -1);
						break;
					case -9:
						readPrevious();
						break;
					case GestureActions.DOUBLE_FLING_RIGHT:
						startTeleprompter(null);
						break;
					default:
						break;
				}
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					down_x = (int) event.getX();
					down_y = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Releasing the finger clears the direction lock for the next drag.
					vfast = false;
					hfast = false;
				}
				return super.onTouch(v, event);
			}
		};
		gestureTouchListener.setLongPressEnabled(false);
		gestureTouchListener.setSwipeEnabled(true);

	}

	private void startTeleprompter(List<CmdListItem> items) {
		// The teleprompter is skipped when checkCommercialFeature returns true.
		if (EditorUtils.checkCommercialFeature()) return;
		// Without items, the whole text is split with the current mode, the segment containing the
		// cursor is focused, and request 6 lets onActivityResult move the cursor to the returned
		// focus index. Split-edit items are shown unfocused with no result.
		if (items == null) {
			CharSequence cs = largeContent ? contentBuffer : editText.getText();
			final String reg = settings.getCurrentSplitMode().getReg();
			settings.splitAsync(this, cs, reg, new RefreshRequestHandler(){

				@Override
				public void onRefreshRequest(Object object) {
					@SuppressWarnings("unchecked")
					List<CmdListItem> items = (List<CmdListItem>) object;
					int idx = -1;
					// The first segment whose [pos, pos + length) contains the cursor is focused;
					// idx stays -1 if none does.
					int cursor = currentCursor();
					for(int i = 0; i < items.size(); i++){
						CmdListItem item = items.get(i);
						int pos = item.cmdStrId;
						int len = item.cmdStr.length();
						if(cursor >= pos && cursor < pos + len){
							idx = i;
							break;
						}
					}
					TeleprompterActivity.launch(ContentDetailEditor.this, settings,
							items, idx, 6);
					needRefresh = true;
				}});
		} else {
			TeleprompterActivity.launch(this, settings, items, -1, -1);
			needRefresh = true;
		}
	}

	/**
	 * 朗读界面名称及从光标开始的内容
	 */
	private void speakSpeechCurrentSentence() {
		// Speaks the screen name followed by at most 5000 characters from the cursor onward.
		CharSequence text = editText.getText();
		int start = currentCursor();
		text = text.subSequence(start,
				Math.min(text.length(), start + 5000));

		SpeechManager.getInstance().speak(
				mEnterString + "：" + text);
	}

	private void toggleEditMode(boolean cursorAdjusted) {
		// With a selection, a multiline dialog edits the selected text and writes the result back
		// into both editText and contentBuffer. Without one, the edit box switches to text input
		// and shows the soft keyboard; cursorAdjusted suppresses the input-method announcement.
		if (isSelecting()) {
			final String selected = getSelectedText().toString();
			// The start is captured now, because the dialog callback runs later, after the
			// selection may have changed.
			final int selectionStart = editText.getSelectionStart();
			InputDialog.setBackConfirm(true);
			InputDialog.openInput(this, "选区编辑界面", null, selected,
					InputType.TYPE_CLASS_TEXT, new Validator() {
						@Override
						public String getLimitString() {
							return null;
						}

						@Override
						public int getMaxLength() {
							return -1;
						}

						@Override
						public String isValid(String input) {
							return null;
						}

						@Override
						public boolean isMultiLine() {
							return true;
						}
					}, new IInputHandler() {
						@Override
						public void onInput(String input) {
							editText.getText().replace(selectionStart,
									selectionStart + selected.length(), input);
							if (largeContent) {
								// In a large document the same range is replaced in contentBuffer,
								// shifted by bufferOffset.
								contentBuffer.replace(bufferOffset
										+ selectionStart, bufferOffset
										+ selectionStart + selected.length(),
										input);
								// The window end grows by the length change, e.g. replacing "abc"
								// with "abcdef" adds 3.
								bufferEnd = bufferEnd - selected.length()
										+ input.length();
							}
							editText.setSelection(selectionStart,
									selectionStart + 1);
							selectionAnchor = -1;
							modified = true;
							Fusion.syncForceTTS("编辑完成");
						}
					});
		} else {
			Fusion.syncForceTTS("进入编辑状态。");
			if (!cursorAdjusted
					&& EffectUtil.isDmInputMethodActive(this))
				SpeechManager.getInstance().speakNow("中文输入");
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(editText, 0);
		}
	}

	/**
	 * 移动光标
	 */
	private void moveCursor(boolean up, int pos) {
		// Character and line moves use this form, which plays the line-switch effect.
		moveCursor(up, pos, true);
	}

	/**
	 * In a large document it first reloads the window when the target comes within 5000 characters
	 * of the window edge it is moving toward. It then highlights the target character, or the
	 * whole range from the anchor to the target when selecting.
	 */
	private void moveCursor(boolean up, int targetPos, boolean speak) {
		if (largeContent) {
			int pos = bufferOffset + targetPos;
			if (up) {
				// 光标接近缓冲区末尾时向后加载内容
				if (bufferEnd < contentBuffer.length()
						&& bufferEnd - pos < 5000) {
					// Example: buffer 200000, window [0, 50000), targetPos 46000 gives end 56000
					// and start 6000, so removedPre is -6000 and targetPos becomes 40000 in the
					// new window.
					int totalSize = contentBuffer.length();
					int end = Math.min(totalSize, pos + 10000);
					int start = Math.max(0, end - 50000);
					// 有选区时尽量保留选区起点
					if (isSelecting()) {
						start = Math.max(0, Math.min(selectionAnchor - 10000, end - 50000));
					}
					int removedPre = bufferOffset - start;
					loadBuffer(start, end);
					targetPos += removedPre;
					if (isSelecting()) {
						selectionAnchor = selectionAnchor + removedPre;
					}
				}
			} else {
				// 光标接近缓冲区开头时向前加载内容
				if (bufferOffset > 0 && pos - bufferOffset < 5000) {
					// Example: window at 6000, targetPos 3000 (absolute 9000) gives start 0, so
					// removedPost is 6000 and targetPos becomes 9000 in the window [0, 50000).
					int start = Math.max(0, pos - 10000);
					int end = Math.min(contentBuffer.length(), start
							+ 50000);
					// 有选区时尽量保留选区起点
					if (isSelecting()) {
						end = Math.min(contentBuffer.length(), Math.max(
								selectionAnchor + 10000, start + 50000));
					}
					int removedPost = bufferOffset - start;
					loadBuffer(start, end);
					targetPos += removedPost;
					if (isSelecting()) {
						selectionAnchor = selectionAnchor + removedPost;
					}
				}
			}
		}
		// The selection includes the cursor character: anchor 5 and target 8 give (5, 9); target 2
		// gives (2, 6).
		if (isSelecting()) {
			if (selectionAnchor >= targetPos) {
				editText.setSelection(targetPos, selectionAnchor + 1);
			} else {
				editText.setSelection(selectionAnchor, targetPos + 1);
			}
		} else {
			editText.setSelection(targetPos, targetPos + 1);
		}
		// speak only plays feedback; the caller speaks the text itself.
		if (speak) {
			Logger.onUserAction(mContext);
			EffectUtil.playEffect(EffectUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
		}
	}

	/**
	 * 显示保存文件名输入对话框
	 *
	 * @param saveToNote
	 * @param exitAfter
	 */
	private void showSaveNameDialog(final boolean saveToNote,
			final boolean exitAfter) {
		// The same dialog serves note titles and file names; its back key re-announces the screen
		// and leaves without saving.
		String title = saveToNote ? "标题" : "文件名";
		InputDialog dialog = new InputDialog(this, "请输入" + title + "，如果不输入，将截取文本内容最长前70个字作为"
				+ title + "。") {
					@Override
					public void onBackPressed() {
						Fusion.syncForceTTS("返回");
						this.dismiss();
						saveEnterString();
					}
				};
		// No cancel option is shown, and the input starts empty, so a bare confirm falls back to
		// the default name.
		dialog.setCancelText(null);
		dialog.setInput("");
		dialog.setValidator(new Validator() {

			@Override
			public String getLimitString() {
				return null;
			}

			@Override
			public int getMaxLength() {
				return 0;
			}

			@Override
			public String isValid(String input) {
				return null;
			}

			@Override
			public boolean isMultiLine() {
				return false;
			}
		});
		dialog.setInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setOnResultListener(new SaveNameResultListener(this, dialog,
				saveToNote, exitAfter));
		dialog.show();
	}

	/**
	 * A cancel re-announces the screen. A confirm either saves a note with the given title, or
	 * stores the file name and opens a directory picker whose result (5 when exiting, 3 otherwise)
	 * makes onActivityResult call saveFile.
	 */
	private static class SaveNameResultListener implements onResultListener {
		private final ContentDetailEditor host;
		private final InputDialog dialog;
		private final boolean saveToNote;
		private final boolean exitAfter;

		SaveNameResultListener(ContentDetailEditor host, InputDialog dialog,
				boolean saveToNote, boolean exitAfter) {
			this.host = host;
			this.dialog = dialog;
			this.saveToNote = saveToNote;
			this.exitAfter = exitAfter;
		}

		@Override
		public void onResult(boolean result) {
			if (!result) {
				host.saveEnterString();
				return;
			}
			String name = dialog.getInput();
			if (TextUtils.isEmpty(name)) {
				String text = (host.largeContent ? host.contentBuffer
						: host.editText.getText()).toString().trim();
				// An empty note title becomes the first 70 characters of the trimmed text, so a
				// 30-character text is used whole. An empty file name comes from
				// settings.getDefaultFileName.
				name = saveToNote ? text.substring(0, Math.min(70, text.length())) : host.settings.getDefaultFileName(host.editText);
			}
			if (saveToNote) {
				host.saveToNote(name, exitAfter);
			} else {
				host.saveFileName = name + ".txt";
				Intent intent = new Intent(host, FileExplorer.class);
				intent.putExtra("DirectoryOnly", true);
				intent.putExtra("InvokeType", 0);
				host.startActivityForResult(intent, exitAfter ? 5 : 3);
			}
		}
	}

	/**
	 * 移动当前行
	 * @param step 移动的步长
	 */
	private boolean moveLine(int step) {
		// User-driven form: speaks with Fusion.syncTTS and records lastRead.
		return moveLine(step, false);
	}

	/**
	 * syncing is true for continuous reading: the segment is spoken with speakListener, whose
	 * finish calls this again with step 1, so reading runs on segment by segment. Segments made
	 * only of punctuation are skipped by a silent move and a recursive call.
	 */
	private boolean moveLine(int step, boolean syncing) {
		if (step == 0) {
			return false;
		}
		int currentPos = currentCursor();
		int[] segmentIndex = settings.findSegmentBounds(editText, currentPos, step);
		int start = segmentIndex[0];
		int end = segmentIndex[1];
		// start -1 means there is no further segment in that direction; the current segment is
		// read with a boundary notice, or, during continuous reading, only the end notice.
		if (start == -1) {
			if (!syncing) {
				CharSequence currentSegment = settings.getCurrentSegment(editText,currentPos);
				String action = step <= 0 ? ",已到开头" : ",已到末尾";
				String prompt = currentSegment + action;
				speakWithId(prompt);
			} else {
				Fusion.syncTTS(",已到末尾");
			}
			return false;
		}
		if (!syncing) {
			reading = true;
		}
		String segment = editText.getText().subSequence(start, end).toString();
		// Recursion continues from the skipped segment until a segment with text or the boundary
		// is reached.
		if (settings.isPunctuationOnly(segment)) {
			moveCursor(step > 0, start, false);
			return moveLine(step, syncing);
		}
		moveCursor(step > 0, start, !syncing);

		if (syncing) {
			// The id is stored so speakListener continues only after this exact utterance.
			speakId = SpeechManager.getInstance().speakWithCallback(
					0, segment, speakListener);
		} else{
			lastRead = segment;
			Fusion.syncTTS(segment);
		}
		return true;
	}

	/**
	 * 向前删除：阅读状态下删除当前段，否则删除光标前一个字符或选中的内容
	 */
	private void readPrevious() {
		// With a selection, the selection itself is deleted.
		if (!isSelecting()) {
			int cursor = editText.getSelectionStart();
			int selEnd = editText.getSelectionEnd();

			// In reading mode a collapsed caret first steps back one position, and then the whole
			// segment containing that position is selected for deletion.
			if (reading) {
				if (cursor == selEnd) {
					if (cursor == 0) {
						Fusion.syncTTS("到开头");
						return;
					}
					cursor--;
				}
				int[] currentSegmentRange = settings.getCurrentSegmentRange(editText, cursor);
				if (currentSegmentRange[0] == -1){
					Fusion.syncTTS("到开头");
					return;
				}
				editText.setSelection(currentSegmentRange[0],currentSegmentRange[1]);
			} else if (selEnd <= cursor) {
				if (cursor <= 0) {
					Fusion.syncTTS("到开头");
					return;
				}
				editText.setSelection(cursor - 1, cursor);
			}
		}
		deleteSelection();
	}

	private void showEditTools(final ListFormDialog menu) {
		// Every cleanup rewrites the full text with a regex (contentBuffer plus a reload of the
		// first window in a large document), then marks the content modified and moves the cursor
		// to 0.
		menu.pushProvider(new ListDataProvider() {
			@Override
			public void fillListView(List<ListItem> dataList) {
				dataList.add(new CmdListItem(
						StringRes.find, getString(StringRes.find)));
				dataList.add(new CmdListItem(
						StringRes.replace,	getString(StringRes.replace)));
				dataList.add(new CmdListItem(
						StringRes.rm_spaces, getString(StringRes.rm_spaces)));
				dataList.add(new CmdListItem(
						StringRes.rm_headtail_spaces, getString(StringRes.rm_headtail_spaces)));
				dataList.add(new CmdListItem(
						StringRes.rm_excessive_wrap, getString(StringRes.rm_excessive_wrap)));
				dataList.add(new CmdListItem(
						StringRes.rm_all_wrap, getString(StringRes.rm_all_wrap)));
				dataList.add(new CmdListItem(
						StringRes.rm_words, getString(StringRes.rm_words)));
				dataList.add(new CmdListItem(
						StringRes.rm_punctuations, getString(StringRes.rm_punctuations)));
			}

			@Override
			public String getPrompt() {
				return "快捷编辑界面";
			}

			@Override
			public void onCmdItemClicked(ListFormDialog dialog, CmdListItem data) {
				if (data.cmdStrId == StringRes.replace
						|| data.cmdStrId == StringRes.find) {
					boolean replace = data.cmdStrId == StringRes.replace;
					showFindInput(dialog, replace);
				} else if (data.cmdStrId == StringRes.rm_headtail_spaces) {
					if (largeContent) {
						// 去掉每行首尾的空格及全文首尾的空格
						Pattern pattern = Pattern.compile("[ \u3000]*\\n+[ \u3000]*");
						// Example: "a  \n\n  b" becomes "a\nb"; runs of blank lines collapse as
						// well.
						Matcher matcher = pattern.matcher(contentBuffer);
						String str = matcher.replaceAll("\n");
						int index_s = 0;
						int index_e = str.length();
						// The two loops find the first and last characters that are not half-width
						// spaces, and str is cut to that range; a string made only of spaces keeps
						// its full range.
						for (int i = 0; i < str.length(); i++) {
							if (str.charAt(i) == ' '
									&& str.charAt(i) != '　') {
								continue;
							}
							index_s = i;
							break;
						}
						for (int i = str.length() - 1; i >= 0; i--) {
							if (str.charAt(i) == ' '
									&& str.charAt(i) != '　') {
								continue;
							}
							index_e = i + 1;
							break;
						}

						contentBuffer.replace(0, contentBuffer.length(),
								str.substring(index_s, index_e));
						loadBuffer(0, Math.min(contentBuffer.length(),
								50000));
					} else {
						Editable text = editText.getText();
						Pattern pattern = Pattern.compile("[ \u3000]*\\n+[ \u3000]*");
						Matcher matcher = pattern.matcher(text);
						String str = matcher.replaceAll("\n");
						int index_s = 0;
						int index_e = str.length();
						for (int i = 0; i < str.length(); i++) {
							if (str.charAt(i) == ' '
									&& str.charAt(i) != '　') {
								continue;
							}
							index_s = i;
							break;
						}
						for (int i = str.length() - 1; i >= 0; i--) {
							if (str.charAt(i) == ' '
									&& str.charAt(i) != '　') {
								continue;
							}
							index_e = i + 1;
							break;
						}
						text.replace(0, text.length(), str.substring(index_s, index_e));
					}
					modified = true;
					setCursor(0);
					Fusion.syncTTS("已删除");
					dialog.dismiss();
				} else if (data.cmdStrId == StringRes.rm_excessive_wrap) {
					if (largeContent) {
						// Example: "a\n\n\nb" becomes "a\nb".
						Pattern pattern = Pattern.compile("\\n+");
						Matcher matcher = pattern.matcher(contentBuffer);
						String str = matcher.replaceAll("\n");
						contentBuffer.replace(0, contentBuffer.length(), str);
						loadBuffer(0, Math.min(contentBuffer.length(),
								50000));
					} else {
						Editable text = editText.getText();
						Pattern pattern = Pattern.compile("\\n+");
						Matcher matcher = pattern.matcher(text);
						String str = matcher.replaceAll("\n");
						text.replace(0, text.length(), str);
					}
					modified = true;
					setCursor(0);
					Fusion.syncTTS("已删除");
					dialog.dismiss();
				} else {
					// Each remaining entry maps to a pattern whose matches are all deleted; an
					// unknown id leaves the text alone.
					String str = null;
					if (data.cmdStrId == StringRes.rm_spaces) {
						str = "[ \u3000]";// 半角空格和全角空格
					} else if (data.cmdStrId == StringRes.rm_words) {
						str = "[a-zA-Z]";
					} else if (data.cmdStrId == StringRes.rm_punctuations) {
						// Unicode punctuation plus several symbols that \p{P} does not cover.
						str = "[\\p{P}<>`~\\$￥\\^=]";
					} else if (data.cmdStrId == StringRes.rm_all_wrap) {
						str = "\\n{1,}";
					} else {
						return;
					}
					if (largeContent) {
						Pattern pattern = Pattern.compile(str);
						Matcher matcher = pattern.matcher(contentBuffer);
						str = matcher.replaceAll("");
						contentBuffer.replace(0, contentBuffer.length(), str);
						loadBuffer(0, Math.min(contentBuffer.length(),
								50000));
					} else {
						Editable text = editText.getText();
						Pattern pattern = Pattern.compile(str);
						Matcher matcher = pattern.matcher(text);
						str = matcher.replaceAll("");
						text.replace(0, text.length(), str);
					}
					modified = true;
					setCursor(0);
					Fusion.syncTTS("已删除");
					dialog.dismiss();
				}
			}
		});

	}

	private void showEditMenu() {
		// Without a selection, a caret on the first or last character of a URL or number found by
		// the splitter goes straight to the quick actions for that text.
		if (!isSelecting()) {
			int cursor = editText.getSelectionStart();
			int[] extractedRange = settings.findUrlOrNumberRange(editText, cursor);
			if (extractedRange[0] != -1){
				if (cursor == extractedRange[0] || cursor == extractedRange[1] - 1){
					showResultActions(null,editText.getText().subSequence(extractedRange[0],extractedRange[1]).toString());
					return;
				}
			}
		}
		// Counts are computed once here, so the statistics item shows the state from when the menu
		// opened.
		final CharSequence content = largeContent ? contentBuffer : editText
				.getText();
		// Absolute position of the selection end in the whole text, including the window offset.
		final int cursor = bufferOffset + editText.getSelectionEnd();
		// Element 0 is the line count and element 1 the line containing cursor.
		final int[] lineInfo = EditorUtils.getLineInfo(content, cursor);
		final int lineCount = lineInfo[0];
		final int lineNumber = lineInfo[1];
		final String promptText = isSelecting() ? "选区菜单" : "超级编辑菜单";
		ListDataProvider listDataProvider = new ListDataProvider() {
			@Override
			public String getPrompt() {
				return promptText;
			}

			@Override
			public void fillListView(List<ListItem> dataList) {
				if (isSelecting()) {
					dataList.add(new CmdListItem(
							StringRes.copy_selection, getString(StringRes.copy_selection)));
					dataList.add(new CmdListItem(
							StringRes.copy_selection_with_append, getString(StringRes.copy_selection_with_append)));
					dataList.add(new CmdListItem(
							StringRes.shear_selection,
							getString(StringRes.shear_selection)));
					dataList.add(new CmdListItem(
							StringRes.del_selection, getString(StringRes.del_selection)));
					dataList.add(new CmdListItem(
							StringRes.edit_selection, getString(StringRes.edit_selection)));
					dataList.add(new CmdListItem(
							StringRes.super_search_selection,
							getString(StringRes.super_search_selection)));
					dataList.add(new CmdListItem(
							StringRes.share_selection, getString(StringRes.share_selection)));
					dataList.add(new CmdListItem(
							StringRes.cn_en_traslate_selection,
							getString(StringRes.cn_en_traslate_selection)));
					dataList.add(new CmdListItem(
							StringRes.quit_selection, getString(StringRes.quit_selection)));
				} else {
					dataList.add(new CmdListItem(
							StringRes.selection_start, getString(StringRes.selection_start)));
					// Select-from-head is hidden at position 0, and select-to-end is hidden when
					// the cursor is already at the end.
					if (cursor != 0) {
						dataList.add(new CmdListItem(
								StringRes.selection_from_head,
								getString(StringRes.selection_from_head)));
					}
					if (content.length() != cursor) {
						dataList.add(new CmdListItem(
								StringRes.selection_to_end,
								getString(StringRes.selection_to_end)));
					}
					dataList.add(new CmdListItem(
							StringRes.copy_all, getString(StringRes.copy_all)));
					dataList.add(new CmdListItem(
							StringRes.copy_all_with_append,
							getString(StringRes.copy_all_with_append)));
					if (!TextUtils.isEmpty(lastRead)) {
						dataList.add(new CmdListItem(
								StringRes.copy_lastread, getString(StringRes.copy_lastread)));
						dataList.add(new CmdListItem(
								StringRes.copy_lastread_with_append,
								getString(StringRes.copy_lastread_with_append)));
					}
					CmdListItem save;
					// File-backed text gets open, history and save entries; other text gets update
					// entries only while it differs from lastSavedText, matching its clipboard
					// source.
					if (hasFile()) {
						dataList.add(new CmdListItem(
								StringRes.open_file, getString(StringRes.open_file)));
						dataList.add(new CmdListItem(
								StringRes.open_history, getString(StringRes.open_history)));
						dataList.add(new CmdListItem(
								StringRes.save, getString(StringRes.save)));
						save = new CmdListItem(
								StringRes.save_as, getString(StringRes.save_as));
					} else {
						if (!TextUtils.equals(lastSavedText,
								editText.getText())) {
							if (contentSource == 1) {
								dataList.add(new CmdListItem(
										StringRes.update_clipboard,
										getString(StringRes.update_clipboard)));
							} else if (contentSource == 2) {
								dataList.add(new CmdListItem(
										StringRes.update_cloudclipboard,
										getString(StringRes.update_cloudclipboard)));
							}
						}
						save = new CmdListItem(
								StringRes.save_to_file, getString(StringRes.save_to_file));
					}
					dataList.add(save);
					CmdListItem dmsave;
					// Text that is not a note offers saving as one; an existing note gets a plain
					// save plus a cloud-clipboard sync.
					if (noteId == -1) {
						dmsave = new CmdListItem(
								StringRes.save_as_note,	getString(StringRes.save_as_note));
					} else {
						dataList.add(new CmdListItem(
								StringRes.save_note, getString(StringRes.save_note)));
						dmsave = new CmdListItem(
								StringRes.save_cloudclipboard,
								getString(StringRes.save_cloudclipboard));
					}
					dataList.add(dmsave);
					dataList.add(new CmdListItem(
							StringRes.edit, getString(StringRes.edit)));
					dataList.add(new CmdListItem(
							StringRes.quit_edit, getString(StringRes.quit_edit)));
					dataList.add(new CmdListItem(
							StringRes.split_edit, getString(StringRes.split_edit)));
					dataList.add(new CmdListItem(
							StringRes.teleprompter, getString(StringRes.teleprompter)));
					dataList.add(new CmdListItem(
							StringRes.extract_content,
							getString(StringRes.extract_content)));
					dataList.add(new CmdListItem(
							StringRes.cn_en_traslate,
							getString(StringRes.cn_en_traslate)));
					dataList.add(new CmdListItem(
							StringRes.share, getString(StringRes.share)));
					dataList.add(new CmdListItem(
							StringRes.line_switch,getString(StringRes.line_switch)){
						@Override
						public String getSpeakString() {
							return "跳转到航";
						}
					});
					dataList.add(new CmdListItem(
							StringRes.word_switch,getString(StringRes.word_switch)));
					dataList.add(new CmdListItem(
							StringRes.count_line_charater,"共" + lineCount
							+ "行，" + content.length() + "字，当前第"
							+ lineNumber + "行，第" + cursor + "字"){
							@Override
							public String getSpeakString() {
								return "共" + lineCount
										+ "航，" + content.length() + "字，当前第"
										+ lineNumber + "航，第" + cursor + "字";
							}
						});
					// Clipboard contents are shown for information only; clicking the item does
					// nothing.
					String clipboardText = EffectUtil
							.getClipboardText(ContentDetailEditor.this);
					if (!TextUtils.isEmpty(clipboardText)) {
						dataList.add(new CmdListItem(
								StringRes.clipboard_report,
								getString(StringRes.clipboard_report), clipboardText));
					}
				}
			}

			@Override
			public void onCmdItemClicked(final ListFormDialog menu, CmdListItem data) {
				if (data.cmdStrId == StringRes.selection_start
						|| data.cmdStrId == StringRes.quit_selection) {
					toggleSelection();
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.selection_from_head
						|| data.cmdStrId == StringRes.selection_to_end) {
					int cursor = editText.getSelectionEnd();
					int selectionStart = editText.getSelectionStart();
					// The window offset is captured because setCursor or loadBuffer below may move
					// the window.
					int offset = bufferOffset; // 下面重新加载缓冲区会移动窗口，先记下原窗口起点
					if (data.cmdStrId == StringRes.selection_from_head) {
						// Selecting from the head needs both ends in one window, so it is refused
						// once the absolute cursor reaches 50000; setCursor(0) then loads the
						// first window.
						if (largeContent && bufferOffset + cursor >= 50000) {
							Fusion.syncTTS("内容太长, 不能选择");
							return;
						}
						setCursor(0);
						editText.setSelection(0, offset + cursor);
					} else {
						if (largeContent
								&& contentBuffer.length()
										- (bufferOffset + cursor) >= 50000) {
							Fusion.syncTTS("内容太长, 不能选择");
							return;
						}
						// Example: buffer 120000, window at 60000, selection start 20000 (absolute
						// 80000): the window becomes [70000, 120000) and the selection starts at
						// 10000.
						if (largeContent) loadBuffer(Math.max(0, contentBuffer.length() - 50000),
								contentBuffer.length());
						editText.setSelection(offset + selectionStart - bufferOffset, editText.length());
					}
					// The anchor is set and the menu reopens as the selection menu.
					selectionAnchor = editText.getSelectionStart();
					editText.setHighlightColor(Color.RED);
					menu.dismiss();
					showEditMenu();
				} else if (data.cmdStrId == StringRes.copy_selection
						|| data.cmdStrId == StringRes.copy_selection_with_append) {
					// The text is captured before toggleSelection clears the selection.
					CharSequence selectedText = getSelectedText();
					toggleSelection();
					EditorUtils.copyTextToClipboard(ContentDetailEditor.this, selectedText, data.cmdStrId == StringRes.copy_selection_with_append);
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.copy_lastread
						|| data.cmdStrId == StringRes.copy_lastread_with_append) {
					EditorUtils.copyTextToClipboard(ContentDetailEditor.this, lastRead,
							data.cmdStrId == StringRes.copy_lastread_with_append);
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.copy_all
						|| data.cmdStrId == StringRes.copy_all_with_append) {
					if (largeContent) {
						Fusion.syncTTS("内容太长");
						return;
					}
					EditorUtils.copyTextToClipboard(ContentDetailEditor.this,
							content,
							data.cmdStrId == StringRes.copy_all_with_append);
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.shear_selection) {
					String text = getSelectedText().toString();
					replaceSelection("");
					EffectUtil.copyToClipboard(text,
							ContentDetailEditor.this);
					Fusion.syncForceTTS("已剪切");
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.del_selection) {
					replaceSelection("");
					Fusion.syncForceTTS("已删除");
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.edit_selection
						|| data.cmdStrId == StringRes.edit) {
					// Clearing the dismiss listener stops onDismiss from announcing the screen
					// name over the edit-mode prompt.
					menu.setOnDismissListener(null);
					toggleEditMode(true);
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.super_search_selection
						|| data.cmdStrId == StringRes.share_selection) {
					String text = getSelectedText().toString();
					toggleSelection();
					Fusion.syncTTS("");
					if (data.cmdStrId == StringRes.super_search_selection) {
						SpeechManager.getInstance().sendCommand("SUPER_EDITOR", text, null);
					} else {
						shareText(text);
					}
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.share) {
					if (largeContent) {
						Fusion.syncTTS("内容太长无法分享，请保存到文件发送文件分享！");
						return;
					}
					shareText(content.toString());
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.open_file) {
					// Opening another file replaces this editor, so unsaved changes are offered
					// for saving first; request 2 returns the chosen path.
					runAfterSaveCheck(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(getApplication(),
									FileExplorer.class);
							String path = SpeechManager.getInstance().getString(
									"super_editor_last_folder", null);
							if (path != null) {
								intent.putExtra("TargetPath", path);
							}
							intent.putExtra("InvokeType", 2);
							startActivityForResult(intent, 2);
						}
					});
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.save) {
					menu.setOnDismissListener(null);
					saveFile(contentFile, false, false);
					menu.dismiss();
				} else if (data.cmdStrId == StringRes.open_history) {
					runAfterSaveCheck(new Runnable() {
						@Override
						public void run() {
							showHistory(menu);
						}
					});
				} else if (data.cmdStrId == StringRes.update_clipboard) {
					menu.setOnDismissListener(null);
					menu.dismiss();
					updateClipboard(false);
				} else if (data.cmdStrId == StringRes.update_cloudclipboard) {
					menu.setOnDismissListener(null);
					menu.dismiss();
					updateCloud(false);
				} else if (data.cmdStrId == StringRes.save_as
						|| data.cmdStrId == StringRes.save_to_file) {
					menu.setOnDismissListener(null);
					menu.dismiss();
					showSaveNameDialog(false, false);
				} else if (data.cmdStrId == StringRes.save_as_note) {
					// Note saving requires the notepad app above a fixed version code, and no more
					// than 50000 characters.
					if (EffectUtil.getVersionCode(ContentDetailEditor.this, "com.elvator.notepad") <= 4119) {
						Fusion.syncTTS("请安装新版星光记事后再试!");
						return;
					}
					if (content.length() > 50000) {
						Fusion.syncTTS("内容过长无法保存!");
						return;
					}
					menu.setOnDismissListener(null);
					menu.dismiss();
					showSaveNameDialog(true, false);
				} else if (data.cmdStrId == StringRes.save_note) {
					menu.setOnDismissListener(null);
					menu.dismiss();
					saveToNote(null, false);
				} else if (data.cmdStrId == StringRes.save_cloudclipboard) {
					// Cloud sync needs a login; a login callback with code 200 continues with
					// syncToCloud.
					if (!NewDAuth.isLogin()) {
						NewDAuth.getInstance().loginCloud(ContentDetailEditor.this,
								getPackageName(), new IDAuthTask() {
									@Override
									public void postTask(Context context, int code, String failText) {
										if (code == 200) {
											syncToCloud();
										} else {
											Fusion.syncTTS("您需要登陆一个星光账户,之后才能进行同步");
										}
									}

									@Override
									public int runAfter(Context context,
											AsyncTaskDialog dialog, String result) {
										return 200;
									}
								});
					} else {
						syncToCloud();
					}
				} else if (data.cmdStrId == StringRes.teleprompter) {
					menu.setOnDismissListener(null);
					menu.dismiss();
					startTeleprompter(null);
				} else if (data.cmdStrId == StringRes.quit_edit) {
					// These tool pages are blocked when checkCommercialFeature returns true.
					if (EditorUtils.checkCommercialFeature()) return;
					showEditTools(menu);
				} else if (data.cmdStrId == StringRes.split_edit) {
					if (EditorUtils.checkCommercialFeature()) return;
					showSplitMenu(menu);
				} else if (data.cmdStrId == StringRes.extract_content) {
					if (EditorUtils.checkCommercialFeature()) return;
					showExtractMenu(menu);
				} else if (data.cmdStrId == StringRes.line_switch) {
					InputDialog.setBackConfirm(false);
					InputDialog.openInput(ContentDetailEditor.this,
							"请输入跳转到的行数", null, null, InputType.TYPE_CLASS_PHONE,
							new Validator() {
								@Override
								public String getLimitString() {
									return "输入范围1到" + lineCount;
								}

								@Override
								public int getMaxLength() {
									return 0;
								}

								@Override
								public String isValid(String input) {
									if (TextUtils.isEmpty(input)) {
										return "内容不能为空";
									} else {
										try {
											int line = Integer.valueOf(input);
											if (line >= 1 && line <= lineCount) {
												return null;
											} else {
												return "航数超过范围";
											}
										} catch (Exception e) {
											return "输入不合法";
										}
									}
								}

								@Override
								public boolean isMultiLine() {
									return false;
								}
							}, new IInputHandler() {
								@Override
								public void onInput(String input) {
									int line = Integer.valueOf(input);
									Pattern pattern = Pattern.compile("\n");
									Matcher matcher = pattern.matcher(content);
									int next = 0;
									while (line > 1 && matcher.find()) {
										line--;
										next = matcher.end();
									}
									setCursor(next);
									menu.dismiss();
									Fusion.syncForceTTS("跳转成功");
								}
							});

				} else if (data.cmdStrId == StringRes.word_switch) {
					InputDialog.setBackConfirm(false);
					// The character range covers the whole text, including the part outside the
					// window.
					final int length = (largeContent ? contentBuffer : editText
							.getText()).length();
					InputDialog.openInput(ContentDetailEditor.this,
							"请输入跳转到的字数", null, null, InputType.TYPE_CLASS_PHONE,
							new Validator() {
								@Override
								public String getLimitString() {
									return "输入范围1到" + length;
								}

								@Override
								public int getMaxLength() {
									return 0;
								}

								@Override
								public String isValid(String input) {
									if (TextUtils.isEmpty(input)) {
										return "内容不能为空";
									} else {
										try {
											int num = Integer.valueOf(input);
											if (num >= 1 && num <= length) {
												return null;
											} else {
												return "字数超过范围";
											}
										} catch (Exception e) {
											return "输入不合法";
										}
									}
								}

								@Override
								public boolean isMultiLine() {
									return false;
								}
							}, new IInputHandler() {
								@Override
								public void onInput(String input) {
									int num = Integer.valueOf(input);
									// The user counts characters from 1, while setCursor takes a
									// 0-based index.
									setCursor(num - 1);
									menu.dismiss();
									Fusion.syncForceTTS("跳转成功");
								}
							});

				} else if (data.cmdStrId == StringRes.count_line_charater) {
					return;
				} else if (data.cmdStrId == StringRes.clipboard_report) {
					return;
				} else if (data.cmdStrId == StringRes.cn_en_traslate_selection
						|| data.cmdStrId == StringRes.cn_en_traslate) {
					if (EditorUtils.checkCommercialFeature()) return;

					// The whole edit box is translated unless there is a selection; anything over
					// 1000 characters is refused.
					CharSequence text = editText.getText();
					if (isSelecting()) {
						text = getSelectedText();
						toggleSelection();
					}
					if (text.length() > 1000) {
						Fusion.syncTTS("内容超过1000字,无法翻译");
						return;
					}
					translate(text.toString());
					menu.dismiss();
				} else {
					menu.dismiss();
				}
			}
		};
		ListFormDialog.show(this, promptText, listDataProvider, this);
	}

	private boolean moveChar(final int step) {
		// targetPos is an editText index, so the end checks use the window; in a large document
		// moveCursor reloads the window before the edge is reached.
		if (step == 0) {
			return false;
		}
		final int pos = currentCursor();
		int targetPos = pos + step;
		boolean speak = true;
		String toSpeak = null;
		if (targetPos >= editText.getText().length()) {
			// Example: a 10-character text with the cursor at 9 and step 1 gives target 10, so
			// "end, 10 characters" is spoken.
			toSpeak = "已到末尾,共" + editText.getText().length() + "个字符";
			speak = false;
		} else if (targetPos < 0) {
			toSpeak = "已到开头";
			speak = false;
		}
		if (!speak) {
			speakWithId(toSpeak);
			return false;
		}

		reading = false;
		lastRead = null;
		// Moving by character leaves segment reading, so readPrevious then deletes one character
		// and lastRead is dropped.
		char ch = editText.getText().charAt(targetPos);
		// A carriage return is passed over silently, and the move repeats from it.
		if (ch == '\r') {
			moveCursor(step > 0, targetPos, false);
			return moveChar(step);
		}
		moveCursor(step > 0, targetPos);
		boolean useCharSpell = true;
		if (!isSelecting()) {
			int selStart = editText.getSelectionStart();
			int[] extractedRange = settings.findUrlOrNumberRange(editText, selStart);
			if (extractedRange[0] != -1){
				// Landing on the first or last character of a URL or number speaks the whole item
				// instead of spelling the character.
				if (selStart == extractedRange[0] || selStart == extractedRange[1] - 1){
					useCharSpell = false;
					toSpeak = editText.getText().subSequence(extractedRange[0],extractedRange[1]).toString();
				}
			}
		}
		if (useCharSpell) {
			toSpeak = Logger.spellChar(ch);
		}
		Fusion.syncTTS(toSpeak);
		return true;
	}

	/**
	 * 更新剪贴板内容
	 */
	private void updateClipboard(boolean exit) {
		// The clips provider row still holding the old text is deleted first (failures are only
		// logged); then the system clipboard receives the current text, which becomes
		// lastSavedText.
		try {
			Uri uri = Uri.parse("content://com.elvator.inputmethod/clips");
			getContentResolver().delete(uri, "content=?",
					new String[] { lastSavedText });
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = editText.getText().toString();
		EffectUtil.copyToClipboard(text, this);
		Fusion.syncForceTTS("更新成功。");
		lastSavedText = text;
		if (exit) {
			finish();
		}
	}

	/**
	 * 获取当前光标位置
	 */
	private int currentCursor() {
		// With a selection, the moving end is the cursor: a start before the anchor means the
		// cursor is at the start, otherwise it is at end - 1 because the end is exclusive. Anchor
		// 5 with selection (5, 9) gives 8.
		if (isSelecting()) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			return start < selectionAnchor ? start : end - 1;
		} else {
			return editText.getSelectionStart();
		}
	}

	/**
	 * 将光标设置到指定位置
	 * @param cursor
	 */
	private void setCursor(int cursor) {
		// cursor is absolute in a large document; the window is centred on it, e.g. cursor 100000
		// in a 200000 buffer loads [75000, 125000) and selects 25000.
		if (largeContent) {
			int start = Math.max(0, cursor - 25000);
			int end = Math.min(contentBuffer.length(), start + 50000);
			loadBuffer(start, end);
			cursor -= start;
		}
		editText.setSelection(cursor, cursor + 1);
	}

	/**
	 * 从内容缓冲区加载指定区间到编辑框
	 * @param start
	 * @param end
	 */
	private void loadBuffer(int start, int end) {
		// Precondition: 0 <= start <= end <= contentBuffer.length(). The edit box content is
		// replaced outright, so window edits must already be in contentBuffer; onEditFinished,
		// replaceSelection and the selection editor copy them there.
		bufferOffset = start;
		bufferEnd = end;
		CharSequence subSequence = contentBuffer.subSequence(bufferOffset,
				bufferEnd);
		Editable editable = editText.getEditableText();
		editable.replace(0, editable.length(), subSequence);
	}

	private void showSplitMenu(final ListFormDialog menu) {
		ListDataProvider provider = new ListDataProvider() {

			@Override
			public void fillListView(List<ListItem> dataList) {
				// Only valid modes are listed; cmdStrId keeps each mode's index in the full list,
				// so gaps are possible.
				List<SplitMode> modes = settings.getSplitModes();
				for (int i = 0;i < modes.size();i++) {
					SplitMode mode = modes.get(i);
					if(mode.isValid()){
						if(i == 1){
							dataList.add(new CmdListItem(i, "按行拆分"){
								@Override
								protected String getSpeakString() {
									return "按航拆分";
								}
							});
						}else{
							dataList.add(new CmdListItem(i, mode.getName() + "拆分"));
						}
					}
				}
			}

			@Override
			public String getPrompt() {
				return "拆分编辑界面";
			}

			@Override
			public void onCmdItemClicked(final ListFormDialog dialog, CmdListItem data) {
				final int position = data.cmdStrId;
				final String reg = settings.getSplitModes().get(position).getReg();
				// The chosen mode also becomes the current one for later segment moves and the
				// teleprompter.
				settings.setCurrentSplitMode(position);
				CharSequence cs = largeContent ? contentBuffer : editText.getText();
				settings.splitAsync(ContentDetailEditor.this, cs, reg, new RefreshRequestHandler(){

					@Override
					public void onRefreshRequest(Object object) {
						@SuppressWarnings("unchecked")
						List<CmdListItem> items = (List<CmdListItem>) object;
						showSplitEdit(dialog, items);
					}});
			}
		};
		if (menu == null) {
			new ListFormDialog(ContentDetailEditor.this, provider);
		} else {
			menu.pushProvider(provider);
		}
	}

	private void showExtractMenu(final ListFormDialog menu) {
		menu.pushProvider(new ListDataProvider() {

			@Override
			public void fillListView(List<ListItem> dataList) {
				dataList.add(new CmdListItem(StringRes.extract_tel,
						getString(StringRes.extract_tel)));
				dataList.add(new CmdListItem(StringRes.extract_url,
						getString(StringRes.extract_url)));
				dataList.add(new CmdListItem(StringRes.extract_email,
						getString(StringRes.extract_email)));
				dataList.add(new CmdListItem(StringRes.extract_id,
						getString(StringRes.extract_id)));
				dataList.add(new CmdListItem(StringRes.extract_bank_num,
						getString(StringRes.extract_bank_num)));
			}

			@Override
			public String getPrompt() {
				return "提取内容界面";
			}

			@Override
			public void onCmdItemClicked(final ListFormDialog dialog, CmdListItem data) {
				// 身份证号、银行卡号、电话号码先用组合表达式匹配，再按各自的表达式过滤
				String filter = null;
				// Url and email pick their own regex and no filter; the other three reuse this
				// combined expression and keep only groups that fully match their own pattern.
				String regex = "(([1-9]\\d{5}(18|19|20)\\d{2}(0[1-8]|1[0-2])(0[1-9]|[12][0-9]|3[01])\\d{3}[0-9xX])|([1-9]{1})(\\d{18}|\\d{15})|(((1[3-9][0-9])\\d{8})|((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))|(\\d{5,6})))";
				if (data.cmdStrId == StringRes.extract_url) {
					regex = "(((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))";
				} else if (data.cmdStrId == StringRes.extract_email) {
					regex = "[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+";
				} else if (data.cmdStrId == StringRes.extract_id) {
					filter = "[1-9]\\d{5}(18|19|20)\\d{2}(0[1-8]|1[0-2])(0[1-9]|[12][0-9]|3[01])\\d{3}[0-9xX]";
				} else if (data.cmdStrId == StringRes.extract_bank_num) {
					filter = "([1-9]{1})(\\d{18}|\\d{15})";
				} else if (data.cmdStrId == StringRes.extract_tel) {
					filter = "((1[3-9][0-9])\\d{8})|"
							+ "((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))|(\\d{5,6})";
				}
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern
						.matcher(largeContent ? contentBuffer : editText
								.getText());
				final ArrayList<CmdListItem> items = new ArrayList<CmdListItem>();
				while (matcher.find()) {
					String group = matcher.group();
					// Example: with extract_tel, an 18-digit group found by the identity-number
					// branch fails the phone filter and is skipped.
					if (filter != null && !Pattern.matches(filter, group)) {
						continue;
					}
					CmdListItem item = new CmdListItem();
					// The match start is kept as the item id, absolute in a large document.
					item.cmdStrId = matcher.start();
					item.cmdStr = group;
					items.add(item);
				}
				if (items.isEmpty()) {
					Fusion.syncTTS("提取不到相关内容");
				} else {
					dialog.pushProvider(new ListDataProvider() {
						@Override
						public void fillListView(List<ListItem> dataList) {
							dataList.addAll(items);
						}

						@Override
						public String getPrompt() {
							return "提取结果界面";
						}

						@Override
						public void onCmdItemClicked(ListFormDialog menu,
								CmdListItem data) {
							String text = data.cmdStr;
							showResultActions(menu, text);
						}
					});
				}
			}
		});
	}

	/**
	 * 分享到第三方
	 * 
	 * @param text
	 */
	private void shareText(String text) {
		// The system chooser lets the user pick the target app.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, "选择分享途径"));
	}

	private void translate(final String source) {
		// The background step sends a GET with the URL-encoded source and 10-second timeouts,
		// concatenates every "tgt" value in the reply, and reports 200 or -1. On success the
		// translation is copied and spoken.
		AsyncTaskDialog.open(this, null, "翻译", new IAsyncTask() {

			private String translation;

			// Captures the value of each "tgt" key, e.g. "tgt":"Hello" yields Hello.
			private final Pattern pattern = Pattern.compile("\"tgt\":\"(.+?)\"");

			private int translateSpeakId = -1;

			@Override
			public Integer doInBackground(AsyncTaskDialog dialog) {
				try {
					HttpRequest request = HttpRequest.get("http://fanyi.youdao.com/translate?&doctype=json&type=AUTO&i="
							+ URLEncoder.encode(source, "UTF-8"));
					request.connectTimeout(10000);
					request.readTimeout(10000);
					if(request.ok()){
						String text = request.body();
						Matcher matcher = pattern.matcher(text);
						StringBuilder temp = new StringBuilder();
						while(matcher.find()){
							temp.append(matcher.group(1));
						}
						translation = temp.toString();
						return 200;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				return -1;
			}

			@Override
			public boolean onFail(int responseCode) {
				return false;
			}

			@Override
			public boolean onSuccess() {
				if (!TextUtils.isEmpty(translation)) {
					EffectUtil.copyToClipboard(translation,
							ContentDetailEditor.this);
					SpeechManager speakService = SpeechManager.getInstance();
					// When the stored translate_mode is 0, it is set to 1 while the translation is
					// spoken, and the callback restores 0 only for that utterance's id.
					final int mode = speakService.getInt("translate_mode", 1);
					if (mode == 0) {
						// 临时切换朗读模式，读完后恢复
						speakService.putInt("translate_mode", 1);
						translateSpeakId = speakService.speakWithCallback(0, "。" + translation, new SpeakCallback() {

							@Override
							public void onSpeakFinished(int requestId, int state) {
								if(translateSpeakId == requestId){
									SpeechManager.getInstance().putInt("translate_mode", mode);
								}
							}
						});
					} else {
						Fusion.syncTTS(translation);
					}
				} else {
					Fusion.syncForceTTS("翻译失败");
				}
				return true;
			}

			@Override
			public void onCanceled() {
				
			}
		});
	}

	/**
	 * 更新云剪贴板
	 */
	private void updateCloud(final boolean exit) {
		// Type 0 writes the text into the local clips provider row clipId. Other types check the
		// length limit and POST the text with its id and type. Either success sets RESULT_OK with
		// the text and finishes when exit is set.
		final String text = editText.getText().toString();
		if (clipboardType != 0) {
			String errorMessage = null;
			int length = text.length();
			if (clipboardType == 2 && length > 5000) {
				errorMessage = "同步失败，内容超出长度，云剪贴板最大长度为5000字!";
			} else if (clipboardType == 1 && length > 300) {
				errorMessage = "同步失败，内容超出长度，云短语最大长度为300字!";
			}
			if (errorMessage != null) {
				Fusion.syncTTS(errorMessage);
			} else {
				AsyncPostDialog dialog = new AsyncPostDialog(this, null, "更新");
				dialog.setHeader("content", text);
				dialog.setHeader("id", String.valueOf(clipId));
				dialog.setHeader("type", clipboardType == 1 ? "SENTENCE"
						: "CLIP");
				dialog.setHeader("token", NewDAuth.getInstance().getAuthToken());
				dialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
				// The secret key is computed from the headers set before it, so it must stay the
				// last header added.
				dialog.setHeader("secret_key", SecretUtil.getSecrectKey(this, dialog.getHeaders()));
				dialog.request(
						"http://cloud.clipsync.example:8080/dmcloud/api/cloud/addorupdateclip.do",
						new AsyncPostDialog.IAsyncPostTask() {

							@Override
							public int handleResponse(String response) {
								ApiResponse apiResponse = JsonUtil.fromJson(response, ApiResponse.class);
								return apiResponse.getCode();
							}

							@Override
							public boolean onFail() {
								return false;
							}

							@Override
							public boolean onSuccess() {
								lastSavedText = text;
								Intent intent = new Intent();
								intent.putExtra("ContentDetail", text);
								setResult(Activity.RESULT_OK, intent);
								if (exit) {
									finish();
								}
								return false;
							}
						});
			}
		} else {
			ContentValues cv = new ContentValues();
			cv.put("content", text);
			Uri uri = Uri.parse("content://com.elvator.inputmethod/clips");
			// Only a positive row count counts as success; if no row matched, nothing is spoken or
			// returned.
			int affect = getContentResolver().update(uri, cv, "id=" + clipId, null);
			if (affect > 0) {
				lastSavedText = text;
				Fusion.syncForceTTS("更新成功");
				Intent intent = new Intent();
				intent.putExtra("ContentDetail", text);
				setResult(Activity.RESULT_OK, intent);
				if (exit) {
					finish();
				}
			}
		}
	}

	private CharSequence getSelectedText() {
		// Indices are window-relative, so in a large document this is the selection inside the
		// shown window.
		return editText.getText().subSequence(editText.getSelectionStart(),
				editText.getSelectionEnd());
	}

	/**
	 * 用指定内容替换选中的内容并取消选区
	 */
	private void replaceSelection(String string) {
		// Clears the anchor, restores the normal highlight and mirrors the change into
		// contentBuffer. Every call in this class passes "", so shrinking bufferEnd by the removed
		// length keeps it exact.
		int selectionStart = editText.getSelectionStart();
		int selectionEnd = editText.getSelectionEnd();
		selectionAnchor = -1;
		// The selection collapses before the text changes, so the replaced range is not left
		// highlighted.
		editText.setSelection(selectionStart);
		editText.setHighlightColor(0xFF00CC00);
		editText.getText().replace(selectionStart, selectionEnd, string);
		if (largeContent) {
			contentBuffer.replace(bufferOffset + selectionStart,
					bufferOffset + selectionEnd, string);
			bufferEnd -= selectionEnd - selectionStart;
		}
		modified = true;
	}

	/**
	 * 朗读并删除选中的内容
	 */
	private void deleteSelection() {
		// The removed text is described before replaceSelection removes it.
		int selectionStart = editText.getSelectionStart();
		int selectionEnd = editText.getSelectionEnd();
		Fusion.syncTTS("删除" + Logger.describeText(
				editText.getText().subSequence(selectionStart, selectionEnd).toString()));
		replaceSelection("");
	}

	/**
	 * 替换指定内容
	 *
	 * @param oldStr
	 * @param targetStr
	 * @param positions
	 */
	private void replaceAt(String oldStr, String targetStr, int... positions) {
		// positions must be ascending: after each replacement the later positions shift by the
		// length change. "aXbXc" with "X" to "YY" at 1 and 3 gives "aYYbXc", then position 4, then
		// "aYYbYYc". A large document is edited in contentBuffer only, and setCursor reloads the
		// window from it.
		int offset = 0;
		for (int i = 0; i < positions.length; i++) {
			int pos = positions[i] + offset;
			int end = pos + oldStr.length();
			if (largeContent) {
				contentBuffer.replace(pos, end, targetStr);
			} else {
				editText.getText().replace(pos, end, targetStr);
			}
			offset += targetStr.length() - oldStr.length();
		}
		modified = true;
		setCursor(positions[0]);
		SpeechManager.getInstance().announce("已替换");
	}

	/**
	 * 保存到记事应用
	 * @param title
	 * @param exitAfter
	 */
	@SuppressLint("NewApi")
	private void saveToNote(String title, boolean exitAfter) {
		// A non-null title means a new note and adds its category, creation date, title and del
		// flag; every save writes the content and modification time.
		CharSequence text = editText.getText();
		Uri uri = Uri.parse("content://dmnote/note");
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		// Seconds since the epoch, stored as an int.
		int now = (int) (new Date().getTime() / 1000);
		if (title != null) {
			values.put("category", "未分组");
			values.put("cdate", now);
			values.put("title", title);
			values.put("del", 0);
		}
		values.put("content", text.toString());
		values.put("mdate", now);

		try {
			if (noteId != -1) {
				resolver.update(uri, values, "id=" + noteId, null);
			} else {
				uri = resolver.insert(uri, values);
				// A new row's id is parsed from the last segment of the returned URI and kept for
				// later updates.
				noteId = Integer.valueOf(uri.getLastPathSegment());
			}
			modified = false;
			contentSource = -1;
			if (exitAfter) {
				finish();
				Fusion.syncForceTTS("已保存,");
			} else {
				mEnterString = "记事编辑器界面";
				Fusion.syncForceTTS("已保存," + mEnterString);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Intent intent = new Intent();
				intent.setClassName("com.elvator.notepad",
						"com.elvator.notepad.NoteSaveActivity");
				intent.putExtra("note", values);
				intent.putExtra("id", noteId);
				startActivityForResult(intent, 4);
				modified = false;
				contentSource = -1;
				if (exitAfter) {
					finish();
				} else {
					mEnterString = "记事编辑器界面";
					Fusion.syncForceTTS("已保存,");
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				Fusion.syncTTS("保存失败，请在设置中允许星光记事自启动后再试!");
			}
		}
	}

	/**
	 * 保存内容到云剪贴板
	 */
	private void syncToCloud() {
		// The large-document check and the 5000-character limit come first; the POST sends no id,
		// and its secret key is again computed from the headers set before it.
		if (largeContent || editText.getText().length() > 5000) {
			Fusion.syncTTS("同步失败，内容超出长度，云剪贴板最大长度为5000字!");
		} else {
			AsyncPostDialog dialog = new AsyncPostDialog(this, null, "同步到云剪贴板");
			dialog.setHeader("content", editText.getText().toString());
			dialog.setHeader("type", "CLIP");
			dialog.setHeader("token", NewDAuth.getInstance().getAuthToken());
			dialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
			dialog.setHeader("secret_key", SecretUtil.getSecrectKey(this, dialog.getHeaders()));
			dialog.request(
					"http://cloud.clipsync.example:8080/dmcloud/api/cloud/addorupdateclip.do",
					new AsyncPostDialog.IAsyncPostTask() {
						
						@Override
						public int handleResponse(String response) {
							ApiResponse apiResponse = JsonUtil.fromJson(response, ApiResponse.class);
							return apiResponse.getCode();
						}
						
						@Override
						public boolean onSuccess() {
							return false;
						}
						
						@Override
						public boolean onFail() {
							return false;
						}
					});
		}
	}

	/**
	 * 朗读当前位置到行尾
	 */
	private void speakToLineEnd() {
		// Reads from the cursor to the end of its segment, then speakListener continues with
		// following segments through moveLine(1, true).
		if (isSelecting()) {
			toggleSelection();
		}
		int pos = editText.getSelectionStart();
		int[] currentTextRange = settings.getCurrentSegmentRange(editText, pos);
		if (currentTextRange[0] != -1) {
			CharSequence text = editText.getText().subSequence(
					Math.max(currentTextRange[0], pos), currentTextRange[1]);
			speakId = SpeechManager.getInstance().speakWithCallback(
					0, text.toString(), speakListener);
		} else {
			Fusion.syncTTS(",已到末尾");
		}
	}

	/**
	 * 连续朗读：当前段读完后自动读下一段
	 */
	private int speakId = -1;
	/**
	 * Continues reading only when the finished utterance is the one recorded in speakId and its
	 * state is 0; any other finish ends the chain.
	 */
	private SpeakCallback speakListener = new SpeakCallback() {

			@Override
			public void onSpeakFinished(int requestId, int state) {
			if (speakId == requestId && state == 0) {
				moveLine(1, true);
			}
		}
	};

	private void speakCurrentChar() {
		// Nothing is spoken when the cursor is at or past the end. A character with no description
		// from Logger.describeChar is sent to the speech service to be explained.
		int cursor = currentCursor();
		if (cursor < editText.getText().length()) {
			char c = editText.getText().charAt(cursor);
			String explainWord = Logger.describeChar(c, true, true, true);
			if (explainWord != null) {
				SpeechManager.getInstance().speak(explainWord);
			} else {
				Intent speakIntent = SpeechManager.createSpeakIntent();
				speakIntent.putExtra("speakNowWithExplanation", String.valueOf(c));
				startService(speakIntent);
			}
		}
	}

	private void speakSelection() {
		if (isSelecting()) {
			// Only speaks while a selection exists.
			Fusion.syncTTS(getSelectedText().toString());
		}
	}

	@Override
	public void onEditFinished() {
		// After an input-method edit, the window is copied back: [bufferOffset, bufferEnd) is
		// replaced by the edit box text, so a window 1000..51000 with 3 typed characters ends at
		// 51003.
		if (largeContent) {
			Editable editable = editText.getText();
			contentBuffer.replace(bufferOffset, bufferEnd, editable.toString());
			bufferEnd = bufferOffset + editable.length();
		}
	}

	private void saveEnterString() {
		// The name is trimmed to end just after the first "界面", e.g. "记事编辑器界面xx" becomes
		// "记事编辑器界面"; index must be above 0, so a name starting with it is spoken unchanged.
		if (mEnterString != null) {
			int index = mEnterString.indexOf("界面");
			if (index > 0) {
				mEnterString = mEnterString.substring(0, index + 2);
			}
		}
		SpeechManager.getInstance().speakNow(mEnterString);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key also reaches keyHandler, which turns the raw events into the taps and long
		// presses handled in setupKeys.
		keyHandler.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the soft right key leaves text input mode.
		if (KeyEvent.KEYCODE_SOFT_RIGHT == event.getKeyCode()) {
			editText.setInputType(InputType.TYPE_NULL);
		}
		keyHandler.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 是否已选中
	 */
	private boolean isSelecting() {
		// A selection exists exactly while an anchor is set.
		return selectionAnchor != -1;
	}

	private void toggleSelection() {

		// Ending a selection moves the cursor one back when it is after the anchor: anchor 5 with
		// selection (5, 9) gives cursor 8, which becomes 7.
		if (isSelecting()) {
			int pos = currentCursor();
			if (pos > selectionAnchor) {
				pos--;
			}
			selectionAnchor = -1;
			editText.setHighlightColor(0xFF00CC00);
			Fusion.syncTTS("已取消选中");
			editText.setSelection(pos, pos+1);
		} else {
			// Starting a selection anchors it at the current cursor and switches the highlight to
			// red.
			selectionAnchor = editText.getSelectionStart();
			editText.setHighlightColor(Color.RED);
			Fusion.syncTTS("已设置起始点");
		}
	}

	/**
	 * 是否已打开文件
	 */
	private boolean hasFile() {
		return contentFile != null;
	}

	@Override
	public void onTextChanged2(CharSequence s, int start, int before, int count) {
		// Any change reported by the edit box marks the content as modified.
		modified = true;
	}

	@Override
	public void onSelectionChanged2(int selStart, int selEnd) {
		// Only a collapsed caret in a large document triggers this: a caret at 0 in a later window
		// reloads the first window, and a caret at the window's end loads the last 50000
		// characters with the caret at 50000.
		if (largeContent && !scrolling && selStart == selEnd) {
			scrolling = true;
			if (selStart == 0 && bufferOffset > 0) {
				loadBuffer(0, 50000);
				editText.setSelection(0);
			} else if (selEnd == editText.getText().length()) {
				loadBuffer(contentBuffer.length()
						- 50000,
						contentBuffer.length());
				editText.setSelection(50000);
			}
			scrolling = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request 2 opens the chosen file: a .txt file relaunches the editor after remembering
			// its folder; other files go to the companion app.
			if (requestCode == 2) {
				final String filePathName = data.getStringExtra("FilePathName");
				final File file = new File(filePathName);
				if (filePathName.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
					SpeechManager.getInstance().putString(
							"super_editor_last_folder", file.getParent());
					launch(ContentDetailEditor.this, file);
					finish();
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setPackage("com.elvator.phoneapp");
						Uri uri;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							uri = FileProvider.getUriForFile(this,
									getPackageName() + ".fileprovider", file);
						} else {
							uri = Uri.fromFile(file);
						}
						// A .pdf extension gets "application/pdf"; everything else is sent as
						// "application/msword".
						intent.setDataAndType(
								uri,
								filePathName.toLowerCase(Locale.ENGLISH).endsWith(".pdf") ? "application/pdf"
										: "application/msword");
						intent.putExtra("url", file.getAbsolutePath());
						intent.putExtra("title", file.getName());
						intent.putExtra("isLocal", true);
						startActivity(intent);
						finish();
					} catch (Exception e) {
						SpeechManager.getInstance().speak("请安装新版星光安卓后再试！");
						e.printStackTrace();
					}
				}
			} else if (requestCode == 5 || requestCode == 3) {
				String filePathName = data.getStringExtra("FilePathName");
				if (filePathName != null) {
					// saveFile makes its own announcement, so the following onResume must not
					// announce the screen name as well.
					firstResume = true;
					File directory = new File(filePathName);
					if (directory.isDirectory()) {
						saveFile(new File(directory, saveFileName), true,
								requestCode == 5);
					} else {
						Fusion.syncForceTTS("无法写入选择的目录");
					}
				}
			} else if (requestCode == 4) {
				// The local noteId shadows the field, which changes only when a valid id came
				// back.
				int noteId = data.getIntExtra("noteId", -1);
				if (noteId != -1) {
					this.noteId = noteId;
				}
			} else if (requestCode == 6) {
				// The teleprompter returns the index of the segment it ended on, which is then
				// used as the cursor position.
				int reqIndex = data.getIntExtra("focusIndex", -1);
				if (reqIndex != -1) {
					setCursor(reqIndex);
				}
			}
		}
	}

	/**
	 * Time of the last back press that left text input mode; further presses within 1000 ms are
	 * ignored.
	 */
	private long lastBackPress = -1;
	@Override
	public void onBackPressed() {
		// The initial -1 makes the difference large, so the first press is never ignored.
		if (Math.abs(SystemClock.elapsedRealtime() - lastBackPress) < 1000) {
			return;
		}
		// In text input mode, back only returns to reading mode.
		if (editText.isTextInputMode()) {
			lastBackPress = SystemClock.elapsedRealtime();
			editText.setInputType(InputType.TYPE_NULL);
			return;
		}
		// Caller-requested results return the text at once; if that throws, the normal flow below
		// runs.
		if (requestResult) {
			try {
				Intent intent = new Intent();
				intent.putExtra("ContentDetail", editText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				return;
			} catch (Exception e) {
			}
		}
		// Same test as runAfterSaveCheck: with no file and no note, or unmodified text, only the
		// source-specific prompts below apply.
		if (contentFile == null && noteId == -1 || !modified) {
			// Only blank-start content (source 0) that now holds text asks whether to save, then
			// whether to save as a file or a note; either path exits after saving.
			if (contentSource == 0 && !TextUtils.isEmpty(editText.getText())) {
				ConfirmDialog.open(this, "您已经对内容进行了修改，是否现在保存?",
						new onResultListener() {
							@Override
							public void onResult(boolean result) {
								if (result) {
									ListFormDialog.show(ContentDetailEditor.this, "请选择保存类型", new ListDataProvider() {
										@Override
										public void fillListView(List<ListItem> dataList) {
											dataList.add(new CmdListItem(
													StringRes.save_to_file, getString(StringRes.save_to_file)));
											dataList.add(new CmdListItem(
													StringRes.save_as_note, getString(StringRes.save_as_note)));
										}

										@Override
										public String getPrompt() {
											return "保存类型选择界面";
										}

										@Override
										public void onCmdItemClicked(final ListFormDialog menu, CmdListItem data) {
											menu.setOnDismissListener(null);
											menu.dismiss();
											if (data.cmdStrId == StringRes.save_to_file) {
												showSaveNameDialog(false, true);
											} else if (data.cmdStrId == StringRes.save_as_note) {
												if (EffectUtil.getVersionCode(ContentDetailEditor.this, "com.elvator.notepad") <= 4119) {
													Fusion.syncTTS("请安装新版星光记事后再试!");
													return;
												}
												showSaveNameDialog(true, true);
											}
										}
									}, ContentDetailEditor.this);
								} else {
									finish();
								}
							}
						});
				return;
			}
			// Clipboard or cloud content that differs from lastSavedText offers an update that
			// finishes the activity; declining just finishes.
			if ((contentSource == 1 || contentSource == 2)
					&& !TextUtils.equals(lastSavedText, editText.getText())) {
				ConfirmDialog dialog = new ConfirmDialog(this, "您对剪贴板内容进行了修改，是否更新？") {
					@Override
					protected String onOkText() {
						return "更新";
					}
					
					@Override
					public String optOkText() {
						return TtsSupport.isSimpleMode() ? "更新" : "右划更新";
					}
				};
				dialog.setOnResultListener(new onResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							if (contentSource == 1) {
								updateClipboard(true);
							} else {
								updateCloud(true);
							}
						} else {
							finish();
						}
					}
				});
				dialog.show();
			} else {
				Fusion.syncForceTTS("返回");
				super.onBackPressed();
			}
		} else {
			ConfirmDialog dialog = new ConfirmDialog(this, "当前内容已经被修改，确定保存吗？保存后，原有内容将被覆盖，不可撤销。") {
				@Override
				public String optCancelText() {
					return "左划放弃";
				}
				@Override
				public String optOkText() {
					return "右划保存";
				}
			};
			dialog.setOnResultListener(new onResultListener() {
				@Override
				public void onResult(boolean result) {
					// A save here exits through saveFile or saveToNote with their exit flag set,
					// so finish runs only after the save.
					if (result) {
						if (contentFile != null) {
							saveFile(contentFile, false, true);
						} else {
							saveToNote(null, true);
						}
					} else {
						finish();
					}
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from settings or the teleprompter rebuilds the splitter and reapplies its text
		// size.
		if (needRefresh) {
			settings = new TextSplitter(false);
			editText.setTextSize(settings.getTextSize());
			needRefresh = false;
		}
		// Every later resume re-announces the screen name.
		if (!firstResume) {
			saveEnterString();
		}
		firstResume = false;
	}

	private RecentFileStore getHistory() {
		// Created on first use.
		if (historyStore == null) {
			historyStore = new RecentFileStore();
		}
		return historyStore;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stores the window bounds and window-relative cursor for loadFileAsync to restore next
		// time.
		if (contentFile != null && historyStore != null) {
			int pos = currentCursor();
			historyStore.saveReadPosition(contentFile, bufferOffset, bufferEnd, pos);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the option-service binding made in onCreate.
		unbindService(cloudConnection);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The option service is bound before anything else so cloudService may be ready by the
		// time a save happens.
		setContentView(Layout.dmeditor_view);
		optionIntent.setPackage("com.elvator.dmoption");
		bindService(optionIntent, cloudConnection, Context.BIND_AUTO_CREATE);
		editText = (DMEditText) findViewById(ViewIdRes.text);
		settings = new TextSplitter(false);
		Intent intent = getIntent();
		// The speech service is bound here only when SpeechManager has none and both required
		// packages are installed.
		if (SpeechManager.getInstance().getService() == null
				&& Logger.isInstalled(this, getPackageName())
				&& Logger.isInstalled(this, "com.elvator.phoneapp")) {
			Intent speakIntent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
			speakIntent.setPackage("com.elvator.phoneapp");
			bindService(speakIntent, speakConnection, Context.BIND_AUTO_CREATE);
		}

		if (intent.hasExtra("EnterString")) {
			mEnterString = intent.getStringExtra("EnterString");
		}

		noteId = intent.getIntExtra("NoteId", -1);

		requestResult = intent.getBooleanExtra("RequestResult", false);

		// An explicit TextSize extra overrides the splitter's size; 14 is only the getFloatExtra
		// fallback.
		float textSize = intent.hasExtra("TextSize") ? intent.getFloatExtra("TextSize", 14) : settings.getTextSize();
		editText.setTextSize(textSize);
		if (intent.hasExtra("ContentDetail")) {
			String contentDetail = intent.getStringExtra("ContentDetail");
			editText.setText(contentDetail);
			speakSpeechCurrentSentence();
			// Empty text starts as new blank content in input mode with the keyboard shown. The
			// clipboard screen name marks clipboard content, and a clipboard_type extra overrides
			// both as cloud content.
			if (TextUtils.isEmpty(contentDetail)) {
				contentSource = 0;
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(editText, 0);
			} else if (TextUtils.equals("剪贴板编辑器界面", mEnterString)) {
				contentSource = 1;
				lastSavedText = contentDetail;
			}
			if (intent.hasExtra("clipboard_type")) {
				contentSource = 2;
				lastSavedText = contentDetail;
				clipId = intent.getIntExtra("_id", -1);
				clipboardType =intent.getIntExtra("clipboard_type", -1);
			}
		} else if (intent.hasExtra("ContentFile")) {
			// A missing file or an intent with neither extra finishes before the touch and key
			// handlers are installed.
			String filePathName = intent.getStringExtra("ContentFile");
			File file = new File(filePathName);
			if (!file.isFile()) {
				Fusion.syncForceTTS("文件不存在!");
				finish();
				return;
			}
			contentFile = file;
			contentUri = intent.getData();
			loadFileAsync();
		} else {
			finish();
			return;
		}
		setupTouch();
		setupKeys();
		editText.setEditActionListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Menus opened with this activity as dismiss listener re-announce the screen name when
		// they close.
		saveEnterString();
	}

}
