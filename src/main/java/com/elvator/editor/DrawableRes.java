/*
 * Holds integer drawable resource ids as compile-time constants in one declaration.
 */
package com.elvator.editor;

public final class DrawableRes {
    /**
     * Every value is a constant expression, so the compiler copies each number into any class that
     * uses it, and changing one means recompiling those classes as well.
     */
    public static final int ai = 0x7f050000,
    btn_left = 0x7f050001,
    btn_right = 0x7f050002,
    btnbackground = 0x7f050003,
    close_normal = 0x7f050005,
    close_press = 0x7f050006,
    close_selector = 0x7f050007,
    common_guide_bulb = 0x7f050008,
    dialog_bg = 0x7f050009,
    fling_left = 0x7f05000a,
    fling_left_ = 0x7f05000b,
    fling_left_pressed = 0x7f05000c,
    fling_right = 0x7f05000d,
    fling_right_pressed = 0x7f05000e,
    focused_application_background = 0x7f05000f,
    grid_selector = 0x7f050010,
    ic_launcher = 0x7f050015,
    ic_menu_help = 0x7f050017,
    ic_mp_song_playback = 0x7f050018,
    ind_unread = 0x7f05001e,
    multi_selected = 0x7f05001f,
    quickcontact_slider_presence_active = 0x7f050020,
    round_corner = 0x7f050021,
	ic_launcher_folder = 0x7f050016,
    icon_book = 0x7f05001d;
}
