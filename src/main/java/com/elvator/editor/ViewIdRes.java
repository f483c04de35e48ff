/*
 * Holds integer view ids for findViewById; ListFormDialog uses list to find its gesture list view.
 */
package com.elvator.editor;

public final class ViewIdRes {
	public static final int RelativeLayout = 0x7f060000,
	        RelativeLayout1 = 0x7f060001,
	        btn_left = 0x7f06000e,
	        btn_right = 0x7f06000f,
	        day = 0x7f060010,
	        description = 0x7f060011,
	        displayedtext = 0x7f060012,
	        divider = 0x7f060013,
	        drawview = 0x7f060014,
	        frameId = 0x7f060015,
	        headline = 0x7f060016,
	        icon = 0x7f060017,
	        icon1 = 0x7f060018,
	        imageView = 0x7f060019,
	        imageView1 = 0x7f06001a,
	        item = 0x7f06001b,
	        linearlayout = 0x7f06001e,
	        month = 0x7f060020,
	        name = 0x7f060022,
	        textView1 = 0x7f060030,
	        title = 0x7f060031,
	        tv_cg_act_name = 0x7f060033,
	        tv_cg_app_name = 0x7f060034,
	        tv_cg_app_version = 0x7f060035,
	        tv_list_item_description = 0x7f060036,
	        tv_list_item_description2 = 0x7f060037,
	        tv_list_item_title = 0x7f060038,
	        year = 0x7f060039,
	        iv_list_item_icon = 0x7f06001c;

	/**
	 * text and list get their values in the static block, so unlike the constants above, other
	 * classes read them at run time instead of copying them, and they cannot be switch case
	 * labels.
	 */
	public static final int text;
	public static final int list;
	static {
	    text = 0x7f06002f;
	    list = 0x7f06001f;
	}
}
