package com.elvator.notepad;

/**
 * Preference keys of what a printed note includes.
 */
public class XprinterKeyUtils {
	/**
	 * These strings are the stored keys; renaming one loses the saved choice.
	 */
	public static final String PRINT_TITLE = "print_title";
	public static final String PRINT_CATEGORY = "print_category";
	public static final String PRINT_DATE = "print_date";
}
