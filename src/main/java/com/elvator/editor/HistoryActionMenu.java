/*
 * A second-level menu for the recent file chosen in HistoryMenu: open it, browse its folder,
 * delete its entry, or clear the whole history. Each click looks up the path again in the store,
 * using HistoryMenu.selectedIndex.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.CmdListItem;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.support.Fusion;

import java.io.File;
import java.util.List;

class HistoryActionMenu extends ListFormDialog.ListDataProvider {
	final HistoryMenu menu;
	HistoryActionMenu(HistoryMenu menu) {
		this.menu = menu;
	}
	@Override
	public void fillListView(List<ListItem> listView) {
		listView.add(new CmdListItem(1, "打开"));
		listView.add(new CmdListItem(2, "进入文件夹"));
		listView.add(new CmdListItem(3, "删除"));
		listView.add(new CmdListItem(4, "全部清空"));
	}
	@Override
	public String getPrompt() {
		return "历史操作界面";
	}
	@Override
	public void onCmdItemClicked(ListFormDialog dialog, CmdListItem item) {
		// Reads the index that HistoryMenu stored just before it pushed this menu.
		String path = menu.store.getHistory().get(menu.selectedIndex);
		File file = new File(path);
		
		switch (item.cmdStrId) {
		case 1: // 打开
			if (file.exists()) {
				// The dialog closes and the current editor finishes only when the store reports
				// that the file was opened.
				if (menu.store.openFile(menu.editor, path)) {
					dialog.dismiss();
					menu.editor.finish();
				}
			} else {
				Fusion.syncForceTTS("文件已被删除!");
			}
			return;
		case 2: // 进入文件夹
			File parent = file.getParentFile();
			// This checks whether the parent folder exists, apart from the file itself, so a
			// folder can still be browsed after its file is gone.
			if (parent.exists()) {
				Intent intent = new Intent(menu.editor.getApplication(), FileExplorer.class);
				intent.putExtra("TargetPath", parent.getAbsolutePath());
				intent.putExtra("InvokeType", 2);
				menu.editor.startActivityForResult(intent, 2);
			} else {
				Fusion.syncForceTTS("文件夹已被删除!");
			}
			return;
		case 3: // 删除
			ContentDetailEditor.deleteHistoryEntry(menu.editor, dialog, menu.store, path);
			return;
		case 4: // 全部清空
			// This is the same call as a single delete, but with a null path in place of the
			// entry's path.
			ContentDetailEditor.deleteHistoryEntry(menu.editor, dialog, menu.store, null);
			break;
		}
	}
}
