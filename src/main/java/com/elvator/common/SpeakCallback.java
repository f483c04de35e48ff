package com.elvator.common;

/**
 * Told when an utterance of {@link SpeechManager#speakWithCallback} ends.
 */
public interface SpeakCallback {
	/** @param state 0 when the utterance ended normally */
	void onSpeakFinished(int requestId, int state);
}
