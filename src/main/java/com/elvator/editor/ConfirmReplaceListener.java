/*
 * Turns a confirmed replace dialog into the replacement: it unboxes the match ids chosen in
 * FindResultMenu into an int array, passes them with the menu's find and replace texts to
 * ContentDetailEditor.replaceMatches, then closes the result list.
 */
package com.elvator.editor;

import com.elvator.support.app.FullScreenDialog;

import java.util.ArrayList;

class ConfirmReplaceListener implements FullScreenDialog.onResultListener {
	final FindResultMenu menu;
	final ArrayList indices;
	
	ConfirmReplaceListener(FindResultMenu menu, ArrayList list) {
		this.menu = menu;
		this.indices = list;
	}

	@Override
	public void onResult(boolean confirmed) {
		if (confirmed) {
			int[] positions = new int[indices.size()];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = (Integer) indices.get(i);
			}
			
			ContentDetailEditor.replaceMatches(menu.editor, menu.findText, menu.replaceText, positions);
			menu.listForm.dismiss();
		}
	}
}
