/*
 * Checks an input's length against a lower and an upper bound and phrases those bounds as spoken
 * Chinese hints. A bound of 0 or less is left out of the hints.
 */
package com.elvator.support.app;

/**
 * Accepts an input of minLength to maxLength characters (maxLength -1: no upper limit).
 */
public class InputValidator implements Validator {
	private final int minLength;
	private final int maxLength;
	private final boolean multiLine;

	public InputValidator(int minLength, int maxLength, boolean multiLine) {
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.multiLine = multiLine;
	}

	@Override
	public String getLimitString() {
		// For example, (3,3) gives "请输入3个字", (2,10) gives "请输入2到10个字", (0,10) gives "最多输入10个字" and
		// (2,-1) gives "至少输入2个字".
		if (maxLength > 0 && minLength == maxLength) {
			return "请输入" + maxLength + "个字";
		}
		if (maxLength > 0 && minLength > 0) {
			return "请输入" + minLength + "到" + maxLength + "个字";
		}
		if (maxLength > 0) {
			return "最多输入" + maxLength + "个字";
		}
		if (minLength > 0) {
			return "至少输入" + minLength + "个字";
		}
		return null;
	}

	@Override
	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public String isValid(String input) {
		int length = input == null ? 0 : input.length();
		// A null input counts as empty. With a positive minimum, an empty input gets the empty
		// message instead of the count. length counts UTF-16 units, so a character outside the BMP
		// counts as two.
		if (length < minLength) {
			return length == 0 ? "输入内容不能为空" : "输入内容不能少于" + minLength + "个字";
		}
		if (maxLength > 0 && length > maxLength) {
			return "输入内容不能超过" + maxLength + "个字";
		}
		return null;
	}

	@Override
	public boolean isMultiLine() {
		return multiLine;
	}
}
