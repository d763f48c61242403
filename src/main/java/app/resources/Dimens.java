/*
 * Gives names to int constants written in hex. There are no methods, no state and no required call
 * order: callers read a field through the class name. Each field is public static final with a
 * literal initializer, which makes it a compile-time constant. Java copies such a constant into
 * the class files of any code that uses it, and the constant may serve as a switch case label. All
 * values share the high half 0x7f07, no two are equal, and values rise in the same order in which
 * the field names sort in ASCII.
 */
package app.resources;

/**
 * Class that provides access to resources values
 */
public final class Dimens {
	/**
	 * The class is final and declares no constructor, so it cannot be subclassed and Java gives it
	 * the default public constructor. Nothing here uses an instance, so fields are read
	 * statically, as in Dimens.abc_action_bar_content_inset_material. Its value 0x7f070004 prints
	 * as 2131165188 in decimal: 0x7f000000 is 2130706432, 0x070000 adds 458752, and the low 4
	 * gives the rest.
	 */
	public static final int abc_action_bar_content_inset_material = 0x7f070004;

	/**
	 * From here to abc_text_size_title_material_toolbar the values step by exactly one, 0x7f070004
	 * through 0x7f070051. That is 0x51 minus 0x04, or 77, plus one, giving the 78 fields of this
	 * run.
	 */
	public static final int abc_action_bar_content_inset_with_nav = 0x7f070005;

	public static final int abc_action_bar_default_height_material = 0x7f070006;

	public static final int abc_action_bar_default_padding_end_material = 0x7f070007;

	public static final int abc_action_bar_default_padding_start_material = 0x7f070008;

	public static final int abc_action_bar_elevation_material = 0x7f070009;

	public static final int abc_action_bar_icon_vertical_padding_material = 0x7f07000a;

	public static final int abc_action_bar_overflow_padding_end_material = 0x7f07000b;

	public static final int abc_action_bar_overflow_padding_start_material = 0x7f07000c;

	public static final int abc_action_bar_stacked_max_height = 0x7f07000d;

	public static final int abc_action_bar_stacked_tab_max_width = 0x7f07000e;

	public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f07000f;

	public static final int abc_action_bar_subtitle_top_margin_material = 0x7f070010;

	public static final int abc_action_button_min_height_material = 0x7f070011;

	public static final int abc_action_button_min_width_material = 0x7f070012;

	public static final int abc_action_button_min_width_overflow_material = 0x7f070013;

	public static final int abc_alert_dialog_button_bar_height = 0x7f070014;

	public static final int abc_alert_dialog_button_dimen = 0x7f070015;

	public static final int abc_button_inset_horizontal_material = 0x7f070016;

	public static final int abc_button_inset_vertical_material = 0x7f070017;

	public static final int abc_button_padding_horizontal_material = 0x7f070018;

	public static final int abc_button_padding_vertical_material = 0x7f070019;

	public static final int abc_cascading_menus_min_smallest_width = 0x7f07001a;

	/**
	 * The camel-case part of this name is kept as it stands. Renaming a field breaks every caller
	 * that names it, while the value stays the same.
	 */
	public static final int abc_config_prefDialogWidth = 0x7f07001b;

	public static final int abc_control_corner_material = 0x7f07001c;

	public static final int abc_control_inset_material = 0x7f07001d;

	public static final int abc_control_padding_material = 0x7f07001e;

	public static final int abc_dialog_corner_radius_material = 0x7f07001f;

	public static final int abc_dialog_fixed_height_major = 0x7f070020;

	public static final int abc_dialog_fixed_height_minor = 0x7f070021;

	public static final int abc_dialog_fixed_width_major = 0x7f070022;

	public static final int abc_dialog_fixed_width_minor = 0x7f070023;

	public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070024;

	public static final int abc_dialog_list_padding_top_no_title = 0x7f070025;

	public static final int abc_dialog_min_width_major = 0x7f070026;

	public static final int abc_dialog_min_width_minor = 0x7f070027;

	public static final int abc_dialog_padding_material = 0x7f070028;

	public static final int abc_dialog_padding_top_material = 0x7f070029;

	public static final int abc_dialog_title_divider_material = 0x7f07002a;

	/**
	 * This pair is adjacent, at 0x7f07002b and 0x7f07002c. It is a separate pair from
	 * disabled_alpha_material_dark and disabled_alpha_material_light further down, which hold
	 * 0x7f0701e8 and 0x7f0701e9. Despite the shared suffix, the two pairs are different numbers
	 * and cannot stand in for each other.
	 */
	public static final int abc_disabled_alpha_material_dark = 0x7f07002b;

	public static final int abc_disabled_alpha_material_light = 0x7f07002c;

	public static final int abc_dropdownitem_icon_width = 0x7f07002d;

	public static final int abc_dropdownitem_text_padding_left = 0x7f07002e;

	public static final int abc_dropdownitem_text_padding_right = 0x7f07002f;

	public static final int abc_edit_text_inset_bottom_material = 0x7f070030;

	public static final int abc_edit_text_inset_horizontal_material = 0x7f070031;

	public static final int abc_edit_text_inset_top_material = 0x7f070032;

	public static final int abc_floating_window_z = 0x7f070033;

	public static final int abc_list_item_height_large_material = 0x7f070034;

	public static final int abc_list_item_height_material = 0x7f070035;

	public static final int abc_list_item_height_small_material = 0x7f070036;

	public static final int abc_list_item_padding_horizontal_material = 0x7f070037;

	public static final int abc_panel_menu_list_width = 0x7f070038;

	public static final int abc_progress_bar_height_material = 0x7f070039;

	public static final int abc_search_view_preferred_height = 0x7f07003a;

