/*
 * Lists the store's recent paths, each shown by file name with its full path and with its list
 * position as id. A click records that position in selectedIndex and pushes HistoryActionMenu,
 * which reads it back.
 */
package com.elvator.editor;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;

import java.io.File;
import java.util.List;

class HistoryMenu extends ListFormDialog.ListDataProvider {
	int selectedIndex;
	final ContentDetailEditor editor;
	final RecentFileStore store;

	HistoryMenu(ContentDetailEditor editor, RecentFileStore historyManager) {
		this.editor = editor;
		this.store = historyManager;
	}

	@Override
	public void fillListView(List<ListItem> listView) {
		List<String> history = store.getHistory();

		for (int i = 0; i < history.size(); i++) {
			String path = history.get(i);
			File file = new File(path);
			listView.add(new CmdListItem(i, file.getName(), path));
		}
	}

	@Override
	public String getPrompt() {
		return "打开历史管理界面";
	}

	@Override
	public void onCmdItemClicked(ListFormDialog dialog, CmdListItem item) {
		selectedIndex = item.cmdStrId;
		dialog.pushProvider(new HistoryActionMenu(this));
	}
}
