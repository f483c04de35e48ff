/*
 * Turns a test command line into an Android Intent. split breaks the line into words, where double
 * quotes keep spaces and allow backslash escapes. intent then reads an optional class name
 * followed by option/value pairs from those words, so split runs first.
 */
package com.elvator.runner;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Splits a command line into words ("double quotes" keep spaces) and reads an intent from words. */
final class Words {
	private Words() {
	}

	static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder w = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			// A quote starts a word even when nothing follows, so a "" b gives three words, the
			// middle one empty.
			if (c == '"') {
				quoted = !quoted;
				if (w == null) {
					w = new StringBuilder();
				}
			} else if (c == '\\' && quoted && i + 1 < line.length()) {
				// Escapes work only inside quotes: \n becomes a newline, and any other character
				// is kept as is, so \" gives a quote.
				char n = line.charAt(++i);
				w.append(n == 'n' ? '\n' : n);
			} else if (Character.isWhitespace(c) && !quoted) {
				if (w != null) {
					words.add(w.toString());
					w = null;
				}
			} else {
				if (w == null) {
					w = new StringBuilder();
				}
				w.append(c);
			}
		}
		// The last word has no trailing space to end it.
		if (w != null) {
			words.add(w.toString());
		}
		return words;
	}

	/**
	 * CLASS [-a ACTION] [-d URI] [-t TYPE] [--es KEY TEXT] [--ei KEY N] [--ez KEY true|false]
	 * [--cv KEY k=v,k=v...]; CLASS may be left out (then -a picks the activity), or be short (Notepad,
	 * editor.MainActivity).
	 */
	static Intent intent(List<String> words) {
		Intent intent = new Intent();
		int k = 0;
		if (!words.isEmpty() && !words.get(0).startsWith("-")) {
			String cls = words.get(k++);
			// Short names get a prefix: Notepad becomes Host.PACKAGE + ".Notepad" and
			// editor.MainActivity becomes com.elvator.editor.MainActivity, while the component's
			// package stays Host.PACKAGE.
			if (!cls.contains(".") || cls.startsWith("editor.") || cls.startsWith("pdf.")) {
				cls = (cls.startsWith("editor.") ? "com.elvator." : Host.PACKAGE + ".") + cls;
			}
			intent.setComponent(new ComponentName(Host.PACKAGE, cls));
		}
		Uri data = null;
		String type = null;
		while (k < words.size()) {
			String opt = words.get(k++);
			switch (opt) {
			case "-a":
				intent.setAction(words.get(k++));
				break;
			case "-d":
				data = Uri.parse(words.get(k++));
				break;
			case "-t":
				type = words.get(k++);
				break;
			case "--es":
				// An option without its values throws IndexOutOfBoundsException from words.get.
				intent.putExtra(words.get(k), words.get(k + 1));
				k += 2;
				break;
			case "--ei":
				intent.putExtra(words.get(k), Integer.parseInt(words.get(k + 1)));
				k += 2;
				break;
			case "--ez":
				intent.putExtra(words.get(k), Boolean.parseBoolean(words.get(k + 1)));
				k += 2;
				break;
			case "--cv":
				ContentValues cv = new ContentValues();
				// Given a=1,b=2 this puts a→"1" and b→"2" as strings; pieces with no '=' or a
				// leading '=' are dropped.
				for (String kv : words.get(k + 1).split(",")) {
					int eq = kv.indexOf('=');
					if (eq > 0) {
						cv.put(kv.substring(0, eq), kv.substring(eq + 1));
					}
				}
				intent.putExtra(words.get(k), cv);
				k += 2;
				break;
			default:
				throw new IllegalArgumentException("unknown option " + opt);
			}
		}
		// Data and type are set together because setData and setType each clear the other.
		intent.setDataAndType(data, type);
		return intent;
	}
}
