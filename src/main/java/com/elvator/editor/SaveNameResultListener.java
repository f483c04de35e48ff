/*
 * Checks the file name after the dialog is confirmed and routes the save. A valid name goes to
 * saveToDefaultDir, or is stored as saveFileName with ".txt" added, after which SaveLocationMenu
 * asks where to save.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.common.SpeechManager;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;

/**
 * 保存时文件名输入完成后的处理
 */
class SaveNameResultListener implements FullScreenDialog.onResultListener {
	final ContentDetailEditor editor;
	final InputDialog dialog;
	final String label;
	final boolean useDefaultDir;
	final boolean isExport;

	SaveNameResultListener(ContentDetailEditor editor, InputDialog dialog, String label, boolean useDefaultDir, boolean isExport) {
		this.editor = editor;
		this.dialog = dialog;
		this.label = label;
		this.useDefaultDir = useDefaultDir;
		this.isExport = isExport;
	}

	@Override
	public void onResult(boolean confirmed) {
		if (confirmed) {
			String finalFileName = dialog.getInput();
			
			if (TextUtils.isEmpty(finalFileName)) {
				// Empty input falls back to the title the settings derive from the editor text;
				// that fallback skips the character stripping below.
				finalFileName = editor.settings.getTitle(editor.editText);
			} else {
				// Removes the space and the characters \ / : * ? " < > |; for example, "a:b c"
				// becomes "abc".
				finalFileName = finalFileName.replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
			}
			
			// A name left empty, for example input "???", or one of 85 or more characters is
			// refused with a spoken message and nothing is saved.
			if (TextUtils.isEmpty(finalFileName) || finalFileName.length() >= 85) {
				SpeechManager.getInstance().speakNow("保存失败，" + label + "不合法！");
			} else { // 保存
				if (useDefaultDir) {
					ContentDetailEditor.saveToDefaultDir(editor, finalFileName, isExport);
				} else {
					editor.saveFileName = finalFileName + ".txt";
					ListFormDialog.show(editor, "保存位置选择界面", new SaveLocationMenu(this), editor);
				}
			}
		}
	}
}
