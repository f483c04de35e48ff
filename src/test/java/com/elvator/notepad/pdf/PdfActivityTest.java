/*
 * Opens PDFs built by PdfFixtures in PdfActivity through Host and checks page listing, the
 * per-page text cache, passwords, broken and empty files, page saving and its menus, and
 * scanned-page recognition. PDFs are started by a VIEW intent on a file URI, or, once, on a
 * content URI. The page cache lives in a folder named after the PDF without ".pdf", next to the
 * file, with one text file per page named by a three-digit number. A cached file is listed instead
 * of the page's extracted text.
 */
package com.elvator.notepad.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.elvator.common.Logger;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.runner.Host;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Host host;

	@Before
	public void setUp() {
		host = new Host(null);
	}

	private String run(String... lines) throws Exception {
		for (String line : lines) {
			host.exec(line);
		}
		return host.takeLog();
	}

	private String start(File pdf) {
		return "start Notepad -a android.intent.action.VIEW -d " + pdf.toURI().toString().replace("file:/", "file:///");
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void importedPdfListsItsPagesWithThePageCache() throws Exception {
		File dir = new File(Logger.getStorageDirectory(RuntimeEnvironment.getApplication()), "示例笔记");
		dir.mkdirs();
		PdfFixtures.text(new File(dir, "book.pdf"), null, "Page one", "Page two");
		new File(dir, "book").mkdir();
		// This cached text stands in for page 2, so row 1 must show 缓存文本 instead of "Page two".
		Files.write(new File(dir, "book/002.txt").toPath(), "缓存文本".getBytes(StandardCharsets.UTF_8));

		String log = run("start Notepad", "tap 3", "tap 1", "wait 300");
		assertTrue(log, log.contains("open: pdf.PdfActivity"));
		assertTrue(log, log.contains("0 001 | Page one"));
		assertTrue(log, log.contains("1 002 | 缓存文本"));
		// Both pages have a text layer, so none is counted as possibly scanned.
		assertTrue(log, host.spoken.contains("共2页,0页可能是扫描页"));

		// Handed a content URI, the screen reads the document from the stream and lists its pages too.
		Uri uri = Uri.parse("content://docs/book.pdf");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(uri, new FileInputStream(new File(dir, "book.pdf")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class).setDataAndType(uri, "application/pdf");
		// Built directly, the activity reads the PDF from the registered stream and lists both
		// pages.
		assertEquals(2, Robolectric.buildActivity(PdfActivity.class, intent).setup().get().mListView.getCount());
	}

	@Test
	public void passwordBrokenAndEmptyFiles() throws Exception {
		File secret = PdfFixtures.text(tmp.newFile("secret.pdf"), "1234", "Secret page");
		run(start(secret), "text 0000", "ok");
		// A wrong password is spoken as an error, and the password dialog stays up for another
		// try.
		assertTrue(host.spoken.contains("密码错误，请重新输入密码"));
		assertTrue(host.dialog() != null);
		assertTrue(run("text 1234", "ok").contains("0 001 | Secret page"));
		// Backing out of the password prompt finishes the activity.
		assertTrue(run(start(secret), "back").contains("finished: PdfActivity"));

		File broken = tmp.newFile("broken.pdf");
		Files.write(broken.toPath(), "%PDF-1.4 no more".getBytes());
		assertTrue(run(start(broken)).contains("finished: PdfActivity"));
		assertTrue(host.spoken.contains("文档打开失败！"));

		File empty = tmp.newFile("empty.pdf");
		try (PDDocument doc = new PDDocument()) {
			// A saved document with no pages opens but is reported as empty.
			doc.save(empty);
		}
		assertTrue(run(start(empty)).contains("finished: PdfActivity"));
		assertTrue(host.spoken.contains("文档为空！"));
	}

	@Test
	public void editedPageIsKeptInThePageCache() throws Exception {
		File pdf = PdfFixtures.text(tmp.newFile("three.pdf"), null, "Page one", "Page two", "Page three");
		// The typed text lands at the cursor at position 0, giving "改Page two"; going back asks
		// whether to keep the edit, after a delay, hence wait 600.
		String log = run(start(pdf), "tap 1", "text 改", "back", "wait 600");
		assertTrue(log, log.contains("ContentDetail=Page two"));
		assertTrue(log, log.contains("您是否保留该页的编辑？"));
		log = run("ok", "back", "ok");
		assertTrue(log, log.contains("1 002 | 改Page two"));
		assertTrue(log, log.contains("finished: PdfActivity"));
		// The kept edit is written to the cache as three/002.txt beside the PDF, with a trailing
		// newline.
		assertEquals("改Page two\n", read(new File(tmp.getRoot(), "three/002.txt")));
	}

	@Test
	public void savePageToAChosenFolderAsksBeforeOverwriting() throws Exception {
		File pdf = PdfFixtures.text(tmp.newFile("three.pdf"), null, "Page one", "Page two", "Page three");
		// page 1's op menu: 5 保存当前页; the name left empty; 1 选择目录保存, 存储卡1, 选择此目录
		String[] save = { "tap 5", "ok", "tap 1", "tap 0", "tap 0", "wait 100" };
		// DPAD_DOWN followed by fling right opens the option menu for page 1.
		run(start(pdf), "key DPAD_DOWN", "fling right");
		run(save);
		assertTrue(host.spoken.contains("保存成功"));
		// With the name left empty, the saved file is the PDF's name plus the page number, for
		// example three + 001.
		File saved = new File(Logger.getStorageDirectory(RuntimeEnvironment.getApplication()), "three001.txt");
		assertEquals("Page one\n", read(saved));
		String log = run(save);
		assertTrue(log, log.contains("three001.txt已经存在,请确认是否覆盖"));
	}

	@Test
	public void pageListRules() throws Exception {
		File pdf = PdfFixtures.text(tmp.newFile("three.pdf"), null, "Page one", "Page two", "Page three");
		run(start(pdf));
		// 跳转到页 accepts 1..3 only
		run("key DPAD_DOWN", "fling right", "tap 7", "text 4", "ok");
		assertTrue(host.spoken.contains("页数超过范围"));
		assertTrue(run("text 3", "ok").contains("spoke: 003，Page three"));
		// long press: multi-select; 保存选中页 writes the selected pages to the page cache
		String log = run("long 0", "tap 2", "fling right", "tap 2");
		assertTrue(log, log.contains("1 [ ] 001 [未选中] | Page one"));
		// Only page 2 was written to the cache, so 001.txt must not exist.
		assertEquals("Page two\n", read(new File(tmp.getRoot(), "three/002.txt")));
		assertFalse(new File(tmp.getRoot(), "three/001.txt").exists());
		// 文件历史 → 删除 drops the entry and its page cache
		log = run("key DPAD_DOWN", "fling right", "tap 8", "tap 0", "tap 2", "ok");
		assertTrue(log, log.contains("0 three.pdf | " + pdf.getPath()));
		assertTrue(host.spoken.contains("已删除"));
		assertFalse(new File(tmp.getRoot(), "three").exists());
	}

	@Test
	public void scannedPageIsRecognizedOnlyOnTheFirstFivePages() throws Exception {
		File pdf = PdfFixtures.scanned(tmp.newFile("scan.pdf"), "中文识别\nPage one", "2", "3", "4", "5", "6");
		run(start(pdf), "wait 300");
		// All six image-only pages count as possibly scanned.
		assertTrue(host.spoken.toString(), host.spoken.contains("共6页,6页可能是扫描页"));
		run("tap 0", "ok");
		// Recognition runs in the background, so the test polls up to 60 × 500 ms for the editor.
		for (int i = 0; i < 60 && !(host.current() instanceof ContentDetailEditor); i++) {
			host.exec("wait 500");
		}
		String log = host.takeLog();
		// Host's log writes the newline as the two characters \n.
		assertTrue(log, log.contains("ContentDetail=中文识别\\nPage one"));

		// Row 5 is page 6, past the five pages that may be recognized, so only a refusal is
		// spoken; the batch option at row 1 is refused too.
		run("back", "tap 5");
		assertTrue(host.spoken.contains("公益版仅支持识别前五页，请拨打400-000-0000 购买正式版!"));
		run("fling right", "tap 1");
		assertTrue(host.spoken.contains("公益版不支持批量识别，请拨打400-000-0000 购买正式版。"));
	}
}
