package com.elvator.common;

/**
 * How the app speaks: through Android's TextToSpeech, or through the maker's speech app.
 */
public class TtsSupport {

	/** True when speech goes through Android's TextToSpeech (the maker's speech app is not bound). */
	public static boolean isEnabled() {
		// Each call reads SpeechManager's singleton afresh, so the answer follows its current
		// state rather than a stored value.
		return SpeechManager.getInstance().getService() == null;
	}

	/**
	 * True when a screen reader explores the screen by touch: flings do not reach the app, so
	 * prompts name the command alone ("识别" rather than "右划识别").
	 */
	public static boolean isSimpleMode() {
		return SpeechManager.getInstance().isTouchExplorationEnabled();
	}
}
