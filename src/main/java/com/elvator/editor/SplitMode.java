/*
 * Holds one named set of separator characters used to split text, shown and spoken as a list item.
 * getReg turns the set into a regex character class, and PROPERTY_FILTER limits fastjson
 * serialization to name, seperator and valid, so domain is not written out.
 */
package com.elvator.editor;

import com.alibaba.fastjson.serializer.PropertyFilter;

import com.elvator.common.ListItem;
import com.elvator.common.Logger;

import java.util.regex.Pattern;

public class SplitMode extends ListItem {

	/**
	 * fastjson calls apply for each property, and returning true keeps it, so any property outside
	 * the three names is left out of the JSON.
	 */
	public static final PropertyFilter PROPERTY_FILTER = new PropertyFilter() {

		@Override
		public boolean apply(Object source, String name, Object value) {
			return Pattern.matches("^(name|seperator|valid)$", name);
		}

	};

	private String name, seperator;
	/**
	 * New modes start enabled.
	 */
	private boolean valid = true, domain;

	public SplitMode() {
	}

	public SplitMode(String name, String seperator, boolean domain) {
		this.name = name;
		this.seperator = seperator;
		this.domain = domain;
	}

	@Override
	protected String getDescription() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.valid ? "已启用。" : "未启用。");
		builder.append(seperator);
		return builder.toString();
	}

	@Override
	protected String getItem() {
		return this.name;
	}

	public String getName() {
		return this.name;
	}

	public String getReg() {
		// A newline always joins the set; e.g. "，." gains a newline, then "." is escaped to "\.",
		// giving the class [，\. plus newline].
		String splits = this.seperator.contains("\n") ? this.seperator : this.seperator + "\n";
		// Backslash is escaped first, so the backslashes added for later characters are not
		// escaped a second time.
		String[] forbids = new String[] { "\\", "$", "(", ")", "*", "+", "-", ".", "[", "]", "?", "^", "{", "}", "|" };
		for (String forbid : forbids) {
			if (splits.contains(forbid)) {
				splits = splits.replace(forbid, "\\" + forbid);
			}
		}

		return "[" + splits + "]";
	}

	public String getSeperator() {
		return this.seperator;
	}

	/**
	 * 获取内容的语音播报
	 */
	protected String getSpeakString() {
		StringBuilder builder = new StringBuilder();
		builder.append(name).append(",").append(valid ? "已启用" : "已停用").append(",");
		// Each separator is spoken by its character name through Logger.getCharName.
		for (int i = 0; i < this.seperator.length(); i++) {
			builder.append(Logger.getCharName(this.seperator.charAt(i)));
		}
		return builder.toString();
	}

	public boolean isDomain() {
		return this.domain;
	}

	public boolean isValid() {
		return this.valid;
	}

	public void setDomain(boolean domain) {
		this.domain = domain;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

}
