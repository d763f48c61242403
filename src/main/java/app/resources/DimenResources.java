/*
 * Ties dimension names to int identifiers, one name per public static final int field, and the
 * fields can only be read. Two kinds of field are mixed throughout. Most carry their number in the
 * declaration and are compile-time constants that callers copy in. 42 are blank finals that the
 * static block at the end fills in when the class is first initialized, so callers fetch those at
 * run time. The numbers mostly rise in long runs broken by unused stretches, and both kinds of
 * field draw from the same runs, so any change has to be checked against the declarations and the
 * static block together.
 */
package app.resources;

/**
 * Holds only static final int fields, each tying a dimension name to a fixed int value. There are
 * no methods and nothing changes after class initialization. In the values shown, no two fields
 * share a number, so any code that keys a map or a switch on them can tell every one apart; a new
 * or edited value has to keep that true.
 */
public final class DimenResources {
    /**
     * A field with an initializer like this one is a compile-time constant. javac copies the
     * number into every class that reads it, so those classes keep the old number until they are
     * recompiled. Such a field can also appear in switch case labels and annotation values.
     * Reading it does not trigger initialization of this class.
     */
    public static final int abc_action_bar_content_inset_material = 2131165188;
    /**
     * From the field above through abc_text_size_title_material_toolbar, 78 fields take 2131165188
     * to 2131165265. Each value is one more than the one before it, so no number inside this run
     * is free for a new field.
     */
    public static final int abc_action_bar_content_inset_with_nav = 2131165189;
    public static final int abc_action_bar_default_height_material = 2131165190;
    public static final int abc_action_bar_default_padding_end_material = 2131165191;
    public static final int abc_action_bar_default_padding_start_material = 2131165192;
    public static final int abc_action_bar_elevation_material = 2131165193;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165194;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165195;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165196;
    public static final int abc_action_bar_stacked_max_height = 2131165197;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165198;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165199;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165200;
    public static final int abc_action_button_min_height_material = 2131165201;
    public static final int abc_action_button_min_width_material = 2131165202;
    public static final int abc_action_button_min_width_overflow_material = 2131165203;
    public static final int abc_alert_dialog_button_bar_height = 2131165204;
    public static final int abc_alert_dialog_button_dimen = 2131165205;
    public static final int abc_button_inset_horizontal_material = 2131165206;
    public static final int abc_button_inset_vertical_material = 2131165207;
    public static final int abc_button_padding_horizontal_material = 2131165208;
    public static final int abc_button_padding_vertical_material = 2131165209;
    public static final int abc_cascading_menus_min_smallest_width = 2131165210;
    public static final int abc_config_prefDialogWidth = 2131165211;
    public static final int abc_control_corner_material = 2131165212;
    public static final int abc_control_inset_material = 2131165213;
    public static final int abc_control_padding_material = 2131165214;
    public static final int abc_dialog_corner_radius_material = 2131165215;
    public static final int abc_dialog_fixed_height_major = 2131165216;
    public static final int abc_dialog_fixed_height_minor = 2131165217;
    public static final int abc_dialog_fixed_width_major = 2131165218;
    public static final int abc_dialog_fixed_width_minor = 2131165219;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165220;
    public static final int abc_dialog_list_padding_top_no_title = 2131165221;
    public static final int abc_dialog_min_width_major = 2131165222;
    public static final int abc_dialog_min_width_minor = 2131165223;
    public static final int abc_dialog_padding_material = 2131165224;
    public static final int abc_dialog_padding_top_material = 2131165225;
    public static final int abc_dialog_title_divider_material = 2131165226;
    public static final int abc_disabled_alpha_material_dark = 2131165227;
    public static final int abc_disabled_alpha_material_light = 2131165228;
    public static final int abc_dropdownitem_icon_width = 2131165229;
    public static final int abc_dropdownitem_text_padding_left = 2131165230;
    public static final int abc_dropdownitem_text_padding_right = 2131165231;
    public static final int abc_edit_text_inset_bottom_material = 2131165232;
    public static final int abc_edit_text_inset_horizontal_material = 2131165233;
    public static final int abc_edit_text_inset_top_material = 2131165234;
    public static final int abc_floating_window_z = 2131165235;
    public static final int abc_list_item_height_large_material = 2131165236;
    public static final int abc_list_item_height_material = 2131165237;
    public static final int abc_list_item_height_small_material = 2131165238;
    public static final int abc_list_item_padding_horizontal_material = 2131165239;
    public static final int abc_panel_menu_list_width = 2131165240;
    public static final int abc_progress_bar_height_material = 2131165241;
    public static final int abc_search_view_preferred_height = 2131165242;
    public static final int abc_search_view_preferred_width = 2131165243;
    public static final int abc_seekbar_track_background_height_material = 2131165244;
    public static final int abc_seekbar_track_progress_height_material = 2131165245;
    public static final int abc_select_dialog_padding_start_material = 2131165246;
    public static final int abc_switch_padding = 2131165247;
    public static final int abc_text_size_body_1_material = 2131165248;
    public static final int abc_text_size_body_2_material = 2131165249;
    public static final int abc_text_size_button_material = 2131165250;
    public static final int abc_text_size_caption_material = 2131165251;
    public static final int abc_text_size_display_1_material = 2131165252;
    public static final int abc_text_size_display_2_material = 2131165253;
    public static final int abc_text_size_display_3_material = 2131165254;
    public static final int abc_text_size_display_4_material = 2131165255;
    public static final int abc_text_size_headline_material = 2131165256;
    public static final int abc_text_size_large_material = 2131165257;
    public static final int abc_text_size_medium_material = 2131165258;
    public static final int abc_text_size_menu_header_material = 2131165259;
    public static final int abc_text_size_menu_material = 2131165260;
    public static final int abc_text_size_small_material = 2131165261;
    public static final int abc_text_size_subhead_material = 2131165262;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165263;
    public static final int abc_text_size_title_material = 2131165264;
    public static final int abc_text_size_title_material_toolbar = 2131165265;
    /**
     * Values are not contiguous. abc_text_size_title_material_toolbar is 2131165265 and this field
     * is 2131165271, so 2131165266 to 2131165270 belong to no field here. One identifier can never
     * be worked out from another by adding an offset.
     */
    public static final int action_bar_size = 2131165271;
    /**
     * The eleven numbers from 2131165272 to 2131165282 fall between action_bar_size and this field
     * and go to no field in this class.
     */
    public static final int appcompat_dialog_background_inset = 2131165283;
    /**
     * The three cardview fields take 2131165414 to 2131165416. The 130 numbers from 2131165284 to
     * 2131165413 below them are unused here.
     */
    public static final int cardview_compat_inset_shadow = 2131165414;
    public static final int cardview_default_elevation = 2131165415;
    public static final int cardview_default_radius = 2131165416;
    /**
     * The seven compat fields run from 2131165446 to 2131165452 without a break. They come after
     * 29 unused numbers starting at 2131165417.
     */
    public static final int compat_button_inset_horizontal_material = 2131165446;
    public static final int compat_button_inset_vertical_material = 2131165447;
    public static final int compat_button_padding_horizontal_material = 2131165448;
    public static final int compat_button_padding_vertical_material = 2131165449;
    public static final int compat_control_corner_material = 2131165450;
    public static final int compat_notification_large_icon_max_height = 2131165451;
    public static final int compat_notification_large_icon_max_width = 2131165452;
    /**
     * Sits alone at 2131165621, after an unused stretch of 168 numbers from 2131165453 to
     * 2131165620. The numbers 2131165622 to 2131165624 above it are unused too, so the design run
     * begins at 2131165625.
     */
    public static final int default_dimension = 2131165621;
    /**
     * Declared without an initializer, so this is a blank final that gets its value in the static
     * block at the end. Such a field is not a constant expression. Readers load it at run time,
     * the first read triggers initialization of this class, and it cannot be used as a switch case
     * label or annotation value. Turning it into an initialized declaration, or the reverse,
     * changes which of these rules its callers get. The same holds for every other field here
     * declared without "=".
     */
    public static final int design_appbar_elevation;
    public static final int design_bottom_navigation_active_item_max_width;
    public static final int design_bottom_navigation_active_item_min_width;
    /**
     * Constant and static-block values interleave in one numeric run. 2131165625 to 2131165627 go
     * to the three blank finals above, then come 2131165628 and 2131165629 here, and 2131165630
     * onward is assigned in the static block again. A number chosen for a new or changed field has
     * to be checked against both the declarations and the static block.
     */
    public static final int design_bottom_navigation_active_text_size = 2131165628;
    public static final int design_bottom_navigation_elevation = 2131165629;
    /**
     * Six blank finals in a row, from this one to design_bottom_navigation_shadow_height, get
     * 2131165630 to 2131165635 in the static block, one each in declaration order. They fill the
     * gap between design_bottom_navigation_elevation at 2131165629 and
     * design_bottom_navigation_text_size at 2131165636.
     */
    public static final int design_bottom_navigation_height;
    public static final int design_bottom_navigation_icon_size;
    public static final int design_bottom_navigation_item_max_width;
    public static final int design_bottom_navigation_item_min_width;
    public static final int design_bottom_navigation_margin;
    public static final int design_bottom_navigation_shadow_height;
    /**
     * Initialized constants resume here at 2131165636, directly after the 2131165635 that the
     * static block gives design_bottom_navigation_shadow_height.
     */
    public static final int design_bottom_navigation_text_size = 2131165636;
    public static final int design_bottom_sheet_elevation = 2131165637;
    public static final int design_bottom_sheet_modal_elevation = 2131165638;
    /**
     * Gets 2131165639 in the static block, the one number between
     * design_bottom_sheet_modal_elevation at 2131165638 and design_fab_border_width at 2131165640.
     * Reading only the initialized lines would make that number look free.
     */
    public static final int design_bottom_sheet_peek_height_min;
    public static final int design_fab_border_width = 2131165640;
    public static final int design_fab_elevation = 2131165641;
    public static final int design_fab_image_size = 2131165642;
    /**
     * These two get 2131165643 and 2131165644, between design_fab_image_size at 2131165642 and
     * design_fab_translation_z_hovered_focused at 2131165645.
     */
    public static final int design_fab_size_mini;
    public static final int design_fab_size_normal;
    public static final int design_fab_translation_z_hovered_focused = 2131165645;
    public static final int design_fab_translation_z_pressed = 2131165646;
    public static final int design_navigation_elevation = 2131165647;
    public static final int design_navigation_icon_padding = 2131165648;
    /**
     * Gets 2131165649 in the static block, between design_navigation_icon_padding at 2131165648
     * and design_navigation_item_horizontal_padding at 2131165650.
     */
    public static final int design_navigation_icon_size;
    public static final int design_navigation_item_horizontal_padding = 2131165650;
    public static final int design_navigation_item_icon_padding = 2131165651;
    public static final int design_navigation_max_width = 2131165652;
    public static final int design_navigation_padding_bottom = 2131165653;
    public static final int design_navigation_separator_vertical_padding = 2131165654;
    public static final int design_snackbar_action_inline_max_width = 2131165655;
    public static final int design_snackbar_action_text_color_alpha = 2131165656;
    public static final int design_snackbar_background_corner_radius = 2131165657;
    public static final int design_snackbar_elevation = 2131165658;
    public static final int design_snackbar_extra_spacing_horizontal = 2131165659;
    public static final int design_snackbar_max_width = 2131165660;
    public static final int design_snackbar_min_width = 2131165661;
    public static final int design_snackbar_padding_horizontal = 2131165662;
    /**
     * These two take 2131165663 and 2131165664 from the static block. They close the run of
     * snackbar constants, which stops at 2131165662 and restarts at 2131165665.
     */
    public static final int design_snackbar_padding_vertical;
    public static final int design_snackbar_padding_vertical_2lines;
    public static final int design_snackbar_text_size = 2131165665;
    public static final int design_tab_max_width = 2131165666;
    /**
     * Gets 2131165667, the number between design_tab_max_width at 2131165666 and
     * design_tab_text_size at 2131165668.
     */
    public static final int design_tab_scrollable_min_width;
    public static final int design_tab_text_size = 2131165668;
    /**
     * These two blank finals take 2131165669 and 2131165670, the last numbers of the design run.
     */
    public static final int design_tab_text_size_2line;
    public static final int design_textinput_caption_translate_y;
    /**
     * The number 2131165671 belongs to no field, so this pair starts at 2131165672 and ends at
     * 2131165673.
     */
    public static final int disabled_alpha_material_dark = 2131165672;
    public static final int disabled_alpha_material_light = 2131165673;
    /**
     * The three fastscroll fields take 2131165692 to 2131165694, after the 18 unused numbers from
     * 2131165674 to 2131165691.
     */
    public static final int fastscroll_default_thickness = 2131165692;
    public static final int fastscroll_margin = 2131165693;
    public static final int fastscroll_minimum_range = 2131165694;
    /**
     * The highlight and hint fields form one unbroken run of seven, 2131165720 to 2131165726. The
     * 25 numbers before it, from 2131165695 to 2131165719, are unused.
     */
    public static final int highlight_alpha_material_colored = 2131165720;
    public static final int highlight_alpha_material_dark = 2131165721;
    public static final int highlight_alpha_material_light = 2131165722;
    public static final int hint_alpha_material_dark = 2131165723;
    public static final int hint_alpha_material_light = 2131165724;
    public static final int hint_pressed_alpha_material_dark = 2131165725;
    public static final int hint_pressed_alpha_material_light = 2131165726;
    /**
     * These three take 2131165749 to 2131165751. The 22 numbers from 2131165727 to 2131165748 go
     * to no field.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165749;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165750;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165751;
    /**
     * The widest unused stretch in the class lies before this field: 203 numbers, from 2131165752
     * to 2131165954. The five material fields then run from 2131165955 to 2131165959.
     */
    public static final int material_emphasis_disabled = 2131165955;
    public static final int material_emphasis_high_type = 2131165956;
    public static final int material_emphasis_medium = 2131165957;
    public static final int material_text_view_test_line_height = 2131165958;
    public static final int material_text_view_test_line_height_override = 2131165959;
    /**
     * The five alert dialog fields take 2131165964 to 2131165968, after four unused numbers
     * starting at 2131165960. From here up to mtrl_toolbar_default_height at 2131166108, every
     * number goes to some field.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 2131165964;
    public static final int mtrl_alert_dialog_background_inset_end = 2131165965;
    public static final int mtrl_alert_dialog_background_inset_start = 2131165966;
    public static final int mtrl_alert_dialog_background_inset_top = 2131165967;
    public static final int mtrl_alert_dialog_picker_background_inset = 2131165968;
    /**
     * The badge fields alternate between the two kinds. These four take 2131165969 to 2131165972
     * in the static block, and mtrl_badge_text_size holds 2131165973 in its declaration.
     * mtrl_badge_with_text_radius then takes 2131165974 in the static block again.
     */
    public static final int mtrl_badge_horizontal_edge_offset;
    public static final int mtrl_badge_long_text_horizontal_padding;
    public static final int mtrl_badge_radius;
    public static final int mtrl_badge_text_horizontal_edge_offset;
    public static final int mtrl_badge_text_size = 2131165973;
    public static final int mtrl_badge_with_text_radius;
    public static final int mtrl_bottomappbar_fab_bottom_margin;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165977;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165978;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165979;
    /**
     * Out of numeric order: this field holds 2131165975, below the 2131165977 to 2131165979 of the
     * three fields above it. 2131165976 goes to mtrl_bottomappbar_fab_bottom_margin in the static
     * block. Declaration order says nothing about value order, so the field above or below is not
     * a numeric neighbour.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165975;
    /**
     * Counting mtrl_bottomappbar_fabOffsetEndMode at 2131165975, the bottom app bar fields cover
     * 2131165975 to 2131165980 with nothing missing, and this field closes that run.
     */
    public static final int mtrl_bottomappbar_height = 2131165980;
    /**
     * The 22 button fields from here to mtrl_btn_z take 2131165981 to 2131166002 in declaration
     * order. All of them are initialized in their declarations.
     */
    public static final int mtrl_btn_corner_radius = 2131165981;
    public static final int mtrl_btn_dialog_btn_min_width = 2131165982;
    public static final int mtrl_btn_disabled_elevation = 2131165983;
    public static final int mtrl_btn_disabled_z = 2131165984;
    public static final int mtrl_btn_elevation = 2131165985;
    public static final int mtrl_btn_focused_z = 2131165986;
    public static final int mtrl_btn_hovered_z = 2131165987;
    public static final int mtrl_btn_icon_btn_padding_left = 2131165988;
    public static final int mtrl_btn_icon_padding = 2131165989;
    public static final int mtrl_btn_inset = 2131165990;
    public static final int mtrl_btn_letter_spacing = 2131165991;
    public static final int mtrl_btn_padding_bottom = 2131165992;
    public static final int mtrl_btn_padding_left = 2131165993;
    public static final int mtrl_btn_padding_right = 2131165994;
    public static final int mtrl_btn_padding_top = 2131165995;
    public static final int mtrl_btn_pressed_z = 2131165996;
    public static final int mtrl_btn_stroke_size = 2131165997;
    public static final int mtrl_btn_text_btn_icon_padding = 2131165998;
    public static final int mtrl_btn_text_btn_padding_left = 2131165999;
    public static final int mtrl_btn_text_btn_padding_right = 2131166000;
    public static final int mtrl_btn_text_size = 2131166001;
    public static final int mtrl_btn_z = 2131166002;
    public static final int mtrl_calendar_action_height = 2131166003;
    public static final int mtrl_calendar_action_padding = 2131166004;
    /**
     * The calendar fields from mtrl_calendar_action_height at 2131166003 to
     * mtrl_calendar_year_width at 2131166043 use all 41 numbers, but 12 of them are set in the
     * static block. These two take 2131166005 and 2131166006.
     */
    public static final int mtrl_calendar_bottom_padding;
    public static final int mtrl_calendar_content_padding;
    public static final int mtrl_calendar_day_corner = 2131166007;
    /**
     * Gets 2131166008, between mtrl_calendar_day_corner at 2131166007 and
     * mtrl_calendar_day_horizontal_padding at 2131166009.
     */
    public static final int mtrl_calendar_day_height;
    public static final int mtrl_calendar_day_horizontal_padding = 2131166009;
    public static final int mtrl_calendar_day_today_stroke = 2131166010;
    public static final int mtrl_calendar_day_vertical_padding = 2131166011;
    /**
     * This and the next two blank finals take 2131166012 to 2131166014, right after
     * mtrl_calendar_day_vertical_padding at 2131166011.
     */
    public static final int mtrl_calendar_day_width;
    public static final int mtrl_calendar_days_of_week_height;
    public static final int mtrl_calendar_dialog_background_inset;
    public static final int mtrl_calendar_header_content_padding = 2131166015;
    public static final int mtrl_calendar_header_content_padding_fullscreen = 2131166016;
    public static final int mtrl_calendar_header_divider_thickness = 2131166017;
    public static final int mtrl_calendar_header_height = 2131166018;
    public static final int mtrl_calendar_header_height_fullscreen = 2131166019;
    public static final int mtrl_calendar_header_selection_line_height = 2131166020;
    public static final int mtrl_calendar_header_text_padding = 2131166021;
    public static final int mtrl_calendar_header_toggle_margin_bottom = 2131166022;
    public static final int mtrl_calendar_header_toggle_margin_top = 2131166023;
    public static final int mtrl_calendar_landscape_header_width = 2131166024;
    /**
     * Six blank finals in a row, through mtrl_calendar_navigation_top_padding, take 2131166025 to
     * 2131166030 in the static block.
     */
    public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis;
    public static final int mtrl_calendar_month_horizontal_padding;
    public static final int mtrl_calendar_month_vertical_padding;
    public static final int mtrl_calendar_navigation_bottom_padding;
    public static final int mtrl_calendar_navigation_height;
    public static final int mtrl_calendar_navigation_top_padding;
    /**
     * Initialized constants pick up again at 2131166031, one past the 2131166030 of
     * mtrl_calendar_navigation_top_padding.
     */
    public static final int mtrl_calendar_pre_l_text_clip_padding = 2131166031;
    public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131166032;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom = 2131166033;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131166034;
    public static final int mtrl_calendar_selection_text_baseline_to_top = 2131166035;
    public static final int mtrl_calendar_text_input_padding_top = 2131166036;
    public static final int mtrl_calendar_title_baseline_to_top = 2131166037;
    public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 2131166038;
    public static final int mtrl_calendar_year_corner = 2131166039;
    public static final int mtrl_calendar_year_height = 2131166040;
    public static final int mtrl_calendar_year_horizontal_padding = 2131166041;
    public static final int mtrl_calendar_year_vertical_padding = 2131166042;
    public static final int mtrl_calendar_year_width = 2131166043;
    public static final int mtrl_card_checked_icon_margin = 2131166044;
    public static final int mtrl_card_checked_icon_size = 2131166045;
    public static final int mtrl_card_corner_radius = 2131166046;
    public static final int mtrl_card_dragged_z = 2131166047;
    public static final int mtrl_card_elevation = 2131166048;
    public static final int mtrl_card_spacing = 2131166049;
    public static final int mtrl_chip_pressed_translation_z = 2131166050;
    public static final int mtrl_chip_text_size = 2131166051;
    /**
     * The three exposed dropdown fields alternate between the two kinds. 2131166052 comes from the
     * static block, 2131166053 is set here, and 2131166054 comes from the static block.
     */
    public static final int mtrl_exposed_dropdown_menu_popup_elevation;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131166053;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding;
    public static final int mtrl_extended_fab_bottom_padding = 2131166055;
    public static final int mtrl_extended_fab_corner_radius = 2131166056;
    public static final int mtrl_extended_fab_disabled_elevation = 2131166057;
    public static final int mtrl_extended_fab_disabled_translation_z = 2131166058;
    public static final int mtrl_extended_fab_elevation = 2131166059;
    public static final int mtrl_extended_fab_end_padding = 2131166060;
    public static final int mtrl_extended_fab_end_padding_icon = 2131166061;
    public static final int mtrl_extended_fab_icon_size = 2131166062;
    public static final int mtrl_extended_fab_icon_text_spacing = 2131166063;
    public static final int mtrl_extended_fab_min_height = 2131166064;
    public static final int mtrl_extended_fab_min_width = 2131166065;
    public static final int mtrl_extended_fab_start_padding = 2131166066;
    public static final int mtrl_extended_fab_start_padding_icon = 2131166067;
    public static final int mtrl_extended_fab_top_padding = 2131166068;
    public static final int mtrl_extended_fab_translation_z_base = 2131166069;
    public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131166070;
    public static final int mtrl_extended_fab_translation_z_pressed = 2131166071;
    public static final int mtrl_fab_elevation = 2131166072;
    public static final int mtrl_fab_min_touch_target = 2131166073;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131166074;
    public static final int mtrl_fab_translation_z_pressed = 2131166075;
    public static final int mtrl_high_ripple_default_alpha = 2131166076;
    public static final int mtrl_high_ripple_focused_alpha = 2131166077;
    public static final int mtrl_high_ripple_hovered_alpha = 2131166078;
    public static final int mtrl_high_ripple_pressed_alpha = 2131166079;
    /**
     * Sits at 2131166080, between the high ripple fields at 2131166076 to 2131166079 and the low
     * ripple fields at 2131166081 to 2131166084, so the ripple values do not form one block.
     */
    public static final int mtrl_large_touch_target = 2131166080;
    public static final int mtrl_low_ripple_default_alpha = 2131166081;
    public static final int mtrl_low_ripple_focused_alpha = 2131166082;
    public static final int mtrl_low_ripple_hovered_alpha = 2131166083;
    public static final int mtrl_low_ripple_pressed_alpha = 2131166084;
    public static final int mtrl_min_touch_target_size = 2131166085;
    public static final int mtrl_navigation_elevation = 2131166086;
    public static final int mtrl_navigation_item_horizontal_padding = 2131166087;
    public static final int mtrl_navigation_item_icon_padding = 2131166088;
    public static final int mtrl_navigation_item_icon_size = 2131166089;
    public static final int mtrl_navigation_item_shape_horizontal_margin = 2131166090;
    public static final int mtrl_navigation_item_shape_vertical_margin = 2131166091;
    public static final int mtrl_shape_corner_size_large_component = 2131166092;
    public static final int mtrl_shape_corner_size_medium_component = 2131166093;
    /**
     * Gets 2131166094 in the static block, between mtrl_shape_corner_size_medium_component at
     * 2131166093 and mtrl_snackbar_action_text_color_alpha at 2131166095.
     */
    public static final int mtrl_shape_corner_size_small_component;
    public static final int mtrl_snackbar_action_text_color_alpha = 2131166095;
    public static final int mtrl_snackbar_background_corner_radius = 2131166096;
    public static final int mtrl_snackbar_background_overlay_color_alpha = 2131166097;
    public static final int mtrl_snackbar_margin = 2131166098;
    public static final int mtrl_switch_thumb_elevation = 2131166099;
    public static final int mtrl_textinput_box_corner_radius_medium = 2131166100;
    public static final int mtrl_textinput_box_corner_radius_small = 2131166101;
    /**
     * These three take 2131166102 to 2131166104 in the static block. They sit between
     * mtrl_textinput_box_corner_radius_small at 2131166101 and
     * mtrl_textinput_end_icon_margin_start at 2131166105.
     */
    public static final int mtrl_textinput_box_label_cutout_padding;
    public static final int mtrl_textinput_box_stroke_width_default;
    public static final int mtrl_textinput_box_stroke_width_focused;
    public static final int mtrl_textinput_end_icon_margin_start = 2131166105;
    public static final int mtrl_textinput_outline_box_expanded_padding = 2131166106;
    public static final int mtrl_textinput_start_icon_margin_end = 2131166107;
    public static final int mtrl_toolbar_default_height = 2131166108;
    /**
     * The 44 numbers from 2131166109 to 2131166152 go to no field. The fifteen notification fields
     * then run without a break from 2131166153 to 2131166167.
     */
    public static final int notification_action_icon_size = 2131166153;
    public static final int notification_action_text_size = 2131166154;
    public static final int notification_big_circle_margin = 2131166155;
    public static final int notification_content_margin_start = 2131166156;
    public static final int notification_large_icon_height = 2131166157;
    public static final int notification_large_icon_width = 2131166158;
    public static final int notification_main_column_padding_top = 2131166159;
    public static final int notification_media_narrow_margin = 2131166160;
    public static final int notification_right_icon_size = 2131166161;
    public static final int notification_right_side_padding_top = 2131166162;
    public static final int notification_small_icon_background_padding = 2131166163;
    public static final int notification_small_icon_size_as_large = 2131166164;
    public static final int notification_subtext_size = 2131166165;
    public static final int notification_top_pad = 2131166166;
    public static final int notification_top_pad_large_text = 2131166167;
    /**
     * Stands alone at 2131166309. The 141 numbers from 2131166168 to 2131166308 before it are
     * unused, and so are the 29 from 2131166310 to 2131166338 after it.
     */
    public static final int test_mtrl_calendar_day_cornerSize = 2131166309;
    /**
     * The eight tooltip fields, 2131166339 to 2131166346, hold the highest values in the class.
     * The top one is 16317301 below Integer.MAX_VALUE, 2147483647, so every value here is positive
     * and fits in an int. A decimal literal past that limit would not compile as an int.
     */
    public static final int tooltip_corner_radius = 2131166339;
    public static final int tooltip_horizontal_padding = 2131166340;
    public static final int tooltip_margin = 2131166341;
    public static final int tooltip_precise_anchor_extra_offset = 2131166342;
    public static final int tooltip_precise_anchor_threshold = 2131166343;
    public static final int tooltip_vertical_padding = 2131166344;
    public static final int tooltip_y_offset_non_touch = 2131166345;
    public static final int tooltip_y_offset_touch = 2131166346;