	public static final int abc_search_view_preferred_width = 0x7f07003b;

	public static final int abc_seekbar_track_background_height_material = 0x7f07003c;

	public static final int abc_seekbar_track_progress_height_material = 0x7f07003d;

	public static final int abc_select_dialog_padding_start_material = 0x7f07003e;

	public static final int abc_switch_padding = 0x7f07003f;

	/**
	 * The text-size names run in ASCII order, so body_2 comes before button and menu_header before
	 * menu_material. Their values follow that order one by one, from 0x7f070040 to 0x7f070051.
	 */
	public static final int abc_text_size_body_1_material = 0x7f070040;

	public static final int abc_text_size_body_2_material = 0x7f070041;

	public static final int abc_text_size_button_material = 0x7f070042;

	public static final int abc_text_size_caption_material = 0x7f070043;

	public static final int abc_text_size_display_1_material = 0x7f070044;

	public static final int abc_text_size_display_2_material = 0x7f070045;

	public static final int abc_text_size_display_3_material = 0x7f070046;

	public static final int abc_text_size_display_4_material = 0x7f070047;

	public static final int abc_text_size_headline_material = 0x7f070048;

	public static final int abc_text_size_large_material = 0x7f070049;

	public static final int abc_text_size_medium_material = 0x7f07004a;

	public static final int abc_text_size_menu_header_material = 0x7f07004b;

	public static final int abc_text_size_menu_material = 0x7f07004c;

	public static final int abc_text_size_small_material = 0x7f07004d;

	public static final int abc_text_size_subhead_material = 0x7f07004e;

	public static final int abc_text_size_subtitle_material_toolbar = 0x7f07004f;

	public static final int abc_text_size_title_material = 0x7f070050;

	/**
	 * The next field jumps from 0x7f070051 to 0x7f070106. Adding one to this value gives
	 * 0x7f070052, which no field here holds, so each number must be taken from its named field
	 * rather than computed from a neighbour.
	 */
	public static final int abc_text_size_title_material_toolbar = 0x7f070051;

	/**
	 * A new gap-free run starts here at 0x7f070106 and ends at 0x7f07010c. Each later group is
	 * also gap-free inside and jumps only at its start: 0x1e8 to 0x1e9, 0x218 to 0x21e, 0x3c9 to
	 * 0x3d7 and 0x483 to 0x48a in the low bits.
	 */
	public static final int compat_button_inset_horizontal_material = 0x7f070106;

	public static final int compat_button_inset_vertical_material = 0x7f070107;

	public static final int compat_button_padding_horizontal_material = 0x7f070108;

	public static final int compat_button_padding_vertical_material = 0x7f070109;

	public static final int compat_control_corner_material = 0x7f07010a;

	public static final int compat_notification_large_icon_max_height = 0x7f07010b;

	public static final int compat_notification_large_icon_max_width = 0x7f07010c;

	public static final int disabled_alpha_material_dark = 0x7f0701e8;

	public static final int disabled_alpha_material_light = 0x7f0701e9;

	/**
	 * These values are inlined at each use, so changing a number here does not reach code compiled
	 * earlier against this class. Such code keeps the old value until it is recompiled, and a
	 * switch over these fields still matches the old number.
	 */
	public static final int highlight_alpha_material_colored = 0x7f070218;

	public static final int highlight_alpha_material_dark = 0x7f070219;

	public static final int highlight_alpha_material_light = 0x7f07021a;

	public static final int hint_alpha_material_dark = 0x7f07021b;

	public static final int hint_alpha_material_light = 0x7f07021c;

	public static final int hint_pressed_alpha_material_dark = 0x7f07021d;

	public static final int hint_pressed_alpha_material_light = 0x7f07021e;

	/**
	 * The notification run holds 15 fields, from 0x7f0703c9 to 0x7f0703d7. The difference 0x3d7
	 * minus 0x3c9 is 14, plus one for the first field.
	 */
	public static final int notification_action_icon_size = 0x7f0703c9;

	public static final int notification_action_text_size = 0x7f0703ca;

	public static final int notification_big_circle_margin = 0x7f0703cb;

	public static final int notification_content_margin_start = 0x7f0703cc;

	public static final int notification_large_icon_height = 0x7f0703cd;

	public static final int notification_large_icon_width = 0x7f0703ce;

	public static final int notification_main_column_padding_top = 0x7f0703cf;

	public static final int notification_media_narrow_margin = 0x7f0703d0;

	public static final int notification_right_icon_size = 0x7f0703d1;

	public static final int notification_right_side_padding_top = 0x7f0703d2;

	public static final int notification_small_icon_background_padding = 0x7f0703d3;

	public static final int notification_small_icon_size_as_large = 0x7f0703d4;

	public static final int notification_subtext_size = 0x7f0703d5;

	public static final int notification_top_pad = 0x7f0703d6;

	public static final int notification_top_pad_large_text = 0x7f0703d7;

	public static final int tooltip_corner_radius = 0x7f070483;

	public static final int tooltip_horizontal_padding = 0x7f070484;

	public static final int tooltip_margin = 0x7f070485;

	public static final int tooltip_precise_anchor_extra_offset = 0x7f070486;

	public static final int tooltip_precise_anchor_threshold = 0x7f070487;

	public static final int tooltip_vertical_padding = 0x7f070488;

	public static final int tooltip_y_offset_non_touch = 0x7f070489;

	/**
	 * This is the largest value in the class, 0x7f07048a or 2131166346, still below
	 * Integer.MAX_VALUE of 2147483647. So every value here is positive, and signed comparison or
	 * sorting keeps the order in which the fields appear.
	 */
	public static final int tooltip_y_offset_touch = 0x7f07048a;
}
