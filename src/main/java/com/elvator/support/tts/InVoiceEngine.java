package com.elvator.support.tts;

/**
 * Which voice reads the teleprompter.
 */
public enum InVoiceEngine {
	/**
	 * The stored choice is the ordinal, so reordering these constants changes what saved settings
	 * mean.
	 */
	FollowDMVoice("跟随系统语音"),
	DoubleVoice("中英双语音"),
	SingleVoice("单语音"),
	ThirdVoice("第三方语音引擎"),
	Off("关闭");

	private final String name;

	InVoiceEngine(String name) {
		this.name = name;
	}

	/** The spoken name. */
	public String getName() {
		return name;
	}
}
