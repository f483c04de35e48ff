/*
 * On confirm it saves straight to the stored file with the copy flag false. Otherwise it asks for
 * a file name, and FileNameInputHandler reads this listener's fields to save under that name
 * beside the original.
 */
package com.elvator.editor;

import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;

import java.io.File;

/**
 * 保存确认：确认则保存到原文件，否则输入新文件名后保存到同一目录
 */
class SaveConfirmListener implements FullScreenDialog.onResultListener {
	boolean asCopy;
	final ContentDetailEditor editor;
	File file;
	boolean isExport;
	
	SaveConfirmListener(ContentDetailEditor editor, File file, boolean isExport, boolean asCopy) {
		this.editor = editor;
		this.file = file;
		this.isExport = isExport;
		this.asCopy = asCopy;
	}

	@Override
	public void onResult(boolean confirmed) {
		if (confirmed) {
			ContentDetailEditor.saveToFile(editor, file, false, isExport);
		} else {
			InputDialog.openInput(editor, "请输入文件名", null, null
					, 1, InputDialog.DefaultValidator, new FileNameInputHandler(this));
		}
	}
}
