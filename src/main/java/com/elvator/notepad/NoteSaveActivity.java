/*
 * Headless activity that saves the ContentValues in the "note" extra to the note provider and
 * returns the row id as "noteId". A given "id" updates that row; otherwise the row is inserted and
 * its id is read from the new URI's last path segment.
 */
package com.elvator.notepad;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class NoteSaveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		try {
			Uri uri = Uri.parse("content://dmnote/note");
			ContentValues note = intent.getParcelableExtra("note");
			
			int id = intent.getIntExtra("id", -1);
			ContentResolver resolver = getContentResolver();
			if (id != -1) {
				resolver.update(uri, note, "id=" + id, null);
			} else {
				id = Integer.valueOf(resolver.insert(uri, note).getLastPathSegment());
			}
			Intent result = new Intent();
			result.putExtra("noteId", id);
			setResult(Activity.RESULT_OK, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
