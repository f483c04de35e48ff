package com.elvator.common;

/**
 * A screen showing a list; the list's colours follow the theme setting "ListTouchFormSet".
 */
public class ListTouchFormActivity extends TouchFormActivity {
	/**
	 * Values of the "ListTouchFormSet" setting. 2 is the light theme of ListItemAdapter.
	 */
	public static final int LISTTOUCHFORMTHEME_1 = 1;
	public static final int LISTTOUCHFORMTHEME_2 = 2;
}
