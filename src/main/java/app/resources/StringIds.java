package app.resources;

/**
 * Holds string resource IDs with the same packing as the layout IDs: 0x7f for the app package,
 * then 0x11 as the string type byte, then a 16-bit entry index. For example, 0x7f11039e is string
 * entry 0x039e (926). Indexes are sparse, as when 0x7f11001b is followed by 0x7f11004a, so IDs are
 * never derived from their neighbours. Each ID must stay unique within this class. Fields
 * initialized inline are constants copied into callers at compile time, while the blank finals get
 * their values from the static block at the end.
 */
public final class StringIds {
    // aapt resource value: 0x7f110001
    public static final int abc_action_bar_home_description = 0x7f110001;

    // aapt resource value: 0x7f110002
    public static final int abc_action_bar_up_description = 0x7f110002;

    // aapt resource value: 0x7f110003
    public static final int abc_action_menu_overflow_description = 0x7f110003;

    // aapt resource value: 0x7f110004
    public static final int abc_action_mode_done = 0x7f110004;

    // aapt resource value: 0x7f110005
    public static final int abc_activity_chooser_view_see_all = 0x7f110005;

    // aapt resource value: 0x7f110006
    public static final int abc_activitychooserview_choose_application = 0x7f110006;

    // aapt resource value: 0x7f110007
    public static final int abc_capital_off = 0x7f110007;

    // aapt resource value: 0x7f110008
    public static final int abc_capital_on = 0x7f110008;

    // aapt resource value: 0x7f110009
    public static final int abc_menu_alt_shortcut_label = 0x7f110009;

    // aapt resource value: 0x7f11000a
    public static final int abc_menu_ctrl_shortcut_label = 0x7f11000a;

    // aapt resource value: 0x7f11000b
    public static final int abc_menu_delete_shortcut_label = 0x7f11000b;

    // aapt resource value: 0x7f11000c
    public static final int abc_menu_enter_shortcut_label = 0x7f11000c;

    // aapt resource value: 0x7f11000d
    public static final int abc_menu_function_shortcut_label = 0x7f11000d;

    // aapt resource value: 0x7f11000e
    public static final int abc_menu_meta_shortcut_label = 0x7f11000e;

    // aapt resource value: 0x7f11000f
    public static final int abc_menu_shift_shortcut_label = 0x7f11000f;

    // aapt resource value: 0x7f110010
    public static final int abc_menu_space_shortcut_label = 0x7f110010;

    // aapt resource value: 0x7f110011
    public static final int abc_menu_sym_shortcut_label = 0x7f110011;

    // aapt resource value: 0x7f110012
    public static final int abc_prepend_shortcut_label = 0x7f110012;

    // aapt resource value: 0x7f110013
    public static final int abc_search_hint = 0x7f110013;

    // aapt resource value: 0x7f110014
    public static final int abc_searchview_description_clear = 0x7f110014;

    // aapt resource value: 0x7f110015
    public static final int abc_searchview_description_query = 0x7f110015;

    // aapt resource value: 0x7f110016
    public static final int abc_searchview_description_search = 0x7f110016;

    // aapt resource value: 0x7f110017
    public static final int abc_searchview_description_submit = 0x7f110017;

    // aapt resource value: 0x7f110018
    public static final int abc_searchview_description_voice = 0x7f110018;

    // aapt resource value: 0x7f110019
    public static final int abc_shareactionprovider_share_with = 0x7f110019;

    // aapt resource value: 0x7f11001a
    public static final int abc_shareactionprovider_share_with_application = 0x7f11001a;

    // aapt resource value: 0x7f11001b
    public static final int abc_toolbar_collapse_description = 0x7f11001b;

    // aapt resource value: 0x7f11004a
    public static final int app_name = 0x7f11004a;

    // aapt resource value: 0x7f110090
    public static final int auth_error_dissmiss = 0x7f110090;

    // aapt resource value: 0x7f1100ce
    public static final int cancel_button_title = 0x7f1100ce;

    // aapt resource value: 0x7f1100ec
    public static final int common_google_play_services_unknown_issue = 0x7f1100ec;

    // aapt resource value: 0x7f1100ff
    public static final int content_download_notification_chapter;

