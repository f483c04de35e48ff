package com.elvator.support;

/**
 * The app's log, on Android's log under one tag.
 */
public class Log {
	private static final String TAG = "notepad";

	public static void d(String msg) {
		// Debug lines always use the fixed tag; errors take the caller's own tag.
		android.util.Log.d(TAG, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
