package com.elvator.support.auth.sync;

import com.elvator.common.ListItem;
import com.elvator.support.text.Formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One backup on the cloud, as a row: its time, then its size. Its id is the version to restore.
 */
public class SyncFile extends ListItem {
	private final int id;
	private final long size;
	/**
	 * Milliseconds. Sync.list sorts on it, newest first.
	 */
	private final long time;

	public SyncFile(int id, long size, long time) {
		this.id = id;
		this.size = size;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	/** Upload time in milliseconds. */
	public long getTime() {
		return time;
	}

	@Override
	protected String getItem() {
		// Formatted with the China locale whatever the device's own, in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time)) + " 的备份";
	}

	@Override
	protected String getDescription() {
		return "大小" + Formatter.formatSize(size);
	}
}
