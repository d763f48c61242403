/*
 * Holds named int ids as public static final fields of a final class, with no methods and no
 * mutable state: callers read a field and pass its value to whatever lookup expects that id. Most
 * fields get their value in place, while the rest are blank finals that the static block assigns
 * when the class is initialized. Successive names do not always get successive values, so no id
 * can be derived from another by adding an offset.
 */
package app.resources;

/**
 * Integer resource ids, one per name. A lookup by one of these values only finds its target when
 * the value equals the id the packaged app assigns to that resource.
 */
public final class ResourceIds {

    /**
     * Fields with an initializer are compile-time constants. Classes that read them get the value
     * copied in at compile time, so changing a value here requires rebuilding those classes.
     */
    public static final int accessibility_action_clickable_span = 2131296278;

    /**
     * The custom action ids 0 to 31 form an unbroken run from 2131296279 to 2131296310: that is 32
     * names, and 2131296310 − 2131296279 + 1 = 32, so no other field here holds a value inside
     * that range.
     */
    public static final int accessibility_custom_action_0 = 2131296279;

    public static final int accessibility_custom_action_1 = 2131296280;

    public static final int accessibility_custom_action_10 = 2131296281;

    public static final int accessibility_custom_action_11 = 2131296282;

    public static final int accessibility_custom_action_12 = 2131296283;

    public static final int accessibility_custom_action_13 = 2131296284;

    public static final int accessibility_custom_action_14 = 2131296285;

    public static final int accessibility_custom_action_15 = 2131296286;

    public static final int accessibility_custom_action_16 = 2131296287;

    public static final int accessibility_custom_action_17 = 2131296288;

    public static final int accessibility_custom_action_18 = 2131296289;

    public static final int accessibility_custom_action_19 = 2131296290;

    /**
     * Values rise in the order the names sort as strings. accessibility_custom_action_2
     * (2131296291) therefore follows accessibility_custom_action_19 (2131296290), not
     * accessibility_custom_action_1.
     */
    public static final int accessibility_custom_action_2 = 2131296291;

    public static final int accessibility_custom_action_20 = 2131296292;

    public static final int accessibility_custom_action_21 = 2131296293;

    public static final int accessibility_custom_action_22 = 2131296294;

    public static final int accessibility_custom_action_23 = 2131296295;

    public static final int accessibility_custom_action_24 = 2131296296;

    public static final int accessibility_custom_action_25 = 2131296297;

    public static final int accessibility_custom_action_26 = 2131296298;

    public static final int accessibility_custom_action_27 = 2131296299;

    public static final int accessibility_custom_action_28 = 2131296300;

    public static final int accessibility_custom_action_29 = 2131296301;

    public static final int accessibility_custom_action_3 = 2131296302;

    public static final int accessibility_custom_action_30 = 2131296303;

    public static final int accessibility_custom_action_31 = 2131296304;

    public static final int accessibility_custom_action_4 = 2131296305;

    public static final int accessibility_custom_action_5 = 2131296306;

    public static final int accessibility_custom_action_6 = 2131296307;

    public static final int accessibility_custom_action_7 = 2131296308;

    public static final int accessibility_custom_action_8 = 2131296309;

    public static final int accessibility_custom_action_9 = 2131296310;

    /**
     * Here successive names stop getting successive values: action0 is 2131296311 but action_bar
     * is 2131296324, a step of 13, so code cannot compute a neighbour's id by adding one.
     */
    public static final int action0 = 2131296311;

    public static final int action_bar = 2131296324;

    public static final int action_bar_activity_content = 2131296325;

    public static final int action_bar_container = 2131296327;

    public static final int action_bar_root = 2131296328;

    public static final int action_bar_spinner = 2131296329;

    public static final int action_bar_subtitle = 2131296330;

    public static final int action_bar_title = 2131296331;

    public static final int action_container = 2131296332;

    public static final int action_context_bar = 2131296333;

