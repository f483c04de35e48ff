/*
 * Maps each name to a fixed int ID with a literal initializer, so the compiler copies the value
 * into every class that reads it, and a changed value reaches those classes only when they are
 * recompiled. Every value has the high half 0x7f0a. The low half starts at 0x0000 and rises with
 * declaration order, except at one spot where the order and the values disagree, and some numbers
 * are skipped. No two constants share a value, and all are positive, since the top byte 0x7f
 * leaves the sign bit clear.
 */
package com.elvator.editor;

/**
 * Declares only static constants and no constructor, so the compiler supplies a public no-argument
 * one, and an instance would carry no state.
 */
public final class StringRes
{
	/**
	 * The adjust_* names come in pairs whose _desc partner is one higher: adjust_media_volume is
	 * 0x7f0a0000 and adjust_media_volume_desc is 0x7f0a0001. In decimal the first is 2131361792,
	 * which helps to match an int printed in a log.
	 */
	public static final int adjust_media_volume = 0x7f0a0000;
	public static final int adjust_media_volume_desc = 0x7f0a0001;
	public static final int adjust_ring_volume = 0x7f0a0002;
	public static final int adjust_ring_volume_desc = 0x7f0a0003;
	public static final int adjust_speed = 0x7f0a0004;
	public static final int adjust_speed_desc = 0x7f0a0005;
	public static final int adjust_volume = 0x7f0a0006;
	public static final int adjust_volume_desc = 0x7f0a0007;
	public static final int alert_dialog_cancel = 0x7f0a0008;
	public static final int alert_dialog_ok = 0x7f0a0009;
	public static final int answer_key_long_press = 0x7f0a000a;
	/**
	 * answer_key_plus_0 to _9 take ten consecutive values, so the entry for digit d equals
	 * 0x7f0a000b + d. For example, 5 gives 0x7f0a0010. Any arithmetic on that relation holds only
	 * while no other name falls inside the run.
	 */
	public static final int answer_key_plus_0 = 0x7f0a000b;
	public static final int answer_key_plus_1 = 0x7f0a000c;
	public static final int answer_key_plus_2 = 0x7f0a000d;
	public static final int answer_key_plus_3 = 0x7f0a000e;
	public static final int answer_key_plus_4 = 0x7f0a000f;
	public static final int answer_key_plus_5 = 0x7f0a0010;
	public static final int answer_key_plus_6 = 0x7f0a0011;
	public static final int answer_key_plus_7 = 0x7f0a0012;
	public static final int answer_key_plus_8 = 0x7f0a0013;
	public static final int answer_key_plus_9 = 0x7f0a0014;
	/**
	 * The non-digit suffixes follow alphabetical order (down, left, pound, right, star, up), not a
	 * keypad or direction order, across 0x7f0a0015 to 0x7f0a001a.
	 */
	public static final int answer_key_plus_down = 0x7f0a0015;
	public static final int answer_key_plus_left = 0x7f0a0016;
	public static final int answer_key_plus_pound = 0x7f0a0017;
	public static final int answer_key_plus_right = 0x7f0a0018;
	public static final int answer_key_plus_star = 0x7f0a0019;
	public static final int answer_key_plus_up = 0x7f0a001a;
	/**
	 * app_name is 0x7f0a001b, or 2131361819 in decimal. The next values are 0x7f0a001d and then
	 * 0x7f0a0021 after 0x7f0a001f, so 0x7f0a001c and 0x7f0a0020 belong to no constant here.
	 */
	public static final int app_name = 0x7f0a001b;
	public static final int append_copy_to_clipboard = 0x7f0a001d;
	public static final int back = 0x7f0a001e;
	public static final int bookfilelist_w = 0x7f0a001f;
	public static final int calling = 0x7f0a0021;
	public static final int cancel = 0x7f0a0022;
	public static final int canceldelete = 0x7f0a0023;
	/**
	 * clipboard_report (0x7f0a0026) is declared before click and click_f3 (0x7f0a0024 and
	 * 0x7f0a0025), so declaration order is not value order here. Code that builds a table from
	 * these fields in declaration order and assumes it is sorted by value would go wrong at this
	 * spot.
	 */
	public static final int clipboard_report = 0x7f0a0026;
	public static final int click = 0x7f0a0024;
	public static final int click_f3 = 0x7f0a0025;
	/**
	 * Each close_* name pairs with a _desc entry one higher, for example close_voice at 0x7f0a002f
	 * and close_voice_desc at 0x7f0a0030.
	 */
	public static final int close_button_report = 0x7f0a0027;
	public static final int close_button_report_desc = 0x7f0a0028;
	public static final int close_dmphoneapp = 0x7f0a0029;
	public static final int close_dmphoneapp_desc = 0x7f0a002a;
	public static final int close_image_report = 0x7f0a002b;
	public static final int close_image_report_desc = 0x7f0a002c;
	public static final int close_screen_dim_state = 0x7f0a002d;
	public static final int close_screen_dim_state_desc = 0x7f0a002e;
	public static final int close_voice = 0x7f0a002f;
	public static final int close_voice_desc = 0x7f0a0030;
	public static final int clv_ntf_empty_list = 0x7f0a0031;
	public static final int clv_ntf_has_to_bottom = 0x7f0a0032;
	public static final int clv_ntf_has_to_top = 0x7f0a0033;
	public static final int clv_serial_num_report = 0x7f0a0034;
	public static final int cn_en_traslate = 0x7f0a0035;
	public static final int cn_en_traslate_selection = 0x7f0a0036;
	public static final int confirmdialog_w = 0x7f0a0037;
	public static final int content_detail_view_help = 0x7f0a0038;
	public static final int contentdetailview_w = 0x7f0a0039;
	public static final int copy_all = 0x7f0a003a;
	public static final int copy_all_with_append = 0x7f0a003b;
	public static final int copy_lastread = 0x7f0a003c;
	public static final int copy_lastread_with_append = 0x7f0a003d;
	public static final int copy_selection = 0x7f0a003e;
	public static final int copy_selection_with_append = 0x7f0a003f;
	public static final int copy_to_clipboard = 0x7f0a0040;
	public static final int count_line_charater = 0x7f0a0041;
	public static final int cp_has_been_max = 0x7f0a0042;
	public static final int cp_has_been_min = 0x7f0a0043;
	/**
	 * day, month (0x7f0a00af) and year (0x7f0a0158) each sit in alphabetical position, far apart,
	 * so code cannot step from one date unit to the next by adding a fixed amount.
	 */
	public static final int day = 0x7f0a0044;
	public static final int decrease_granularity = 0x7f0a0045;
	public static final int decrease_granularity_desc = 0x7f0a0046;
	public static final int del_selection = 0x7f0a0047;
	/**
	 * deleteallmsg through deleting run from 0x7f0a0048 to 0x7f0a004c. dmapps then jumps to
	 * 0x7f0a0050, which leaves 0x7f0a004d to 0x7f0a004f without a constant.
	 */
	public static final int deleteallmsg = 0x7f0a0048;
	public static final int deletefailed = 0x7f0a0049;
	public static final int deletemsg = 0x7f0a004a;
	public static final int deleteok = 0x7f0a004b;
	public static final int deleting = 0x7f0a004c;
	public static final int dmapps = 0x7f0a0050;
	public static final int doubleclick = 0x7f0a0051;
	public static final int doubleclick_f3 = 0x7f0a0052;
	public static final int doubleclick_volume_down = 0x7f0a0053;
	public static final int doubleclick_volume_up = 0x7f0a0054;
	/**
	 * dummyTagId breaks the lower-case underscore pattern of its neighbours, but it takes the next
	 * value in sequence, 0x7f0a0055, like any other constant here.
	 */
	public static final int dummyTagId = 0x7f0a0055;
	public static final int edit = 0x7f0a0056;
	public static final int edit_selection = 0x7f0a0057;
	/**
	 * empty_content is 0x7f0a0059 and follows edit_selection at 0x7f0a0057, so 0x7f0a0058 has no
	 * constant.
	 */
	public static final int empty_content = 0x7f0a0059;
	public static final int enter = 0x7f0a005a;
	public static final int enter_dm_settings = 0x7f0a005b;
	public static final int enter_dm_settings_desc = 0x7f0a005c;
	public static final int explain_current = 0x7f0a005d;
	public static final int explain_current_desc = 0x7f0a005e;
	public static final int extract_bank_num = 0x7f0a005f;
	public static final int extract_content = 0x7f0a0060;
	public static final int extract_email = 0x7f0a0061;
	public static final int extract_id = 0x7f0a0062;
	public static final int extract_phone_url = 0x7f0a0063;
	public static final int extract_tel = 0x7f0a0064;
	public static final int extract_url = 0x7f0a0065;
	/**
	 * f3_key_plus_* repeats the scheme of answer_key_plus_*: the digit d entry is 0x7f0a0066 + d
	 * (9 gives 0x7f0a006f), followed by down, left, pound, right, star and up.
	 */
	public static final int f3_key_plus_0 = 0x7f0a0066;
	public static final int f3_key_plus_1 = 0x7f0a0067;
	public static final int f3_key_plus_2 = 0x7f0a0068;
	public static final int f3_key_plus_3 = 0x7f0a0069;
	public static final int f3_key_plus_4 = 0x7f0a006a;
	public static final int f3_key_plus_5 = 0x7f0a006b;
	public static final int f3_key_plus_6 = 0x7f0a006c;
	public static final int f3_key_plus_7 = 0x7f0a006d;
	public static final int f3_key_plus_8 = 0x7f0a006e;
	public static final int f3_key_plus_9 = 0x7f0a006f;
	public static final int f3_key_plus_down = 0x7f0a0070;
	public static final int f3_key_plus_left = 0x7f0a0071;
	public static final int f3_key_plus_pound = 0x7f0a0072;
	public static final int f3_key_plus_right = 0x7f0a0073;
	public static final int f3_key_plus_star = 0x7f0a0074;
	public static final int f3_key_plus_up = 0x7f0a0075;
	public static final int find = 0x7f0a0076;
	public static final int finish = 0x7f0a0077;
	public static final int focused_touch_click = 0x7f0a0078;
	public static final int format_input_max = 0x7f0a0079;
	public static final int format_input_prefix = 0x7f0a007a;
	public static final int format_input_remain = 0x7f0a007b;
	public static final int hide_empty_lines = 0x7f0a007c;
	public static final int image_or_button_translation = 0x7f0a007d;
	public static final int image_or_button_translation_desc = 0x7f0a007e;
	public static final int increase_granularity = 0x7f0a007f;
	public static final int increase_granularity_desc = 0x7f0a0080;
	/**
	 * The item_* values are not contiguous. They run 0x7f0a0081 to 0x7f0a0084, then 0x7f0a0086,
	 * 0x7f0a0088 and 0x7f0a008b, with launch_dmvoice at 0x7f0a008e, so no value can be derived
	 * from an item count.
	 */
	public static final int item_about_faq = 0x7f0a0081;
	public static final int item_about_history = 0x7f0a0082;
	public static final int item_about_permission = 0x7f0a0083;
	public static final int item_about_version = 0x7f0a0084;
	public static final int item_backup = 0x7f0a0086;
	public static final int item_list_sync_manage = 0x7f0a0088;
	public static final int item_recover = 0x7f0a008b;
	public static final int launch_dmvoice = 0x7f0a008e;
	public static final int left_fling = 0x7f0a008f;
	public static final int left_fling_edit = 0x7f0a0090;
	public static final int line_switch = 0x7f0a0091;
	/**
	 * The list_item_voice_* names pair effect, numberic, role, style and word with a _prompt entry
	 * one higher. pitch, speed and volume have no _prompt entry, so the rule "_prompt is one
	 * higher" holds for those five only.
	 */
	public static final int list_item_voice_effect = 0x7f0a0092;
	public static final int list_item_voice_effect_prompt = 0x7f0a0093;
	public static final int list_item_voice_numberic = 0x7f0a0094;
	public static final int list_item_voice_numberic_prompt = 0x7f0a0095;
	public static final int list_item_voice_pitch = 0x7f0a0096;
	public static final int list_item_voice_role = 0x7f0a0097;
	public static final int list_item_voice_role_prompt = 0x7f0a0098;
	public static final int list_item_voice_speed = 0x7f0a0099;
	public static final int list_item_voice_style = 0x7f0a009a;
	public static final int list_item_voice_style_prompt = 0x7f0a009b;
	public static final int list_item_voice_volume = 0x7f0a009c;
	public static final int list_item_voice_word = 0x7f0a009d;
	public static final int list_item_voice_word_prompt = 0x7f0a009e;
	/**
	 * long_press_key_0 to _9 run from 0x7f0a009f to 0x7f0a00a8, so digit d is 0x7f0a009f + d; for
	 * example, 4 gives 0x7f0a00a3. The f2, pound and star entries follow at 0x7f0a00a9 to
	 * 0x7f0a00ab.
	 */
	public static final int long_press_key_0 = 0x7f0a009f;
	public static final int long_press_key_1 = 0x7f0a00a0;
	public static final int long_press_key_2 = 0x7f0a00a1;
	public static final int long_press_key_3 = 0x7f0a00a2;
	public static final int long_press_key_4 = 0x7f0a00a3;
	public static final int long_press_key_5 = 0x7f0a00a4;
	public static final int long_press_key_6 = 0x7f0a00a5;
	public static final int long_press_key_7 = 0x7f0a00a6;
	public static final int long_press_key_8 = 0x7f0a00a7;
	public static final int long_press_key_9 = 0x7f0a00a8;
	public static final int long_press_key_f2 = 0x7f0a00a9;
	public static final int long_press_key_pound = 0x7f0a00aa;
	public static final int long_press_key_star = 0x7f0a00ab;
	public static final int longpress_f3 = 0x7f0a00ac;
	public static final int longpress_volume_down = 0x7f0a00ad;
	public static final int longpress_volume_up = 0x7f0a00ae;
	public static final int month = 0x7f0a00af;
	public static final int musicfilelist_w = 0x7f0a00b0;
	public static final int nextpage = 0x7f0a00b1;
	/**
	 * nextstep at 0x7f0a00b2 is followed by num_report_mode_auto at 0x7f0a00c2, which leaves
	 * fifteen unused numbers, 0x7f0a00b3 to 0x7f0a00c1.
	 */
	public static final int nextstep = 0x7f0a00b2;
	public static final int num_report_mode_auto = 0x7f0a00c2;
	public static final int num_report_mode_num = 0x7f0a00c3;
	public static final int num_report_mode_value = 0x7f0a00c4;
	public static final int ok = 0x7f0a00c5;
	/**
	 * The open_*_report and openclose_* names also pair each entry with a _desc one higher, for
	 * example openclose_image_report at 0x7f0a00d0 and its _desc at 0x7f0a00d1.
	 */
	public static final int open_button_report = 0x7f0a00c6;
	public static final int open_button_report_desc = 0x7f0a00c7;
	public static final int open_file = 0x7f0a00c8;
	public static final int open_history = 0x7f0a00c9;
	public static final int open_image_report = 0x7f0a00ca;
	public static final int open_image_report_desc = 0x7f0a00cb;
	public static final int open_screen_dim_state = 0x7f0a00cc;
	public static final int open_screen_dim_state_desc = 0x7f0a00cd;
	public static final int openclose_button_report = 0x7f0a00ce;
	public static final int openclose_button_report_desc = 0x7f0a00cf;
	public static final int openclose_image_report = 0x7f0a00d0;
	public static final int openclose_image_report_desc = 0x7f0a00d1;
	public static final int openmsg = 0x7f0a00d2;
	public static final int press_volume_down_up_at_the_same_time = 0x7f0a00d3;
	public static final int previouspage = 0x7f0a00d4;
	/**
	 * pushmsgactivity at 0x7f0a00db follows previouspage at 0x7f0a00d4, so six values go unused.
	 * Further on, quit_selection at 0x7f0a00df likewise skips 0x7f0a00de.
	 */
	public static final int pushmsgactivity = 0x7f0a00db;
	public static final int pushmsgoperate = 0x7f0a00dc;
	public static final int quit_edit = 0x7f0a00dd;
	public static final int quit_selection = 0x7f0a00df;
	public static final int repeat_current = 0x7f0a00e0;
	public static final int repeat_current_desc = 0x7f0a00e1;
	public static final int replace = 0x7f0a00e2;
	public static final int right_fling = 0x7f0a00e3;
	public static final int rm_all_wrap = 0x7f0a00e4;
	public static final int rm_excessive_wrap = 0x7f0a00e5;
	public static final int rm_headtail_spaces = 0x7f0a00e6;
	public static final int rm_punctuations = 0x7f0a00e7;
	public static final int rm_spaces = 0x7f0a00e8;
	public static final int rm_words = 0x7f0a00e9;
	/**
	 * save through saving run without a gap from 0x7f0a00ea to 0x7f0a00f2. save_to_file comes
	 * before savefailed because '_' (0x5F) has a lower character code than 'f' (0x66), and the
	 * values follow that same order.
	 */
	public static final int save = 0x7f0a00ea;
	public static final int save_as = 0x7f0a00eb;
	public static final int save_as_note = 0x7f0a00ec;
	public static final int save_cloudclipboard = 0x7f0a00ed;
	public static final int save_note = 0x7f0a00ee;
	public static final int save_to_file = 0x7f0a00ef;
	public static final int savefailed = 0x7f0a00f0;
	public static final int saveok = 0x7f0a00f1;
	public static final int saving = 0x7f0a00f2;
	public static final int search = 0x7f0a00f3;
	public static final int selection_from_head = 0x7f0a00f5;
	public static final int selection_start = 0x7f0a00f6;
	public static final int selection_to_end = 0x7f0a00f7;
	public static final int send = 0x7f0a00f8;
	public static final int sendfailed = 0x7f0a00f9;
	public static final int sending = 0x7f0a00fa;
	public static final int sendok = 0x7f0a00fb;
	public static final int share = 0x7f0a00fc;
	public static final int share_selection = 0x7f0a00fd;
	public static final int sharemsg = 0x7f0a00fe;
	public static final int shear_selection = 0x7f0a00ff;
	public static final int sildeleft = 0x7f0a0100;
	public static final int slidedown = 0x7f0a0101;
	public static final int slideright = 0x7f0a0102;
	public static final int slideup = 0x7f0a0103;
	public static final int speaker_separator_short = 0x7f0a0104;
	public static final int split_custom = 0x7f0a0105;
	public static final int split_default = 0x7f0a0106;
	public static final int split_edit = 0x7f0a0107;
	public static final int split_paragraph = 0x7f0a0108;
	public static final int split_sentence = 0x7f0a0109;
	public static final int split_settings = 0x7f0a010a;
	/**
	 * The st_* names fill 51 consecutive values, from st_call_someone at 0x7f0a010b to
	 * st_undefined at 0x7f0a013d, so value minus 0x7f0a010b gives 0 to 50 with no holes.
	 */
	public static final int st_call_someone = 0x7f0a010b;
	public static final int st_content_changed_prompt = 0x7f0a010c;
	public static final int st_dmvoice_notepad = 0x7f0a010d;
	public static final int st_focus_first_edittext = 0x7f0a010e;
	public static final int st_focus_last_edittext = 0x7f0a010f;
	public static final int st_input_password = 0x7f0a0110;
	public static final int st_launch_iflytek_yudian = 0x7f0a0111;
	public static final int st_launch_mm = 0x7f0a0112;
	public static final int st_launch_qq = 0x7f0a0113;
	public static final int st_launch_system_settings = 0x7f0a0114;
	public static final int st_list_scroll_last_page = 0x7f0a0115;
	public static final int st_list_scroll_next_page = 0x7f0a0116;
	public static final int st_move_focus_bottom = 0x7f0a0117;
	public static final int st_move_focus_top = 0x7f0a0118;
	public static final int st_next_frequency_fmradio = 0x7f0a0119;
	public static final int st_notify_state = 0x7f0a011a;
	public static final int st_open_close_data_roaming = 0x7f0a011b;
	public static final int st_open_close_fmradio = 0x7f0a011c;
	public static final int st_open_close_wifi = 0x7f0a011d;
	public static final int st_open_dm_apps = 0x7f0a011e;
	public static final int st_open_notification_bar = 0x7f0a011f;
	public static final int st_open_system_apps = 0x7f0a0120;
	public static final int st_open_virtual_window = 0x7f0a0121;
	public static final int st_openclose_dmphoneapp = 0x7f0a0122;
	public static final int st_openclose_revert_counter = 0x7f0a0123;
	public static final int st_openclose_voice = 0x7f0a0124;
	public static final int st_popup_menu = 0x7f0a0125;
	public static final int st_previous_frequency_fmradio = 0x7f0a0126;
	public static final int st_recent_apps = 0x7f0a0127;
	public static final int st_recognize = 0x7f0a0128;
	public static final int st_repeat_all = 0x7f0a0129;
	public static final int st_repeat_remain = 0x7f0a012a;
	public static final int st_report_time_and_revertcounter = 0x7f0a012b;
	public static final int st_screencap = 0x7f0a012c;
	public static final int st_show_app_shortcut_menu = 0x7f0a012d;
	public static final int st_simulate_longpress = 0x7f0a012e;
	public static final int st_start_pause_dmbook = 0x7f0a012f;
	public static final int st_start_pause_dmmusic = 0x7f0a0130;
	public static final int st_start_record = 0x7f0a0131;
	public static final int st_start_stop_dmrecord = 0x7f0a0132;
	public static final int st_start_universal_gestures = 0x7f0a0133;
	public static final int st_start_voice_assistant = 0x7f0a0134;
	public static final int st_super_editor = 0x7f0a0135;
	public static final int st_super_reading = 0x7f0a0136;
	public static final int st_suspendcontinue_revert_counter = 0x7f0a0137;
	public static final int st_switch_mm_msg = 0x7f0a0138;
	public static final int st_switch_qq_msg = 0x7f0a0139;
	public static final int st_switch_screen_dim_state = 0x7f0a013a;
	public static final int st_third_app_handup_activation = 0x7f0a013b;
	public static final int st_toggle_audio_output_fmradio = 0x7f0a013c;
	public static final int st_undefined = 0x7f0a013d;
	/**
	 * super_search_selection at 0x7f0a013f follows st_undefined at 0x7f0a013d, so 0x7f0a013e has
	 * no constant.
	 */
	public static final int super_search_selection = 0x7f0a013f;
	public static final int t9_shortcut_managerment = 0x7f0a0140;
	public static final int tap_key_mm = 0x7f0a0141;
	public static final int tap_key_qq = 0x7f0a0142;
	/**
	 * The three teleprompter* names take 0x7f0a0143 to 0x7f0a0145. text_size_settings then skips
	 * to 0x7f0a0147.
	 */
	public static final int teleprompter = 0x7f0a0143;
	public static final int teleprompter_delay_setting = 0x7f0a0144;
	public static final int teleprompter_settings = 0x7f0a0145;
	public static final int text_size_settings = 0x7f0a0147;
	/**
	 * The toggle_* names fill 0x7f0a0149 to 0x7f0a014c; neither 0x7f0a0148 nor 0x7f0a014d has a
	 * constant.
	 */
	public static final int toggle_bluetooth_enable = 0x7f0a0149;
	public static final int toggle_flashlight = 0x7f0a014a;
	public static final int toggle_locationservice_enable = 0x7f0a014b;
	public static final int toggle_tp_state = 0x7f0a014c;
	public static final int update_clipboard = 0x7f0a014e;
	public static final int update_cloudclipboard = 0x7f0a014f;
	/**
	 * The use_tts_* names start at 0x7f0a0151, after update_cloudclipboard at 0x7f0a014f, which
	 * skips 0x7f0a0150.
	 */
	public static final int use_tts_dm = 0x7f0a0151;
	public static final int use_tts_indepandent = 0x7f0a0152;
	public static final int use_tts_others = 0x7f0a0153;
	public static final int voice_vol_settings = 0x7f0a0154;
	/**
	 * word_switch at 0x7f0a0157 skips 0x7f0a0155 and 0x7f0a0156. year at 0x7f0a0158 is the highest
	 * value, 2131362136 in decimal, so every ID here lies between 2131361792 and that number.
	 */
	public static final int word_switch = 0x7f0a0157;
	public static final int year = 0x7f0a0158;
}
