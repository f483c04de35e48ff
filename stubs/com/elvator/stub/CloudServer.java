// Stand-in for the maker's cloud server (host cloud.clipsync.example, port 8080, path
// /dmcloud/api/cloud/): the note backup store that com.elvator.support.auth.syncv1.Sync uploads
// to, lists and restores from, and the cloud clipboard's addorupdateclip.do. It listens on
// loopback and keeps everything in memory; getBackups()/getClips() show what it keeps.
//
//   POST uploadbackup.do?type=T   header token, body the file  -> {"code":200,"id","size","time"}
//   GET  listbackup.do?type=T     header token                 -> {"code":200,"data":[{"id","size","time"}]} newest first
//   GET  getbackup.do?type=T&id=N header token                 -> the file, or 404 {"code":404}
//   POST addorupdateclip.do       fields content, id, type, token, temp, secret_key (form body,
//                                 JSON body, query or HTTP headers) -> {"code":200,"data":{"id"}}
package com.elvator.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudServer {
	public static final String PATH = "/dmcloud/api/cloud/";

	/** One uploaded backup. */
	public static class Backup {
		public final int id;
		public final String type;
		public final String token;
		public final long time;
		public final byte[] data;

		Backup(int id, String type, String token, long time, byte[] data) {
			this.id = id;
			this.type = type;
			this.token = token;
			this.time = time;
			this.data = data;
		}

		public long size() {
			return data.length;
		}
	}

	/** One cloud clipboard entry, with every field of its last request. */
	public static class Clip {
		public final int id;
		public String content;
		public String type;
		public String token;
		public long time;
		public Map<String, String> fields;

		Clip(int id) {
			this.id = id;
		}
	}

	private final List<Backup> backups = new ArrayList<>();
	private final Map<Integer, Clip> clips = new LinkedHashMap<>();
	private int nextBackupId = 1;
	private int nextClipId = 1;
	private HttpServer server;

	/** Starts listening on 127.0.0.1:port (0 picks a free port, see getPort). */
	public synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public synchronized int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized List<Backup> getBackups() {
		return new ArrayList<>(backups);
	}

	public synchronized List<Clip> getClips() {
		return new ArrayList<>(clips.values());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring(PATH.length());
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String token = ex.getRequestHeaders().getFirst("token");
			switch (name) {
			case "uploadbackup.do":
				upload(ex, query.get("type"), token, body);
				break;
			case "listbackup.do":
				list(ex, query.get("type"), token);
				break;
			case "getbackup.do":
				download(ex, query.get("type"), token, query.get("id"));
				break;
			case "addorupdateclip.do":
				clip(ex, query, body);
				break;
			default:
				json(ex, 404, code(404));
			}
		} finally {
			ex.close();
		}
	}

	private void upload(HttpExchange ex, String type, String token, byte[] body) throws IOException {
		Backup backup;
		synchronized (this) {
			backup = new Backup(nextBackupId++, type, token, System.currentTimeMillis(), body);
			backups.add(backup);
		}
		JSONObject answer = code(200);
		answer.put("id", backup.id);
		answer.put("size", backup.size());
		answer.put("time", backup.time);
		json(ex, 200, answer);
	}

	private void list(HttpExchange ex, String type, String token) throws IOException {
		List<JSONObject> data = new ArrayList<>();
		synchronized (this) {
			// newest first: backups are kept in upload order
			for (int i = backups.size() - 1; i >= 0; i--) {
				Backup b = backups.get(i);
				if (same(b.type, type) && same(b.token, token)) {
					JSONObject o = new JSONObject();
					o.put("id", b.id);
					o.put("size", b.size());
					o.put("time", b.time);
					data.add(o);
				}
			}
		}
		JSONObject answer = code(200);
		answer.put("data", data);
		json(ex, 200, answer);
	}

	private void download(HttpExchange ex, String type, String token, String id) throws IOException {
		Backup found = null;
		synchronized (this) {
			for (Backup b : backups) {
				if (String.valueOf(b.id).equals(id) && same(b.type, type) && same(b.token, token)) {
					found = b;
				}
			}
		}
		if (found == null) {
			json(ex, 404, code(404));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, found.data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(found.data);
		}
	}

	private void clip(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet()) {
				fields.put(e.getKey(), String.valueOf(e.getValue()));
			}
		} else {
			fields.putAll(parseForm(text));
		}
		for (Map.Entry<String, String> e : query.entrySet()) {
			fields.putIfAbsent(e.getKey(), e.getValue());
		}
		for (String key : new String[] { "content", "id", "type", "token", "temp", "secret_key" }) {
			String value = ex.getRequestHeaders().getFirst(key);
			if (value != null) {
				fields.putIfAbsent(key, value);
			}
		}
		Clip clip;
		synchronized (this) {
			int id = 0;
			try {
				id = Integer.parseInt(fields.get("id"));
			} catch (NumberFormatException e) {
			}
			if (id <= 0) {
				id = nextClipId;
			}
			nextClipId = Math.max(nextClipId, id + 1);
			clip = clips.get(id);
			if (clip == null) {
				clip = new Clip(id);
				clips.put(id, clip);
			}
			clip.content = fields.get("content");
			clip.type = fields.get("type");
			clip.token = fields.get("token");
			clip.time = System.currentTimeMillis();
			clip.fields = fields;
		}
		JSONObject answer = code(200);
		JSONObject data = new JSONObject();
		data.put("id", clip.id);
		answer.put("data", data);
		json(ex, 200, answer);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static JSONObject code(int code) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		return o;
	}

	private static void json(HttpExchange ex, int status, JSONObject answer) throws IOException {
		byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> map = new LinkedHashMap<>();
		if (form == null || form.isEmpty()) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
