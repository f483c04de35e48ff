/*
 * Holds integer resource ids for list and guide styling; ListFormDialog passes the common_list_bg
 * and common_list_divider pairs to setBackgroundResource and getDrawable when it applies a list
 * theme.
 */
package com.elvator.editor;

public final class CommonListRes {
	public static final int common_guide_bg = 0x7f030000;
	public static final int common_guide_label = 0x7f030001;
	public static final int common_guide_text = 0x7f030002;
	/**
	 * These four are assigned in the static block rather than at declaration, so they are not
	 * compile-time constants: other classes read them at run time instead of copying the value,
	 * and they cannot serve as switch case labels.
	 */
	public static final int common_list_bg;
	public static final int common_list_bg_2;
	public static final int common_list_divider;
	public static final int common_list_divider_2;
	public static final int common_list_item_bg_normal = 0x7f030007;
	public static final int common_list_item_bg_normal_2 = 0x7f030008;
	public static final int common_list_item_bg_pressed = 0x7f030009;
	public static final int common_list_item_bg_selected = 0x7f03000a;
	public static final int common_list_item_bg_selected_2 = 0x7f03000b;
	public static final int common_list_item_des_color_normal = 0x7f03000c;
	public static final int common_list_item_des_color_normal_2 = 0x7f03000d;
	public static final int common_list_item_title_color_normal = 0x7f03000e;
	public static final int common_list_item_title_color_normal_2 = 0x7f03000f;
	public static final int transparent = 0x7f030010;
	static {
		common_list_bg = 0x7f030003;
		common_list_bg_2 = 0x7f030004;
		common_list_divider = 0x7f030005;
		common_list_divider_2 = 0x7f030006;
	}
}
