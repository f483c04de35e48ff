package com.elvator.support.auth.sync;

import android.net.Uri;

/**
 * The notes table of the provider (authority "dmnote").
 */
public class NoteTable {
	/**
	 * getContentUri returns this same object.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://dmnote/note");

	public static Uri getContentUri() {
		return CONTENT_URI;
	}
}
