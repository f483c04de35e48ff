/*
 * Opens the note backup and restore screen when an auth token is available, or speaks a prompt to
 * log in to the cloud service and closes. A token passed in the intent extra "token" takes
 * precedence over the one already stored in DAuth.
 */
package com.elvator.notepad;

import android.content.Intent;
import android.os.Bundle;

import com.elvator.support.Fusion;
import com.elvator.support.auth.DAuth;
import com.elvator.support.auth.sync.IOnBackupHandler;
import com.elvator.support.auth.sync.IOnRecoverHandler;
import com.elvator.support.auth.sync.SyncFile;
import com.elvator.support.auth.sync.SyncFragment;
import com.elvator.support.auth.sync.SyncType;
import com.elvator.support.ui.CommonListActivity;

public class SyncActivity extends CommonListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// 先从intent中取token，若无再从DAuth获取authtoken
		String authToken = intent.getStringExtra("token");
		if (Fusion.isEmpty(authToken)) {
			authToken = DAuth.getInstance().getAuthToken();
		}
		if (!Fusion.isEmpty(authToken)) {
			// The token is stored in DAuth so the restore and backup handlers can read it later,
			// when the user picks an action.
			DAuth.getInstance().setAuthToken(authToken);
			enter(new SyncFragment(this, SyncType.SYNC_NOTE, new IOnRecoverHandler() {
				@Override
				public void run(SyncFile selFile) {
					// Restores the backup file the user selected, identified by its id.
					NoteSync.restore(SyncActivity.this, DAuth.getInstance().getAuthToken(), selFile.getId());
				}
			}, new IOnBackupHandler() {
				@Override
				public void run(SyncType syncType) {
					NoteSync.backup(SyncActivity.this, DAuth.getInstance().getAuthToken());
				}
			}));
			
		} else {
			Fusion.syncForceTTS("您需要先登录云服务");
			finish();
		}
	}
}
