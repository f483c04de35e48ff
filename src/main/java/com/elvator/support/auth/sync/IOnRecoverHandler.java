package com.elvator.support.auth.sync;

/**
 * Restores the backup the user picked in SyncFragment.
 */
public interface IOnRecoverHandler {
	/**
	 * selFile's id is the backup version to restore.
	 */
	void run(SyncFile selFile);
}
