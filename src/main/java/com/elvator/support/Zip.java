/*
 * Writes a list of files into one zip, each under its bare file name, and unpacks a zip's entries
 * under a destination folder. Both directions stream through the shared copy loop.
 */
package com.elvator.support;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips files flat into one archive, and unpacks an archive into a folder.
 */
public class Zip {

	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			for (File f : files) {
				// Only the file name is kept, so two files with the same name in different folders
				// give a duplicate entry, which ZipOutputStream rejects with a ZipException.
				out.putNextEntry(new ZipEntry(f.getName()));
				InputStream in = new BufferedInputStream(new FileInputStream(f));
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	/** Unpacks zipFile into destDir. */
	public static void upZipFile(File zipFile, String destDir) throws IOException {
		File dest = new File(destDir);
		dest.mkdirs();
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// The file's folder is created here because a file entry can come before any entry
				// for its folder, or without one.
				target.getParentFile().mkdirs();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					// ZipInputStream's read returns -1 at the end of the current entry, so copy
					// stops there and the next getNextEntry moves on.
					copy(in, out);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Runs until read returns -1 at the end of the stream, writing only the n bytes filled in
		// each pass.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
