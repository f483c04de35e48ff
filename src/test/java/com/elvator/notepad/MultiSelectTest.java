/*
 * Multi-select in a note list. openGroup inserts two notes in 工作 and one in 生活, then opens 工作's
 * list. The test marks notes and then exports, moves and deletes them. column() reads one column
 * of every row back from the provider to check the result.
 */
package com.elvator.notepad;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.elvator.runner.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/** Multi-select in a group's note list (NoteListLevel, MultiSelectOpFragment). */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectTest {

	/** Two notes in 工作 and one in 生活; Notepad shows the list of 工作. */
	private static Host openGroup() throws Exception {
		Host host = new Host(null);
		host.exec("insert content://dmnote/note title=甲 content=内容甲 category=工作 del=0 cdate=1 mdate=1");
		host.exec("insert content://dmnote/note title=乙 content=内容乙 category=工作 del=0 cdate=2 mdate=2");
		host.exec("insert content://dmnote/note title=丙 content=内容丙 category=生活 del=0 cdate=3 mdate=3");
		for (String c : new String[] { "start Notepad", "tap 0", "tap 0" }) {
			host.exec(c);
		}
		return host;
	}

	/**
	 * Rows are sorted by id, so values appear in insertion order. They are joined with spaces and
	 * trimmed, as in "生活 生活 生活".
	 */
	private static String column(String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://dmnote/note"), null, null, null, "id");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(c.getColumnIndex(column))).append(' ');
		}
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void markTwoThenExportMoveAndDelete() throws Exception {
		Host host = openGroup();
		// Long-pressing enters marking, two notes are marked, and the fling and tap 0 export them.
		// Each note becomes its own file in 示例便签.
		for (String c : new String[] { "long 0", "tap 1", "tap 2", "fling right", "tap 0" }) {
			host.exec(c);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "示例便签");
		assertEquals(2, dir.list().length);

		for (String c : new String[] { "back", "key DPAD_CENTER long", "tap 0", "key DPAD_RIGHT", "tap 3", "tap 1" }) {
			host.exec(c);
		}
		// Both 工作 notes were moved into 生活, so all three rows now read 生活.
		assertEquals("生活 生活 生活", column("category"));

		for (String c : new String[] { "tap 0", "gesture 23", "tap 2", "fling right", "tap 2", "ok" }) {
			host.exec(c);
		}
		// Counts the '1' characters across the del values. This works because every value is a
		// single digit, so exactly one row was marked deleted.
		assertEquals("one of them deleted", 1, column("del").chars().filter(ch -> ch == '1').count());
	}

	@Test
	public void nothingMarkedIsToldOnce() throws Exception {
		Host host = openGroup();
		host.exec("long 0");
		host.exec("key DPAD_RIGHT");
		// frequency counts repeats, so the warning must be spoken once, not repeated.
		assertEquals(1, Collections.frequency(host.spoken, "您当前还未选择，请继续选择"));
	}
}
