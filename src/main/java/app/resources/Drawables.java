/*
 * Gives names to int constants in the same way as Dimens, but every value here has the high half
 * 0x7f08. There are no methods, state or call order. Each field is a compile-time constant that is
 * inlined where it is used and may serve as a switch case label. Values are distinct and ascend in
 * the ASCII order of the names, so a field's value can be checked against its alphabetical
 * neighbours.
 */
package app.resources;

/**
 * Class that provides access to resources values
 */
public final class Drawables {
	/**
	 * This first value, 0x7f08000b, prints as 2131230731 in decimal: 0x7f080000 is 2131230720,
	 * plus 11. From here to abc_vector_test the values step by exactly one up to 0x7f080060. That
	 * is 0x60 minus 0x0b, or 85, plus one, giving 86 fields.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08000b;

	public static final int abc_action_bar_item_background_material = 0x7f08000c;

	public static final int abc_btn_borderless_material = 0x7f08000d;

	public static final int abc_btn_check_material = 0x7f08000e;

	public static final int abc_btn_check_material_anim = 0x7f08000f;

	/**
	 * The _000 and _015 endings belong only to the names. The values are adjacent, 0x7f080010 and
	 * 0x7f080011, so the number in a suffix is no offset from any base value.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080010;

	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080011;

	public static final int abc_btn_colored_material = 0x7f080012;

	public static final int abc_btn_default_mtrl_shape = 0x7f080013;

	public static final int abc_btn_radio_material = 0x7f080014;

	public static final int abc_btn_radio_material_anim = 0x7f080015;

	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080016;

	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080017;

	/**
	 * As above, the endings _00001 and _00012 do not carry through into the values, which are
	 * simply 0x7f080018 and 0x7f080019.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080018;

	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080019;

	public static final int abc_cab_background_internal_bg = 0x7f08001a;

	public static final int abc_cab_background_top_material = 0x7f08001b;

	public static final int abc_cab_background_top_mtrl_alpha = 0x7f08001c;

	public static final int abc_control_background_material = 0x7f08001d;

	public static final int abc_dialog_material_background = 0x7f08001e;

	public static final int abc_edit_text_material = 0x7f08001f;

	public static final int abc_ic_ab_back_material = 0x7f080020;

	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080021;

	public static final int abc_ic_clear_material = 0x7f080022;

	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080023;

	public static final int abc_ic_go_search_api_material = 0x7f080024;

	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080025;

	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080026;

	public static final int abc_ic_menu_overflow_material = 0x7f080027;

	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080028;

	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080029;

	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08002a;

	public static final int abc_ic_search_api_material = 0x7f08002b;

	public static final int abc_ic_star_black_16dp = 0x7f08002c;

	public static final int abc_ic_star_black_36dp = 0x7f08002d;

	public static final int abc_ic_star_black_48dp = 0x7f08002e;

	public static final int abc_ic_star_half_black_16dp = 0x7f08002f;

	public static final int abc_ic_star_half_black_36dp = 0x7f080030;

	public static final int abc_ic_star_half_black_48dp = 0x7f080031;

	public static final int abc_ic_voice_search_api_material = 0x7f080032;

	public static final int abc_item_background_holo_dark = 0x7f080033;

	public static final int abc_item_background_holo_light = 0x7f080034;

	public static final int abc_list_divider_material = 0x7f080035;

	public static final int abc_list_divider_mtrl_alpha = 0x7f080036;

	public static final int abc_list_focused_holo = 0x7f080037;

	public static final int abc_list_longpressed_holo = 0x7f080038;

	public static final int abc_list_pressed_holo_dark = 0x7f080039;

	public static final int abc_list_pressed_holo_light = 0x7f08003a;

	public static final int abc_list_selector_background_transition_holo_dark = 0x7f08003b;

	public static final int abc_list_selector_background_transition_holo_light = 0x7f08003c;

	public static final int abc_list_selector_disabled_holo_dark = 0x7f08003d;

	public static final int abc_list_selector_disabled_holo_light = 0x7f08003e;

	public static final int abc_list_selector_holo_dark = 0x7f08003f;

	public static final int abc_list_selector_holo_light = 0x7f080040;

	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080041;

	public static final int abc_popup_background_mtrl_mult = 0x7f080042;

	public static final int abc_ratingbar_indicator_material = 0x7f080043;

	public static final int abc_ratingbar_material = 0x7f080044;

	public static final int abc_ratingbar_small_material = 0x7f080045;

	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080046;

	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080047;

	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080048;

	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080049;

	public static final int abc_scrubber_track_mtrl_alpha = 0x7f08004a;

	public static final int abc_seekbar_thumb_material = 0x7f08004b;

	public static final int abc_seekbar_tick_mark_material = 0x7f08004c;

	public static final int abc_seekbar_track_material = 0x7f08004d;

	public static final int abc_spinner_mtrl_am_alpha = 0x7f08004e;

	public static final int abc_spinner_textfield_background_material = 0x7f08004f;

	public static final int abc_switch_thumb_material = 0x7f080050;

	public static final int abc_switch_track_mtrl_alpha = 0x7f080051;

	/**
	 * A value copied into code compiled earlier stays fixed there. Changing a number in this class
	 * therefore takes effect in dependent code only once that code is recompiled.
	 */
	public static final int abc_tab_indicator_material = 0x7f080052;

