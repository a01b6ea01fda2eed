/*
 * Gives fixed integer ids to string resource names, grouped by name prefix, for code that looks up
 * strings by id instead of by name. Each field is a public static final int set from a literal, so
 * the class holds no state and needs no call order.
 */
package app.res.strings;

/**
 * Every field is a compile-time constant, so javac copies its value into each class that reads it.
 * Changing a number here does not reach callers that are already compiled until they are compiled
 * again, and a mismatch would make a caller fetch the wrong string.
 */
public final class StringIds {
    /**
     * This block runs from 2131755008 to 2131755036 in steps of exactly one, so each id is unique
     * inside it. Adding a name in the middle would mean renumbering every field after it.
     */
    public static final int abc_action_bar_home_description = 2131755008;
    public static final int abc_action_bar_up_description = 2131755009;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    public static final int abc_activitychooserview_choose_application = 2131755013;
    public static final int abc_capital_off = 2131755014;
    public static final int abc_capital_on = 2131755015;
    /**
     * The eleven font_family ids are ordinary string ids like the rest, so they resolve to text
     * values and not to font objects.
     */
    public static final int abc_font_family_body_1_material = 2131755016;
    public static final int abc_font_family_body_2_material = 2131755017;
    public static final int abc_font_family_button_material = 2131755018;
    public static final int abc_font_family_caption_material = 2131755019;
    public static final int abc_font_family_display_1_material = 2131755020;
    public static final int abc_font_family_display_2_material = 2131755021;
    public static final int abc_font_family_display_3_material = 2131755022;
    public static final int abc_font_family_display_4_material = 2131755023;
    public static final int abc_font_family_headline_material = 2131755024;
    public static final int abc_font_family_menu_material = 2131755025;
    public static final int abc_font_family_subhead_material = 2131755026;
    public static final int abc_font_family_title_material = 2131755027;
    public static final int abc_search_hint = 2131755028;
    public static final int abc_searchview_description_clear = 2131755029;
    public static final int abc_searchview_description_query = 2131755030;
    public static final int abc_searchview_description_search = 2131755031;
    public static final int abc_searchview_description_submit = 2131755032;
    public static final int abc_searchview_description_voice = 2131755033;
    public static final int abc_shareactionprovider_share_with = 2131755034;
    public static final int abc_shareactionprovider_share_with_application = 2131755035;
    public static final int abc_toolbar_collapse_description = 2131755036;

    // Media Router
    public static final int mr_button_content_description = 2131755112;
    /**
     * Ids are consecutive within a block but jump between blocks, here from 2131755036 to
     * 2131755112. Code must use the named constant and never work out an id by adding an offset to
     * another one.
     */
    public static final int mr_cast_button_connected = 2131755113;
    public static final int mr_cast_button_connecting = 2131755114;
    public static final int mr_cast_button_disconnected = 2131755115;
    public static final int mr_chooser_searching = 2131755116;
    public static final int mr_chooser_title = 2131755117;
    public static final int mr_controller_album_art = 2131755118;
    public static final int mr_controller_casting_screen = 2131755119;
    public static final int mr_controller_close_description = 2131755120;
    public static final int mr_controller_collapse_group = 2131755121;
    public static final int mr_controller_disconnect = 2131755122;
    public static final int mr_controller_expand_group = 2131755123;
    public static final int mr_controller_no_info_available = 2131755124;
    public static final int mr_controller_no_media_selected = 2131755125;
    public static final int mr_controller_pause = 2131755126;
    public static final int mr_controller_play = 2131755127;
    public static final int mr_controller_stop = 2131755128;
    public static final int mr_controller_stop_casting = 2131755129;
    public static final int mr_controller_volume_slider = 2131755130;
    public static final int mr_system_route_name = 2131755131;
    public static final int mr_user_route_category_name = 2131755132;

    /**
     * These two ids, 2131755150 and 2131755151, follow the previous block after a jump of 18. No
     * value in the class repeats, so reverse lookup from id to name is unambiguous.
     */
    public static final int search_menu_title = 2131755150;
    public static final int status_bar_notification_info_overflow = 2131755151;
}
