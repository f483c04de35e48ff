package com.elvator.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elvator.editor.ContentDetailEditor;
import com.elvator.notepad.old.NoteSQLiteOpenHelper;
import com.elvator.runner.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	private final Host host = new Host(null);

	/**
	 * Host settles and reports after each command, and takeLog then empties the log, so the
	 * returned text covers only these commands.
	 */
	private String run(String... commands) throws Exception {
		for (String c : commands) {
			host.exec(c);
		}
		return host.takeLog();
	}

	/** The stored notes as "title/content/category/del", by id. */
	private static List<String> notes() {
		List<String> l = new ArrayList<>();
		// Sorting by id keeps the list in insertion order, so a test can compare it with a fixed
		// List.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://dmnote/note"), null, null, null, "id");
		while (c.moveToNext()) {
			// del is read as an int, so a note deleted from the screens still appears here, ending
			// in /1.
			l.add(c.getString(c.getColumnIndex("title")) + "/" + c.getString(c.getColumnIndex("content")) + "/"
					+ c.getString(c.getColumnIndex("category")) + "/" + c.getInt(c.getColumnIndex("del")));
		}
		c.close();
		return l;
	}

	@Test
	public void newNoteTakesContentTitleAndANewGroup() throws Exception {
		// Confirming the new-note input while it is still empty must be refused with a spoken
		// message, and nothing is stored.
		String log = run("start Notepad", "tap 2", "ok");
		assertTrue(log, log.contains("spoke: 输入内容不能为空"));
		// The steps go in this order: content, then title, then row 0 of the group list followed
		// by a name, which makes the new group 工作.
		log = run("text 你好世界", "ok", "text 标题一", "ok", "tap 0", "text 工作", "ok");
		assertTrue(log, log.contains("spoke: 保存笔记成功"));
		assertEquals(List.of("标题一/你好世界/工作/0"), notes());
	}

	@Test
	public void rapidNoteLandsInItsGroupWithItsAbstractAsTitle() throws Exception {
		run("start Notepad", "tap 1", "text 快速的一条记录；第二句", "ok");
		// The expected title is the text up to and including the first full-width semicolon, and
		// the group is always 快速记事.
		assertEquals(List.of("快速的一条记录；/快速的一条记录；第二句/快速记事/0"), notes());
	}

	@Test
	public void viewNotesByGroupCopyModifyAndDeleteTheLast() throws Exception {
		String log = run("start Notepad", "tap 0");
		// With no notes stored, row 0 only toasts and opens no list.
		assertTrue(log, log.contains("toast: 您当前还没有创建任何笔记"));
		// By date and by code point 工作 comes first; by pinyin (a < gong) 阿姨 does.
		run("insert content://dmnote/note title=甲 content=内容甲 category=工作 del=0 cdate=2 mdate=2",
				"insert content://dmnote/note title=乙 content=内容乙 category=阿姨 del=0 cdate=1 mdate=1");
		log = run("tap 0");
		// Each group row reads as index, name and note count, for example "0 阿姨 | 含有1篇笔记".
		assertTrue(log, log.contains("0 阿姨 | 含有1篇笔记\n") && log.contains("1 工作 | 含有1篇笔记\n"));
		// The taps open group 工作 (row 1), then its only note, then the copy option; the copied
		// text is read back from the clipboard.
		run("tap 1", "tap 0", "tap 3");
		ClipboardManager cm = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("内容甲", cm.getPrimaryClip().getItemAt(0).getText().toString());
		log = run("tap 1", "text 新内容", "ok", "ok", "fling right");
		assertTrue(log, log.contains("spoke: 更新笔记成功"));
		// Deleting the group's last note: the list shows the other notes; deleting the last note of all
		// goes back to the main menu.
		log = run("tap 2", "ok", "tap 0", "tap 2", "ok");
		assertTrue(log, log.endsWith("spoke: 示例笔记主界面\n"));
		assertTrue(host.current() instanceof Notepad && !host.current().isFinishing());
		// Both notes deleted through the screens stay in the table with del=1.
		assertEquals(List.of("甲/新内容/工作/1", "乙/内容乙/阿姨/1"), notes());
	}

	@Test
	public void superEditResultReloadsTheNote() throws Exception {
		// Four taps on row 0 lead from the main menu through the group and the note to the editor.
		run("insert content://dmnote/note title=甲 content=内容甲 category=工作 del=0 cdate=1 mdate=1",
				"start Notepad", "tap 0", "tap 0", "tap 0", "tap 0");
		assertTrue(host.current() instanceof ContentDetailEditor);
		// The editor saves into the note (the editor's own job), then finishes.
		run("update content://dmnote/note where:id=1 content=编辑后");
		host.current().finish();
		host.settle();
		String log = run("tap 1");
		assertTrue(log, log.contains("input: [编辑后]"));
	}

	@Test
	public void sharedTextOpensTheNoteFormThatSavesIt() throws Exception {
		run("start NotepadShare -a android.intent.action.SEND -t text/plain --es android.intent.extra.TEXT 分享的文字",
				"tap 2", "tap 0", "text 收件", "ok");
		// Going back before saving must raise the unsaved-changes dialog; cancel keeps the form,
		// and tap 3 then saves and finishes.
		String log = run("back");
		assertTrue(log, log.contains("您的修改尚未保存"));
		log = run("cancel", "tap 3");
		assertTrue(log, log.contains("finished: NotepadShare"));
		assertEquals(List.of("来自分享内容/分享的文字/收件/0"), notes());
	}

	@Test
	public void providerForOtherAppsAndTodaysVoiceNote() throws Exception {
		String log = run("insert content://dmnote/note title=甲 content=内容甲 category=工作 del=0 cdate=1 mdate=1",
				"update content://dmnote/note where:id=1 title=乙", "insert content://dmnote/voicenote content=一",
				"insert content://dmnote/voicenote content=二", "delete content://dmnote/note where:id=1");
		// insert logs the new row's URI (id 1), while update and delete log their row counts.
		assertTrue(log, log.contains("insert: content://dmnote/note/1") && log.contains("update: 1 rows")
				&& log.contains("delete: 1 rows"));
		List<String> l = notes();
		assertEquals(1, l.size());
		// The provider's delete removed note 1 outright, unlike a delete on screen; the two voice
		// notes were joined into one note, content "一\n二", under 语音记事.
		assertTrue(l.get(0), l.get(0).endsWith("/一\n二/语音记事/0"));
	}

	@Test
	public void oldNotesAreUpgradedOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A note is stored through the old helper before the app starts, so its first start has
		// something to upgrade.
		NoteSQLiteOpenHelper.noteSaveNew(app, "旧的笔记内容");
		run("start Notepad");
		// The upgrade finishes after start returns, so the test polls up to 100 × 50 ms = 5 s for
		// the row.
		for (int i = 0; i < 100 && notes().isEmpty(); i++) {
			host.waitFor(50);
		}
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("upgrade1", false));
		host.current().finish();
		// The second start must not import the old note again: still exactly one row.
		run("start Notepad", "wait 300");
		assertEquals(List.of("旧的笔记内容/旧的笔记内容/旧版笔记/0"), notes());
	}
}
