package com.elvator.support.auth.syncv1;

import android.content.Context;

import com.elvator.support.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Working folders of the cloud sync, and its HTTP calls to the backup store. The store's base
 * address is the system property {@value #BASE_PROPERTY}, by default the maker's cloud
 * {@value #DEFAULT_BASE}.
 */
public class SyncUtil {
	public static final String BASE_PROPERTY = "com.elvator.sync.base";
	public static final String DEFAULT_BASE = "http://cloud.clipsync.example:8080/dmcloud/api/cloud/";

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/** The folder name under the app's files, created if missing. */
	public static File syncDir(Context context, String name) {
		// A failed mkdirs is not reported. The caller gets the path either way.
		File dir = new File(context.getFilesDir(), name);
		dir.mkdirs();
		return dir;
	}

	private static HttpURLConnection open(String action, String sid) throws IOException {
		// Read on every call, so a change to the property applies to the next request. The
		// trailing slash is added so action joins as a path.
		String base = System.getProperty(BASE_PROPERTY, DEFAULT_BASE);
		if (!base.endsWith("/")) {
			base += "/";
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(base + action).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		if (sid != null) {
			// The sign-in token goes in a "token" header. A null sid sends none.
			conn.setRequestProperty("token", sid);
		}
		return conn;
	}

	private static void check(HttpURLConnection conn) throws IOException {
		// Only 200 passes; other 2xx codes fail too. getResponseCode sends the request if it has
		// not been sent yet.
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + status + " from " + conn.getURL());
		}
	}

	/** POSTs the file as the body of action; returns the answer's text. */
	static String post(String action, String sid, File file) throws IOException {
		HttpURLConnection conn = open(action, sid);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// The length is fixed up front so the body streams without being buffered. The file
			// must not change size while it is sent.
			conn.setFixedLengthStreamingMode(file.length());
			// Both streams are closed before the status is read, which ends the request body.
			try (InputStream in = new FileInputStream(file);
					OutputStream out = conn.getOutputStream()) {
				copy(in, out);
			}
			check(conn);
			return readText(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** GETs action; returns the answer's text. */
	static String get(String action, String sid) throws IOException {
		HttpURLConnection conn = open(action, sid);
		try {
			check(conn);
			return readText(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** GETs action into the file. */
	static void download(String action, String sid, File file) throws IOException {
		HttpURLConnection conn = open(action, sid);
		try {
			check(conn);
			try (InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file)) {
				copy(in, out);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String readText(HttpURLConnection conn) throws IOException {
		return FileUtil.getContent(conn.getInputStream());
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// With a non-empty buffer, read gives at least one byte or -1 at the end, so > 0 stops
		// only at the end.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
