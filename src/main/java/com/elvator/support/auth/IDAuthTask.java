package com.elvator.support.auth;

import android.content.Context;

import com.elvator.support.app.AsyncTaskDialog;

/**
 * Work to do once a sign-in has answered: runAfter runs off the UI thread with the sign-in's
 * result and returns a code (200 for success), then postTask runs on the UI thread with that code
 * and, on failure, a text to tell the user.
 */
public interface IDAuthTask {
	/**
	 * 200 means success. Any other value is a failure code, passed on to postTask.
	 */
	int runAfter(Context context, AsyncTaskDialog dialog, String result);

	void postTask(Context context, int code, String msg);
}
