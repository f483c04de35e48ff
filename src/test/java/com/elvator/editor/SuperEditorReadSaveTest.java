/*
 * Drives the super editor under Robolectric through the Host command runner: picking files on the
 * card and from history, reading a large file in chunks and resuming at the same place, saving as,
 * saving an edited note, clearing file history, settings, and help. Every test builds its own Host
 * and runs commands in order with exec. card() writes the files a test needs into external
 * storage. said() gathers what was spoken. text() fetches the editor's text view. Each assertion
 * reads the log or the speech that the preceding commands produced.
 */
package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.elvator.runner.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** The super editor: pick a document, read it, save it, its history, its settings and its help. */
@RunWith(RobolectricTestRunner.class)
public class SuperEditorReadSaveTest {
	/**
	 * The caller appends an absolute file path as the ContentFile extra. EnterString is the screen
	 * title that starts the first speech, as in "文档编辑器界面：正文".
	 */
	private static final String OPEN_FILE = "start com.elvator.editor.ContentDetailEditor --es EnterString 文档编辑器界面 --es ContentFile ";

	/**
	 * Writes the bytes under the external storage root. Parent directories are created first, so
	 * nested names such as docs/sub/c.txt work. An existing file is overwritten.
	 */
	private static File card(String name, byte[] data) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	/**
	 * Calls takeLog first and drops its text. It then joins every entry in host.spoken with "|",
	 * so checks use contains or endsWith to find the newest speech.
	 */
	private static String said(Host host) {
		host.takeLog();
		return String.join("|", host.spoken);
	}

	/**
	 * Looks up the current screen's ViewIdRes.text view and casts it to EditText. It only works
	 * while an editor screen is in front.
	 */
	private static EditText text(Host host) {
		return (EditText) host.current().findViewById(ViewIdRes.text);
	}

	@Test
	public void picksADocumentOnTheCardThenFromHistory() throws Exception {
		// Creates three entries in docs: a subfolder, a pdf and a txt. The listing below shows the
		// folder first, then the files by name.
		card("docs/b.txt", "正文".getBytes("UTF-8"));
		card("docs/a.pdf", new byte[] {1});
		card("docs/sub/c.txt", new byte[] {1});
		Host host = new Host(null);
		host.exec("start com.elvator.editor.MainActivity");
		// Two taps on item 0 lead from the main menu into the docs listing that the next assertion
		// reads.
		host.exec("tap 0");
		host.exec("tap 0");
		String log = host.takeLog();
		assertTrue(log, log.contains("0 sub | 目录") && log.contains("1 a.pdf") && log.contains("2 b.txt"));
		// Item 1 is the pdf. It is not opened in the editor but handed to Notepad as a VIEW intent
		// that carries BookPathName.
		host.exec("tap 1");
		assertTrue(host.takeLog().contains("open: Notepad action=android.intent.action.VIEW component=com.elvator.notepad/.Notepad BookPathName="));
		host.exec("start com.elvator.editor.MainActivity");
		host.exec("tap 0");
		host.exec("tap 0");
		host.exec("tap 2");
		// Gives the editor time to read the file before its speech is checked.
		host.exec("wait 200");
		assertTrue(said(host).endsWith("文档编辑器界面：正文"));
		host.exec("back");
		host.exec("start com.elvator.editor.MainActivity");
		// After leaving the editor, the main menu lists b.txt with its full path as history entry
		// 1 under 打开.
		assertTrue(host.takeLog().contains("0 打开\n    1 b.txt | " + new File(Environment.getExternalStorageDirectory(), "docs/b.txt")));
	}

