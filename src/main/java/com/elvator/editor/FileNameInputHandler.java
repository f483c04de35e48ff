/*
 * Saves the editor content under the typed name plus ".txt" in the folder of the listener's file,
 * passing on the listener's copy and export flags.
 */
package com.elvator.editor;

import com.elvator.support.app.InputDialog;

import java.io.File;

class FileNameInputHandler implements InputDialog.IInputHandler {
	final SaveConfirmListener listener;
	FileNameInputHandler(SaveConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onInput(String fileName) {
		File targetFile = new File(listener.file.getParentFile(), fileName + ".txt");
		ContentDetailEditor.saveToFile(listener.editor, targetFile, listener.asCopy, listener.isExport);
	}
}
