package com.elvator.support.tts;

/**
 * The speech-markup prefixes ([sN] speed, [vN] volume, [tN] pitch, [nN] number reading) that set
 * the teleprompter's voices, built from InVoicePreference.
 */
public class InVoiceHelper {
	/** Index in the voice keys, and the markup letter for it. */
	private static final int[] INDEXES = {1, 2, 3, 4};
	private static final char[] TAGS = {'s', 'v', 't', 'n'};

	private static String prefix = "";
	private static String cnPrefix = "";
	private static String enPrefix = "";

	public static void reloadPrefix(InVoicePreference preference) {
		// Call again after a voice setting changes; the getters return the prefixes of the last
		// call, and empty strings before the first.
		prefix = build(preference, preference.singleKeys);
		cnPrefix = build(preference, preference.cnKeys);
		enPrefix = build(preference, preference.enKeys);
	}

	private static String build(InVoicePreference preference, String[] keys) {
		StringBuilder sb = new StringBuilder();
		// Keys never set give an empty prefix.
		if (keys == null) {
			return "";
		}
		for (int i = 0; i < INDEXES.length; i++) {
			// An unset or negative value adds no tag. For example, speed 5, volume 8 and nothing
			// else give "[s5][v8]".
			int value = preference.getInt(keys[INDEXES[i]], -1);
			if (value >= 0) {
				sb.append('[').append(TAGS[i]).append(value).append(']');
			}
		}
		return sb.toString();
	}

	/** The prefix of the single voice. */
	public static String getPrefix() {
		return prefix;
	}

	public static String getCNPrefix() {
		return cnPrefix;
	}

	public static String getENPrefix() {
		return enPrefix;
	}
}
