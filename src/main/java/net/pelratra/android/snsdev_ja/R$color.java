package net.pelratra.android.snsdev_ja;

/**
 * Each field is a resource ID of the form 0x7F08xxxx, not an ARGB color. Passing the int straight
 * to a paint or text color would draw whatever its bits happen to encode, so resolve it through
 * Resources first. The type byte 0x08 keeps these IDs apart from the anim, array, attr and bool
 * IDs. A value copied here from another class would point at the wrong kind of resource.
 */
public final class R$color {
    /**
     * The first entry, 2131230720, is 0x7F080000, entry 0. Each following field adds one, so a
     * field's position in this list equals its low 16 bits.
     */
    public static final int lobi_banner_background = 2131230720;
    public static final int lobi_black = 2131230721;
    public static final int lobi_blue_groups_visibility = 2131230722;
    public static final int lobi_brown = 2131230723;
    public static final int lobi_chat_list_assets_information_frame = 2131230724;
    public static final int lobi_chat_megamenu_background = 2131230725;
    public static final int lobi_chat_megamenu_backview = 2131230726;
    public static final int lobi_chat_megamenu_item_enable = 2131230727;
    public static final int lobi_chat_megamenu_pressed = 2131230728;
    public static final int lobi_chat_reply_background = 2131230729;
    public static final int lobi_common_row_translucent_gray_off = 2131230730;
    public static final int lobi_common_row_translucent_gray_on = 2131230731;
    public static final int lobi_gray = 2131230732;
    public static final int lobi_gray_light = 2131230733;
    public static final int lobi_green_groups_visibility = 2131230734;
    public static final int lobi_group_user_account_row_background_on = 2131230735;
    public static final int lobi_main_background = 2131230736;
    public static final int lobi_main_overlay = 2131230737;
    public static final int lobi_menu_drawer_background = 2131230738;
    public static final int lobi_menu_drawer_row_background_checked = 2131230739;
    public static final int lobi_menu_drawer_row_background_on = 2131230740;
    public static final int lobi_orange = 2131230741;
    public static final int lobi_pearl_gray = 2131230742;
    public static final int lobi_profile_add_friend_row_background = 2131230743;
    public static final int lobi_profile_add_friend_row_background_on = 2131230744;
    public static final int lobi_profile_cover_icon_frame_color = 2131230745;
    public static final int lobi_sub_account_popup_background = 2131230746;
    public static final int lobi_sub_account_popup_divider = 2131230747;
    public static final int lobi_text_black = 2131230748;
    public static final int lobi_text_gray = 2131230749;
    public static final int lobi_text_pearl_gray = 2131230750;
    public static final int lobi_text_shadow_black = 2131230751;
    public static final int lobi_text_shadow_white = 2131230752;
    public static final int lobi_text_white = 2131230753;
    public static final int lobi_vertical_line_transparent = 2131230754;
    public static final int lobi_white = 2131230755;
    public static final int lobi_white_true = 2131230756;
    /**
     * An ID here may name either a single color or a color state list. Which one it is depends on
     * the packaged resource, not on this class. A state list must be loaded as a ColorStateList to
     * keep its per-state colors.
     */
    public static final int lobi_yellow_selector = 2131230757;
    public static final int lobi_yellow_selector_on = 2131230758;
    public static final int lobi_rec_background = 2131230759;
    public static final int lobi_rec_black = 2131230760;
    public static final int lobi_rec_white = 2131230761;
    public static final int lobi_rec_gray = 2131230762;
    public static final int lobi_rec_pearl_gray = 2131230763;
    public static final int lobi_rec_text_shadow_white = 2131230764;
    public static final int lobi_popup_menu_text_color = 2131230765;
    /**
     * The mf_ colors continue the same numbering after the lobi_ ones, so IDs stay unique across
     * both prefixes.
     */
    public static final int mf_white = 2131230766;
    public static final int mf_black = 2131230767;
    public static final int mf_gray = 2131230768;
    public static final int mf_text_black = 2131230769;
    public static final int mf_text_green = 2131230770;
    public static final int mf_transparent = 2131230771;
    public static final int mf_popup_bg_color = 2131230772;
    public static final int mf_popup_toast_bg_color = 2131230773;
    public static final int mf_dividing_line_color = 2131230774;
    public static final int mf_input_hint = 2131230775;
    public static final int mf_title_text_gray = 2131230776;
    public static final int mf_list_selector_color = 2131230777;
    public static final int mf_main_tab_text_selected_color = 2131230778;
    public static final int mf_main_tab_text_normal_color = 2131230779;
    public static final int mf_guild_tab_text_selected_color = 2131230780;
    public static final int mf_guild_tab_text_normal_color = 2131230781;
    public static final int mf_titlebar_background_color = 2131230782;
    public static final int mf_titlebar_button_bg_selected_color = 2131230783;
    public static final int mf_titlebar_title_text_green_color = 2131230784;
    public static final int mf_titlebar_title_text_white_color = 2131230785;
    public static final int mf_titlebar_title_text_black_color = 2131230786;
    public static final int mf_tip_red_color = 2131230787;
    public static final int mf_tip_text_color = 2131230788;
    public static final int mf_game_list_name_color = 2131230789;
    public static final int mf_game_list_player_count_color = 2131230790;
    public static final int mf_game_list_expandable_toggle_black_color = 2131230791;
    public static final int mf_game_list_expandable_toggle_green_color = 2131230792;
    public static final int mf_game_list_expandable_option_text_black_color = 2131230793;
    public static final int mf_game_list_expandable_option_text_yellow_color = 2131230794;
    public static final int mf_chat_view_bg_color = 2131230795;
    public static final int mf_chat_text_black_color = 2131230796;
    public static final int mf_chat_text_red_color = 2131230797;
    public static final int mf_chat_datetime_text_color = 2131230798;
    public static final int mf_chat_list_tip_text_color = 2131230799;
    public static final int mf_chat_list_nickname_text_color = 2131230800;
    public static final int mf_chat_record_action_down_text_color = 2131230801;
    public static final int mf_chat_record_action_up_text_color = 2131230802;
    public static final int mf_page_gray_disabled = 2131230803;
    public static final int mf_page_gray = 2131230804;
    public static final int mf_chat_face_item_selected_color = 2131230805;
    public static final int mf_message_center_text_black = 2131230806;
    public static final int mf_message_center_text_gray = 2131230807;
    public static final int mf_default_circle_indicator_fill_color = 2131230808;
    public static final int mf_default_circle_indicator_page_color = 2131230809;
    public static final int mf_default_circle_indicator_stroke_color = 2131230810;
    public static final int mf_chat_voice_text_color = 2131230811;
    public static final int mf_giftinfo_btn_text_color = 2131230812;
    public static final int mf_guild_tab_text_color_selector = 2131230813;
    public static final int mf_logout_button_text_color = 2131230814;
    public static final int mf_main_tab_text_color_selector = 2131230815;
    /**
     * 2131230816 is 0x7F080060, entry 96, making 97 colors.
     */
    public static final int mf_search_button_text_color = 2131230816;
}
