/*
 * Opens the notepad app's main screen and also opens files handed to it by other apps. onCreate
 * reads the lock settings, shows the main command list and, for a VIEW intent, turns the extra or
 * URI into a readable path and passes it to readFile or copyToRead. Menu commands run through
 * anonymous CommonListFragment subclasses: viewing notes, creating, importing, syncing and
 * managing the lock. The static secured flag is shared by both fragments and the password dialogs,
 * and records whether the password has been entered. onServiceConneted either runs a one-time move
 * of old database notes or starts the update check.
 */
package com.elvator.notepad;

import app.ipc.SystemOperation;
import app.stat.agent.StatAgent;
import app.permission.core.PermissionCallback;
import app.permission.core.PermissionInfo;
import app.permission.core.PermissionManager;
import app.permission.core.request.PermissionRequest;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvator.common.CmdListItem;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.common.Logger;
import com.elvator.common.SpeechManager;
import com.elvator.common.UpdateManager;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.editor.EditorUtils;
import com.elvator.notepad.old.ContentRead;
import com.elvator.notepad.old.NoteSQLiteOpenHelper;
import com.elvator.notepad.pdf.PdfActivity;
import com.elvator.notepad.provider.ND;
import com.elvator.notepad.wxapi.ShareFusion;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.Md5;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.app.InputDialog;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Notepad extends CommonListActivity { 	
	private UpdateManager update;
	
	private static final String PRE_SECURE_ENABLE = "secure_enable";
	public static final String PRE_SPEAK_PWD_ENABLE = "speak_pwd_enable";
	
	/**
	 * True once the password has been accepted, or when the lock is disabled at startup. It is
	 * reset to false when leaving the top level with back, and in onDestroy.
	 */
	public static boolean secured = false;
	
    private ContentResolver cr;
    
    private static final String PRE_PASSWORD = "password";
    
    SharedPreferences preference;
    
    /**
     * Set from the binder when the bound service connects and cleared when it disconnects. It
     * stays null unless the device-specific bind in onCreate ran and succeeded.
     */
    public static SystemOperation SOSevice;
	
	private ServiceConnection connection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder){
			Notepad.SOSevice = SystemOperation.Stub.asInterface(binder);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name){
			Notepad.SOSevice = null;
		}
	};

	@Override
	public void onBackPressed() {
	    // Going back from the first level re-locks the app, so the next protected command asks for
	    // the password again.
	    if(mCurrentLevel==1) secured = false;
	    super.onBackPressed();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        preference = PreferenceManager.getDefaultSharedPreferences(this);
    	
        // If the lock is disabled, the session starts unlocked. Otherwise verify must succeed
        // first.
        secured = !isSecureEnable();
        
        cr = getContentResolver();
        
        mEnterString = "示例笔记主界面";
        enterMainFragment();
        
        ShareFusion.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        ShareFusion.api.registerApp("YOUR_WX_APP_ID");
        
        // The service is bound only on this one device model. On every other device SOSevice is
        // never set.
        if("LenovoA588t".equals(Build.MODEL)){
        	Intent dmoptionIntent = new Intent("com.elvator.SystemOptionService");
        	dmoptionIntent.setPackage("com.elvator.dmoption");
        	this.bindService(dmoptionIntent,connection,BIND_AUTO_CREATE);        	
        }
        Intent intent = getIntent();
        // Path resolution order: the "BookPathName" extra first, then the intent URI. Any path
        // found is opened by readFile, which finishes this activity.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			String path = getIntent().getStringExtra("BookPathName");
			if (TextUtils.isEmpty(path)) {
				Uri uri = intent.getData();
				if (uri != null) {
					path = uri.getPath();
					// For media-provider URIs the path in the URI is not a file path, so the DATA
					// column is queried for the real path. It is used only if that file exists.
					if (TextUtils.equals(uri.getAuthority(), "media")) {
						Cursor cursor = getContentResolver()
								.query(uri,
										new String[] { MediaStore.Files.FileColumns.DATA },
										null, null, null);
						if (cursor != null) {
							if (cursor.moveToNext()) {
								String str = cursor.getString(0);
								File file = new File(str);
								if (file.exists()) {
									path = file.getAbsolutePath();
								}

							}
							cursor.close();
						}
					} else {
						// Handles paths like "/external/files/a.txt". It first tries
						// "/files/a.txt", dropping the first segment. It then tries the same rest,
						// via substring(9) past "/external", under the external storage directory.
						if (path.startsWith("/external")) {
							int index = path.indexOf("/", 1);
							File file = new File(path.substring(index));
							if (file.exists()) {
								path = file.getAbsolutePath();
							} else {
								file = new File(
										Environment.getExternalStorageDirectory(),
										path.substring(9));
								if (file.exists()) {
									path = file.getAbsolutePath();
								}
							}
							
						}
					}
					// Drop leading path segments until an existing file is found
					File file = new File(path);
					// Example: "/x/y/a.txt" tries "/y/a.txt" and then "/a.txt". It stops when
					// indexOf finds no further slash, so path may end up as a missing file.
					while (!file.exists()) {
						int index = path.indexOf("/", 1);
						if (index == -1)
							break;
						path = path.substring(index);
						file = new File(path);
					}
					// A path that is still missing or unreadable falls back to copying the URI's
					// content into a local file.
					if (!file.exists() || !file.canRead()) {
						copyToRead(file, uri);
					} else {
						readFile(path);
					}
				}
			} else {
				readFile(path);
			}
		}
        PermissionRequest request = PermissionManager.with(this);
        request.permissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
        // Request code 110. Nothing happens when the permission is granted. If it is refused and
        // still not held, a dialog offers the app's system settings page.
        request.start(110, new PermissionCallback() {

                    @Override
                    public void onAllowed() {
                    }

                    @Override
                    public void onRefused(PermissionInfo permissionInfo) {
                    	if (!PermissionManager.hasPermission(Notepad.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    		ConfirmDialog.open(Notepad.this,
        							"检测到未正确配置读写储存卡权限。您需要从权限管理中选择读写储存卡权限并允许。",
        							"去设置", new FullScreenDialog.onResultListener() {
        								
        								@Override
        								public void onResult(boolean result) {
        									if (!result)
        										return;
        									// Exceptions from starting the settings screen are
        									// swallowed, so a missing settings activity just
        									// leaves the dialog closed.
        									try {
        										Intent intent = new Intent(
        												Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        										intent.setData(Uri.fromParts(
        												"package", getPackageName(),
        												null));
        										startActivity(intent);
        									} catch (Exception e) {
        									}
        								}
        							});
			
                    	}
                    }
                });
    }

	/**
	 * Copies the URI content in the background behind a progress dialog. The dialog's success
	 * callback then reads the copy.
	 */
	private void copyToRead(final File file, final Uri uri) {
		AsyncTaskDialog.open(this, null, "读取文件", new IAsyncTask() {
			// Shared between doInBackground and onSuccess. It is null when the copy produced no
			// file.
			private File copiedFile;

			@Override
			public void onCanceled() {
			}

			@Override
			public Integer doInBackground(AsyncTaskDialog dlg) {
				copiedFile = EditorUtils.copyUriToFile(Notepad.this, uri,
						file.getName());
				// Returns the success code whatever the copy produced. A failed copy is detected
				// in onSuccess through the null copiedFile, which speaks an error and finishes.
				return 200;
			}

			@Override
			public boolean onFail(int code) {
				return false;
			}

			@Override
			public boolean onSuccess() {
				if (null != copiedFile) {
					readFile(copiedFile.getAbsolutePath());
				} else {
					Fusion.syncForceTTS("读取文件失败");
					finish();
				}
				return true;
			}
		});
	}
	
    @Override
    protected void onDestroy() {
        secured = false;
        super.onDestroy();
    }


	@Override
	public void onPause() {
		super.onPause();
		StatAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatAgent.onResume(this);
	}
	
	/**
	 * Builds the main menu. Each CommandListItem uses its string resource ID as the command ID,
	 * which onCmdItemClicked switches on.
	 */
	private void enterMainFragment() {
		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<ListItem> lst) {
				lst.add(new CommandListItem(R.string.item_viewnote, mActivity
						.getString(R.string.item_viewnote)));
				lst.add(new CommandListItem(R.string.item_rapid_add_note, mActivity
						.getString(R.string.item_rapid_add_note)));
				lst.add(new CommandListItem(R.string.item_add_note, mActivity
						.getString(R.string.item_add_note)));
				lst.add(new CommandListItem(R.string.item_import_note, mActivity
						.getString(R.string.item_import_note)));
				lst.add(new CommandListItem(R.string.item_sync_note, mActivity
						.getString(R.string.item_sync_note)));
				lst.add(new CommandListItem(R.string.item_modify_secure, mActivity
						.getString(R.string.item_modify_secure)));
				lst.add(new CommandListItem(R.string.printer_setting, mActivity
						.getString(R.string.printer_setting)));
			
			}

			// Runs the action at once when no password is stored or the session is already
			// unlocked. Otherwise it speaks a prompt and compares the MD5 of the input with the
			// stored hash. A wrong entry shows a toast and prompts again, until it matches or the
			// dialog is left.
			protected void verify(final Runnable runnable) {
				if (!Fusion.isEmpty(secure()) && !secured) {
					Fusion.syncTTS("请输入密码");
					PasswordInputDialog.show(mActivity, new InputDialog.IInputHandler() {
						@Override
						public void onInput(String input) {
							if (Md5.md5(input).equals(secure())) {
								secured = true;
								runnable.run();
							} else {
								Fusion.toast(Notepad.this.mContext, "您输入的密码不正确");
								verify(runnable);
							}
						}
					});
				} else {
					runnable.run();
				}
			}
			
			@Override
			public void onCmdItemClicked(CmdListItem item) {
				switch (item.cmdStrId) {
				case R.string.item_viewnote: {
					// The note list is loaded before verifying, so an empty store gives a toast
					// without any password prompt.
					final List<NoteBean> nbs = ND
							.getNoteListSummury(cr);
					if (!Fusion.isEmpty(nbs)) {
						verify(new Runnable() {

							@Override
							public void run() {
								mActivity
										.enter(new TagListFragment(mActivity,
												nbs));
							}
						});
					} else {
						Fusion.toast(Notepad.this.mContext, "您当前还没有创建任何笔记");
					}
					break;
				}
				case R.string.item_add_note: {
					if (Fusion.isEmpty(ND.Categories)) {
						// Called only for its side effect of filling ND.Categories before a note
						// is created. Its returned list is discarded.
						ND.getNoteListSummury(cr);
					}
					StatAgent.onEvent(mActivity, "CreateNote");

				     new NoteCreater(mActivity).createNormalNote();
					
					break;
				}
				case R.string.item_rapid_add_note: {
					StatAgent.onEvent(mActivity, "RapidCreateNote");
					new NoteCreater(mActivity).createRapidNote();
					break;
				}
				case R.string.printer_setting:{
					mActivity.enter(new XprinterSettings(mActivity));
					break;
				}
				// Ensures an import folder exists under the storage directory, then opens the file
				// explorer with request code 1. The picked file comes back in onActivityResult.
				case R.string.item_import_note:
					if (Logger.hasStorage(Notepad.this)) {
						Intent intent = new Intent(Notepad.this.getApplication(),
								FileExplorer.class);
						String targetPath = Logger.getStorageDirectory(Notepad.this).getAbsolutePath()
								+ "/示例笔记/";
						File file = new File(targetPath);
						if (!file.exists() || !file.isDirectory()) {
							// mkdir creates only the last path segment, so this relies on the
							// storage directory already existing.
							file.mkdir();
						}
						intent.putExtra("TargetPath", file.getAbsolutePath());
						intent.putExtra("InvokeType", 2);
						Notepad.this.startActivityForResult(intent, 1);
					} else {
						SpeechManager.getInstance().speak("没有找到数据卡。");
					}
					break;
				case R.string.item_sync_note:
					enterSyncFragment();
					break;
				case R.string.item_modify_secure:
					// With no password yet, this starts the two-step set flow. With one, the
					// password is checked before the lock settings screen opens.
					if (TextUtils.isEmpty(secure())) {
						secureSet(null, "请设置四位数密码");
					} else {
						verify(new Runnable() {
							@Override
							public void run() {
								enterSecureFragment();
							}
						});
					}
					break;
				}
			}

			// Logs in to the cloud account. runAfter always reports 200, so postTask opens
			// SyncActivity whenever the login step succeeds; otherwise it speaks any message
			// given.
			private void enterSyncFragment() {
				NewDAuth.getInstance().loginCloud(mActivity,
						mActivity.getPackageName(), new IDAuthTask() {
							@Override
							public int runAfter(Context context,
									AsyncTaskDialog dlg, String result) {
								return 200;
							}

							@Override
							public void postTask(Context context, int tag,
									String msg) {
								if (tag == 200) {
									context.startActivity(new Intent(context,
											SyncActivity.class));
								} else if (!Fusion.isEmpty(msg)) {
									Fusion.syncForceTTS(msg);
								}
							}
						});
				
			}

			// Handles request code 1 from the import command. A ".pdf" suffix is matched
			// case-sensitively here and opened in the PDF viewer; other files go through
			// getTxtFile.
			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				switch (requestCode) {
				case 1:
					if (resultCode == RESULT_OK) {
						String pathName = data.getStringExtra("FilePathName");
						if (pathName != null) {
							if (pathName.endsWith(".pdf")) {
								Log.e("Util_", "------pathName:"+pathName);
								PdfActivity.start(mActivity, pathName);
							} else {
								File file = getTxtFile(pathName);
								if (file != null && file.exists()) {
									String absolutePath = file
											.getAbsolutePath();
									// Stores the picked file's folder under "lastdir" in the
									// default preferences.
									String parentPath = file.getParent();
									if (parentPath != null) {
										preference
												.edit()
												.putString("lastdir",
														parentPath).commit();
									}
									// The limit is 200 * 1024 = 204800 bytes. The break leaves the
									// switch, so an oversized file is not read.
									if (file.length() > 200 * 1024) {
										Fusion.toast(Notepad.this.mContext,
												"无法导入选择的文件,您选择的文件不应该超过200K. ");
										break;
									}
									String content = new ContentRead(
											absolutePath).getContent();
									if (Fusion.isEmpty(content)) {
										Fusion.toast(Notepad.this.mContext,
												"无法读取您选择的文件,或者文件内容为空. ");
									} else {
										StatAgent.onEvent(mActivity,
												"ImportNote");

										// Only the last extension is cut for the title: "a.b.txt"
										// becomes "a.b".
										String name = file.getName();
										if (name.lastIndexOf(".") >= 0) {
											name = name.substring(0, name.lastIndexOf("."));
										}
										NoteBean nb = new NoteBean();
										nb.setCategory(Notepad.this.getString(R.string.note_filecategory));
										nb.setTitle(name);
										nb.setContent(content);
										ND.saveNote(
												mActivity.getContentResolver(),
												nb, true);
									}
								} else {
									Fusion.toast(Notepad.this.mContext,
											"无法导入选择的文件,获取不到内容! ");
								}
							}
						}
					}
					break;
				}
			}

			@Override
			public String getPromptText() {
				return "示例笔记主界面";
			}
		});
	}
	
	/**
	 * Lock settings screen with numeric command IDs 0 to 3: change password, delete password,
	 * toggle the lock, and toggle speaking the password. The labels of the last two reflect the
	 * current preferences.
	 */
	private void enterSecureFragment() {
		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<ListItem> lst) {
				lst.add(new CmdListItem(0, "修改密码"));
				lst.add(new CmdListItem(1, "删除密码"));
				lst.add(new CmdListItem(2, isSecureEnable()? "禁用密码":"启用密码"));
				lst.add(new CmdListItem(3, "说出密码", isSpeakPwdEnable()?"开启":"关闭"));
			}

			// Like verify, but it ignores secured, so turning the lock back on always requires the
			// password when one is stored.
			private void secureEnable(final Runnable runnable){
				if (Fusion.isEmpty(secure())) {
					runnable.run();
					return;
				}
				Fusion.syncTTS("请输入密码");
				PasswordInputDialog.show(mActivity, new InputDialog.IInputHandler() {
					@Override
					public void onInput(String input) {
						if (Md5.md5(input).equals(secure())) {
							secured = true;
							runnable.run();
						} else {
							Fusion.toast(Notepad.this.mContext, "您输入的密码不正确");
							secureEnable(runnable);
						}
					}
				});
			}
			
			@Override
			public void onCmdItemClicked(final CmdListItem item) {
				switch (item.cmdStrId) {
				case 0:
					secureSet(null, "请设置四位数新密码");
					break;
				case 1:
					ConfirmDialog.open(mActivity, "确定要删除密码吗?", new FullScreenDialog.onResultListener() {
						@Override
						public void onResult(boolean confirm) {
							if(confirm){
								// secure(null) stores an empty string, which verify and
								// secureEnable treat as "no password".
								secure(null);
								Fusion.syncForceTTS("密码已删除");
							}
						}
					});
					
					break;
				case 2:
					// Disabling the lock needs only a confirmation, because this screen is reached
					// after verification. Enabling it goes through secureEnable. The item label is
					// recomputed from the stored flag after each change.
					if (isSecureEnable()) {
						ConfirmDialog.open(mActivity, "确定要" + item.cmdStr + "吗?", new FullScreenDialog.onResultListener() {
							
							@Override
							public void onResult(boolean confirm) {
								if(confirm){
									setSecureEnable(false);
									Fusion.syncForceTTS("已" + item.cmdStr);
									item.cmdStr = isSecureEnable() ? "禁用密码":"启用密码";
									refreshModel();
								}
							}
						});
					} else {
						secureEnable(new Runnable() {
							@Override
							public void run() {
								setSecureEnable(true);
								Fusion.syncForceTTS("已" + item.cmdStr);
								item.cmdStr = isSecureEnable() ? "禁用密码":"启用密码";
								refreshModel();
							}
						});
					}
					break;
				case 3:
					// Flips the stored flag, then reads it back to set the item's description and
					// spoken confirmation.
					setSpeakPwdEnable(!isSpeakPwdEnable());
					item.cmdDes = isSpeakPwdEnable()?"开启":"关闭";
					Fusion.syncForceTTS("已"+item.cmdDes);
					refreshModel();
					break;
				}
			}

			@Override
			public String getPromptText() {
				return "笔记锁管理界面";
			}

		});
	}
	
	/**
	 * Converts .doc/.docx paths with NotepadUtil.docToTxt before checking the file. It returns
	 * null when the result does not exist or any exception is thrown.
	 */
	private File getTxtFile(String filePath) {
		try {
			String lowerCase = filePath.toLowerCase(Locale.ENGLISH);
			// The pattern needs at least one character before the dot and is matched against the
			// lower-cased path, so "A.DOCX" qualifies.
			if (Pattern.matches("^.+\\.(doc|docx)$", lowerCase)) {
				filePath = NotepadUtil.docToTxt(filePath);
			}
			File file = new File(filePath);
			if (file.exists()) {
				return file;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Defaults to true, so the lock is on until the user disables it.
	 */
	private boolean isSecureEnable() {
		return preference.getBoolean(PRE_SECURE_ENABLE, true);
	}

	private boolean isSpeakPwdEnable() {
		return preference.getBoolean(PRE_SPEAK_PWD_ENABLE, true);
	}

	/**
	 * Static form of the same lookup for callers without an instance, reading the default
	 * preferences of the given context.
	 */
	public static boolean isSpeakPwdEnable(Context mContext) {
			return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PRE_SPEAK_PWD_ENABLE, true);
	}
	
	/**
	 * Opens PDFs in the PDF viewer and other files in the editor. Every branch ends with finish(),
	 * so this activity closes after handing the file off.
	 */
	private void readFile(String path) {
		String lowerCase = path.toLowerCase(Locale.ENGLISH);
		if (Pattern.matches("^.+\\.pdf$", lowerCase)) {
			PdfActivity.start(this, path);
		} else  {
			File file = getTxtFile(path);
			if (file != null && file.exists()) {
				// Remembers the file's folder under "super_editor_last_folder" through
				// SpeechManager.
				SpeechManager.getInstance().putString("super_editor_last_folder", file.getParent());
				ContentDetailEditor.launch(this, file);	
			} else {
				Fusion.syncForceTTS("打开出错,获取不到内容");
			}
		}
		finish();
	}
	

	/**
	 * Returns the stored MD5 hash of the password, or "" when none is set.
	 */
	private String secure() {
		return preference.getString(PRE_PASSWORD, "");
	}

	/**
	 * A non-empty value is stored as its MD5 hash; null or empty clears the password by storing
	 * "".
	 */
	private void secure(String secure) {
		if(!TextUtils.isEmpty(secure)){
			secure = Md5.md5(secure);
		}else{
			secure = "";
		}
		preference.edit().putString(PRE_PASSWORD, secure).commit();
	}

	/**
	 * Two-step entry. text is null on the first round, so the input is passed back in as text for
	 * the confirmation round. A match asks for confirmation, then unlocks the session and stores
	 * the hash. A mismatch restarts from the first prompt.
	 */
	private void secureSet(final String text, final String tip) {
		Fusion.syncTTS(tip);
		PasswordInputDialog.show(this, new InputDialog.IInputHandler() {
			@Override
			public void onInput(String input) {
				if (TextUtils.isEmpty(text)) {
					secureSet(input, "请再次输入设置的四位数新密码");
				} else {
					if (TextUtils.equals(input, text)) {
						// The confirmation message includes the chosen password in plain text.
						ConfirmDialog.open(Notepad.this, "您确定设置[n1]"
								+ text + "为笔记锁密码吗？忘记密码，可以通过清除示例笔记的数据来清除密码！",
								new FullScreenDialog.onResultListener() {
									@Override
									public void onResult(boolean confirm) {
										if (confirm) {
											secured = true;
											secure(text);
										}
									}
								});
					} else {
						secureSet(null, "输入不一致,请设置四位数密码");
					}
				}
			}
		});
	}
	
	private void setSecureEnable(boolean enable) {
		preference.edit().putBoolean(PRE_SECURE_ENABLE, enable).commit();
	}

	private void setSpeakPwdEnable(boolean enable) {
		preference.edit().putBoolean(PRE_SPEAK_PWD_ENABLE, enable).commit();
	}

	/**
	 * Until the "upgrade1" flag is set, this runs the migration task. Once it is set, the update
	 * check starts instead. The task is a single AsyncTask instance, and execute may be called on
	 * it only once.
	 */
	@Override
	public void onServiceConneted() {
		if (!preference.getBoolean("upgrade1", false)) {
			task.execute("");
		} else {
			update = new UpdateManager(getString(R.string.app_name), "notepad",
					this);
			update.start();
		}
	}

	/**
	 * Reads notes from the old database. If there are any, it speaks a start message and saves
	 * each note in the speech callback. The flag is committed right after the speech is queued,
	 * whether or not notes were found.
	 */
	AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
		@Override
		protected Boolean doInBackground(String... params) {
			final List<NoteBean> noteList = NoteSQLiteOpenHelper
					.getNoteList(mContext);
			if (!Fusion.isEmpty(noteList)) {
				Log.d("------------------------->");
			    SpeechManager.getInstance().speakAndRun("开始升级旧数据", new Runnable() {
					@Override
					public void run() {
						for (NoteBean noteBean : noteList) {
							ND.saveNote(cr, noteBean, false);
						}
						Fusion.syncForceTTS("升级旧数据完成");

					}
				});

			}
			preference.edit().putBoolean("upgrade1", true).commit();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	};
}