    static {
        // Every blank final declared above must be assigned exactly once in this block. Java
        // rejects the class if one is left unassigned or assigned twice, and removing a field's
        // declaration means removing its line here too. No assignment reads another field, so the
        // order of the lines does not matter.
        design_appbar_elevation = 2131165625;
        // The lines in this block run in the same order as the blank finals are declared. When a
        // field is added or removed, the two lists can be checked against each other entry by
        // entry.
        design_bottom_navigation_active_item_max_width = 2131165626;
        design_bottom_navigation_active_item_min_width = 2131165627;
        // This line and the five after it give the bottom navigation blank finals 2131165630 to
        // 2131165635. The block skips 2131165628 and 2131165629 because those two fields carry
        // their numbers in their declarations.
        design_bottom_navigation_height = 2131165630;
        design_bottom_navigation_icon_size = 2131165631;
        design_bottom_navigation_item_max_width = 2131165632;
        design_bottom_navigation_item_min_width = 2131165633;
        design_bottom_navigation_margin = 2131165634;
        design_bottom_navigation_shadow_height = 2131165635;
        design_bottom_sheet_peek_height_min = 2131165639;
        design_fab_size_mini = 2131165643;
        design_fab_size_normal = 2131165644;
        design_navigation_icon_size = 2131165649;
        design_snackbar_padding_vertical = 2131165663;
        design_snackbar_padding_vertical_2lines = 2131165664;
        design_tab_scrollable_min_width = 2131165667;
        design_tab_text_size_2line = 2131165669;
        design_textinput_caption_translate_y = 2131165670;
        // From here the block moves up to the 2131165969 range. The numbers it skips, such as
        // 2131165973 for mtrl_badge_text_size, are held by initialized fields.
        mtrl_badge_horizontal_edge_offset = 2131165969;
        mtrl_badge_long_text_horizontal_padding = 2131165970;
        mtrl_badge_radius = 2131165971;
        mtrl_badge_text_horizontal_edge_offset = 2131165972;
        mtrl_badge_with_text_radius = 2131165974;
        // 2131165976 fills the slot between mtrl_bottomappbar_fabOffsetEndMode at 2131165975 and
        // mtrl_bottomappbar_fab_cradle_margin at 2131165977.
        mtrl_bottomappbar_fab_bottom_margin = 2131165976;
        // The twelve lines from here set the calendar blank finals. Each number is one that the
        // initialized calendar declarations leave out. For example, 2131166007 is skipped here
        // because mtrl_calendar_day_corner holds it.
        mtrl_calendar_bottom_padding = 2131166005;
        mtrl_calendar_content_padding = 2131166006;
        mtrl_calendar_day_height = 2131166008;
        mtrl_calendar_day_width = 2131166012;
        mtrl_calendar_days_of_week_height = 2131166013;
        mtrl_calendar_dialog_background_inset = 2131166014;
        // This line and the five after it set 2131166025 through 2131166030. They match the six
        // blank finals declared together after mtrl_calendar_landscape_header_width at 2131166024.
        mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131166025;
        mtrl_calendar_month_horizontal_padding = 2131166026;
        mtrl_calendar_month_vertical_padding = 2131166027;
        mtrl_calendar_navigation_bottom_padding = 2131166028;
        mtrl_calendar_navigation_height = 2131166029;
        mtrl_calendar_navigation_top_padding = 2131166030;
        // The number 2131166053, between these two, belongs to
        // mtrl_exposed_dropdown_menu_popup_vertical_offset, which is initialized in its
        // declaration.
        mtrl_exposed_dropdown_menu_popup_elevation = 2131166052;
        mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131166054;
        mtrl_shape_corner_size_small_component = 2131166094;
        // These last three assignments end the block at 2131166104. No line in the block reads a
        // field or calls a method, so no other class is initialized from here. The initialization
        // of this class therefore cannot loop back into a read of a field still at its default 0.
        mtrl_textinput_box_label_cutout_padding = 2131166102;
        mtrl_textinput_box_stroke_width_default = 2131166103;
        mtrl_textinput_box_stroke_width_focused = 2131166104;
    }
}
