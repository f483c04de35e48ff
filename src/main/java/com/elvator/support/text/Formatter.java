package com.elvator.support.text;

import java.util.Locale;

/**
 * Text for speech: abstracts of long texts and file sizes.
 */
public class Formatter {

	/** The first maxLength characters of text, with "…" when it is longer. */
	public static String getAbstract(String text, int maxLength) {
		// text must not be null. A maxLength at or above the length returns text unchanged.
		if (text.length() <= maxLength) {
			return text;
		}
		return text.substring(0, maxLength) + "…";
	}

	/** A size in bytes as B, KB, MB or GB. */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = size;
		int unit = -1;
		// 1536 gives 1.5KB, and 1048576 gives 1.0MB. Division stops at TB however large the size.
		do {
			value /= 1024;
			unit++;
		} while (value >= 1024 && unit < units.length - 1);
		return String.format(Locale.US, "%.1f%s", value, units[unit]);
	}
}
