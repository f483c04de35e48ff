/*
 * Shows find results in a ListFormDialog. In find mode, a click jumps the editor to the chosen
 * match and closes the dialog. In replace mode, clicks toggle multi-selection, and an extra item
 * with id -1 at the top selects or clears every match and is kept in step with them. A right fling
 * collects the selected match ids and asks for confirmation through ConfirmReplaceListener.
 */
package com.elvator.editor;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

class FindResultMenu extends ListFormDialog.ListDataProvider {
	final ContentDetailEditor editor;
	final boolean replaceMode;
	final List matches;
	final String findText;
	final String replaceText;
	/**
	 * Id -1 sets this item apart from the matches; its label and spoken text switch to the
	 * clear-all wording while it is selected.
	 */
	CmdListItem selectAllItem = new CmdListItem(-1, "全部选中") {
		@Override
		protected String getItem() {
			return isMultiSelected() ? "取消全部选中" : "全部选中";
		}
		
		@Override
		protected String getSpeakString() {
			return this.getItem();
		}
	};
	final ListFormDialog listForm;
	FindResultMenu(ContentDetailEditor editor, boolean replaceMode, List matches, String findText, String replaceText, ListFormDialog listForm) {
		this.editor = editor;
		this.replaceMode = replaceMode;
		this.matches = matches;
		this.findText = findText;
		this.replaceText = replaceText;
		this.listForm = listForm;
	}
	@Override
	public void fillListView(List<ListItem> listView) {
		if(replaceMode){
			listView.add(selectAllItem);
		}
		listView.addAll(matches);
	}
	@Override
	public String getPrompt() {
		if(replaceMode){
			return "查找结果界面，选中要替换的内容，右滑替换";
		}
		return "查找结果界面";
	}
	@Override
	public void onCmdItemClicked(ListFormDialog dialog, CmdListItem item) {
		if (replaceMode) {
			boolean select = !item.isMultiSelected();
			item.setMultiSelected(select);
			// Toggling the select-all item copies its new state onto every match.
			if(item.cmdStrId == -1){
				for(int i = 0; i < matches.size(); ++i){
					((CmdListItem)matches.get(i)).setMultiSelected(select);
				}
				SpeechManager.getInstance().speak(select ? "已全部选中" : "已取消全部选中");
			}else{
				SpeechManager.getInstance().speak((select ? "已选中" : "取消选中") + item.cmdStr + "," + item.cmdDes);
				// Selecting a match marks select-all only if every match is now selected, for
				// example 3 of 3; unselecting any match clears it.
				if(select){
					boolean selectAll = true;
					for(int i = 0; i < matches.size(); ++i){
						if(!((CmdListItem)matches.get(i)).isMultiSelected()){
							selectAll = false;
							break;
						}
					}
					selectAllItem.setMultiSelected(selectAll);
				}else{
					selectAllItem.setMultiSelected(false);
				}
			}
			dialog.refresh();
		} else {
			ContentDetailEditor.jumpToMatch(editor, item.cmdStrId);
			Fusion.syncTTS("已跳转");
			dialog.dismiss();
		}
	}
	@Override
	public void onFlingRight() {
		if(replaceMode){
			// Ids are gathered in list order from the matches' cmdStrId values; if none is
			// selected, no confirmation opens.
			ArrayList<Integer> selectedIndexs = new ArrayList<Integer>();
			for(int i = 0; i < matches.size(); ++i){
				CmdListItem item = (CmdListItem)matches.get(i);
				if(item.isMultiSelected()){
					selectedIndexs.add(item.cmdStrId);
				}
			}
			if(!selectedIndexs.isEmpty()){
				ConfirmDialog.open(editor, "确定要替换" + selectedIndexs.size() + "处关键字吗?"
						, new ConfirmReplaceListener(this, selectedIndexs));
			}
		}
	}
}
