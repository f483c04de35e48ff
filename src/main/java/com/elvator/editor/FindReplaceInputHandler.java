/*
 * Receives the search text. For a plain find it calls findAndReplace at once. For replace it first
 * asks for the replacement text, using a validator that rejects input equal to the search text,
 * and ReplaceInputHandler carries on from there.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;

class FindReplaceInputHandler implements InputDialog.IInputHandler {
	final ContentDetailEditor editor;
	final boolean replace;
	final ListFormDialog listForm;
	FindReplaceInputHandler(ContentDetailEditor editor, boolean replace, ListFormDialog listForm) {
		this.editor = editor;
		this.replace = replace;
		this.listForm = listForm;
	}

	@Override
	public void onInput(final String findText) {
		if (replace) {
			Validator validator = new Validator() {
				@Override
				public String getLimitString() {
					return "";
				}

				@Override
				public int getMaxLength() {
					return -1;
				}

				@Override
				public boolean isMultiLine() {
					return false;
				}

				@Override
				public String isValid(String input) {
					// Returning a message rejects the input and keeps the dialog asking; returning
					// null accepts it.
					if (TextUtils.equals(input, findText)) {
						return "查找内容不能和替换内容一样";
					}
					return null;
				}
			};
			
			InputDialog.openInput(editor, "请输入替换的内容", null, null, 1, validator
					, new ReplaceInputHandler(this, findText));
		} else {
			ContentDetailEditor.findAndReplace(editor, listForm, false, findText, null);
		}
	}
}
