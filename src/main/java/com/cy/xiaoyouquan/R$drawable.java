/*
 * Maps each drawable name to a fixed int id, so code can hold and pass an id such as
 * R$drawable.tab_home instead of handling the name as a string. The class has no state and no
 * behaviour: every member is a public static final int set from a hex literal, and nothing has to
 * be called first or in any order. The 198 ids run from 0x7f070006 to 0x7f0700cb without gaps,
 * each exactly one above the entry before it, so no two names share a value. The names are sorted
 * in ASCII order, so id order and name order agree across the whole list.
 */
package com.cy.xiaoyouquan;

/**
 * Final, and each field is static final with a literal initialiser, which makes it a constant
 * variable in Java terms. A class that reads R$drawable.tab_home gets 0x7f0700b2 copied into its
 * own code, so editing a number here does not reach that class until it is rebuilt too.
 */
public final class R$drawable {
  /**
   * Lowest value in the list. For any later field, its value minus 0x7f070006 equals the number of
   * entries above it. For example, abc_vector_test at 0x7f070059 gives 0x59 minus 0x06, which is
   * 0x53, or 83 entries above.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
  public static final int abc_action_bar_item_background_material = 0x7f070007;
  public static final int abc_btn_borderless_material = 0x7f070008;
  public static final int abc_btn_check_material = 0x7f070009;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000a;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000b;
  public static final int abc_btn_colored_material = 0x7f07000c;
  public static final int abc_btn_default_mtrl_shape = 0x7f07000d;
  public static final int abc_btn_radio_material = 0x7f07000e;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000f;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070010;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070011;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070012;
  public static final int abc_cab_background_internal_bg = 0x7f070013;
  public static final int abc_cab_background_top_material = 0x7f070014;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070015;
  public static final int abc_control_background_material = 0x7f070016;
  public static final int abc_dialog_material_background = 0x7f070017;
  public static final int abc_edit_text_material = 0x7f070018;
  public static final int abc_ic_ab_back_material = 0x7f070019;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001a;
  public static final int abc_ic_clear_material = 0x7f07001b;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001c;
  public static final int abc_ic_go_search_api_material = 0x7f07001d;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07001e;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001f;
  public static final int abc_ic_menu_overflow_material = 0x7f070020;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070021;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070022;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070023;
  public static final int abc_ic_search_api_material = 0x7f070024;
  public static final int abc_ic_star_black_16dp = 0x7f070025;
  public static final int abc_ic_star_black_36dp = 0x7f070026;
  public static final int abc_ic_star_black_48dp = 0x7f070027;
  public static final int abc_ic_star_half_black_16dp = 0x7f070028;
  public static final int abc_ic_star_half_black_36dp = 0x7f070029;
  public static final int abc_ic_star_half_black_48dp = 0x7f07002a;
  public static final int abc_ic_voice_search_api_material = 0x7f07002b;
  public static final int abc_item_background_holo_dark = 0x7f07002c;
  public static final int abc_item_background_holo_light = 0x7f07002d;
  public static final int abc_list_divider_material = 0x7f07002e;
  public static final int abc_list_divider_mtrl_alpha = 0x7f07002f;
  public static final int abc_list_focused_holo = 0x7f070030;
  public static final int abc_list_longpressed_holo = 0x7f070031;
  public static final int abc_list_pressed_holo_dark = 0x7f070032;
  public static final int abc_list_pressed_holo_light = 0x7f070033;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070034;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f070035;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f070036;
  public static final int abc_list_selector_disabled_holo_light = 0x7f070037;
  public static final int abc_list_selector_holo_dark = 0x7f070038;
  public static final int abc_list_selector_holo_light = 0x7f070039;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003a;
  public static final int abc_popup_background_mtrl_mult = 0x7f07003b;
  public static final int abc_ratingbar_indicator_material = 0x7f07003c;
  public static final int abc_ratingbar_material = 0x7f07003d;
  public static final int abc_ratingbar_small_material = 0x7f07003e;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003f;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070040;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070041;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070042;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070043;
  public static final int abc_seekbar_thumb_material = 0x7f070044;
  public static final int abc_seekbar_tick_mark_material = 0x7f070045;
  public static final int abc_seekbar_track_material = 0x7f070046;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f070047;
  public static final int abc_spinner_textfield_background_material = 0x7f070048;
  public static final int abc_switch_thumb_material = 0x7f070049;
  public static final int abc_switch_track_mtrl_alpha = 0x7f07004a;
  public static final int abc_tab_indicator_material = 0x7f07004b;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004c;
  public static final int abc_text_cursor_material = 0x7f07004d;
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f07004e;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f07004f;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070050;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070051;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070052;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f070053;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070054;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f070055;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070056;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070057;
  public static final int abc_textfield_search_material = 0x7f070058;
  public static final int abc_vector_test = 0x7f070059;
  /**
   * The prefix changes here, but the numbering carries on. avd_hide_password is 0x7f07005a, one
   * past abc_vector_test, and avd_show_password follows at 0x7f07005b.
   */
  public static final int avd_hide_password = 0x7f07005a;
  public static final int avd_show_password = 0x7f07005b;
  /**
   * bb_bottom_bar_top_shadow takes the single slot 0x7f07005c between the avd_ and design_ names,
   * in line with the sort: a, then b, then d.
   */
  public static final int bb_bottom_bar_top_shadow = 0x7f07005c;
  /**
   * The six design_ entries, 0x5d through 0x62, sit apart from mtrl_snackbar_background at
   * 0x7f070094. The two snackbar background names are separate constants with different values,
   * and one cannot stand in for the other.
   */
  public static final int design_bottom_navigation_item_background = 0x7f07005d;
  public static final int design_fab_background = 0x7f07005e;
  public static final int design_ic_visibility = 0x7f07005f;
  public static final int design_ic_visibility_off = 0x7f070060;
  public static final int design_password_eye = 0x7f070061;
  public static final int design_snackbar_background = 0x7f070062;
  /**
   * detail_ sorts after design_ because 'e' matches and 't' follows 's'. Its four entries cover
   * 0x63 through 0x66.
   */
  public static final int detail_check = 0x7f070063;
  public static final int detail_no_ad = 0x7f070064;
  public static final int detail_no_virus = 0x7f070065;
  public static final int detail_refresh = 0x7f070066;
  /**
   * The gdt_ names form one run of 28 entries, 0x7f070067 through 0x7f070082. The check holds here
   * too: 0x67 minus 0x06 is 0x61, or 97 entries above this line's field.
   */
  public static final int gdt_ic_back = 0x7f070067;
  public static final int gdt_ic_browse = 0x7f070068;
  public static final int gdt_ic_download = 0x7f070069;
  public static final int gdt_ic_enter_fullscreen = 0x7f07006a;
  public static final int gdt_ic_exit_fullscreen = 0x7f07006b;
  public static final int gdt_ic_express_back_to_port = 0x7f07006c;
  public static final int gdt_ic_express_close = 0x7f07006d;
  public static final int gdt_ic_express_enter_fullscreen = 0x7f07006e;
  public static final int gdt_ic_express_pause = 0x7f07006f;
  public static final int gdt_ic_express_play = 0x7f070070;
  public static final int gdt_ic_express_volume_off = 0x7f070071;
  public static final int gdt_ic_express_volume_on = 0x7f070072;
  public static final int gdt_ic_gesture_arrow_down = 0x7f070073;
  public static final int gdt_ic_gesture_arrow_right = 0x7f070074;
  public static final int gdt_ic_gesture_hand = 0x7f070075;
  public static final int gdt_ic_native_back = 0x7f070076;
  public static final int gdt_ic_native_download = 0x7f070077;
  public static final int gdt_ic_native_volume_off = 0x7f070078;
  public static final int gdt_ic_native_volume_on = 0x7f070079;
  public static final int gdt_ic_pause = 0x7f07007a;
  public static final int gdt_ic_play = 0x7f07007b;
  public static final int gdt_ic_progress_thumb_normal = 0x7f07007c;
  public static final int gdt_ic_replay = 0x7f07007d;
  public static final int gdt_ic_seekbar_background = 0x7f07007e;
  public static final int gdt_ic_seekbar_progress = 0x7f07007f;
  public static final int gdt_ic_video_detail_close = 0x7f070080;
  public static final int gdt_ic_volume_off = 0x7f070081;
  public static final int gdt_ic_volume_on = 0x7f070082;
  /**
   * gradient_layout_shadow and home_detail_order_num_selector fall between the gdt_ and ic_mtrl_
   * runs only through sorting: "gd" comes before "gr", and g, h, i follow in turn. They take 0x83
   * and 0x84.
   */
  public static final int gradient_layout_shadow = 0x7f070083;
  public static final int home_detail_order_num_selector = 0x7f070084;
  /**
   * Three ic_mtrl_ entries, 0x85 through 0x87. Unlike the abc_ icon names, these start with ic, so
   * they sort under i, not a.
   */
  public static final int ic_mtrl_chip_checked_black = 0x7f070085;
  public static final int ic_mtrl_chip_checked_circle = 0x7f070086;
  public static final int ic_mtrl_chip_close_circle = 0x7f070087;
  /**
   * Twelve mine_ entries, 0x88 through 0x93. mine_cash_out comes just before its two
   * _recycler_view_selector_ variants, because a name always sorts before any longer name that
   * begins with it.
   */
  public static final int mine_about = 0x7f070088;
  public static final int mine_arrow_left = 0x7f070089;
  public static final int mine_arrow_right = 0x7f07008a;
  public static final int mine_bill = 0x7f07008b;
  public static final int mine_cash_out = 0x7f07008c;
  public static final int mine_cash_out_recycler_view_selector_false = 0x7f07008d;
  public static final int mine_cash_out_recycler_view_selector_true = 0x7f07008e;
  public static final int mine_exit = 0x7f07008f;
  public static final int mine_join = 0x7f070090;
  public static final int mine_qq = 0x7f070091;
  public static final int mine_return_btn_selector = 0x7f070092;
  public static final int mine_update = 0x7f070093;
  /**
   * mtrl_ is ordered after mine_ because "mt" follows "mi". Its two entries take 0x94 and 0x95,
   * ahead of navigation_empty_icon at 0x96.
   */
  public static final int mtrl_snackbar_background = 0x7f070094;
  public static final int mtrl_tabs_default_indicator = 0x7f070095;
  public static final int navigation_empty_icon = 0x7f070096;
  /**
   * Eleven notification_ entries, 0x97 through 0xa1. notify_panel_notification_icon_bg follows
   * them at 0xa2, since "notifi" sorts before "notify".
   */
  public static final int notification_action_background = 0x7f070097;
  public static final int notification_bg = 0x7f070098;
  public static final int notification_bg_low = 0x7f070099;
  public static final int notification_bg_low_normal = 0x7f07009a;
  public static final int notification_bg_low_pressed = 0x7f07009b;
  public static final int notification_bg_normal = 0x7f07009c;
  public static final int notification_bg_normal_pressed = 0x7f07009d;
  public static final int notification_icon_background = 0x7f07009e;
  public static final int notification_template_icon_bg = 0x7f07009f;
  public static final int notification_template_icon_low_bg = 0x7f0700a0;
  public static final int notification_tile_bg = 0x7f0700a1;
  public static final int notify_panel_notification_icon_bg = 0x7f0700a2;
  /**
   * splash_activity_page holds 0xa3 alone, between the notify_ entry and the tab_ run.
   */
  public static final int splash_activity_page = 0x7f0700a3;
  /**
   * Twenty tab_ entries, 0x7f0700a4 through 0x7f0700b7, because 0xb7 minus 0xa4 is 19. Longer
   * names come straight after their shorter forms: tab_canvas_white_bg is followed by its _border
   * and _border_invalid variants, and tab_join by tab_join_qrcode and tab_join_qrcode_btn.
   */
  public static final int tab_bg = 0x7f0700a4;
  public static final int tab_canvas_basic_bg = 0x7f0700a5;
  public static final int tab_canvas_bg = 0x7f0700a6;
  public static final int tab_canvas_bg_up = 0x7f0700a7;
  public static final int tab_canvas_white_bg = 0x7f0700a8;
  public static final int tab_canvas_white_bg_border = 0x7f0700a9;
  public static final int tab_canvas_white_bg_border_invalid = 0x7f0700aa;
  public static final int tab_fate = 0x7f0700ab;
  public static final int tab_gift = 0x7f0700ac;
  public static final int tab_gift_list_head = 0x7f0700ad;
  public static final int tab_gift_task_item_btn = 0x7f0700ae;
  public static final int tab_gift_task_item_btn_disabled = 0x7f0700af;
  public static final int tab_gift_task_item_hongbao = 0x7f0700b0;
  public static final int tab_gift_title_sign = 0x7f0700b1;
  public static final int tab_home = 0x7f0700b2;
  public static final int tab_join = 0x7f0700b3;
  public static final int tab_join_qrcode = 0x7f0700b4;
  public static final int tab_join_qrcode_btn = 0x7f0700b5;
  public static final int tab_mine = 0x7f0700b6;
  public static final int tab_mine_head = 0x7f0700b7;
  /**
   * The two tooltip_frame_ entries take 0xb8 and 0xb9. They sort after tab_ because 'o' follows
   * 'a'.
   */
  public static final int tooltip_frame_dark = 0x7f0700b8;
  public static final int tooltip_frame_light = 0x7f0700b9;
  /**
   * Seven tt_appdownloader_ entries, 0xba through 0xc0. They come before all ttdownloader_ names
   * because '_' is 0x5F in ASCII, below 'd' at 0x64.
   */
  public static final int tt_appdownloader_action_bg = 0x7f0700ba;
  public static final int tt_appdownloader_action_new_bg = 0x7f0700bb;
  public static final int tt_appdownloader_ad_detail_download_progress = 0x7f0700bc;
  public static final int tt_appdownloader_detail_download_success_bg = 0x7f0700bd;
  public static final int tt_appdownloader_download_progress_bar_horizontal = 0x7f0700be;
  public static final int tt_appdownloader_download_progress_bar_horizontal_new = 0x7f0700bf;
  public static final int tt_appdownloader_download_progress_bar_horizontal_night = 0x7f0700c0;
  /**
   * Eleven ttdownloader_ entries close the list. ttdownloader_icon_yes holds the top value
   * 0x7f0700cb, and 0xcb minus 0x06 plus one gives the 198 fields in the class.
   */
  public static final int ttdownloader_bg_appinfo_btn = 0x7f0700c1;
  public static final int ttdownloader_bg_appinfo_dialog = 0x7f0700c2;
  public static final int ttdownloader_bg_button_blue_corner = 0x7f0700c3;
  public static final int ttdownloader_bg_kllk_btn1 = 0x7f0700c4;
  public static final int ttdownloader_bg_kllk_btn2 = 0x7f0700c5;
  public static final int ttdownloader_bg_transparent = 0x7f0700c6;
  public static final int ttdownloader_bg_white_corner = 0x7f0700c7;
  public static final int ttdownloader_dash_line = 0x7f0700c8;
  public static final int ttdownloader_icon_back_arrow = 0x7f0700c9;
  public static final int ttdownloader_icon_download = 0x7f0700ca;
  public static final int ttdownloader_icon_yes = 0x7f0700cb;

  /**
   * Private and empty, so no instance can be created outside this class. Together with final, this
   * leaves static field reads as the only use.
   */
  private R$drawable() {}
}