	public static final int abc_tab_indicator_mtrl_alpha = 0x7f080053;

	public static final int abc_text_cursor_material = 0x7f080054;

	public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080055;

	public static final int abc_text_select_handle_left_mtrl_light = 0x7f080056;

	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080057;

	public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080058;

	public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080059;

	public static final int abc_text_select_handle_right_mtrl_light = 0x7f08005a;

	public static final int abc_textfield_activated_mtrl_alpha = 0x7f08005b;

	public static final int abc_textfield_default_mtrl_alpha = 0x7f08005c;

	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08005d;

	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005e;

	public static final int abc_textfield_search_material = 0x7f08005f;

	public static final int abc_vector_test = 0x7f080060;

	/**
	 * After abc_vector_test at 0x7f080060, the values jump to 0x7f080087. The four checkbox fields
	 * run gap-free to 0x7f08008a.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7f080087;

	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080088;

	public static final int btn_checkbox_unchecked_mtrl = 0x7f080089;

	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08008a;

	/**
	 * The radio fields are not consecutive: 0x7f0800a0, 0x7f0800a2, 0x7f0800a7 and 0x7f0800a9.
	 * Adding one to btn_radio_off_mtrl gives 0x7f0800a1, which no field holds, so each value must
	 * be read from its own field.
	 */
	public static final int btn_radio_off_mtrl = 0x7f0800a0;

	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800a2;

	public static final int btn_radio_on_mtrl = 0x7f0800a7;

	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800a9;

	/**
	 * The notification fields form a gap-free run of 12, from 0x7f08020a to 0x7f080215.
	 * notify_panel_notification_icon_bg closes the run and sorts after the notification_ names
	 * because 'y' comes after 'i' in the sixth letter.
	 */
	public static final int notification_action_background = 0x7f08020a;

	public static final int notification_bg = 0x7f08020b;

	public static final int notification_bg_low = 0x7f08020c;

	public static final int notification_bg_low_normal = 0x7f08020d;

	public static final int notification_bg_low_pressed = 0x7f08020e;

	public static final int notification_bg_normal = 0x7f08020f;

	public static final int notification_bg_normal_pressed = 0x7f080210;

	public static final int notification_icon_background = 0x7f080211;

	public static final int notification_template_icon_bg = 0x7f080212;

	public static final int notification_template_icon_low_bg = 0x7f080213;

	public static final int notification_tile_bg = 0x7f080214;

	public static final int notify_panel_notification_icon_bg = 0x7f080215;

	/**
	 * The last two fields, at 0x7f080278 and 0x7f080279, hold the largest values in the class. The
	 * top one is 2131231353 in decimal, which is below Integer.MAX_VALUE, so signed comparisons
	 * keep the listed order.
	 */
	public static final int tooltip_frame_dark = 0x7f080278;

	public static final int tooltip_frame_light = 0x7f080279;
}
