package app.resources;

/**
 * Holds layout resource IDs. Each value packs three parts: the top byte 0x7f marks the app's own
 * package, the next byte is the resource type, and the low 16 bits are the entry index. Every
 * layout here shares the type byte 0x0c, so 0x7f0c0144 is layout entry 0x0144 (324). Entry indexes
 * skip values; for example, 0x7f0c011e is followed by 0x7f0c0120. IDs must therefore never be
 * computed by adding an offset to a neighbour. Fields initialized inline are compile-time
 * constants, and Java copies them into the classes that read them. Changing one of those values
 * has no effect in callers until they are recompiled too.
 */
public final class LayoutIds {
    // aapt resource value: 0x7f0c0004
    public static final int abc_action_bar_title_item = 0x7f0c0004;

    // aapt resource value: 0x7f0c0005
    public static final int abc_action_bar_up_container = 0x7f0c0005;

    // aapt resource value: 0x7f0c0006
    public static final int abc_action_menu_item_layout = 0x7f0c0006;

    // aapt resource value: 0x7f0c0007
    public static final int abc_action_menu_layout = 0x7f0c0007;

    // aapt resource value: 0x7f0c0008
    public static final int abc_action_mode_bar = 0x7f0c0008;

    // aapt resource value: 0x7f0c0009
    public static final int abc_action_mode_close_item_material = 0x7f0c0009;

    // aapt resource value: 0x7f0c000a
    public static final int abc_activity_chooser_view = 0x7f0c000a;

    // aapt resource value: 0x7f0c000b
    public static final int abc_activity_chooser_view_list_item = 0x7f0c000b;

    // aapt resource value: 0x7f0c000c
    public static final int abc_alert_dialog_button_bar_material = 0x7f0c000c;

    // aapt resource value: 0x7f0c000d
    public static final int abc_alert_dialog_material = 0x7f0c000d;

    // aapt resource value: 0x7f0c000e
    public static final int abc_alert_dialog_title_material = 0x7f0c000e;

    // aapt resource value: 0x7f0c000f
    public static final int abc_cascading_menu_item_layout = 0x7f0c000f;

    // aapt resource value: 0x7f0c0010
    public static final int abc_dialog_title_material = 0x7f0c0010;

    // aapt resource value: 0x7f0c0011
    public static final int abc_expanded_menu_layout = 0x7f0c0011;

    // aapt resource value: 0x7f0c0012
    public static final int abc_list_menu_item_checkbox = 0x7f0c0012;

    // aapt resource value: 0x7f0c0013
    public static final int abc_list_menu_item_icon = 0x7f0c0013;

    // aapt resource value: 0x7f0c0014
    public static final int abc_list_menu_item_layout = 0x7f0c0014;

    // aapt resource value: 0x7f0c0015
    public static final int abc_list_menu_item_radio = 0x7f0c0015;

    // aapt resource value: 0x7f0c0016
    public static final int abc_popup_menu_header_item_layout = 0x7f0c0016;

    // aapt resource value: 0x7f0c0017
    public static final int abc_popup_menu_item_layout = 0x7f0c0017;

    // aapt resource value: 0x7f0c0018
    public static final int abc_screen_content_include = 0x7f0c0018;

    // aapt resource value: 0x7f0c0019
    public static final int abc_screen_simple = 0x7f0c0019;

    // aapt resource value: 0x7f0c001a
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0c001a;

    // aapt resource value: 0x7f0c001b
    public static final int abc_screen_toolbar = 0x7f0c001b;

    // aapt resource value: 0x7f0c001c
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0c001c;

    // aapt resource value: 0x7f0c001d
    public static final int abc_search_view = 0x7f0c001d;

    // aapt resource value: 0x7f0c001e
    public static final int abc_select_dialog_material = 0x7f0c001e;

    // aapt resource value: 0x7f0c001f
    public static final int abc_tooltip = 0x7f0c001f;

