/*
 * Maps each name to a fixed int value, held as public static final int fields on one class that
 * cannot be instantiated, so other code reads them as R$drawable.name. Most fields get their value
 * in the declaration itself, while a few are declared blank and assigned in the static initializer
 * at the bottom. The two forms read the same from outside but differ in Java: only the fields with
 * an inline value are compile-time constants. Across the whole file, in declaration order, the
 * values strictly increase, so no two names share a value.
 */
package com.google.android.material;

/**
 * Being final with a private constructor, the class can be neither subclassed nor instantiated
 * from outside; it carries no instance state, and every member is a static constant.
 */
public final class R$drawable {
    /**
     * A field with a constant initializer like this one is a compile-time constant, so the
     * compiler copies its value into every class that reads it. Changing the number here therefore
     * has no effect on callers until they are recompiled too, and the name can serve as a switch
     * case label.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f0800b5;
    public static final int abc_action_bar_item_background_material = 0x7f0800b6;
    public static final int abc_btn_borderless_material = 0x7f0800b7;
    public static final int abc_btn_check_material = 0x7f0800b8;
    public static final int abc_btn_check_material_anim = 0x7f0800b9;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f0800ba;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f0800bb;
    public static final int abc_btn_colored_material = 0x7f0800bc;
    public static final int abc_btn_default_mtrl_shape = 0x7f0800bd;
    public static final int abc_btn_radio_material = 0x7f0800be;
    public static final int abc_btn_radio_material_anim = 0x7f0800bf;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f0800c0;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f0800c1;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f0800c2;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f0800c3;
    public static final int abc_cab_background_internal_bg = 0x7f0800c4;
    public static final int abc_cab_background_top_material = 0x7f0800c5;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f0800c6;
    public static final int abc_control_background_material = 0x7f0800c7;
    public static final int abc_dialog_material_background = 0x7f0800c8;
    public static final int abc_edit_text_material = 0x7f0800c9;
    public static final int abc_ic_ab_back_material = 0x7f0800ca;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f0800cb;
    public static final int abc_ic_clear_material = 0x7f0800cc;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f0800cd;
    public static final int abc_ic_go_search_api_material = 0x7f0800ce;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f0800cf;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f0800d0;
    public static final int abc_ic_menu_overflow_material = 0x7f0800d1;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f0800d2;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f0800d3;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f0800d4;
    public static final int abc_ic_search_api_material = 0x7f0800d5;
    public static final int abc_ic_voice_search_api_material = 0x7f0800d6;
    public static final int abc_item_background_holo_dark = 0x7f0800d7;
    public static final int abc_item_background_holo_light = 0x7f0800d8;
    public static final int abc_list_divider_material = 0x7f0800d9;
    public static final int abc_list_divider_mtrl_alpha = 0x7f0800da;
    public static final int abc_list_focused_holo = 0x7f0800db;
    public static final int abc_list_longpressed_holo = 0x7f0800dc;
    public static final int abc_list_pressed_holo_dark = 0x7f0800dd;
    public static final int abc_list_pressed_holo_light = 0x7f0800de;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f0800df;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f0800e0;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f0800e1;
    public static final int abc_list_selector_disabled_holo_light = 0x7f0800e2;
    public static final int abc_list_selector_holo_dark = 0x7f0800e3;
    public static final int abc_list_selector_holo_light = 0x7f0800e4;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f0800e5;
    public static final int abc_popup_background_mtrl_mult = 0x7f0800e6;
    public static final int abc_ratingbar_indicator_material = 0x7f0800e7;
    public static final int abc_ratingbar_material = 0x7f0800e8;
    public static final int abc_ratingbar_small_material = 0x7f0800e9;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0800ea;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0800eb;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0800ec;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0800ed;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f0800ee;
    public static final int abc_seekbar_thumb_material = 0x7f0800ef;
    public static final int abc_seekbar_tick_mark_material = 0x7f0800f0;
    public static final int abc_seekbar_track_material = 0x7f0800f1;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f0800f2;
    public static final int abc_spinner_textfield_background_material = 0x7f0800f3;
    public static final int abc_star_black_48dp = 0x7f0800f4;
    public static final int abc_star_half_black_48dp = 0x7f0800f5;
    public static final int abc_switch_thumb_material = 0x7f0800f6;
    public static final int abc_switch_track_mtrl_alpha = 0x7f0800f7;
    public static final int abc_tab_indicator_material = 0x7f0800f8;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f0800f9;
    public static final int abc_text_cursor_material = 0x7f0800fa;
    public static final int abc_text_select_handle_left_mtrl = 0x7f0800fb;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f0800fc;
    public static final int abc_text_select_handle_right_mtrl = 0x7f0800fd;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f0800fe;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f0800ff;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080100;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080101;
    public static final int abc_textfield_search_material = 0x7f080102;
    public static final int abc_vector_test = 0x7f080103;
    /**
     * Values are not consecutive: abc_vector_test above is 0x7f080103 while this one is
     * 0x7f08018b, so 0x7f080104 through 0x7f08018a match no field here. Code must look up each
     * name rather than derive one value from another by adding an offset.
     */
    public static final int avd_hide_password = 0x7f08018b;
    public static final int avd_show_password = 0x7f08018c;
    public static final int btn_checkbox_checked_mtrl = 0x7f080206;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080207;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f080208;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080209;
    /**
     * Another gap sits here: 0x7f080209 is followed by 0x7f08020b, so 0x7f08020a names nothing in
     * this class.
     */
    public static final int btn_radio_off_mtrl = 0x7f08020b;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08020c;
    public static final int btn_radio_on_mtrl = 0x7f08020d;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08020e;
    public static final int design_fab_background = 0x7f08022a;
    public static final int design_ic_visibility = 0x7f08022b;
    public static final int design_ic_visibility_off = 0x7f08022c;
    /**
     * Declared without a value and assigned once in the static block below, so unlike its
     * neighbors it is not a compile-time constant. Readers load it at run time, which first runs
     * the static initializer, and it cannot appear as a switch case label. Its value 0x7f08022d
     * still falls between 0x7f08022c above and 0x7f08022e below.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 0x7f08022e;
    /**
     * Also a blank final, set to 0x7f080255 in the static block; that lands between 0x7f08022e and
     * 0x7f080275, keeping the ascending order.
     */
    public static final int ic_arrow_back_black_24;
    public static final int ic_call_answer = 0x7f080275;
    public static final int ic_call_answer_low = 0x7f080276;
    public static final int ic_call_answer_video = 0x7f080277;
    public static final int ic_call_answer_video_low = 0x7f080278;
    public static final int ic_call_decline = 0x7f080279;
    public static final int ic_call_decline_low = 0x7f08027a;
    public static final int ic_clear_black_24 = 0x7f080297;
    public static final int ic_clock_black_24dp = 0x7f080299;
    public static final int ic_keyboard_black_24dp = 0x7f080310;
    public static final int ic_m3_chip_check = 0x7f080323;
    public static final int ic_m3_chip_checked_circle = 0x7f080324;
    public static final int ic_m3_chip_close = 0x7f080325;
    public static final int ic_mtrl_checked_circle = 0x7f080334;
    public static final int ic_mtrl_chip_checked_black = 0x7f080335;
    public static final int ic_mtrl_chip_checked_circle = 0x7f080336;
    public static final int ic_mtrl_chip_close_circle = 0x7f080337;
    /**
     * Both this and the next field are blank finals set in the static block, to 0x7f080390 and
     * 0x7f08044b, which sit between 0x7f080337 above and 0x7f080454 below.
     */
    public static final int ic_search_black_24;
    public static final int indeterminate_static;
    public static final int m3_avd_hide_password = 0x7f080454;
    public static final int m3_avd_show_password = 0x7f080455;
    public static final int m3_bottom_sheet_drag_handle = 0x7f080456;
    public static final int m3_password_eye = 0x7f080457;
    public static final int m3_popupmenu_background_overlay = 0x7f080458;
    public static final int m3_radiobutton_ripple = 0x7f080459;
    public static final int m3_selection_control_ripple = 0x7f08045a;
    public static final int m3_tabs_background = 0x7f08045b;
    public static final int m3_tabs_line_indicator = 0x7f08045c;
    public static final int m3_tabs_rounded_line_indicator = 0x7f08045d;
    public static final int m3_tabs_transparent_background = 0x7f08045e;
    public static final int material_cursor_drawable = 0x7f080460;
    /**
     * Blank final assigned 0x7f080461 in the static block; the next blank final, two lines down,
     * gets 0x7f080463, so both interleave with the inline values 0x7f080460, 0x7f080462 and
     * 0x7f080464.
     */
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp = 0x7f080462;
    public static final int material_ic_edit_black_24dp;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080464;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080465;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080466;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080467;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080468;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080469;
    public static final int mtrl_bottomsheet_drag_handle = 0x7f080505;
    /**
     * These three blank finals take 0x7f080506, 0x7f080507 and 0x7f080508 from the static block,
     * filling the run between 0x7f080505 above and 0x7f080509 below.
     */
    public static final int mtrl_checkbox_button;
    public static final int mtrl_checkbox_button_checked_unchecked;
    public static final int mtrl_checkbox_button_icon;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080509;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f08050a;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f08050b;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f08050c;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f08050d;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f08050e;
    public static final int mtrl_checkbox_button_unchecked_checked = 0x7f08050f;
    public static final int mtrl_dialog_background = 0x7f080510;
    /**
     * Blank and inline fields alternate from here: this one and the next get 0x7f080511 and
     * 0x7f080512 in the static block, the inline 0x7f080513 follows, then the blank mtrl_ic_cancel
     * gets 0x7f080514.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = 0x7f080513;
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_check_mark = 0x7f080515;
    public static final int mtrl_ic_checkbox_checked = 0x7f080516;
    public static final int mtrl_ic_checkbox_unchecked = 0x7f080517;
    public static final int mtrl_ic_error = 0x7f080518;
    public static final int mtrl_ic_indeterminate = 0x7f080519;
    /**
     * Blank final set to 0x7f08051a in the static block, between the inline 0x7f080519 and
     * 0x7f08051b.
     */
    public static final int mtrl_navigation_bar_item_background;
    public static final int mtrl_popupmenu_background = 0x7f08051b;
    public static final int mtrl_popupmenu_background_overlay = 0x7f08051c;
    public static final int mtrl_switch_thumb = 0x7f08051d;
    public static final int mtrl_switch_thumb_checked = 0x7f08051e;
    public static final int mtrl_switch_thumb_checked_pressed = 0x7f08051f;
    public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080520;
    public static final int mtrl_switch_thumb_pressed = 0x7f080521;
    public static final int mtrl_switch_thumb_pressed_checked = 0x7f080522;
    public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f080523;
    public static final int mtrl_switch_thumb_unchecked = 0x7f080524;
    public static final int mtrl_switch_thumb_unchecked_checked = 0x7f080525;
    public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f080526;
    public static final int mtrl_switch_track = 0x7f080527;
    public static final int mtrl_switch_track_decoration = 0x7f080528;
    public static final int mtrl_tabs_default_indicator = 0x7f080529;
    /**
     * Blank final set to 0x7f08052a in the static block; the next inline value is 0x7f08052c, so
     * 0x7f08052b names no field.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background = 0x7f08052c;
    public static final int notification_bg = 0x7f08052d;
    public static final int notification_bg_low = 0x7f08052e;
    public static final int notification_bg_low_normal = 0x7f08052f;
    public static final int notification_bg_low_pressed = 0x7f080530;
    public static final int notification_bg_normal = 0x7f080531;
    public static final int notification_bg_normal_pressed = 0x7f080532;
    public static final int notification_icon_background = 0x7f080533;
    public static final int notification_oversize_large_icon_bg = 0x7f080534;
    public static final int notification_template_icon_bg = 0x7f080535;
    public static final int notification_template_icon_low_bg = 0x7f080536;
    public static final int notification_tile_bg = 0x7f080537;
    public static final int notify_panel_notification_icon_bg = 0x7f080538;
    /**
     * The inline constants jump here from 0x7f080538 to 0x7f080555, and 0x7f080556, between this
     * field and the next, names no field either.
     */
    public static final int test_level_drawable = 0x7f080555;
    public static final int tooltip_frame_dark = 0x7f080557;
    public static final int tooltip_frame_light = 0x7f080558;

