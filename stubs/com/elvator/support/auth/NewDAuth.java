// Stand-in for the maker's cloud sign-in com.elvator.support.auth.NewDAuth: a login always
// succeeds with a local token (kept in DAuth), then runs the IDAuthTask as its contract says:
// runAfter off the UI thread, postTask on the UI thread with its code.
package com.elvator.support.auth;

import android.app.Activity;

import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;

public class NewDAuth {
	private static final NewDAuth instance = new NewDAuth();

	public static NewDAuth getInstance() {
		return instance;
	}

	public static boolean isLogin() {
		String token = DAuth.getInstance().getAuthToken();
		return token != null && token.length() > 0;
	}

	public String getAuthToken() {
		return DAuth.getInstance().getAuthToken();
	}

	public void loginCloud(final Activity activity, final String packageName, final IDAuthTask task) {
		AsyncTaskDialog.open(activity, null, "登录云服务", new IAsyncTask() {
			@Override
			public void onCanceled() {
			}

			@Override
			public Integer doInBackground(AsyncTaskDialog dialog) {
				String token = "local-" + packageName;
				DAuth.getInstance().setAuthToken(token);
				return task.runAfter(activity, dialog, token);
			}

			@Override
			public boolean onFail(int code) {
				task.postTask(activity, code, null);
				return true;
			}

			@Override
			public boolean onSuccess() {
				task.postTask(activity, 200, null);
				return true;
			}
		});
	}
}
