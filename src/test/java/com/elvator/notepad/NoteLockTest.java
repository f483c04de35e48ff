/*
 * Tests the four-digit note lock. It covers setting a password twice, the prompt before viewing
 * notes, managing the lock (change, disable, enable, silent entry, delete) and the drawn keypad.
 * run() feeds commands, types words of digits one key at a time, and returns the log. The password
 * is kept as a hash under "password" in the default SharedPreferences, and "secure_enable" holds
 * the on/off flag.
 */
package com.elvator.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvator.runner.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteLockTest {
	/**
	 * The value stored after setting 1234, as the first test shows. Other tests seed it to start
	 * with 1234 already set.
	 */
	private static final String MD5_1234 = "81dc9bdb52d04dc20036dbd8313ed055";

	private final Host host = new Host(null);
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Runs the commands; a word of digits is typed key by key. */
	private String run(String... commands) throws Exception {
		for (String c : commands) {
			// Only words made entirely of digits are split. "1234" becomes key 1, key 2, key 3,
			// key 4, while "tap 5" is sent whole.
			if (c.matches("\\d+")) {
				for (char d : c.toCharArray()) {
					host.exec("key " + d);
				}
			} else {
				host.exec(c);
			}
		}
		return host.takeLog();
	}

	@Test
	public void setAPasswordTwiceAndConfirmIt() throws Exception {
		// The confirmation 1243 differs from 1234, so setting starts over and asks for a
		// four-digit password again.
		String log = run("start Notepad", "tap 5", "1234", "1243");
		assertTrue(log, log.contains("spoke: 请再次输入设置的四位数新密码")
				&& log.contains("spoke: 输入不一致,请设置四位数密码"));
		log = run("1234", "1234");
		// The confirmation's speech markup [n1] is not spoken.
		assertTrue(log, log.contains("spoke: 您确定设置1234为笔记锁密码吗？"));
		run("ok");
		// The stored value is the hash, not the digits.
		assertEquals(MD5_1234, prefs.getString("password", null));
	}

	@Test
	public void viewNotesAsksForThePasswordUntilItIsRight() throws Exception {
		prefs.edit().putString("password", MD5_1234).commit();
		String log = run("insert content://dmnote/note title=甲 content=内容甲 category=工作 del=0 cdate=1 mdate=1",
				"start Notepad", "tap 0", "1243");
		// A wrong code gives a toast and leaves PasswordInputDialog open for another try.
		assertTrue(log, log.contains("toast: 您输入的密码不正确") && host.dialog() instanceof PasswordInputDialog);
		log = run("1234");
		assertTrue(log, log.contains("spoke: 笔记分组界面"));
		// Leaving from the main level locks the notes again.
		log = run("back", "back", "start Notepad", "tap 0");
		assertTrue(log, log.endsWith("spoke: 请输入密码\n"));
	}

	@Test
	public void lockManagementChangesDisablesEnablesMutesAndDeletes() throws Exception {
		prefs.edit().putString("password", MD5_1234).commit();
		// With a password set, item 5 asks for 1234 before the management screen. Item 0 then
		// changes the password to 5678, typed twice and confirmed.
		String log = run("start Notepad", "tap 5", "1234", "tap 0", "5678", "5678", "ok");
		assertTrue(log, log.contains("spoke: 笔记锁管理界面"));
		assertEquals("6704dad29265f39ed7b9eba44d83ca3e", prefs.getString("password", null));
		log = run("tap 2", "ok");
		// Disabling relabels item 2 as 启用密码 and clears secure_enable.
		assertTrue(log, log.contains("spoke: 已禁用密码") && log.contains("2 启用密码"));
		assertFalse(prefs.getBoolean("secure_enable", true));
		// Enabling again requires the current password, 5678.
		log = run("tap 2", "5678");
		assertTrue(log, log.contains("spoke: 请输入密码") && log.contains("spoke: 已启用密码"));
		assertTrue(prefs.getBoolean("secure_enable", false));
		// 说出密码 off: the digits typed are no longer spoken, nor the display when touched, nor a deleted digit.
		log = run("tap 3", "tap 0", "5", "touch 160 30", "key DEL");
		assertTrue(log, log.contains("3 说出密码 | 关闭") && !log.contains("spoke: 5") && !log.contains("您已输入")
				&& !log.contains("删除5"));
		run("back", "tap 1", "ok");
		// Deleting leaves an empty string under "password" rather than removing the key.
		assertEquals("", prefs.getString("password", null));
	}

	@Test
	public void keypadTakesTouchesAndKeysWithDelete() throws Exception {
		// The drawn keypad (320x470 window): rows of 1 2 3 / 4 5 6 / 7 8 9 / - 0 删除 below the display.
		String log = run("start Notepad", "tap 5", "touch 50 150", "touch 160 150", "touch 270 150",
				"touch 270 440", "key 0", "key DEL", "3", "touch 50 250");
		assertTrue(log, log.contains("spoke: 删除3") && log.contains("spoke: 删除0")
				&& log.contains("spoke: 请再次输入设置的四位数新密码"));
	}
}
