/*
 * Maps each name to a fixed int constant; every value shares the high half 0x7f07 and only the low
 * half differs, which keeps these apart from the Raw (0x7f09) and StringRes (0x7f0a) values, and
 * the values rise strictly, so no two are equal.
 */
package com.elvator.editor;

public final class Layout
{
	public static final int activity_titled = 0x7f070000;
	public static final int common_guide_activity = 0x7f070001;
	public static final int common_list_item_base = 0x7f070002;
	public static final int common_list_item_description = 0x7f070003;
	public static final int common_list_item_icon = 0x7f070004;
	public static final int common_list_item_icon_description = 0x7f070005;
	public static final int common_list_item_icon_description2 = 0x7f070006;
	public static final int content_detail_view = 0x7f070007;
	public static final int content_detail_view_popup_menu = 0x7f070008;
	public static final int dialog_activity = 0x7f070009;
	public static final int dialog_confirm = 0x7f07000a;
	public static final int dialog_date = 0x7f07000b;
	public static final int dialog_input = 0x7f07000c;
	public static final int dialog_num_picker = 0x7f07000d;
	public static final int dmeditor_view = 0x7f07000e;
	/**
	 * The low half jumps from 0x000e to 0x0010 here and later from 0x0017 to 0x001a, so an ID must
	 * never be worked out by adding an offset to a neighbour.
	 */
	public static final int icon_list_row = 0x7f070010;
	public static final int list = 0x7f070011;
	public static final int listnewui = 0x7f070012;
	public static final int normal_list = 0x7f070013;
	public static final int normal_list_item_base = 0x7f070014;
	public static final int normal_list_item_description = 0x7f070015;
	public static final int normal_list_item_icon = 0x7f070016;
	public static final int normal_list_item_icon_description = 0x7f070017;
	public static final int selectwidget = 0x7f07001a;
}
