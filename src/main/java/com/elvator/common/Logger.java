package com.elvator.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.StorageVolumes;

/**
 * Helpers of the app: storage, installed packages, spoken names of characters, file codecs and
 * the swipe of a touch track.
 */
public class Logger {
	/** Passed to {@link SpeechManager#bindSpeech} when the speech app goes away. */
	public static final Object DISCONNECTED = new Object();

	/** Gesture codes of {@link #recognizeGesture}. */
	private static final int GESTURE_NONE = 0;
	/**
	 * Values returned by recognizeGesture. GESTURE_NONE is 0.
	 */
	public static final int GESTURE_RIGHT = 257;
	public static final int GESTURE_LEFT = 258;

	private static final Map<Character, String> CHAR_NAMES = new HashMap<Character, String>();

	static {
		// Pairs in order: a one-character mark, then its spoken name.
		String[] names = {
				"，", "逗号", ",", "英文逗号", "、", "顿号", "。", "句号", ".", "点",
				"！", "感叹号", "!", "英文感叹号", "？", "问号", "?", "英文问号",
				"；", "分号", ";", "英文分号", "：", "冒号", ":", "英文冒号", "—", "破折号",
				"“", "左引号", "”", "右引号", "\"", "双引号", "'", "单引号", "《", "左书名号", "》", "右书名号",
				"<", "小于号", ">", "大于号", "·", "间隔号", "`", "反引号", "（", "左括号", "）", "右括号",
				"(", "英文左括号", ")", "英文右括号", "【", "左方括号", "】", "右方括号",
				"[", "英文左方括号", "]", "英文右方括号", "{", "左花括号", "}", "右花括号",
				"~", "波浪号", "@", "艾特", "#", "井号", "$", "美元符号", "￥", "人民币符号", "%", "百分号",
				"^", "脱字符", "&", "和号", "*", "星号", "/", "斜杠", "\\", "反斜杠", "_", "下划线",
				"=", "等号", "\n", "换行", " ", "空格", "　", "全角空格", "+", "加号", "-", "减号",
				"©", "版权符号", "…", "省略号", "|", "竖线", "\t", "制表符",
		};
		for (int i = 0; i < names.length; i += 2) {
			// Only the first character of each mark is the key. A repeated mark would keep its
			// later name.
			CHAR_NAMES.put(names[i].charAt(0), names[i + 1]);
		}
	}

	public static void log(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// ---- storage ----

	public static boolean hasStorage(Context context) {
		return StorageVolumes.hasExternalStorage(context);
	}

	/** The primary storage volume. */
	public static File getStorageDirectory(Context context) {
		return StorageVolumes.getPrimaryStorageDir(context);
	}

	/** Deletes a directory with all it holds. */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		// The folder itself is deleted last, once it is empty. Failed deletes are not reported.
		dir.delete();
	}

	// ---- feedback ----

	/** A short vibration that acknowledges a touch (when the app may vibrate). */
	public static void onUserAction(Context context) {
		// Checked first, as vibrating without VIBRATE throws SecurityException.
		if (context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			// A 20 ms pulse at the default strength.
			vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
		}
	}

	/**
	 * The swipe of a one-finger track: 257 right, 258 left,
	 * else 0. A track of a second finger makes it no swipe.
	 */
	public static int recognizeGesture(List<TouchSample> points, List<TouchSample> secondPoints) {
		// Fewer than two samples, or any second-finger sample, is no swipe.
		if (points == null || points.size() < 2 || (secondPoints != null && !secondPoints.isEmpty())) {
			return GESTURE_NONE;
		}
		TouchSample first = points.get(0);
		TouchSample last = points.get(points.size() - 1);
		int dx = last.x - first.x;
		int dy = last.y - first.y;
		long time = last.time - first.time;
		float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
		// At density 2 a swipe needs |dx| ≥ 120 px, |dx| ≥ 2|dy|, and at most 1000 ms. So dx 150
		// with dy 80 fails, because 150 < 160.
		if (Math.abs(dx) < 60 * density || Math.abs(dx) < 2 * Math.abs(dy) || time > 1000) {
			return GESTURE_NONE;
		}
		return dx > 0 ? GESTURE_RIGHT : GESTURE_LEFT;
	}

	// ---- spoken characters ----

	/** The spoken name of a punctuation mark or space, else the character itself. */
	public static String getCharName(char c) {
		String name = CHAR_NAMES.get(c);
		return name != null ? name : String.valueOf(c);
	}

	/** How a character is spelled out: letters with their case, marks by name. */
	public static String spellChar(char c) {
		if (c >= 'A' && c <= 'Z') {
			return "大写" + c;
		}
		if (c >= 'a' && c <= 'z') {
			return "小写" + c;
		}
		return getCharName(c);
	}

	/**
	 * A spoken explanation of a character, or null when it has none here (a Chinese character is
	 * explained by the maker's speech app).
	 */
	public static String describeChar(char c, boolean letters, boolean digits, boolean marks) {
		if (letters && ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))) {
			return spellChar(c);
		}
		if (digits && c >= '0' && c <= '9') {
			return String.valueOf(c);
		}
		if (marks && CHAR_NAMES.containsKey(c)) {
			// With marks on, only the listed marks have a name. Other characters give null.
			return CHAR_NAMES.get(c);
		}
		return null;
	}

	/** A spoken form of a text: a single character by name, else the text. */
	public static String describeText(String text) {
		// Only a one-character text is spelled out. An empty text is returned as it is.
		if (text.length() == 1) {
			return spellChar(text.charAt(0));
		}
		return text;
	}

	// ---- files ----

	/** The codec of a text file: a UTF-8 or UTF-16 byte-order mark, valid UTF-8, else GBK. */
	public static String detectFileCodec(File file) {
		// Only the first 64 KiB decide the codec.
		byte[] head = new byte[64 * 1024];
		int n = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int r;
			while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
				n += r;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (n >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
			return "UTF-8";
		}
		// Either byte order of the UTF-16 mark.
		if (n >= 2 && (((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE)
				|| ((head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF))) {
			return "UTF-16";
		}
		// A multi-byte character cut by the end of the sample is not an error.
		int end = n;
		// Only a full sample can have its last character cut off.
		if (n == head.length) {
			int i = n - 1;
			// Steps back over at most three continuation bytes (10xxxxxx) and drops the lead byte
			// at i as well. A sample ending E4 B8 loses both bytes. When the last byte is not a
			// continuation byte, only that byte is dropped.
			while (i > 0 && i > n - 4 && (head[i] & 0xC0) == 0x80) {
				i--;
			}
			end = i;
		}
		try {
			StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(head, 0, end));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			// Any malformed UTF-8 gives GBK. The bytes are not checked as GBK.
			return "GBK";
		}
	}
}
