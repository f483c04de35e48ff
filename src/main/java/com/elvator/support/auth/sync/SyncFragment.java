/*
 * Lists the cloud backups of one SyncType under a fixed "back up now" command row, fetching them
 * lazily. fillListView adds the command row, then either the cached SyncFile rows or, when none
 * are cached, starts loadFiles. loadFiles runs Sync.list in a background dialog; on success it
 * stores the result and calls refillList, which runs fillListView again with files set, so no
 * second fetch starts. The loading flag stops repeated fills from starting overlapping fetches. A
 * listener registered with Sync clears files after each upload so the next fill fetches again.
 */
package com.elvator.support.auth.sync;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.auth.DAuth;
import com.elvator.support.auth.syncv1.Sync;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.IOException;
import java.util.List;

/**
 * The cloud backups of one type: a row that makes a new backup, then the backups on the server,
 * newest first; picking one restores it. The list is fetched when the page is first filled and
 * again after each upload.
 */
public class SyncFragment extends CommonListFragment {
	/**
	 * Matched against cmdStrId in onCmdItemClicked.
	 */
	private static final int CMD_BACKUP = 1;

	private final SyncType syncType;
	private final IOnRecoverHandler recoverHandler;
	private final IOnBackupHandler backupHandler;
	/**
	 * Null means not fetched yet, or cleared after an upload; fillListView fetches whenever it is
	 * null.
	 */
	private List<SyncFile> files;
	/**
	 * True while a fetch runs; cancel, failure and success each clear it so a later fill can fetch
	 * again.
	 */
	private boolean loading;

	public SyncFragment(CommonListActivity activity, SyncType syncType,
			IOnRecoverHandler recoverHandler, IOnBackupHandler backupHandler) {
		super(activity);
		this.syncType = syncType;
		this.recoverHandler = recoverHandler;
		this.backupHandler = backupHandler;
	}

	@Override
	public void fillListView(List<ListItem> list) {
		list.add(new CmdListItem(CMD_BACKUP, "备份到云端", "把当前的数据备份到云端"));
		if (files != null) {
			list.addAll(files);
		} else {
			// On the first fill the page shows only the command row until the fetch finishes.
			loadFiles();
		}
	}

	@Override
	public String getPromptText() {
		return "云同步界面";
	}

	@Override
	public void onCmdItemClicked(CmdListItem item) {
		if (item.cmdStrId == CMD_BACKUP) {
			backupHandler.run(syncType);
		}
	}

	@Override
	public void onDataItemClicked(ListItem item) {
		if (item instanceof SyncFile) {
			recoverHandler.run((SyncFile) item);
		}
	}

	private void loadFiles() {
		if (loading) {
			return;
		}
		loading = true;
		// Sync holds a single static listener, so this replaces any one set before; it clears
		// files and refills, which starts a fresh fetch.
		Sync.setOnUploadedListener(() -> {
			files = null;
			refillList();
		});
		// Read here, before the task starts, and used unchanged by the background call.
		final String sid = DAuth.getInstance().getAuthToken();
		AsyncTaskDialog.open(mActivity, null, "获取云端的备份", new IAsyncTask() {
			private List<SyncFile> result;

			@Override
			public void onCanceled() {
				loading = false;
			}

			@Override
			public Integer doInBackground(AsyncTaskDialog dialog) {
				try {
					// Sync.list throws IOException both for transport errors and for refused or
					// unparsable answers.
					result = Sync.list(sid, syncType);
					return 200;
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
			}

			@Override
			public boolean onFail(int code) {
				loading = false;
				return false;
			}

			@Override
			public boolean onSuccess() {
				loading = false;
				// refillList calls fillListView again, and with files no longer null it adds the
				// rows instead of fetching.
				files = result;
				refillList();
				Fusion.syncTTS(files.isEmpty() ? "云端还没有备份" : "云端共有" + files.size() + "个备份");
				return true;
			}
		});
	}
}
