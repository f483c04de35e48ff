/*
 * Collects form fields in insertion order. request then runs post off the UI thread through
 * AsyncTaskDialog.execute and passes the response body to the task's handleResponse, whose code
 * picks onSuccess or onFail. Fields must be set before request, because post reads them on the
 * worker thread. A network error, a status other than 200 or an exception in handleResponse all
 * become code -1, so onFail runs.
 */
package com.elvator.support.app;

import android.content.Context;

import com.elvator.support.file.FileUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An AsyncTaskDialog that POSTs its fields ("headers") as an HTML form
 * (application/x-www-form-urlencoded, UTF-8) and hands the response body to the task, whose
 * code (200 for success) decides between onSuccess and onFail.
 */
public class AsyncPostDialog extends AsyncTaskDialog {

	public interface IAsyncPostTask {
		/** Runs off the UI thread. @return 200 for success, else a failure code */
		int handleResponse(String response);

		boolean onFail();

		boolean onSuccess();
	}

	/**
	 * Milliseconds, used as both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * LinkedHashMap keeps the order in which fields were set, and that is their order in the body.
	 * Setting a name again replaces its value in place.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public AsyncPostDialog(Context context, String title, String message) {
		super(context, title, message);
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void request(final String url, final IAsyncPostTask task) {
		execute(new IAsyncTask() {
			@Override
			public void onCanceled() {
			}

			@Override
			public Integer doInBackground(AsyncTaskDialog dialog) {
				try {
					return task.handleResponse(post(url));
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}
			}

			@Override
			public boolean onFail(int code) {
				return task.onFail();
			}

			@Override
			public boolean onSuccess() {
				return task.onSuccess();
			}
		});
	}

	private String post(String url) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : headers.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Names and values are both encoded, so a value "a b&c" goes out as "a+b%26c". A null
			// value is sent as an empty one.
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends the exact byte count as Content-Length instead of buffering the body, which is
			// why the body is built as bytes first.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// Any status other than 200 throws, so an error response's body is never read and the
			// task ends with -1.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			return FileUtil.getContent(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}

