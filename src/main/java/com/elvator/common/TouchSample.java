package com.elvator.common;

/**
 * One point of a touch stroke: where and when.
 */
public class TouchSample {
	public final int x;
	public final int y;
	public final long time;

	/**
	 * Immutable: every field is final and set only here.
	 */
	public TouchSample(int x, int y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}
}
