package com.elvator.common;

/**
 * Told when an utterance of {@link SpeechManager#speak(int, String, UtteranceListener)} ends.
 */
public interface UtteranceListener {
	/** @param errid 0 when the utterance ended normally */
	void onUtteranceCompleted(int utteranceId, int errid);
}