    // aapt resource value: 0x7f0c0065
    public static final int chapter_preview = 0x7f0c0065;

    // aapt resource value: 0x7f0c0073
    public static final int custom_dialog = 0x7f0c0073;

    // aapt resource value: 0x7f0c0087
    public static final int display_settings_view = 0x7f0c0087;

    // aapt resource value: 0x7f0c011b
    public static final int notification_action = 0x7f0c011b;

    // aapt resource value: 0x7f0c011c
    public static final int notification_action_tombstone = 0x7f0c011c;

    // aapt resource value: 0x7f0c011d
    public static final int notification_media_action = 0x7f0c011d;

    // aapt resource value: 0x7f0c011e
    public static final int notification_media_cancel_action = 0x7f0c011e;

    // aapt resource value: 0x7f0c0120
    public static final int notification_template_big_media = 0x7f0c0120;

    // aapt resource value: 0x7f0c0121
    public static final int notification_template_big_media_custom = 0x7f0c0121;

    // aapt resource value: 0x7f0c0122
    public static final int notification_template_big_media_narrow = 0x7f0c0122;

    // aapt resource value: 0x7f0c0123
    public static final int notification_template_big_media_narrow_custom = 0x7f0c0123;

    // aapt resource value: 0x7f0c0124
    public static final int notification_template_custom_big = 0x7f0c0124;

    // aapt resource value: 0x7f0c0125
    public static final int notification_template_icon_group = 0x7f0c0125;

    // aapt resource value: 0x7f0c0126
    public static final int notification_template_lines_media = 0x7f0c0126;

    // aapt resource value: 0x7f0c0127
    public static final int notification_template_media = 0x7f0c0127;

    // aapt resource value: 0x7f0c0128
    public static final int notification_template_media_custom = 0x7f0c0128;

    // aapt resource value: 0x7f0c0129
    public static final int notification_template_part_chronometer = 0x7f0c0129;

    // aapt resource value: 0x7f0c012a
    public static final int notification_template_part_time = 0x7f0c012a;

    // aapt resource value: 0x7f0c0141
    public static final int previewable_view_container;

    // aapt resource value: 0x7f0c0144
    public static final int readercard_lower_preview = 0x7f0c0144;

    // aapt resource value: 0x7f0c0145
    public static final int readercard_upper_preview = 0x7f0c0145;

    // aapt resource value: 0x7f0c0152
    public static final int select_dialog_item_material = 0x7f0c0152;

    // aapt resource value: 0x7f0c0153
    public static final int select_dialog_multichoice_material = 0x7f0c0153;

    // aapt resource value: 0x7f0c0154
    public static final int select_dialog_singlechoice_material = 0x7f0c0154;

    // aapt resource value: 0x7f0c0161
    public static final int stub_exhibit_actionable_ui_group = 0x7f0c0161;

    // aapt resource value: 0x7f0c0162
    public static final int stub_exhibit_thumbnail_group = 0x7f0c0162;

    // aapt resource value: 0x7f0c0163
    public static final int stub_exhibit_view = 0x7f0c0163;

    // aapt resource value: 0x7f0c0164
    public static final int support_simple_spinner_dropdown_item = 0x7f0c0164;

    // aapt resource value: 0x7f0c018d
    public static final int web_reader_poptip = 0x7f0c018d;

    // aapt resource value: 0x7f0c018e
    public static final int web_reader_scrollview = 0x7f0c018e;

    // aapt resource value: 0x7f0c018f
    public static final int web_reader_webview = 0x7f0c018f;

    // Assigned here rather than inline so the value is not a compile-time constant.
    static {
        // previewable_view_container is a blank final, so Java requires exactly one assignment to
        // it here, and removing this line stops the class compiling. Because the value is not a
        // constant, callers read it from this class at run time instead of embedding it. For the
        // same reason it cannot be used as a switch case label or an annotation argument. It must
        // stay equal to the value in the comment above its declaration.
        previewable_view_container = 0x7f0c0141;
    }
}
