package com.elvator.common;

/**
 * A command row: an id (often a string resource id), a title and a description. The list
 * hands a tap on it to the screen's onCmdItemClicked.
 */
public class CmdListItem extends ListItem {
	public int cmdStrId;
	public String cmdStr;
	public String cmdDes;

	public CmdListItem() {
	}

	public CmdListItem(int cmdStrId, String cmdStr) {
		this(cmdStrId, cmdStr, null);
	}

	public CmdListItem(int cmdStrId, String cmdStr, String cmdDes) {
		this.cmdStrId = cmdStrId;
		this.cmdStr = cmdStr;
		this.cmdDes = cmdDes;
	}

	@Override
	protected String getItem() {
		return cmdStr;
	}

	@Override
	protected String getDescription() {
		return cmdDes;
	}

	/** A row whose description is an on/off state ("开启"/"关闭"). */
	public boolean isSwitchOnOff() {
		// Only a description equal to exactly one of the two words counts; anything else is spoken
		// as a normal row.
		return "开启".equals(cmdDes) || "关闭".equals(cmdDes);
	}

	@Override
	protected String getSpeakString() {
		if (isSwitchOnOff()) {
			String item = getItem();
			// For a title "X" whose description is "开启", this speaks "X，已开启". A null title is
			// spoken as an empty one.
			return (item == null ? "" : item) + "，已" + cmdDes;
		}
		return super.getSpeakString();
	}

}
