package com.elvator.support.auth.sync;

/**
 * What a backup on the cloud holds; its name is the backup's type on the server.
 */
public enum SyncType {
	/**
	 * Sent as its name, so renaming a constant changes the type the server sees.
	 */
	SYNC_NOTE
}
