package com.elvator.support.ui;

import com.elvator.common.CmdListItem;

/**
 * A command row that may carry its own click handler: a tap on it goes to its OnClickedEvent
 * when it has one, else to the screen's onCmdItemClicked.
 */
public class CommandListItem extends CmdListItem {
	public interface OnClickedEvent {
		void onClicked(CommandListItem item);
	}

	/**
	 * Read by CommonListActivity.onItemClick, which calls it ahead of the page's handler.
	 */
	OnClickedEvent onClickedEvent;

	public CommandListItem() {
	}

	public CommandListItem(int cmdStrId, String cmdStr) {
		super(cmdStrId, cmdStr);
	}

	public CommandListItem(int cmdStrId, String cmdStr, String cmdDes) {
		super(cmdStrId, cmdStr, cmdDes);
	}

	public CommandListItem(String cmdStr, OnClickedEvent onClickedEvent) {
		this(cmdStr, null, onClickedEvent);
	}

	public CommandListItem(String cmdStr, String cmdDes, OnClickedEvent onClickedEvent) {
		// Every row with its own handler has command id 0, so onCmdItemClicked cannot tell them
		// apart.
		super(0, cmdStr, cmdDes);
		this.onClickedEvent = onClickedEvent;
	}
}