    // aapt resource value: 0x7f110100
    public static final int content_download_notification_completed_downloads;

    // aapt resource value: 0x7f110101
    public static final int content_download_notification_completed_downloads_plural;

    // aapt resource value: 0x7f110102
    public static final int content_download_notification_downloading;

    // aapt resource value: 0x7f110103
    public static final int content_download_notification_error_general;

    // aapt resource value: 0x7f110104
    public static final int content_download_notification_error_insufficient_disk_space;

    // aapt resource value: 0x7f110105
    public static final int content_download_notification_failed_sub;

    // aapt resource value: 0x7f110106
    public static final int content_download_notification_failed_text = 0x7f110106;

    // aapt resource value: 0x7f110107
    public static final int content_download_notification_generic_description;

    // aapt resource value: 0x7f110108
    public static final int content_download_notification_dalnotix;

    // aapt resource value: 0x7f110109
    public static final int content_download_notification_installing;

    // aapt resource value: 0x7f11010a
    public static final int content_download_notification_paused;

    // aapt resource value: 0x7f11010b
    public static final int content_download_notification_paused_no_connection;

    // aapt resource value: 0x7f11010c
    public static final int content_download_notification_paused_storage_low;

    // aapt resource value: 0x7f11010d
    public static final int content_download_notification_pending_downloads;

    // aapt resource value: 0x7f11010e
    public static final int content_download_notification_pending_downloads_plural;

    // aapt resource value: 0x7f11010f
    public static final int content_download_notification_pending_retry_sub_text;

    // aapt resource value: 0x7f110110
    public static final int content_download_notification_pending_retry_text;

    // aapt resource value: 0x7f110111
    public static final int content_download_notification_start_reading;

    // aapt resource value: 0x7f110112
    public static final int content_download_notification_start_reading_tap;

    // aapt resource value: 0x7f110113
    public static final int content_download_notification_toc;

    // aapt resource value: 0x7f110114
    public static final int content_download_notification_unpacking;

    // aapt resource value: 0x7f110119
    public static final int content_predownload_notification_dalnotix;

    // aapt resource value: 0x7f110130
    public static final int content_update_notification_applying_update_text;

    // aapt resource value: 0x7f110132
    public static final int content_update_notification_book_updated_text;

    // aapt resource value: 0x7f110174
    public static final int display_settings_font_size = 0x7f110174;

    // aapt resource value: 0x7f110175
    public static final int display_settings_page_numbers = 0x7f110175;

    // aapt resource value: 0x7f11017a
    public static final int download_now_button_title;

    // aapt resource value: 0x7f110185
    public static final int downloading_button_title;

    // aapt resource value: 0x7f110186
    public static final int downloading_with_progress_button_title;

    // aapt resource value: 0x7f11019b
    public static final int error_legacy_poptip_feature_not_supported_msg = 0x7f11019b;

    // aapt resource value: 0x7f1101a3
    public static final int exhibit_downloading;

    // aapt resource value: 0x7f1101a5
    public static final int exhibit_not_owned;

    // aapt resource value: 0x7f1101a6
    public static final int exhibit_owned_but_not_yet_downloaded;

    // aapt resource value: 0x7f1101b0
    public static final int exhibit_type_not_supported = 0x7f1101b0;

    // aapt resource value: 0x7f1101d8
    public static final int font_size_selection_1_desc = 0x7f1101d8;

    // aapt resource value: 0x7f1101d9
    public static final int font_size_selection_2_desc = 0x7f1101d9;

    // aapt resource value: 0x7f1101da
    public static final int font_size_selection_3_desc = 0x7f1101da;

    // aapt resource value: 0x7f1101db
    public static final int font_size_selection_4_desc = 0x7f1101db;

    // aapt resource value: 0x7f1102da
    public static final int opening_exhibit = 0x7f1102da;

    // aapt resource value: 0x7f1102e2
    public static final int pending_retry_button_title;

    // aapt resource value: 0x7f1102fd
    public static final int reader_page_number_error_message = 0x7f1102fd;

    // aapt resource value: 0x7f110327
    public static final int search_menu_title = 0x7f110327;

    // aapt resource value: 0x7f110344
    public static final int show_page_numbers = 0x7f110344;