	@Test
	public void readsABigFileThroughItsBufferAndKeepsThePlace() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Appends numbered lines until there are at least 120000 characters. substring then trims
		// to exactly 120000, which may cut the last line. In UTF-8 the file is larger, because
		// each CJK character takes three bytes.
		for (int i = 1; sb.length() < 120000; i++) {
			sb.append("第").append(i).append("段，这是一段用来试缓冲区的文字。\n");
		}
		File f = card("big.txt", sb.substring(0, 120000).getBytes("UTF-8"));
		Host host = new Host(null);
		host.exec(OPEN_FILE + f);
		host.exec("wait 300");
		assertTrue(said(host).startsWith("文档编辑器界面：第1段"));
		host.exec("key DPAD_DOWN");
		String s = said(host);
		assertTrue(s, s.endsWith("第2段，这是一段用来试缓冲区的文字。"));
		// The text view holds a 50000-character window, not the whole 120000-character file.
		assertEquals(50000, text(host).length());
		host.exec("key DPAD_DOWN long");
		assertTrue(said(host).endsWith("按航"));
		host.exec("back");
		host.exec(OPEN_FILE + f);
		host.exec("wait 300");
		said(host);
		// Only the newest spoken entry is checked. It shows that the reopened editor announced the
		// place reached before, paragraph 2, rather than the file's start.
		assertTrue(host.spoken.get(host.spoken.size() - 1).startsWith("文档编辑器界面：第2段"));
	}

	@Test
	public void savesAsAFileNamedFromTheText() throws Exception {
		// The source is written in GBK, and the saved copy is read back as UTF-8. This shows the
		// text was decoded and stored again in UTF-8.
		Charset gbk = Charset.forName("GBK");
		File f = card("gbk.txt", "这是GBK的文件。\n第二行。\n".getBytes(gbk));
		Host host = new Host(null);
		host.exec(OPEN_FILE + f);
		host.exec("wait 200");
		host.exec("gesture 23");
		host.exec("tap 7"); // 另存为
		host.exec("ok"); // no name: the text's start
		host.exec("tap 0"); // 存储卡1
		host.exec("tap 0"); // 选择此目录
		assertTrue(said(host).contains("保存成功"));
		// The name is the text up to the first line break, plus ".txt", placed in the chosen
		// directory, here the card root.
		File saved = new File(Environment.getExternalStorageDirectory(), "这是GBK的文件。.txt");
		assertEquals("这是GBK的文件。\n第二行。\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void savesAnEditedNoteWhenLeavingAfterTheQuestion() throws Exception {
		Host host = new Host(null);
		// Inserts the row with id 1 that the NoteId extra below points to.
		host.exec("insert content://dmnote/note title=T content=原文 category=c del=0 cdate=1 mdate=1");
		host.exec("start com.elvator.editor.ContentDetailEditor --ei NoteId 1 --es ContentDetail 原文 --es EnterString 记事编辑器界面");
		host.exec("gesture 21");
		// Inserts 新 at the caret. The stored result "新原文" shows the caret sat at the start.
		host.exec("text 新");
		host.exec("key SOFT_RIGHT");
		host.exec("back");
		// Leaving with unsaved changes must raise the save question before anything is written.
		assertTrue(host.takeLog().contains("当前内容已经被修改，确定保存吗？"));
		host.exec("ok");
		assertTrue(host.takeLog().contains("finished: ContentDetailEditor"));
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://dmnote/note"), new String[] {"content"}, null, null, null);
		c.moveToFirst();
		// The provider holds just this one note, so the first row is the one that was edited.
		assertEquals("新原文", c.getString(0));
		c.close();
	}

	@Test
	public void historyDropsOneEntryThenAll() throws Exception {
		File a = card("a.txt", "甲".getBytes("UTF-8"));
		File b = card("b.txt", "乙".getBytes("UTF-8"));
		Host host = new Host(null);
		// Opens a, then b, so that history holds both.
		host.exec(OPEN_FILE + a);
		host.exec("back");
		host.exec(OPEN_FILE + b);
		host.exec("wait 200");
		host.exec("gesture 23");
		host.exec("tap 5"); // 文件历史
		// The second tap 1 picks 删除该条历史记录 for the entry at index 1. The assertion below shows that
		// entry is a.
		host.exec("tap 1");
		host.exec("tap 1"); // 删除该条历史记录
		host.exec("ok");
		// A fresh RecentFileStore is read, so the removal must reach the stored history.
		assertFalse(new RecentFileStore().getHistory().contains(a.getAbsolutePath()));
		host.exec("tap 0");
		host.exec("tap 2"); // 清空所有文件历史
		host.exec("ok");
		assertTrue(said(host).endsWith("已清空|文档编辑器界面"));
		assertTrue(new RecentFileStore().isHistoryEmpty());
	}

	@Test
	public void settingsAreKeptAndTheEditorUsesThem() throws Exception {
		Host host = new Host(null);
		host.exec("start com.elvator.editor.ContentDetailEditor --es ContentDetail 一。二 --es EnterString 编辑界面");
		host.exec("key DPAD_LEFT long");
		host.exec("tap 0"); // 拆分设置
		host.exec("tap 0"); // 方案1
		host.exec("tap 1"); // 编辑
		host.exec("tap 0"); // 全部选中
		host.exec("tap 0"); // 取消全部选中
		// Flinging right with no split symbol selected is refused with a spoken warning.
		host.exec("fling right");
		assertTrue(said(host).endsWith("您至少需要选中1个符号！"));
		host.exec("back");
		host.exec("back");
		host.exec("back");
		host.exec("tap 3"); // 字体大小
		host.exec("tap 1"); // 大字体
		host.exec("back");
		// The large-font choice gives 32 under Robolectric's default density, where scaled sizes
		// equal pixels.
		assertEquals(32f, text(host).getTextSize(), 0.01f);
		// A new TextSplitter reads the same value, which shows the choice was stored and not only
		// applied to the view.
		assertEquals(32, new TextSplitter(false).getTextSize());
		// 提词器设置 → 跟读间隔: the selector's own speech engine is shut down when it closes.
		host.exec("key DPAD_LEFT long");
		host.exec("tap 2");
		host.exec("tap 1");
		host.exec("back");
		// The last TextToSpeech created belongs to the interval selector, so closing the selector
		// must shut it down.
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	@Test
	public void helpOpensAnEntryInTheEditor() throws Exception {
		Host host = new Host(null);
		host.exec("start com.elvator.editor.DMEditorHelps");
		// The help list's first entry is 按键操作. Tapping item 1 opens an entry in the editor, and
		// its title follows the "：" in the speech.
		assertTrue(host.takeLog().contains("0 按键操作"));
		host.exec("tap 1");
		assertTrue(said(host).contains("：超级编辑器触摸手势"));
	}
}
