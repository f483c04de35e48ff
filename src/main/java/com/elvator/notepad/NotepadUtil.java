/*
 * Extracts plain text from Word files with Apache POI and writes it to a .txt file next to the
 * source; it also opens the system chooser to share a text string. docToTxt reads the binary .doc
 * format through HWPF and .docx through XWPF, and both paths end in writeToFile.
 */
package com.elvator.notepad;

import android.app.Activity;
import android.content.Intent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class NotepadUtil {
	public static String docToTxt(String doc) {
		// Any earlier .txt with the same base name is deleted first, because writeToFile opens its
		// target in append mode and would otherwise add the new text after the old text.
		String f = doc.substring(0, doc.lastIndexOf("."));
		File file = new File(f + ".txt");
		if (file.exists()) {
			file.delete();
		}
		if (doc != null) {
			String fileName = null;
			// For "report.doc" the output is "report.txt"; an extension other than .doc or .docx
			// leaves fileName null, and null is returned.
			if (doc.endsWith(".doc")) {
				fileName = doc.substring(0, doc.length() - 4) + ".txt";
				FileInputStream is = null;
				try {
					is = new FileInputStream(doc);
					HWPFDocument wordDocument = new HWPFDocument(new POIFSFileSystem(is));
					StringBuilder docText = new StringBuilder(wordDocument.getText().toString());
					StringBuilder sb = new StringBuilder();
					char c;
					// Each carriage return is replaced with a newline, so Word paragraph breaks
					// become line breaks in the text file.
					for (int i = 0; i < docText.length(); i++) {
						c = docText.charAt(i);
						if (c == '\r') {
							sb.append("\n");
						} else {
							sb.append(c);
						}
					}
					writeToFile(sb.toString(), fileName);
				} catch (Exception ex) {
					// Any read, parse or write failure returns null instead of a path.
					return null;
				} finally {
					try {
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (doc.endsWith(".docx")) {
				fileName = doc.substring(0, doc.length() - 5) + ".txt";
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(doc);
					XWPFDocument xdoc = new XWPFDocument(fis);
					XWPFWordExtractor extractor = new XWPFWordExtractor(xdoc);
					String text = extractor.getText();
					writeToFile(text, fileName);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					try {
						if (fis != null) fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return fileName;
		}

		return null;
	}
	
	public static void shareText(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		activity.startActivity(Intent.createChooser(intent, "选择分享途径"));
	}

	/**
	 * An IOException is printed and then rethrown, so docToTxt's catch returns null.
	 */
	private static void writeToFile(String text, String file) throws IOException {
		BufferedWriter out = null;
		try {
			File myFilePath = new File(file);
			out = new BufferedWriter(new FileWriter(myFilePath, true));
			out.write(text);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				out.close();
			} catch (Exception e2) {
			}
		}

	}
}
