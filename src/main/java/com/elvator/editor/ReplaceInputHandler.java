/*
 * Receives the replacement text, treats null as an empty replacement, and runs findAndReplace in
 * replace mode with the find text kept from FindReplaceInputHandler.
 */
package com.elvator.editor;

import com.elvator.support.app.InputDialog;

class ReplaceInputHandler implements InputDialog.IInputHandler {
	final FindReplaceInputHandler h;
	final String findText;
	ReplaceInputHandler(FindReplaceInputHandler h, String text) {
		this.h = h;
		findText = text;
	}

	@Override
	public void onInput(String replaceText) {
		if(replaceText == null){
			replaceText = "";
		}
		ContentDetailEditor.findAndReplace(h.editor, h.listForm, true, findText, replaceText);
	}
}
