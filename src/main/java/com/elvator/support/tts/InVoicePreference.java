package com.elvator.support.tts;

import android.content.SharedPreferences;

import com.elvator.common.SpeechManager;

/**
 * Where the teleprompter's voice settings are stored, under keys that the caller names. Without
 * SharedPreferences they live in SpeechManager's settings.
 */
public class InVoicePreference {
	/**
	 * Null means every read and write goes to SpeechManager's settings instead.
	 */
	private final SharedPreferences prefs;
	private String ordinalKey;
	private String packageKey;
	/** role, speed, volume, pitch, number, word, style, effect */
	String[] singleKeys;
	String[] cnKeys;
	String[] enKeys;

	public InVoicePreference(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * The keys must be set before the engine or the package is read or written.
	 */
	public void setPRE_INVOICE_ORDINAL(String key) {
		ordinalKey = key;
	}

	public void setPRE_PACKAGE(String key) {
		packageKey = key;
	}

	public void setSingleVoiceKeys(String role, String speed, String volume, String pitch,
			String number, String word, String style, String effect) {
		singleKeys = new String[] {role, speed, volume, pitch, number, word, style, effect};
	}

	public void setDoubleCNVoiceKeys(String role, String speed, String volume, String pitch,
			String number, String word, String style, String effect) {
		cnKeys = new String[] {role, speed, volume, pitch, number, word, style, effect};
	}

	public void setDoubleENVoiceKeys(String role, String speed, String volume, String pitch,
			String number, String word, String style, String effect) {
		enKeys = new String[] {role, speed, volume, pitch, number, word, style, effect};
	}

	public void setInVoiceEngine(InVoiceEngine engine) {
		// Stored as the ordinal, so it depends on the order of InVoiceEngine's constants.
		putInt(ordinalKey, engine.ordinal());
	}

	/** The stored engine; FollowDMVoice when none is stored. */
	public InVoiceEngine getInVoiceEngine() {
		int ordinal = getInt(ordinalKey, 0);
		InVoiceEngine[] values = InVoiceEngine.values();
		// A stored number outside values() falls back to FollowDMVoice instead of throwing.
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : InVoiceEngine.FollowDMVoice;
	}

	/** The package of the third-party TextToSpeech engine, or null. */
	public String getThirdTtsName() {
		return prefs != null ? prefs.getString(packageKey, null)
				: SpeechManager.getInstance().getString(packageKey, null);
	}

	int getInt(String key, int def) {
		return prefs != null ? prefs.getInt(key, def) : SpeechManager.getInstance().getInt(key, def);
	}

	private void putInt(String key, int value) {
		if (prefs != null) {
			// apply() writes to disk in the background, but later reads through prefs see the
			// value at once.
			prefs.edit().putInt(key, value).apply();
		} else {
			SpeechManager.getInstance().putInt(key, value);
		}
	}
}
