/*
 * Another app saves a note through NoteSaveActivity by passing content values, then updates the
 * same note by id. The test checks the reported result and note id, and that the provider holds a
 * single row with new title and content but its first cdate.
 */
package com.elvator.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.elvator.runner.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteSaveActivityTest {

	@Test
	public void anotherAppSavesThenUpdatesANote() throws Exception {
		Host host = new Host(null);
		host.exec("start NoteSaveActivity --cv note title=T1,content=C1,category=c,del=0,cdate=5,mdate=5");
		// -1 is Activity.RESULT_OK, and the first note gets id 1.
		assertTrue(host.takeLog().contains("result=-1 noteId=1"));
		// With id 1 given, only title and content are sent, and that row is updated instead of a
		// new one being added.
		host.exec("start NoteSaveActivity --ei id 1 --cv note title=T2,content=C2");
		assertTrue(host.takeLog().contains("noteId=1"));

		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://dmnote/note"), null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("T2", c.getString(c.getColumnIndex("title")));
		assertEquals("C2", c.getString(c.getColumnIndex("content")));
		// cdate keeps 5 because the update values do not include it.
		assertEquals(5, c.getInt(c.getColumnIndex("cdate")));
		c.close();
	}
}
