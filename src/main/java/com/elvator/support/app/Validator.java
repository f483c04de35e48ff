package com.elvator.support.app;

/**
 * What an InputDialog accepts.
 */
public interface Validator {
	/** A spoken hint on the limits, or null for none. */
	String getLimitString();

	/** The most characters, 0 or less for no limit. */
	int getMaxLength();

	/** @return null when the input is valid, else what is wrong, as spoken */
	String isValid(String input);

	/**
	 * True lets the field take several lines; false keeps it to one.
	 */
	boolean isMultiLine();
}
