/*
 * Backs up and restores notes against a local CloudServer. setUp starts the server and points
 * SyncUtil's base property at its port. tearDown stops it and clears the property, so later tests
 * do not reach a stopped server. Helpers insert notes, run one backup (tap, wait, confirm, wait)
 * and read the titles of notes not marked deleted.
 */
package com.elvator.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elvator.runner.Host;
import com.elvator.stub.CloudServer;
import com.elvator.support.Md5;
import com.elvator.support.auth.syncv1.SyncUtil;
import com.elvator.support.text.Formatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {
	private final CloudServer server = new CloudServer();
	private Host host;

	@Before
	public void setUp() throws Exception {
		server.start(0);
		// The base URL is built from the port the server reports after starting.
		System.setProperty(SyncUtil.BASE_PROPERTY, "http://127.0.0.1:" + server.getPort() + CloudServer.PATH);
		host = new Host(null);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(SyncUtil.BASE_PROPERTY);
	}

	private void note(String title, int cdate) throws Exception {
		host.exec("insert content://dmnote/note title=" + title + " content=内容" + title
				+ " category=未分组 del=0 cdate=" + cdate + " mdate=" + cdate);
	}

	/**
	 * The waits let each network step finish before the next command.
	 */
	private void backup() throws Exception {
		host.exec("tap 0");
		host.exec("wait 300");
		host.exec("ok");
		host.exec("wait 300");
	}

	private String titles() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://dmnote/note"), null, "del=0", null, "title");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(c.getColumnIndex("title")));
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void restoreBringsBackADeletedNoteOnceAndTheOldPassword() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Stored in the same hashed form the lock uses, so restore can be checked against Md5.md5
		// values.
		prefs.edit().putString("password", Md5.md5("1234")).commit();
		note("甲", 1700000000);
		note("乙", 1700000100);
		note("丙", 1700000200);
		host.exec("start Notepad");
		host.exec("tap 4");
		host.exec("wait 300");
		backup();
		assertEquals(1, server.getBackups().size());

		host.exec("delete content://dmnote/note where:title='乙'");
		// The row is deleted and the password changed after the backup. Restore must bring back
		// both as backed up.
		prefs.edit().putString("password", Md5.md5("5678")).commit();
		host.exec("tap 1");
		host.exec("wait 500");
		assertTrue(host.spoken.contains("恢复数据成功"));
		// Three titles, each once, so restoring did not duplicate 甲 or 丙.
		assertEquals("丙乙甲", titles());
		assertEquals(Md5.md5("1234"), prefs.getString("password", ""));
	}

	@Test
	public void newerBackupListedFirstAndRestoreWithoutServerFails() throws Exception {
		note("甲", 1700000000);
		host.exec("start Notepad");
		host.exec("tap 4");
		host.exec("wait 300");
		backup();
		// The long title makes the second backup larger, so the two sizes shown differ.
		note("乙乙乙乙乙乙乙乙乙乙乙乙乙乙乙乙乙乙乙乙", 1700000100);
		backup();
		host.takeLog();
		host.exec("wait 10");
		String rows = host.takeLog();
		// Takes the text between " 1 " and " 2 " as row 1. It must show the size of backup 1, the
		// later of the two stored on the server.
		String row1 = rows.substring(rows.indexOf(" 1 "), rows.indexOf(" 2 "));
		assertTrue(rows, row1.contains(Formatter.formatSize(server.getBackups().get(1).size())));

		// With the server stopped, restoring the entry at item 2 must report failure.
		server.stop();
		host.exec("tap 2");
		host.exec("wait 500");
		assertTrue(host.spoken.contains("恢复数据失败,请您稍后再试"));
	}
}