    public static final int action_divider = 2131296343;

    public static final int action_image = 2131296351;

    public static final int action_menu_divider = 2131296362;

    public static final int action_menu_presenter = 2131296363;

    public static final int action_mode_bar = 2131296364;

    public static final int action_mode_bar_stub = 2131296365;

    public static final int action_mode_close_button = 2131296366;

    public static final int action_text = 2131296376;

    public static final int actions = 2131296380;

    public static final int activity_chooser_view_content = 2131296389;

    public static final int add = 2131296394;

    public static final int alertTitle = 2131296402;

    public static final int async = 2131296492;

    /**
     * Blank final, set in the static block below. Such a field is not a constant expression, so it
     * cannot serve as a switch case label and is read at run time rather than copied into callers.
     */
    public static final int base_container;

    public static final int blocking = 2131296518;

    public static final int bottom = 2131296528;

    public static final int buttonPanel = 2131296540;

    public static final int cancel_action = 2131296544;

    /**
     * Like base_container this has no initializer; it gets 2131296564 in the static block, so
     * reading it from another class triggers initialization of ResourceIds if that has not
     * happened yet.
     */
    public static final int chapter_preview_arrow;

    public static final int chapter_preview_icon;

    public static final int chapter_preview_next_chapter;

    public static final int chapter_preview_title;

    public static final int checkbox = 2131296570;

    public static final int checked = 2131296571;

    public static final int chronometer = 2131296575;

    public static final int content = 2131296626;

    public static final int contentPanel = 2131296627;

    public static final int custom = 2131296695;

    public static final int customPanel = 2131296698;

    public static final int decor_content_parent = 2131296703;

    public static final int default_activity_button = 2131296704;

    public static final int dialog_button = 2131296716;

    public static final int edit_query = 2131296755;

    public static final int end = 2131296764;

    public static final int end_padder = 2131296767;

    public static final int expand_activities_button = 2131296785;

    public static final int expanded_menu = 2131296786;

    /**
     * Assigned 2131296813 in the static block, one below font_size_div_1 at 2131296814, so by
     * value the blank finals sit interleaved among the constants rather than in a separate group.
     */
    public static final int font_selection_indicator;

    public static final int font_size_div_1 = 2131296814;

    public static final int font_size_div_2 = 2131296815;

    public static final int font_size_div_3 = 2131296816;

    /**
     * font_size_page_number_divider (2131296817) and font_size_selection_1 to 4 (2131296818 to
     * 2131296821) continue the run after font_size_div_3 at 2131296816;
     * font_size_selection_template at 2131296823 leaves 2131296822 held by no field here.
     */
    public static final int font_size_page_number_divider;

    public static final int font_size_selection_1;

    public static final int font_size_selection_2;

    public static final int font_size_selection_3;

    public static final int font_size_selection_4;

    /**
     * Unlike its four numbered siblings this one has an initializer, so it can be a switch case
     * label while font_size_selection_1 to font_size_selection_4 cannot.
     */
    public static final int font_size_selection_template = 2131296823;

    public static final int font_size_setting_view;

    public static final int forever = 2131296827;

    public static final int group_divider = 2131296844;

    public static final int home = 2131296859;

    public static final int icon = 2131296862;

    public static final int icon_group = 2131296864;

    public static final int image = 2131296868;

    public static final int info = 2131296882;

    public static final int italic = 2131296891;

    public static final int item_touch_helper_previous_elevation = 2131296895;

    public static final int left = 2131296925;

    /**
     * line1 and line3 hold adjacent values, 2131296949 and 2131296950; the digit in a name says
     * nothing about how far apart the ids are.
     */
    public static final int line1 = 2131296949;

    public static final int line3 = 2131296950;

    /**
     * listMode sorts before list_item because uppercase M (0x4D) comes before underscore (0x5F) in
     * character order, which is why its value 2131296956 is one lower than 2131296957.
     */
    public static final int listMode = 2131296956;