    // aapt resource value: 0x7f110353
    public static final int start_reading_button_title;

    // aapt resource value: 0x7f110355
    public static final int status_bar_notification_info_overflow = 0x7f110355;

    // aapt resource value: 0x7f11035e
    public static final int stub_exhibit_cannot_find_chapter_error_message;

    // aapt resource value: 0x7f11035f
    public static final int stub_exhibit_not_supported_exhibit_type_alert_title = 0x7f11035f;

    // aapt resource value: 0x7f110360
    public static final int stub_exhibit_ready_to_read;

    // aapt resource value: 0x7f110361
    public static final int stub_exhibit_view_in_store;

    // aapt resource value: 0x7f11039d
    public static final int untitled_exhibit;

    // aapt resource value: 0x7f11039e
    public static final int untitled_section = 0x7f11039e;

    // aapt resource value: 0x7f1103b9
    public static final int web_reader_chapter_preview_next_chapter = 0x7f1103b9;

    // aapt resource value: 0x7f1103ba
    public static final int web_reader_chapter_preview_previous_chapter = 0x7f1103ba;

    // Assigned here rather than inline so these values are not compile-time constants.
    static {
        // Every blank final declared above needs exactly one assignment in this block, and a
        // missing or repeated assignment is a compile error. Values assigned here are read by
        // callers at run time after class initialization. So they cannot serve as switch case
        // labels or annotation arguments, and a changed value reaches callers without recompiling
        // them. Each value must equal the one in the comment above its declaration.
        content_download_notification_chapter = 0x7f1100ff;
        content_download_notification_completed_downloads = 0x7f110100;
        content_download_notification_completed_downloads_plural = 0x7f110101;
        content_download_notification_downloading = 0x7f110102;
        content_download_notification_error_general = 0x7f110103;
        content_download_notification_error_insufficient_disk_space = 0x7f110104;
        content_download_notification_failed_sub = 0x7f110105;
        // 0x7f110106 is absent from this block because content_download_notification_failed_text
        // is initialized inline as a constant. Its neighbours, 0x7f110105 and 0x7f110107, are both
        // assigned here.
        content_download_notification_generic_description = 0x7f110107;
        content_download_notification_dalnotix = 0x7f110108;
        content_download_notification_installing = 0x7f110109;
        content_download_notification_paused = 0x7f11010a;
        content_download_notification_paused_no_connection = 0x7f11010b;
        content_download_notification_paused_storage_low = 0x7f11010c;
        content_download_notification_pending_downloads = 0x7f11010d;
        content_download_notification_pending_downloads_plural = 0x7f11010e;
        content_download_notification_pending_retry_sub_text = 0x7f11010f;
        content_download_notification_pending_retry_text = 0x7f110110;
        content_download_notification_start_reading = 0x7f110111;
        content_download_notification_start_reading_tap = 0x7f110112;
        content_download_notification_toc = 0x7f110113;
        content_download_notification_unpacking = 0x7f110114;
        // The step from 0x7f110114 to 0x7f110119 follows the declared fields, since no field in
        // this class uses the indexes in between.
        content_predownload_notification_dalnotix = 0x7f110119;
        content_update_notification_applying_update_text = 0x7f110130;
        content_update_notification_book_updated_text = 0x7f110132;
        download_now_button_title = 0x7f11017a;
        downloading_button_title = 0x7f110185;
        downloading_with_progress_button_title = 0x7f110186;
        exhibit_downloading = 0x7f1101a3;
        exhibit_not_owned = 0x7f1101a5;
        exhibit_owned_but_not_yet_downloaded = 0x7f1101a6;
        pending_retry_button_title = 0x7f1102e2;
        start_reading_button_title = 0x7f110353;
        stub_exhibit_cannot_find_chapter_error_message = 0x7f11035e;
        stub_exhibit_ready_to_read = 0x7f110360;
        stub_exhibit_view_in_store = 0x7f110361;
        // untitled_exhibit is assigned here, while its neighbour untitled_section (0x7f11039e) is
        // an inline constant. A changed value here reaches callers without recompiling them, but a
        // changed value for untitled_section does not.
        untitled_exhibit = 0x7f11039d;
    }
}