    static {
        // Runs once, when the class is first initialized, before any of these blank finals can be
        // read from outside. Java requires each blank static final to be assigned exactly once, so
        // removing an assignment or adding a second one for the same name stops the class from
        // compiling. All fourteen assignments keep the file-wide ascending order.
        design_password_eye = 0x7f08022d;
        ic_arrow_back_black_24 = 0x7f080255;
        ic_search_black_24 = 0x7f080390;
        indeterminate_static = 0x7f08044b;
        material_ic_calendar_black_24dp = 0x7f080461;
        material_ic_edit_black_24dp = 0x7f080463;
        // Assigned in declaration order, though the order within this block does not matter, since
        // no assignment reads another field.
        mtrl_checkbox_button = 0x7f080506;
        mtrl_checkbox_button_checked_unchecked = 0x7f080507;
        mtrl_checkbox_button_icon = 0x7f080508;
        mtrl_dropdown_arrow = 0x7f080511;
        mtrl_ic_arrow_drop_down = 0x7f080512;
        mtrl_ic_cancel = 0x7f080514;
        mtrl_navigation_bar_item_background = 0x7f08051a;
        // The highest value set in this block, 0x7f08052a, still sits below tooltip_frame_light's
        // 0x7f080558, the largest in the class.
        navigation_empty_icon = 0x7f08052a;
    }

    /**
     * Private and empty, so no instance can be made from outside; the fields are reached only
     * through the class name.
     */
    private R$drawable() {
    }
}