    public static final int list_item = 2131296957;

    public static final int lower_preview = 2131297002;

    public static final int media_actions = 2131297031;

    public static final int message = 2131297056;

    public static final int multiply = 2131297091;

    public static final int none = 2131297133;

    public static final int normal = 2131297134;

    public static final int notification_background = 2131297187;

    public static final int notification_main_column = 2131297188;

    public static final int notification_main_column_container = 2131297189;

    public static final int off = 2131297190;

    public static final int on = 2131297198;

    /**
     * Blank final set to 2131297218 in the static block, just below page_number_setting_view at
     * 2131297219 and three below parentPanel at 2131297222.
     */
    public static final int page_number_button;

    public static final int page_number_setting_view;

    public static final int parentPanel = 2131297222;

    public static final int poptip_arrow = 2131297233;

    public static final int poptip_bottom_gradient = 2131297234;

    public static final int poptip_container = 2131297235;

    /**
     * preview_image, preview_title and previewable_contents_container get 2131297239 to 2131297241
     * in the static block; previewable sorts last because the letter a (0x61) follows underscore
     * (0x5F).
     */
    public static final int preview_image;

    public static final int preview_title;

    public static final int previewable_contents_container;

    public static final int progress_circular = 2131297249;

    public static final int progress_horizontal = 2131297250;

    public static final int radio = 2131297256;

    public static final int reader_stub_view = 2131297262;

    public static final int reader_web_view = 2131297263;

    public static final int right = 2131297293;

    public static final int right_icon = 2131297295;

    public static final int right_side = 2131297296;

    public static final int screen = 2131297320;

    public static final int scrollIndicatorDown = 2131297322;

    public static final int scrollIndicatorUp = 2131297323;

    public static final int scrollView = 2131297324;

    public static final int search_badge = 2131297329;

    public static final int search_bar = 2131297331;

    public static final int search_button = 2131297332;

    public static final int search_close_btn = 2131297334;

    public static final int search_edit_frame = 2131297338;

    public static final int search_go_btn = 2131297342;

    public static final int search_mag_icon = 2131297348;

    public static final int search_plate = 2131297353;

    public static final int search_src_text = 2131297369;

    public static final int search_voice_btn = 2131297375;

    public static final int select_dialog_listview = 2131297382;

    public static final int shortcut = 2131297395;

    public static final int spacer = 2131297428;

    public static final int split_action_bar = 2131297430;

    public static final int src_atop = 2131297433;

    public static final int src_in = 2131297434;

    public static final int src_over = 2131297435;

    public static final int start = 2131297445;

    public static final int status_bar_latest_event_content = 2131297454;

    /**
     * Together with the six stub_exhibit fields that follow, this covers 2131297475 to 2131297481
     * with no gap: seven fields, one set by an initializer and six assigned in the static block.
     */
    public static final int stub_exhibit_chapter_thumbnail;

    /**
     * This one has an initializer while its neighbours are blank finals, yet the values still run
     * in name order: 2131297475, then this 2131297476, then stub_exhibit_download_button
     * 2131297477.
     */
    public static final int stub_exhibit_chapter_thumbnail_group = 2131297476;

    public static final int stub_exhibit_download_button;

    public static final int stub_exhibit_downloading_indicator_group;

    public static final int stub_exhibit_downloading_progress_label;

    public static final int stub_exhibit_message;

    public static final int stub_exhibit_title_thumbnail;

    /**
     * At 2131297482 this directly follows stub_exhibit_title_thumbnail, whose 2131297481 is set in
     * the static block, so the order holds across both ways of assigning.
     */
    public static final int submenuarrow = 2131297482;

    public static final int submit_area = 2131297483;

    public static final int tabMode = 2131297495;

