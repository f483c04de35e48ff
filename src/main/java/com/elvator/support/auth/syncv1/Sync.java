package com.elvator.support.auth.syncv1;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.auth.sync.SyncFile;
import com.elvator.support.auth.sync.SyncType;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Backups on the cloud store (see SyncUtil for its address): upload one, list them, bring one
 * back. Every call carries the sign-in token sid.
 */
public class Sync {
	/** Takes a downloaded backup; returns true when it failed and has told the user so. */
	public interface IOnRestoreHandler {
		boolean on(File zip);
	}

	/**
	 * One static listener for all callers. Each SyncFragment fetch replaces it.
	 */
	private static Runnable onUploadedListener;

	/** Run on the UI thread after each successful upload (SyncFragment refreshes its list). */
	public static void setOnUploadedListener(Runnable listener) {
		onUploadedListener = listener;
	}

	/** Uploads file as a new backup of type; deleteAfter removes the local file afterwards. */
	public static void upload(final Activity activity, final String sid, final SyncType type,
			final File file, final boolean deleteAfter) {
		AsyncTaskDialog.open(activity, "点明记事", "同步到云端", new IAsyncTask() {
			@Override
			public void onCanceled() {
			}

			@Override
			public Integer doInBackground(AsyncTaskDialog dialog) {
				try {
					JSONObject answer = JSON.parseObject(SyncUtil.post(
							"uploadbackup.do?type=" + type.name(), sid, file));
					// The store's own code decides: only 200 goes to onSuccess.
					return answer.getIntValue("code");
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				} finally {
					// Deleted whether or not the upload worked.
					if (deleteAfter) {
						file.delete();
					}
				}
			}

			@Override
			public boolean onFail(int code) {
				return false;
			}

			@Override
			public boolean onSuccess() {
				if (onUploadedListener != null) {
					onUploadedListener.run();
				}
				// False lets the dialog give its own success message.
				return false;
			}
		});
	}

	/** The backups of type on the store, newest first. */
	public static List<SyncFile> list(String sid, SyncType type) throws IOException {
		JSONObject answer;
		try {
			answer = JSON.parseObject(SyncUtil.get("listbackup.do?type=" + type.name(), sid));
		} catch (RuntimeException e) {
			throw new IOException("bad answer: " + e.getMessage(), e);
		}
		// A null answer (empty body) or any code but 200 is refused.
		if (answer == null || answer.getIntValue("code") != 200) {
			throw new IOException("backup list refused: " + answer);
		}
		List<SyncFile> files = new ArrayList<>();
		JSONArray data = answer.getJSONArray("data");
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				JSONObject o = data.getJSONObject(i);
				files.add(new SyncFile(o.getIntValue("id"), o.getLongValue("size"), o.getLongValue("time")));
			}
		}
		// Newest first: times 5000 and 9000 list 9000 first.
		files.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
		return files;
	}

	/** Downloads backup version of type and hands it to handler, off the UI thread. */
	public static void restore(final Activity activity, final String sid, final SyncType type,
			final int version, final IOnRestoreHandler handler) {
		AsyncTaskDialog.open(activity, "点明记事", "恢复数据", new IAsyncTask() {
			@Override
			public void onCanceled() {
			}

			@Override
			public Integer doInBackground(AsyncTaskDialog dialog) {
				// One fixed cache path. Each download overwrites it, and it is deleted after the
				// handler has run, whatever the outcome.
				File zip = new File(activity.getCacheDir(), "sync_restore.zip");
				try {
					// version is a number, so encoding leaves it as it is: 42 stays 42.
					SyncUtil.download("getbackup.do?type=" + type.name() + "&id="
							+ URLEncoder.encode(String.valueOf(version), StandardCharsets.UTF_8.name()), sid, zip);
					// -2: the handler has already told the user what went wrong
					return handler.on(zip) ? -2 : 200;
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				} finally {
					zip.delete();
				}
			}

			@Override
			public boolean onFail(int code) {
				// -1 (download failed) is spoken here. On -2, the handler already told the user.
				if (code != -2) {
					Fusion.syncForceTTS("恢复数据失败,请您稍后再试");
				}
				// Always true, so the dialog adds no failure message of its own.
				return true;
			}

			@Override
			public boolean onSuccess() {
				return false;
			}
		});
	}
}
