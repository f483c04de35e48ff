/*
 * List entry for one page of a MuPDF document, holding the page's zero-based index and its text.
 * The text comes from a per-page .txt file beside the document when one exists; otherwise it is
 * pulled from the page's structured text. saveText writes such a file and getPageFile maps a page
 * to its path. getBitmap renders the page at its own width, and the ListItem overrides build the
 * label and spoken description from the index, selection state and text.
 */
package com.elvator.notepad.pdf;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.NativeDevice;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;
import com.artifex.mupdf.fitz.RectI;
import com.artifex.mupdf.fitz.StructuredText;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;
import com.elvator.common.ListItem;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class PageListItem extends ListItem {
	/**
	 * Null when the document has no file, which turns off both page-file lookup and saving.
	 */
	private final String filePath;
	
	private final int id;

	/**
	 * Set in the constructor through initText and replaceable with setText.
	 */
	private String text;
	
	public PageListItem(int page, Document doc, String filePath) {
		id = page;
		this.filePath = filePath;
		
		// Construction does file reads or text extraction, so building many items costs one page
		// load each when no text file exists.
		initText(doc);
	}

	/**
	 * The page number is zero-based but the file name is one-based and padded to three digits:
	 * page 4 of "/a/book.pdf" maps to "/a/book/005.txt". A file name with no dot is used
	 * whole.
	 */
	public static File getPageFile(int page, String filePath) {
		File file = new File(filePath);
		String fileName = file.getName();
		String baseName = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
    	return new File(file.getParent(), baseName + "/" + String.format("%03d", page + 1) + ".txt");
	}
	
	public static boolean saveText(int page, String filePath, String text) {
		boolean ok = false;
		// Without a path there is nowhere to put the page file, so nothing is written.
		if (filePath == null) {
			return false;
		}
    	File pageFile = getPageFile(page, filePath);
    	// mkdir creates only the last directory, such as "book" next to the document, and its
    	// result is not checked. A failure shows up as an exception in FileWriter.
    	pageFile.getParentFile().mkdir();
		FileWriter fileWriter = null;
		// Any exception leaves ok false. The close in finally covers the case where append throws
		// before the first close.
		try {
			fileWriter = new FileWriter(pageFile);
			fileWriter.append(text);
			fileWriter.flush();
			fileWriter.close();
			ok = true;
		} catch (Exception e) {
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Exception e) {
				}
			}
		}
		
		return ok;
	}
	
	public Bitmap getBitmap(Document doc) {
		Bitmap bmp = null;
		Page page = null;
		NativeDevice dev = null;
		int cx, cy;
		try
		{
			page = doc.loadPage(id);
			Rect bounds = page.getBounds();
			// Width in page units, used as the target pixel width, so the page renders at about
			// one pixel per unit.
			cx = (int)(bounds.x1 - bounds.x0);

			Matrix m = AndroidDrawDevice.fitPageWidth(page, cx);

			bounds = page.getBounds();
			// The transformed bounds give the pixel size, and RectI turns them into integer edges
			// for the bitmap dimensions.
			bounds = bounds.transform(m);

			RectI ibounds = new RectI(bounds);
			cx = ibounds.x1-ibounds.x0;
			cy = ibounds.y1-ibounds.y0;
			// ARGB_4444 uses two bytes per pixel.
			bmp = Bitmap.createBitmap(cx, cy, Bitmap.Config.ARGB_4444);

			// The device origin is the bounds' top-left corner, so the page lands at (0,0) of the
			// bitmap.
			dev = new AndroidDrawDevice(bmp, ibounds.x0, ibounds.y0);
			page.run(dev, m, null);
		}
		catch (Throwable e)
		{
			// 渲染失败时不返回未完成的位图
			bmp = null;
			Log.e("Util_", e.getMessage());
			e.printStackTrace();
		}
		finally {
			// Native device and page resources are released whether or not rendering succeeded.
			if (dev != null) {
				dev.close();
				dev.destroy();
			}
			if (page != null) {
				page.destroy();
			}
		}
		
		return bmp;
	}

	@Override
	protected String getDescription() {
		// Empty or null text is described as a possible scanned page, since such pages yield no
		// extractable characters.
		if (TextUtils.isEmpty(text)) return "可能是扫描页";
		return text;
	}

	public int getId() {
		return id;
	}

	@Override
	protected String getItem() {
		// One-based and padded: id 4 gives "005", and in multi-select mode "005 [已选中]" or "005
		// [未选中]".
		String idString = String.format("%03d", id + 1);
		if (isInMultiMode()) {
			idString += (isSelected() ? " [已选中]" : " [未选中]");
		}
		return idString;
	}

	@Override
	protected String getSpeakString() {
		return getItem() + "，" + getDescription(); 
	}

	public String getText() {
		return text;
	}

	public boolean hasText() {
		return !TextUtils .isEmpty(text);
	}
	
	public void initText(Document doc) {
    	// A document opened from a content URI has no file, so no saved text either.
    	File pageFile = filePath == null ? null : getPageFile(id, filePath);
    	// A saved page file takes priority. If reading it fails, control falls through to
    	// extraction.
    	if (pageFile != null && pageFile.exists()) {
    		try {
				FileReader fileReader = new FileReader(pageFile);
				StringBuilder sb = new StringBuilder();
				char[] buffer = new  char[1024];
				int n;
			    // read returns -1 at end of file, which ends the loop.
			    while ((n = fileReader.read(buffer)) > 0) {
			    	sb.append(buffer, 0, n);
			    }
			    fileReader.close();
			    text = sb.toString();
			    return;
			} catch (Exception e) {
			}
    	}
    	
    	StringBuilder sb = new StringBuilder();
		Page page = null;
		try
		{
			page = doc.loadPage(id);
			StructuredText st = page.toStructuredText();
			StructuredText.TextBlock[] tbs = st.getBlocks();
			// Walks blocks, then lines, then characters, adding a newline after every line, so
			// block breaks are not marked apart from line breaks.
			for (int i = 0; i < tbs.length; i++) {
				StructuredText.TextLine[] tls = tbs[i].lines;
				for (int j = 0; j < tls.length; j++) {
					StructuredText.TextChar[] tcs = tls[j].chars;
					StringBuilder line = new StringBuilder();
					for (int k = 0; k < tcs.length; k++) {
						// The cast keeps only the low 16 bits of each character code.
						line.append((char)tcs[k].c);
					}
					sb.append(line);
					sb.append("\n");
				}
			}
		}
		catch (Throwable e)
		{
			// On failure, text keeps whatever lines were collected before the error, possibly
			// none.
			Log.e("Util_", e.getMessage());
		}
		finally {
			if (page != null) {
				page.destroy();
			}
		}
    	text = sb.toString();
	}

	public boolean isBlank() {
		// True only when text is exactly this string, which can come from setText or from a page
		// file's contents.
		return TextUtils.equals(text, "空白页");
	}

	public void setText(String s) {
		text = s;
	}
}