    /**
     * The eight tag_ ids run from 2131297501 to 2131297508: 2131297508 − 2131297501 + 1 = 8, so no
     * other field here holds a value between them.
     */
    public static final int tag_accessibility_actions = 2131297501;

    public static final int tag_accessibility_clickable_spans = 2131297502;

    public static final int tag_accessibility_heading = 2131297503;

    public static final int tag_accessibility_pane_title = 2131297504;

    public static final int tag_screen_reader_focusable = 2131297505;

    public static final int tag_transition_group = 2131297506;

    public static final int tag_unhandled_key_event_manager = 2131297507;

    public static final int tag_unhandled_key_listeners = 2131297508;

    public static final int text = 2131297533;

    /**
     * text2 at 2131297534 sorts before textSpacerNoButtons at 2131297536 because the digit 2
     * precedes uppercase S.
     */
    public static final int text2 = 2131297534;

    public static final int textSpacerNoButtons = 2131297536;

    public static final int textSpacerNoTitle = 2131297537;

    public static final int time = 2131297550;

    public static final int title = 2131297554;

    /**
     * titleDividerNoCustom (2131297555) comes before title_template (2131297562) since uppercase D
     * precedes underscore.
     */
    public static final int titleDividerNoCustom = 2131297555;

    public static final int title_template = 2131297562;

    public static final int top = 2131297566;

    public static final int topPanel = 2131297567;

    public static final int unchecked = 2131297602;

    public static final int uniform = 2131297603;

    public static final int up = 2131297607;

    public static final int upper_preview = 2131297612;

    /**
     * webView at 2131297653 precedes web_reader_scrollview at 2131297655 because uppercase V
     * (0x56) comes before underscore (0x5F).
     */
    public static final int webView = 2131297653;

    public static final int web_reader_scrollview = 2131297655;

    /**
     * The largest value in the class at 2131297671; every id here lies between 2131296278 and
     * this, below Integer.MAX_VALUE 2147483647, so each fits in an int as a positive number.
     */
    public static final int wrap_content = 2131297671;

    static {
        // Java requires each blank final above to be assigned exactly once here, and rejects the
        // class if one is skipped or set twice. These values keep the same sorted order:
        // base_container 2131296516 falls between async 2131296492 and blocking 2131296518.
        base_container = 2131296516;
        // The four chapter_preview ids take consecutive values 2131296564 to 2131296567, ending
        // three below checkbox at 2131296570.
        chapter_preview_arrow = 2131296564;
        chapter_preview_icon = 2131296565;
        chapter_preview_next_chapter = 2131296566;
        chapter_preview_title = 2131296567;
        // No assignment here reads another field, so reordering these lines would not change any
        // value; only the number assigned to each name matters.
        font_selection_indicator = 2131296813;
        font_size_page_number_divider = 2131296817;
        font_size_selection_1 = 2131296818;
        font_size_selection_2 = 2131296819;
        font_size_selection_3 = 2131296820;
        font_size_selection_4 = 2131296821;
        font_size_setting_view = 2131296824;
        // page_number_button and page_number_setting_view take the adjacent values 2131297218 and
        // 2131297219.
        page_number_button = 2131297218;
        page_number_setting_view = 2131297219;
        preview_image = 2131297239;
        preview_title = 2131297240;
        previewable_contents_container = 2131297241;
        // 2131297475 here and 2131297477 for stub_exhibit_download_button skip one value; that one
        // belongs to the constant declared between them, so a value given to a new field must not
        // repeat it.
        stub_exhibit_chapter_thumbnail = 2131297475;
        stub_exhibit_download_button = 2131297477;
        stub_exhibit_downloading_indicator_group = 2131297478;
        stub_exhibit_downloading_progress_label = 2131297479;
        stub_exhibit_message = 2131297480;
        // Once this block completes, every blank final holds its value; the JVM makes another
        // thread that reads one of them during initialization wait until the block has finished.
        stub_exhibit_title_thumbnail = 2131297481;
    }
}
