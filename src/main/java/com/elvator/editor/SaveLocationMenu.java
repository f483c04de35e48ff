/*
 * Offers two save targets once a name is chosen. The first is a fixed subfolder of Logger's root
 * directory, saved at once as a copy. The second is a folder picked in DirectorySelector, whose
 * result goes back to the editor with request code 5 for export or 3 otherwise.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.Logger;
import com.elvator.support.file.DirectorySelector;

import java.io.File;
import java.util.List;

/**
 * 保存位置选择菜单
 */
class SaveLocationMenu extends ListFormDialog.ListDataProvider {
	final SaveNameResultListener parent;
	SaveLocationMenu(SaveNameResultListener parent) {
		this.parent = parent;
	}

	@Override
	public void fillListView(List<ListItem> listView) {
		listView.add(new CmdListItem(0, "保存到默认目录：默认目录为根目录下的晨光记事目录"));
		listView.add(new CmdListItem(1, "选择目录保存"));
	}

	@Override
	public String getPrompt() {
		return "保存位置选择界面";
	}

	@Override
	public void onCmdItemClicked(ListFormDialog dialog, CmdListItem item) {
		// The dismiss listener is cleared first so that closing the dialog here does not run it.
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		
		final int cmdStrId = item.cmdStrId;
		if (cmdStrId == 0) {// 保存到默认目录
			File defaultDir = Logger.getRootDir(parent.editor);
			File file = new File(defaultDir, "晨光记事/" + parent.editor.saveFileName);
			ContentDetailEditor.saveToFile(parent.editor, file, true, parent.isExport);
			
		} else if (cmdStrId == 1) {// 选择目录保存
			Intent intent = new Intent(parent.editor, DirectorySelector.class);
			parent.editor.startActivityForResult(intent, parent.isExport?5:3);
		}
	}
}
