package com.elvator.support.auth.sync;

/**
 * Makes and uploads a new backup, from SyncFragment's backup row.
 */
public interface IOnBackupHandler {
	/**
	 * Called on a tap of the backup row, with the fragment's type.
	 */
	void run(SyncType syncType);
}
