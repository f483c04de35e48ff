/*
 * Covers two ways text reaches Notepad. One is importing from a chosen file, with a 200K size
 * limit and conversion of .docx to .txt. The other is opening documents handed in by VIEW intents:
 * a .doc built by writeDoc, and content URIs that are copied to the card first. JUnit creates a
 * new instance for each test, so host and storage are fresh every time.
 */
package com.elvator.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;

import com.elvator.editor.ContentDetailEditor;
import com.elvator.runner.Host;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportNoteTest {
	private final Host host = new Host(null);
	private final File storage = Environment.getExternalStorageDirectory();

	@Test
	public void importRefusesABigFileAndEndsAtContentReadAfterMakingDocxText() throws Exception {
		File dir = new File(storage, "示例笔记");
		dir.mkdirs();
		// 201 KiB of zero bytes, which is above the 200K import limit.
		Files.write(new File(dir, "big.txt").toPath(), new byte[201 * 1024]);
		// Builds a one-paragraph .docx with POI so the import has real Word text to convert.
		try (XWPFDocument d = new XWPFDocument(); FileOutputStream o = new FileOutputStream(new File(dir, "b.docx"))) {
			d.createParagraph().createRun().setText("文档第一段");
			d.write(o);
		}
		host.exec("start Notepad");
		host.exec("tap 3");
		// The sample folder lists b.docx before big.txt, so tap 1 picks the oversized file and
		// only a toast follows.
		host.exec("tap 1");
		assertTrue(host.toasts.contains("无法导入选择的文件,您选择的文件不应该超过200K. "));
		host.exec("tap 3");
		// Picking b.docx converts it and then opens ContentRead. That step is expected to throw
		// IllegalArgumentException from RandomAccessFile, whose message names the empty mode. The
		// check after the catch confirms the conversion had already written b.txt.
		try {
			host.exec("tap 0");
			fail("ContentRead opened the file");
		} catch (IllegalArgumentException e) {
			// ContentRead's hidden mode: new RandomAccessFile(path, "")
			assertTrue(e.getMessage(), e.getMessage().contains("Illegal mode \"\""));
		}
		// The .docx text is saved as UTF-8 b.txt beside the original, with a newline after the
		// paragraph.
		assertEquals("文档第一段\n", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void importWalksUpFromTheSampleFolderToAPdfElsewhereOnTheCard() throws Exception {
		File pdf = new File(storage, "Download/a.pdf");
		pdf.getParentFile().mkdirs();
		Files.write(pdf.toPath(), new byte[] {1});
		host.exec("start Notepad");
		host.exec("tap 3");
		// Import starts in 示例笔记, which holds nothing here. Going back reaches the card root, where
		// Download is item 0.
		assertTrue(host.spoken.contains("选择文件界面，当前目录:示例笔记，没有内容"));
		host.exec("back"); // from 示例笔记 to the card's root
		host.exec("tap 0"); // Download
		host.exec("tap 0");
		// The pdf is not imported as text. It is handed to PdfActivity with a file URI.
		assertTrue(host.takeLog().contains("open: pdf.PdfActivity component=com.elvator.notepad/.pdf.PdfActivity data=" + Uri.fromFile(pdf)));
	}

	@Test
	public void viewOfADocOpensItsTextInTheEditor() throws Exception {
		writeDoc(new File(storage, "d.doc"), "第一段\rsecond line\r");
		host.exec("start Notepad -a android.intent.action.VIEW -d file://$STORAGE/d.doc");
		assertTrue(host.current() instanceof ContentDetailEditor);
		// writeDoc ends paragraphs with \r. The editor receives them as \n, and the log prints
		// newlines escaped as \\n.
		assertTrue(host.takeLog().contains("input: [第一段\\nsecond line\\n]"));
	}

	@Test
	public void viewOfAContentUriCopiesItFirstAndAnUnreadableOneFails() throws Exception {
		Uri uri = Uri.parse("content://other.app.files/doc/note.txt");
		// The shadow resolver serves these bytes for this one URI, so only this URI can be read.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(uri, new ByteArrayInputStream("别的应用的文字".getBytes(StandardCharsets.UTF_8)));
		host.exec("start Notepad -a android.intent.action.VIEW -d " + uri);
		// The copy is named after the URI's last path segment and saved in 青禾记事/超级编辑器.
		assertTrue(new File(storage, "青禾记事/超级编辑器/note.txt").isFile());
		assertTrue(host.takeLog().contains("input: [别的应用的文字]"));

		// No stream is registered for none.txt, so reading fails and a failure is spoken.
		host.exec("start Notepad -a android.intent.action.VIEW -d content://other.app.files/doc/none.txt");
		assertTrue(host.spoken.contains("读取文件失败"));
	}

	/** A Word 97 file: the WordDocument stream (its FIB, then the text in UTF-16) and the 1Table stream. */
	private static void writeDoc(File file, String text) throws Exception {
		// The text goes into WordDocument as UTF-16LE at offset 1024, after a 1024-byte header
		// area written field by field below.
		byte[] t = text.getBytes(StandardCharsets.UTF_16LE);
		ByteBuffer w = ByteBuffer.allocate(1024 + t.length).order(ByteOrder.LITTLE_ENDIAN);
		w.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(10, (short) 0x0200).putShort(12, (short) 0xBF);
		// Stores the stream's total size, 1024 plus the text bytes, and text.length(). For this
		// text, text.length() equals the number of UTF-16 units, t.length / 2.
		w.putShort(32, (short) 14).putShort(62, (short) 22).putInt(64, 1024 + t.length).putInt(76, text.length());
		w.putShort(152, (short) 0x5D);
		w.putInt(154 + 8, 0).putInt(154 + 12, 20); // stylesheet at 0, no styles
		w.putInt(154 + 15 * 8, 300).putInt(154 + 15 * 8 + 4, 4); // no fonts
		w.putInt(154 + 31 * 8, 400).putInt(154 + 31 * 8 + 4, 500); // document properties
		w.putInt(154 + 33 * 8, 100).putInt(154 + 33 * 8 + 4, 21); // one text piece at 1024
		w.position(1024);
		w.put(t);
		ByteBuffer tb = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		tb.putShort(0, (short) 18).putShort(4, (short) 10);
		// The 1Table entry repeats text.length() and the offset 1024, matching where the text was
		// placed in WordDocument.
		tb.put(100, (byte) 2).putInt(101, 16).putInt(109, text.length()).putInt(115, 1024);
		// POIFSFileSystem packs both streams into an OLE2 compound file, the container a Word 97
		// reader opens.
		try (POIFSFileSystem fs = new POIFSFileSystem(); FileOutputStream o = new FileOutputStream(file)) {
			fs.createDocument(new ByteArrayInputStream(w.array()), "WordDocument");
			fs.createDocument(new ByteArrayInputStream(tb.array()), "1Table");
			fs.writeFilesystem(o);
		}
	}
}
