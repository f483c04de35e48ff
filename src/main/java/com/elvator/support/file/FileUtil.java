/*
 * Writes and reads whole text files as UTF-8. getContent(File) opens a stream and hands it to
 * getContent(InputStream), which reads to the end and closes it.
 */
package com.elvator.support.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole text files in UTF-8.
 */
public class FileUtil {

	public static void writeContent(String path, String text) throws IOException {
		// FileOutputStream without append replaces any existing content of path.
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	public static String getContent(File file) throws IOException {
		return getContent(new FileInputStream(file));
	}

	/** Reads the stream to its end as UTF-8 text, and closes it. */
	public static String getContent(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			// The loop ends at the first read that returns 0 or less.
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			// Decoding only after all bytes are gathered keeps multi-byte characters split across
			// buffers whole.
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
