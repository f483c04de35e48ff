/*
 * Exports one note to a text file. openExport inserts a single note in 工作 and taps through Notepad
 * to its export screen. The tests check four things: export to the default 示例便签 folder under the
 * note's title, confirmation before overwriting, export to a chosen folder, and refusal when the
 * title cannot name a file or the folder cannot be made.
 */
package com.elvator.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.elvator.runner.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** 导出 of one note (ExportFragment, DirectorySelector). */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	/** Starts Notepad with one note titled TITLE and opens its 导出 screen. */
	private static Host openExport(String title) throws Exception {
		Host host = new Host(null);
		host.exec("insert content://dmnote/note title=" + title + " content=内容甲 category=工作 del=0 cdate=1 mdate=1");
		// The final tap 5 opens 导出 from the note's menu.
		for (String c : new String[] { "start Notepad", "tap 0", "tap 0", "tap 0", "tap 5" }) {
			host.exec(c);
		}
		return host;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void exportsToDefaultFolderAsksBeforeOverwritingThenToChosenFolder() throws Exception {
		Host host = openExport("甲");
		File storage = Environment.getExternalStorageDirectory();
		File file = new File(storage, "示例便签/甲.txt");
		// Item 0 exports to <storage>/示例便签/<title>.txt.
		host.exec("tap 0");
		assertEquals("内容甲", read(file));

		// The file is replaced with other text, so the second export must ask first. The file
		// stays "旧" until ok is given.
		Files.write(file.toPath(), "旧".getBytes(StandardCharsets.UTF_8));
		host.exec("tap 0");
		assertEquals("旧", read(file));
		host.exec("ok");
		assertEquals("内容甲", read(file));

		// Item 1 asks for a folder. Choosing storage card 1 and that folder writes the file at the
		// card root.
		host.exec("tap 1");
		host.exec("tap 0"); // 存储卡1
		host.exec("tap 0"); // 选择此目录
		assertEquals("内容甲", read(new File(storage, "甲.txt")));
	}

	@Test
	public void titleThatCannotNameAFileIsRefused() throws Exception {
		// A title of "**" is refused before any folder is made, so 示例便签 must not exist afterwards.
		Host host = openExport("**");
		host.exec("tap 0");
		assertTrue(host.spoken.contains("保存失败，标题不合法，编辑标题！"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "示例便签").exists());
	}

	@Test
	public void unwritableFolderIsToldWithoutTheServiceApp() throws Exception {
		Host host = openExport("甲");
		// A plain file takes the folder's name, so the directory cannot be created. Only the
		// generic failure is spoken, not the Android 4.4 message.
		new File(Environment.getExternalStorageDirectory(), "示例便签").createNewFile();
		host.exec("tap 0");
		assertTrue(host.spoken.contains("保存失败,无法创建保存目录"));
		assertFalse(host.spoken.contains("保存失败,安卓4.4以上的手机无法保存到非默认扩展卡"));
	}
}
