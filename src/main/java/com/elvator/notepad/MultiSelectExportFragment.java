/*
 * Exports a list of notes as separate .txt files, either to the default storage folder or to a
 * folder picked in DirectorySelector. Both menu commands end in noteSaveAsTxt; the picked folder
 * arrives through onActivityResult under request code 2. Each title is cleaned into a file name,
 * and an existing file needs an overwrite confirmation. saveNote writes directly and, if that
 * fails, falls back to Notepad.SOSevice's descriptor calls, with results reported by speech.
 */
package com.elvator.notepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.elvator.common.SpeechManager;
import com.elvator.common.Logger;
import com.elvator.common.ListItem;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * 多选导出
 * 
 */
public class MultiSelectExportFragment extends CommonListFragment {

	public MultiSelectExportFragment(CommonListActivity mActivity, List<NoteBean> lstnoteinfo) {
		super(mActivity);
		datas = lstnoteinfo;
	}

	/**
	 * Notes to export, set by the constructor and walked in order by noteSaveAsTxt.
	 */
	private List<NoteBean> datas = null;
	
	// 从笔记保存为txt文件
	final void noteSaveAsTxt(String filePath) {
		for (int position = 0; position < datas.size(); position++) {
			NoteBean noteinfo = datas.get(position);
			String fileName = noteinfo.getTitle();
			Log.e("Util_", "this content is：" + noteinfo.getContent());

			// Strips space, backslash, slash, colon, asterisk, question mark, double quote, angle
			// brackets and pipe, so a title "a:b c" becomes "abc".
			fileName = fileName.replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
			// A title that cleans to nothing or to 255 or more characters returns at once, so
			// notes after it in the list are not exported.
			if (fileName.length() == 0 || fileName.length() >= 255) {
				SpeechManager.getInstance().speak("保存失败，标题不合法，编辑标题！");
				return;
			}
			
			File targetDir = new File(filePath);
			if (!(targetDir.mkdirs() || targetDir.exists()) || targetDir.isFile()) {
				Fusion.syncForceTTS("保存失败,无法创建保存目录");
			}
			
			final String f = filePath + File.separator + fileName + ".txt";
			
			// An existing file is written only after the user confirms in the dialog; declining
			// skips that note.
			if (new File(f).exists()) {
				final String name = fileName;
				ConfirmDialog.open(mActivity, name + ".txt 已经存在,请确认是否覆盖", new FullScreenDialog.onResultListener() {
					
					@Override
					public void onResult(boolean response) {
						if (response) {
							saveNote(f, noteinfo);
						}
					}
				});
			} else {
				saveNote(f, noteinfo);
			}
		}
	}

	/**
	 * Reports success when the plain write works. Otherwise, if Notepad.SOSevice is present, it
	 * treats a descriptor above zero plus a write count above zero as success and closes any
	 * opened descriptor in the finally block. An exception falls through to the failure message.
	 */
	@SuppressLint("NewApi")
	private void saveNote(String f, NoteBean noteinfo)
	{
		String content = noteinfo.getContent();
		if (saveNote(f, content)) {
			SpeechManager.getInstance().speak("保存成功");
		} else if (Notepad.SOSevice != null) {
			try {
				File tempFile = File.createTempFile("note", ".txt");
				tempFile.setReadable(true, false);
				tempFile.setWritable(true, false);
				tempFile.setExecutable(true, false);
				tempFile.deleteOnExit();
				Log.d(" 临时文件" + tempFile.getCanonicalPath());
				int fd = Notepad.SOSevice.openFile(f, false);
				if (fd > 0) {
					try {
						if (Notepad.SOSevice.write(fd, content.getBytes(), 0,
								content.getBytes().length) > 0) {
							SpeechManager.getInstance().speak("保存成功");
							return;
						}
					} finally {
						Notepad.SOSevice.close(fd);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SpeechManager.getInstance().speak("保存失败,无法保存到SD卡");
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				SpeechManager.getInstance().speak("保存失败,安卓4.4以上的手机无法保存到非默认扩展卡");
			} else {
				SpeechManager.getInstance().speak("保存失败,无法保存到SD卡");
			}
		}
	}

	/**
	 * FileWriter replaces existing content and uses the platform default charset; this returns
	 * false only on IOException, after try-with-resources has closed the writer.
	 */
	private boolean saveNote(String f, String content) {
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
			bw.write(content);
			bw.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	@Override
	public void fillListView(List<ListItem> exlist) {
		exlist.add(new CommandListItem("导出到默认目录", new CommandListItem.OnClickedEvent()
		{
			public void onClicked(CommandListItem cmditem)
			{
				File exDir = Logger.getStorageDirectory(mActivity);
				noteSaveAsTxt(exDir.getAbsolutePath() + "/点明科技/点明记事");
			}
		}));
		exlist.add(new CommandListItem("选择目录导出...",  new CommandListItem.OnClickedEvent()
		{
			public void onClicked(CommandListItem cmditem)
			{
				Intent selectDirectory = new Intent(mActivity, DirectorySelector.class);
				// Request code 2 must match the check in onActivityResult.
				mActivity.startActivityForResult(selectDirectory, 2);
			}
		}));
	}

	@Override
	public String getPromptText()
	{
		return "请选择导出方式";
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick, a missing extra or another request code does nothing; only an existing
		// directory is exported to.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK)
		{
			String filePathName = data.getStringExtra("FilePathName");
			Log.d("选择导出到" + filePathName);
			if (filePathName != null) {
				if (new File(filePathName).isDirectory()) {
					noteSaveAsTxt(filePathName);
				} else {
					Fusion.syncForceTTS("无法写入选择的目录");
				}
			}
		}
	}
	
}
