package net.pelratra.android.snsdev_ja;

/**
 * Each field is a drawable resource ID in Android's packed form: the high byte is the package, the
 * next byte is the type, and the low 16 bits are the entry. Every value here starts with 0x7F02,
 * so only the low bits tell entries apart. The 724 fields cover every value from 2130837504 to
 * 2130838227 exactly once. No two names share an ID, and there is no unused number inside that
 * range. The fields are static final int with constant initialisers, so Java inlines them into any
 * class that reads them. If a number changes here, every referencing class must be recompiled, or
 * it keeps the old value. A value must also match an entry in the resource table packaged with the
 * app, or looking it up through Resources throws Resources.NotFoundException.
 */
public final class R$drawable
{
  /**
   * This is the lowest ID in the class. 2130837504 is 0x7F020000, entry 0. From here through
   * lobisdk_tutorial_line_wide, IDs rise by one per field in the same order as the names. For
   * example, icon is 2130837506, which is 0x7F020002, entry 2.
   */
  public static final int icn_btn_list_present = 2130837504;
  public static final int icn_friend_non = 2130837505;
  public static final int icon = 2130837506;
  public static final int lobi_action_bar_button_alert_selector = 2130837507;
  public static final int lobi_action_bar_button_groupnew_selector_01 = 2130837508;
  public static final int lobi_action_bar_button_megamenu_bottom_selector = 2130837509;
  public static final int lobi_action_bar_button_menu_on = 2130837510;
  public static final int lobi_action_bar_button_menu_selector_01 = 2130837511;
  public static final int lobi_action_bar_button_new_selector = 2130837512;
  public static final int lobi_action_bar_button_notice_news_selector = 2130837513;
  public static final int lobi_action_bar_button_notice_selector = 2130837514;
  public static final int lobi_action_bar_button_overflow_selector_01 = 2130837515;
  public static final int lobi_action_bar_button_selector = 2130837516;
  public static final int lobi_action_bar_button_trash_enabled = 2130837517;
  public static final int lobi_action_bar_button_trash_selector = 2130837518;
  public static final int lobi_action_bar_button_upload_enabled_selector = 2130837519;
  public static final int lobi_action_bar_button_upload_selector = 2130837520;
  public static final int lobi_action_bar_close_selector = 2130837521;
  public static final int lobi_action_bar_ico_accept_enabled = 2130837522;
  public static final int lobi_action_bar_ico_accept_enabled_on = 2130837523;
  public static final int lobi_action_bar_ico_accept_on = 2130837524;
  public static final int lobi_action_bar_ico_add_on = 2130837525;
  public static final int lobi_action_bar_ico_alert_on = 2130837526;
  public static final int lobi_action_bar_ico_back_on = 2130837527;
  public static final int lobi_action_bar_ico_close_on = 2130837528;
  public static final int lobi_action_bar_ico_megamenu_bottom_on = 2130837529;
  public static final int lobi_action_bar_ico_menu_on = 2130837530;
  public static final int lobi_action_bar_ico_new = 2130837531;
  public static final int lobi_action_bar_ico_new_on = 2130837532;
  public static final int lobi_action_bar_ico_notice_news_on = 2130837533;
  public static final int lobi_action_bar_ico_notice_on = 2130837534;
  public static final int lobi_action_bar_ico_trash_enabled = 2130837535;
  public static final int lobi_action_bar_ico_trash_enabled_on = 2130837536;
  public static final int lobi_action_bar_icon_back_selector_01 = 2130837537;
  /**
   * lobi_aitsu_01 through lobi_aitsu_04 hold four consecutive IDs, 2130837539 to 2130837542,
   * directly after lobi_aitsu. Nothing in this class guarantees that stepping is safe, so
   * reference each frame by name rather than by adding to the first ID.
   */
  public static final int lobi_aitsu = 2130837538;
  public static final int lobi_aitsu_01 = 2130837539;
  public static final int lobi_aitsu_02 = 2130837540;
  public static final int lobi_aitsu_03 = 2130837541;
  public static final int lobi_aitsu_04 = 2130837542;
  public static final int lobi_arrow_home_bottom_01 = 2130837543;
  public static final int lobi_arrow_home_top_01 = 2130837544;
  public static final int lobi_balloon_bottom_left_tutorial = 2130837545;
  public static final int lobi_balloon_bottom_right_tutorial = 2130837546;
  public static final int lobi_balloon_center_tutorial = 2130837547;
  public static final int lobi_balloon_left = 2130837548;
  public static final int lobi_balloon_left_shout = 2130837549;
  public static final int lobi_balloon_left_tutorial = 2130837550;
  public static final int lobi_balloon_right = 2130837551;
  public static final int lobi_balloon_right_shout = 2130837552;
  public static final int lobi_balloon_right_tutorial = 2130837553;
  public static final int lobi_balloon_top_center_tutorial = 2130837554;
  public static final int lobi_balloon_top_left_tutorial = 2130837555;
  public static final int lobi_balloon_top_news = 2130837556;
  public static final int lobi_balloon_top_right_tutorial = 2130837557;
  public static final int lobi_base_flick = 2130837558;
  public static final int lobi_base_list = 2130837559;
  public static final int lobi_base_list_invite = 2130837560;
  public static final int lobi_base_list_on = 2130837561;
  public static final int lobi_base_list_selector = 2130837562;
  public static final int lobi_bg_actionbar = 2130837563;
  public static final int lobi_bg_actionbar_on = 2130837564;
  public static final int lobi_bg_chat_reply = 2130837565;
  public static final int lobi_bg_dark = 2130837566;
  public static final int lobi_bg_light_repeat = 2130837567;
  public static final int lobi_bg_menu = 2130837568;
  public static final int lobi_bg_menu_on = 2130837569;
  public static final int lobi_bg_overflow_menu = 2130837570;
  public static final int lobi_bnr_profile_none = 2130837571;
  public static final int lobi_btn_actionbar_alert = 2130837572;
  public static final int lobi_btn_actionbar_enable = 2130837573;
  public static final int lobi_btn_actionbar_on = 2130837574;
  public static final int lobi_btn_bottom = 2130837575;
  public static final int lobi_btn_bottom_list = 2130837576;
  public static final int lobi_btn_chat_more = 2130837577;
  public static final int lobi_btn_gallery_zoom = 2130837578;
  public static final int lobi_btn_home_invite = 2130837579;
  public static final int lobi_btn_home_search = 2130837580;
  public static final int lobi_btn_l_green = 2130837581;
  public static final int lobi_btn_l_green_on = 2130837582;
  public static final int lobi_btn_l_orange = 2130837583;
  public static final int lobi_btn_l_orange_on = 2130837584;
  public static final int lobi_btn_l_white = 2130837585;
  public static final int lobi_btn_l_white_on = 2130837586;
  public static final int lobi_btn_m_black = 2130837587;
  public static final int lobi_btn_m_black_on = 2130837588;
  public static final int lobi_btn_reply = 2130837589;
  public static final int lobi_btn_s_green = 2130837590;
  public static final int lobi_btn_s_green_on = 2130837591;
  public static final int lobi_btn_s_orange = 2130837592;
  public static final int lobi_btn_s_orange_on = 2130837593;
  public static final int lobi_btn_s_white = 2130837594;
  public static final int lobi_btn_s_white_on = 2130837595;
  public static final int lobi_btn_section_edit = 2130837596;
  public static final int lobi_btn_section_help = 2130837597;
  public static final int lobi_btn_ss_white = 2130837598;
  public static final int lobi_btn_stamp_tab = 2130837599;
  public static final int lobi_button_camera_selector = 2130837600;
  public static final int lobi_button_gray_text_selector = 2130837601;
  public static final int lobi_button_l_green_selector = 2130837602;
  public static final int lobi_button_l_orange_selector = 2130837603;
  public static final int lobi_button_l_white_selector = 2130837604;
  public static final int lobi_button_s_green_selector = 2130837605;
  public static final int lobi_button_s_orange_selector = 2130837606;
  public static final int lobi_button_s_white_selector = 2130837607;
  public static final int lobi_button_white_text_selector = 2130837608;
  public static final int lobi_category_official = 2130837609;
  /**
   * The four lobi_chat_bg_media variants, _00 to _03, hold 2130837610 to 2130837613. The suffix
   * digit equals the offset from _00 only because they sort together.
   */
  public static final int lobi_chat_bg_media_00 = 2130837610;
  public static final int lobi_chat_bg_media_01 = 2130837611;
  public static final int lobi_chat_bg_media_02 = 2130837612;
  public static final int lobi_chat_bg_media_03 = 2130837613;
  public static final int lobi_chat_icn_camera = 2130837614;
  public static final int lobi_chat_ico_camera = 2130837615;
  public static final int lobi_chat_megamenu_disable_image_selector = 2130837616;
  public static final int lobi_chat_megamenu_selector = 2130837617;
  public static final int lobi_chat_megamenu_title_selector = 2130837618;
  public static final int lobi_chat_more_options_menu_background_selector = 2130837619;
  public static final int lobi_chat_refer_container = 2130837620;
  public static final int lobi_chat_stamp_selector = 2130837621;
  public static final int lobi_checkbox_gallery_s_off = 2130837622;
  public static final int lobi_checkbox_gallery_s_on = 2130837623;
  public static final int lobi_checkbox_off = 2130837624;
  public static final int lobi_checkbox_on = 2130837625;
  /**
   * The two selectors follow the plain on and off states, which sit one and two IDs earlier. The
   * selectors hold distinct IDs of their own, so choosing the selector rather than a fixed state
   * is a separate reference.
   */
  public static final int lobi_checkbox_selector = 2130837626;
  public static final int lobi_checkbox_small_selector = 2130837627;
  public static final int lobi_common_gray_selector = 2130837628;
  public static final int lobi_custom_dialog_button_selector = 2130837629;
  public static final int lobi_custom_dialog_button_text_selector = 2130837630;
  public static final int lobi_custom_dialog_list_row_selector = 2130837631;
  public static final int lobi_default_list_row_selector = 2130837632;
  public static final int lobi_dialog_balloon = 2130837633;
  public static final int lobi_divider_actionbar = 2130837634;
  public static final int lobi_frame_actionbar = 2130837635;
  public static final int lobi_frame_chatgroup = 2130837636;
  public static final int lobi_frame_list = 2130837637;
  public static final int lobi_frame_list_map = 2130837638;
  public static final int lobi_frame_m = 2130837639;
  public static final int lobi_frame_notice_group = 2130837640;
  public static final int lobi_frame_s = 2130837641;
  public static final int lobi_group_header_selector = 2130837642;
  public static final int lobi_group_user_accounts_list_row_background_selector = 2130837643;
  public static final int lobi_horizontal_scroller_element_img_selector = 2130837644;
  public static final int lobi_icn_accusation_chat = 2130837645;
  public static final int lobi_icn_actionbar_accept = 2130837646;
  public static final int lobi_icn_actionbar_accept_on = 2130837647;
  public static final int lobi_icn_actionbar_addfriend = 2130837648;
  public static final int lobi_icn_actionbar_addgroup = 2130837649;
  public static final int lobi_icn_actionbar_alert = 2130837650;
  public static final int lobi_icn_actionbar_arrowbottom = 2130837651;
  public static final int lobi_icn_actionbar_arrowtop = 2130837652;
  public static final int lobi_icn_actionbar_back = 2130837653;
  public static final int lobi_icn_actionbar_backgame = 2130837654;
  public static final int lobi_icn_actionbar_close = 2130837655;
  public static final int lobi_icn_actionbar_delete = 2130837656;
  public static final int lobi_icn_actionbar_delete_disable = 2130837657;
  public static final int lobi_icn_actionbar_down = 2130837658;
  public static final int lobi_icn_actionbar_edit = 2130837659;
  public static final int lobi_icn_actionbar_info = 2130837660;
  public static final int lobi_icn_actionbar_menu = 2130837661;
  public static final int lobi_icn_actionbar_menu_new = 2130837662;
  public static final int lobi_icn_actionbar_menu_none = 2130837663;
  public static final int lobi_icn_actionbar_new = 2130837664;
  public static final int lobi_icn_actionbar_notice = 2130837665;
  public static final int lobi_icn_actionbar_notice_on = 2130837666;
  public static final int lobi_icn_actionbar_place = 2130837667;
  public static final int lobi_icn_actionbar_setting = 2130837668;
  public static final int lobi_icn_arrow_black = 2130837669;
  public static final int lobi_icn_arrow_l_01 = 2130837670;
  public static final int lobi_icn_arrow_l_02 = 2130837671;
  public static final int lobi_icn_arrow_multiple = 2130837672;
  public static final int lobi_icn_arrow_top = 2130837673;
  public static final int lobi_icn_arrow_white = 2130837674;
  public static final int lobi_icn_btn_accept = 2130837675;
  public static final int lobi_icn_btn_addfriend = 2130837676;
  public static final int lobi_icn_btn_addgroup = 2130837677;
  public static final int lobi_icn_btn_chat = 2130837678;
  public static final int lobi_icn_btn_chat_camera = 2130837679;
  public static final int lobi_icn_btn_chat_camera_on = 2130837680;
  public static final int lobi_icn_btn_chat_shout = 2130837681;
  public static final int lobi_icn_btn_chat_shout_on = 2130837682;
  public static final int lobi_icn_btn_chat_stamp = 2130837683;
  public static final int lobi_icn_btn_chat_stamp_on = 2130837684;
  public static final int lobi_icn_btn_leader = 2130837685;
  public static final int lobi_icn_btn_map = 2130837686;
  public static final int lobi_icn_btn_photo = 2130837687;
  public static final int lobi_icn_btn_search = 2130837688;
  public static final int lobi_icn_chat_bad = 2130837689;
  public static final int lobi_icn_chat_bad_on = 2130837690;
  public static final int lobi_icn_chat_good = 2130837691;
  public static final int lobi_icn_chat_good_on = 2130837692;
  public static final int lobi_icn_chat_reply = 2130837693;
  public static final int lobi_icn_chat_reply_on = 2130837694;
  public static final int lobi_icn_chat_shout = 2130837695;
  public static final int lobi_icn_delete = 2130837696;
  public static final int lobi_icn_delete_chat = 2130837697;
  public static final int lobi_icn_edit = 2130837698;
  public static final int lobi_icn_group_leader = 2130837699;
  public static final int lobi_icn_group_official = 2130837700;
  public static final int lobi_icn_group_public = 2130837701;
  public static final int lobi_icn_invite = 2130837702;
  public static final int lobi_icn_map_on = 2130837703;
  public static final int lobi_icn_map_s = 2130837704;
  public static final int lobi_icn_megamenu_detail = 2130837705;
  public static final int lobi_icn_megamenu_goo = 2130837706;
  public static final int lobi_icn_megamenu_invite = 2130837707;
  public static final int lobi_icn_megamenu_map = 2130837708;
  public static final int lobi_icn_megamenu_map_selector = 2130837709;
  public static final int lobi_icn_megamenu_setting = 2130837710;
  public static final int lobi_icn_megamenu_shout_off = 2130837711;
  public static final int lobi_icn_megamenu_shout_on = 2130837712;
  public static final int lobi_icn_menu_app = 2130837713;
  public static final int lobi_icn_menu_app_on = 2130837714;
  public static final int lobi_icn_menu_chat = 2130837715;
  public static final int lobi_icn_menu_column = 2130837716;
  public static final int lobi_icn_menu_countdown = 2130837717;
  public static final int lobi_icn_menu_friendlist = 2130837718;
  public static final int lobi_icn_menu_friendlist_on = 2130837719;
  public static final int lobi_icn_menu_help = 2130837720;
  public static final int lobi_icn_menu_help_on = 2130837721;
  public static final int lobi_icn_menu_invite = 2130837722;
  public static final int lobi_icn_menu_invite_on = 2130837723;
  public static final int lobi_icn_menu_lobi = 2130837724;
  public static final int lobi_icn_menu_profile = 2130837725;
  public static final int lobi_icn_menu_profile_on = 2130837726;
  public static final int lobi_icn_menu_ranking = 2130837727;
  public static final int lobi_icn_menu_rec = 2130837728;
  public static final int lobi_icn_menu_reservation = 2130837729;
  public static final int lobi_icn_menu_setting = 2130837730;
  public static final int lobi_icn_menu_setting_on = 2130837731;
  public static final int lobi_icn_menu_special = 2130837732;
  public static final int lobi_icn_menu_stamp = 2130837733;
  public static final int lobi_icn_menu_stamp_on = 2130837734;
  public static final int lobi_icn_new = 2130837735;
  public static final int lobi_icn_notice = 2130837736;
  public static final int lobi_icn_recentstamp = 2130837737;
  public static final int lobi_icn_search = 2130837738;
  public static final int lobi_icn_sns_friend = 2130837739;
  public static final int lobi_icn_tab_lock = 2130837740;
  public static final int lobi_icn_tab_lock_disable = 2130837741;
  /**
   * This is the lock selector, and the open selector below it repeats the pattern. Each tab icon
   * takes three consecutive IDs: base, _disable, then _selector. For example, lock is 2130837740
   * to 2130837742 and open is 2130837743 to 2130837745.
   */
  public static final int lobi_icn_tab_lock_selector = 2130837742;
  public static final int lobi_icn_tab_open = 2130837743;
  public static final int lobi_icn_tab_open_disable = 2130837744;
  public static final int lobi_icn_tab_open_selector = 2130837745;
  public static final int lobi_icn_time_s = 2130837746;
  public static final int lobi_icn_user_s = 2130837747;
  public static final int lobi_icn_view_firend = 2130837748;
  public static final int lobi_icn_view_private = 2130837749;
  public static final int lobi_icn_view_public = 2130837750;
  public static final int lobi_ico_accusation_chat = 2130837751;
  public static final int lobi_ico_arrow_profile = 2130837752;
  public static final int lobi_ico_chat_menu_selector = 2130837753;
  public static final int lobi_ico_delete = 2130837754;
  public static final int lobi_ico_delete_chat = 2130837755;
  public static final int lobi_ico_friendlist_menu_selector = 2130837756;
  public static final int lobi_ico_ranking_menu_selector = 2130837757;
  public static final int lobi_ico_rec_menu_selector = 2130837758;
  public static final int lobi_ico_recentstamp_cr = 2130837759;
  public static final int lobi_ico_store_stamp = 2130837760;
  public static final int lobi_ico_store_stamp_cr = 2130837761;
  public static final int lobi_img_flick = 2130837762;
  public static final int lobi_img_login_sdk = 2130837763;
  public static final int lobi_img_shadow = 2130837764;
  public static final int lobi_line_black = 2130837765;
  public static final int lobi_line_drawable = 2130837766;
  public static final int lobi_line_gray = 2130837767;
  public static final int lobi_line_gray_horizontal_repeat = 2130837768;
  public static final int lobi_line_gray_vertical = 2130837769;
  public static final int lobi_line_orange_dialog = 2130837770;
  public static final int lobi_line_vertical_trnsparent = 2130837771;
  public static final int lobi_menu_drawer_list_row_background_selector = 2130837772;
  public static final int lobi_noimage_friend = 2130837773;
  public static final int lobi_noimage_search = 2130837774;
  public static final int lobi_notification_background_selector = 2130837775;
  public static final int lobi_notification_background_yellow_selector = 2130837776;
  public static final int lobi_profile_add_friend_list_row_background_selector = 2130837777;
  public static final int lobi_profile_textbox_edit_selector = 2130837778;
  public static final int lobi_setting_row_selector = 2130837779;
  public static final int lobi_setting_row_white_selector = 2130837780;
  public static final int lobi_shadow_bottom_button = 2130837781;
  public static final int lobi_switch = 2130837782;
  public static final int lobi_switch_mask = 2130837783;
  public static final int lobi_textbox_edit = 2130837784;
  public static final int lobi_textbox_edit_disable = 2130837785;
  public static final int lobi_textbox_edit_focus = 2130837786;
  public static final int lobi_textbox_edit_selector = 2130837787;
  public static final int lobi_textbox_search_selector = 2130837788;
  public static final int lobi_thumb_add = 2130837789;
  public static final int lobi_thumb_wallpaper = 2130837790;
  /**
   * The lobi_typepad_emoticon_ names form one unbroken run. It starts here at 2130837791
   * (0x7F02011F) and ends with _zero at 2130838042, which is 252 IDs in name order. Any table that
   * maps emoticon names to these IDs must list them by name. A new emoticon whose name sorts in
   * the middle would shift every later ID in the run and everything after it in the class.
   */
  public static final int lobi_typepad_emoticon_24hours = 2130837791;
  public static final int lobi_typepad_emoticon_airplane = 2130837792;
  public static final int lobi_typepad_emoticon_angry = 2130837793;
  public static final int lobi_typepad_emoticon_annoy = 2130837794;
  public static final int lobi_typepad_emoticon_apple = 2130837795;
  public static final int lobi_typepad_emoticon_appli01 = 2130837796;
  public static final int lobi_typepad_emoticon_appli02 = 2130837797;
  public static final int lobi_typepad_emoticon_aquarius = 2130837798;
  public static final int lobi_typepad_emoticon_aries = 2130837799;
  public static final int lobi_typepad_emoticon_art = 2130837800;
  public static final int lobi_typepad_emoticon_atm = 2130837801;
  public static final int lobi_typepad_emoticon_bag = 2130837802;
  public static final int lobi_typepad_emoticon_ban = 2130837803;
  public static final int lobi_typepad_emoticon_banana = 2130837804;
  public static final int lobi_typepad_emoticon_bank = 2130837805;
  public static final int lobi_typepad_emoticon_bar = 2130837806;
  public static final int lobi_typepad_emoticon_baseball = 2130837807;
  public static final int lobi_typepad_emoticon_basketball = 2130837808;
  public static final int lobi_typepad_emoticon_bearing = 2130837809;
  public static final int lobi_typepad_emoticon_beer = 2130837810;
  public static final int lobi_typepad_emoticon_bell = 2130837811;
  public static final int lobi_typepad_emoticon_bicycle = 2130837812;
  public static final int lobi_typepad_emoticon_birthday = 2130837813;
  public static final int lobi_typepad_emoticon_bleah = 2130837814;
  public static final int lobi_typepad_emoticon_bomb = 2130837815;
  public static final int lobi_typepad_emoticon_book = 2130837816;
  public static final int lobi_typepad_emoticon_bottle = 2130837817;
  public static final int lobi_typepad_emoticon_boutique = 2130837818;
  public static final int lobi_typepad_emoticon_bread = 2130837819;
  public static final int lobi_typepad_emoticon_bud = 2130837820;
  public static final int lobi_typepad_emoticon_building = 2130837821;
  public static final int lobi_typepad_emoticon_bullettrain = 2130837822;
  public static final int lobi_typepad_emoticon_bus = 2130837823;
  /**
   * _by_d and _d_point keep their underscores as separate names. The run stays sorted by the full
   * field name, underscores included.
   */
  public static final int lobi_typepad_emoticon_by_d = 2130837824;
  public static final int lobi_typepad_emoticon_cafe = 2130837825;
  public static final int lobi_typepad_emoticon_cake = 2130837826;
  public static final int lobi_typepad_emoticon_camera = 2130837827;
  public static final int lobi_typepad_emoticon_cancer = 2130837828;
  public static final int lobi_typepad_emoticon_capricornus = 2130837829;
  public static final int lobi_typepad_emoticon_car = 2130837830;
  public static final int lobi_typepad_emoticon_carouselpony = 2130837831;
  public static final int lobi_typepad_emoticon_cat = 2130837832;
  public static final int lobi_typepad_emoticon_catface = 2130837833;
  public static final int lobi_typepad_emoticon_cd = 2130837834;
  public static final int lobi_typepad_emoticon_chair = 2130837835;
  public static final int lobi_typepad_emoticon_cherry = 2130837836;
  public static final int lobi_typepad_emoticon_cherryblossom = 2130837837;
  public static final int lobi_typepad_emoticon_chick = 2130837838;
  public static final int lobi_typepad_emoticon_clear = 2130837839;
  public static final int lobi_typepad_emoticon_clip = 2130837840;
  public static final int lobi_typepad_emoticon_clock = 2130837841;
  public static final int lobi_typepad_emoticon_cloud = 2130837842;
  public static final int lobi_typepad_emoticon_clover = 2130837843;
  public static final int lobi_typepad_emoticon_club = 2130837844;
  public static final int lobi_typepad_emoticon_coldsweats01 = 2130837845;
  public static final int lobi_typepad_emoticon_coldsweats02 = 2130837846;
  public static final int lobi_typepad_emoticon_confident = 2130837847;
  public static final int lobi_typepad_emoticon_copyright = 2130837848;
  public static final int lobi_typepad_emoticon_crown = 2130837849;
  public static final int lobi_typepad_emoticon_crying = 2130837850;
  public static final int lobi_typepad_emoticon_cute = 2130837851;
  public static final int lobi_typepad_emoticon_d_point = 2130837852;
  public static final int lobi_typepad_emoticon_danger = 2130837853;
  public static final int lobi_typepad_emoticon_dash = 2130837854;
  public static final int lobi_typepad_emoticon_delicious = 2130837855;
  public static final int lobi_typepad_emoticon_denim = 2130837856;
  public static final int lobi_typepad_emoticon_despair = 2130837857;
  public static final int lobi_typepad_emoticon_diamond = 2130837858;
  public static final int lobi_typepad_emoticon_dog = 2130837859;
  public static final int lobi_typepad_emoticon_dollar = 2130837860;
  public static final int lobi_typepad_emoticon_door = 2130837861;
  public static final int lobi_typepad_emoticon_down = 2130837862;
  public static final int lobi_typepad_emoticon_downwardleft = 2130837863;
  public static final int lobi_typepad_emoticon_downwardright = 2130837864;
  public static final int lobi_typepad_emoticon_drama = 2130837865;
  public static final int lobi_typepad_emoticon_ear = 2130837866;
  /**
   * The number-named emoticons (_zero, _one through _nine, _eight here) are spread through the run
   * in alphabetical order, not numeric order. For example, _eight is 2130837867, _five is
   * 2130837877, and _zero is last at 2130838042. A digit therefore cannot be turned into its ID by
   * adding it to a base.
   */
  public static final int lobi_typepad_emoticon_eight = 2130837867;
  public static final int lobi_typepad_emoticon_empty = 2130837868;
  public static final int lobi_typepad_emoticon_end = 2130837869;
  public static final int lobi_typepad_emoticon_enter = 2130837870;
  public static final int lobi_typepad_emoticon_event = 2130837871;
  public static final int lobi_typepad_emoticon_eye = 2130837872;
  public static final int lobi_typepad_emoticon_eyeglass = 2130837873;
  public static final int lobi_typepad_emoticon_fastfood = 2130837874;
  public static final int lobi_typepad_emoticon_faxto = 2130837875;
  public static final int lobi_typepad_emoticon_fish = 2130837876;
  public static final int lobi_typepad_emoticon_five = 2130837877;
  public static final int lobi_typepad_emoticon_flag = 2130837878;
  public static final int lobi_typepad_emoticon_flair = 2130837879;
  public static final int lobi_typepad_emoticon_foot = 2130837880;
  public static final int lobi_typepad_emoticon_four = 2130837881;
  public static final int lobi_typepad_emoticon_free = 2130837882;
  public static final int lobi_typepad_emoticon_freedial = 2130837883;
  public static final int lobi_typepad_emoticon_fuji = 2130837884;
  public static final int lobi_typepad_emoticon_full = 2130837885;
  public static final int lobi_typepad_emoticon_fullmoon = 2130837886;
  public static final int lobi_typepad_emoticon_game = 2130837887;
  public static final int lobi_typepad_emoticon_gasstation = 2130837888;
  public static final int lobi_typepad_emoticon_gawk = 2130837889;
  public static final int lobi_typepad_emoticon_gemini = 2130837890;
  public static final int lobi_typepad_emoticon_golf = 2130837891;
  public static final int lobi_typepad_emoticon_good = 2130837892;
  public static final int lobi_typepad_emoticon_hairsalon = 2130837893;
  public static final int lobi_typepad_emoticon_happy01 = 2130837894;
  public static final int lobi_typepad_emoticon_happy02 = 2130837895;
  public static final int lobi_typepad_emoticon_heart = 2130837896;
  public static final int lobi_typepad_emoticon_heart01 = 2130837897;
  public static final int lobi_typepad_emoticon_heart02 = 2130837898;
  public static final int lobi_typepad_emoticon_heart03 = 2130837899;
  public static final int lobi_typepad_emoticon_heart04 = 2130837900;
  public static final int lobi_typepad_emoticon_horse = 2130837901;
  public static final int lobi_typepad_emoticon_hospital = 2130837902;
  public static final int lobi_typepad_emoticon_hotel = 2130837903;
  public static final int lobi_typepad_emoticon_house = 2130837904;
  public static final int lobi_typepad_emoticon_id = 2130837905;
  public static final int lobi_typepad_emoticon_impact = 2130837906;
  public static final int lobi_typepad_emoticon_info01 = 2130837907;
  public static final int lobi_typepad_emoticon_info02 = 2130837908;
  public static final int lobi_typepad_emoticon_japanesetea = 2130837909;
  public static final int lobi_typepad_emoticon_karaoke = 2130837910;
  public static final int lobi_typepad_emoticon_key = 2130837911;
  public static final int lobi_typepad_emoticon_kissmark = 2130837912;
  public static final int lobi_typepad_emoticon_leftright = 2130837913;
  public static final int lobi_typepad_emoticon_leo = 2130837914;
  public static final int lobi_typepad_emoticon_libra = 2130837915;
  public static final int lobi_typepad_emoticon_loveletter = 2130837916;
  public static final int lobi_typepad_emoticon_lovely = 2130837917;
  public static final int lobi_typepad_emoticon_mail = 2130837918;
  public static final int lobi_typepad_emoticon_mailto = 2130837919;
  public static final int lobi_typepad_emoticon_maple = 2130837920;
  public static final int lobi_typepad_emoticon_memo = 2130837921;
  public static final int lobi_typepad_emoticon_mist = 2130837922;
  public static final int lobi_typepad_emoticon_mobaq = 2130837923;
  public static final int lobi_typepad_emoticon_mobilephone = 2130837924;
  public static final int lobi_typepad_emoticon_moneybag = 2130837925;
  public static final int lobi_typepad_emoticon_moon1 = 2130837926;
  public static final int lobi_typepad_emoticon_moon2 = 2130837927;
  public static final int lobi_typepad_emoticon_moon3 = 2130837928;
  public static final int lobi_typepad_emoticon_motorsports = 2130837929;
  public static final int lobi_typepad_emoticon_movie = 2130837930;
  public static final int lobi_typepad_emoticon_music = 2130837931;
  public static final int lobi_typepad_emoticon_new = 2130837932;
  public static final int lobi_typepad_emoticon_newmoon = 2130837933;
  public static final int lobi_typepad_emoticon_ng = 2130837934;
  public static final int lobi_typepad_emoticon_night = 2130837935;
  public static final int lobi_typepad_emoticon_nine = 2130837936;
  public static final int lobi_typepad_emoticon_noodle = 2130837937;
  public static final int lobi_typepad_emoticon_nosmoking = 2130837938;
  public static final int lobi_typepad_emoticon_note = 2130837939;
  public static final int lobi_typepad_emoticon_notes = 2130837940;
  public static final int lobi_typepad_emoticon_ok = 2130837941;
  public static final int lobi_typepad_emoticon_on = 2130837942;
  public static final int lobi_typepad_emoticon_one = 2130837943;
  public static final int lobi_typepad_emoticon_paper = 2130837944;
  public static final int lobi_typepad_emoticon_parking = 2130837945;
  public static final int lobi_typepad_emoticon_pass = 2130837946;
  public static final int lobi_typepad_emoticon_pc = 2130837947;
  public static final int lobi_typepad_emoticon_pen = 2130837948;
  public static final int lobi_typepad_emoticon_pencil = 2130837949;
  public static final int lobi_typepad_emoticon_penguin = 2130837950;
  public static final int lobi_typepad_emoticon_phoneto = 2130837951;
  public static final int lobi_typepad_emoticon_pig = 2130837952;
  public static final int lobi_typepad_emoticon_pisces = 2130837953;
  public static final int lobi_typepad_emoticon_pocketbell = 2130837954;
  public static final int lobi_typepad_emoticon_postoffice = 2130837955;
  public static final int lobi_typepad_emoticon_pouch = 2130837956;
  public static final int lobi_typepad_emoticon_pout = 2130837957;
  public static final int lobi_typepad_emoticon_present = 2130837958;
  public static final int lobi_typepad_emoticon_punch = 2130837959;
  public static final int lobi_typepad_emoticon_r_mark = 2130837960;
  public static final int lobi_typepad_emoticon_rain = 2130837961;
  public static final int lobi_typepad_emoticon_recycle = 2130837962;
  public static final int lobi_typepad_emoticon_restaurant = 2130837963;
  public static final int lobi_typepad_emoticon_ribbon = 2130837964;
  public static final int lobi_typepad_emoticon_riceball = 2130837965;
  public static final int lobi_typepad_emoticon_ring = 2130837966;
  public static final int lobi_typepad_emoticon_rock = 2130837967;
  public static final int lobi_typepad_emoticon_rouge = 2130837968;
  public static final int lobi_typepad_emoticon_run = 2130837969;
  public static final int lobi_typepad_emoticon_rvcar = 2130837970;
  public static final int lobi_typepad_emoticon_sad = 2130837971;
  public static final int lobi_typepad_emoticon_sagittarius = 2130837972;
  public static final int lobi_typepad_emoticon_sandclock = 2130837973;
  public static final int lobi_typepad_emoticon_school = 2130837974;
  public static final int lobi_typepad_emoticon_scissors = 2130837975;
  public static final int lobi_typepad_emoticon_scorpius = 2130837976;
  public static final int lobi_typepad_emoticon_search = 2130837977;
  public static final int lobi_typepad_emoticon_secret = 2130837978;
  public static final int lobi_typepad_emoticon_seven = 2130837979;
  public static final int lobi_typepad_emoticon_shadow = 2130837980;
  public static final int lobi_typepad_emoticon_sharp = 2130837981;
  public static final int lobi_typepad_emoticon_shine = 2130837982;
  public static final int lobi_typepad_emoticon_ship = 2130837983;
  public static final int lobi_typepad_emoticon_shock = 2130837984;
  public static final int lobi_typepad_emoticon_shoe = 2130837985;
  public static final int lobi_typepad_emoticon_sign01 = 2130837986;
  public static final int lobi_typepad_emoticon_sign02 = 2130837987;
  public static final int lobi_typepad_emoticon_sign03 = 2130837988;
  public static final int lobi_typepad_emoticon_sign04 = 2130837989;
  public static final int lobi_typepad_emoticon_sign05 = 2130837990;
  public static final int lobi_typepad_emoticon_signaler = 2130837991;
  public static final int lobi_typepad_emoticon_six = 2130837992;
  public static final int lobi_typepad_emoticon_ski = 2130837993;
  public static final int lobi_typepad_emoticon_slate = 2130837994;
  public static final int lobi_typepad_emoticon_sleepy = 2130837995;
  public static final int lobi_typepad_emoticon_smile = 2130837996;
  public static final int lobi_typepad_emoticon_smoking = 2130837997;
  public static final int lobi_typepad_emoticon_snail = 2130837998;
  public static final int lobi_typepad_emoticon_snow = 2130837999;
  public static final int lobi_typepad_emoticon_snowboard = 2130838000;
  public static final int lobi_typepad_emoticon_soccer = 2130838001;
  public static final int lobi_typepad_emoticon_soon = 2130838002;
  public static final int lobi_typepad_emoticon_spa = 2130838003;
  public static final int lobi_typepad_emoticon_spade = 2130838004;
  public static final int lobi_typepad_emoticon_sports = 2130838005;
  public static final int lobi_typepad_emoticon_sprinkle = 2130838006;
  public static final int lobi_typepad_emoticon_subway = 2130838007;
  public static final int lobi_typepad_emoticon_sun = 2130838008;
  public static final int lobi_typepad_emoticon_sweat01 = 2130838009;
  public static final int lobi_typepad_emoticon_sweat02 = 2130838010;
  public static final int lobi_typepad_emoticon_t_shirt = 2130838011;
  public static final int lobi_typepad_emoticon_taurus = 2130838012;
  public static final int lobi_typepad_emoticon_telephone = 2130838013;
  public static final int lobi_typepad_emoticon_tennis = 2130838014;
  public static final int lobi_typepad_emoticon_think = 2130838015;
  public static final int lobi_typepad_emoticon_three = 2130838016;
  public static final int lobi_typepad_emoticon_thunder = 2130838017;
  public static final int lobi_typepad_emoticon_ticket = 2130838018;
  public static final int lobi_typepad_emoticon_tm = 2130838019;
  public static final int lobi_typepad_emoticon_toilet = 2130838020;
  public static final int lobi_typepad_emoticon_train = 2130838021;
  public static final int lobi_typepad_emoticon_tulip = 2130838022;
  public static final int lobi_typepad_emoticon_tv = 2130838023;
  public static final int lobi_typepad_emoticon_two = 2130838024;
  public static final int lobi_typepad_emoticon_typhoon = 2130838025;
  public static final int lobi_typepad_emoticon_up = 2130838026;
  public static final int lobi_typepad_emoticon_updown = 2130838027;
  public static final int lobi_typepad_emoticon_upwardleft = 2130838028;
  public static final int lobi_typepad_emoticon_upwardright = 2130838029;
  public static final int lobi_typepad_emoticon_virgo = 2130838030;
  public static final int lobi_typepad_emoticon_watch = 2130838031;
  public static final int lobi_typepad_emoticon_wave = 2130838032;
  public static final int lobi_typepad_emoticon_weep = 2130838033;
  public static final int lobi_typepad_emoticon_wheelchair = 2130838034;
  public static final int lobi_typepad_emoticon_wine = 2130838035;
  public static final int lobi_typepad_emoticon_wink = 2130838036;
  public static final int lobi_typepad_emoticon_wobbly = 2130838037;
  public static final int lobi_typepad_emoticon_wrench = 2130838038;
  public static final int lobi_typepad_emoticon_xmas = 2130838039;
  public static final int lobi_typepad_emoticon_yacht = 2130838040;
  public static final int lobi_typepad_emoticon_yen = 2130838041;
  /**
   * This is the last typepad emoticon, at 2130838042, which is 0x7F02021A. The four lobisdk_
   * entries follow at 2130838043 to 2130838046.
   */
  public static final int lobi_typepad_emoticon_zero = 2130838042;
  /**
   * The lobisdk_ prefix is separate from lobi_. These four entries still sit in the single
   * name-ordered run that begins at the top of the class.
   */
  public static final int lobisdk_background_chat = 2130838043;
  public static final int lobisdk_cloud = 2130838044;
  public static final int lobisdk_tutorial_line = 2130838045;
  public static final int lobisdk_tutorial_line_wide = 2130838046;
  /**
   * From here to the end, field order and ID order no longer agree. mf_arrow_down is 2130838077,
   * but the next field is 2130838048. The mf_ IDs fall into separately numbered blocks, each
   * sorted by name within itself. Those blocks are 2130838048 to 2130838075, then 2130838076
   * alone, then 2130838077 to 2130838133, then 2130838134 to 2130838227. So the ID of an mf_ field
   * cannot be inferred from its neighbours in this listing.
   */
  public static final int mf_arrow_down = 2130838077;
  public static final int mf_arrow_up = 2130838078;
  /**
   * This is the lowest mf_ ID, 2130838048. It is one above noimage_like at the bottom of the
   * class, which sorts last by name but holds 2130838047.
   */
  public static final int mf_bg_btn_comment = 2130838048;
  /**
   * mf_bg_btn_white_n and mf_bg_btn_white_p, at 2130838134 and 2130838135, open the highest mf_
   * block. The selector listed two lines below belongs to the lower block at 2130838049. A name
   * pair sitting next to each other here does not mean their IDs are close.
   */
  public static final int mf_bg_btn_white_n = 2130838134;
  public static final int mf_bg_btn_white_p = 2130838135;
  public static final int mf_bg_btn_white_selector = 2130838049;
  public static final int mf_bg_cancel = 2130838136;
  public static final int mf_bg_card_selector = 2130838050;
  public static final int mf_bg_dialog_title_green = 2130838137;
  public static final int mf_bg_down_gaga = 2130838138;
  public static final int mf_bg_down_gaga_1 = 2130838139;
  public static final int mf_bg_down_gaga_2 = 2130838140;
  public static final int mf_bg_feed = 2130838141;
  public static final int mf_bg_feed_bitmap = 2130838051;
  public static final int mf_bg_feed_blue_btn = 2130838052;
  public static final int mf_bg_feed_btn_blue_n = 2130838142;
  public static final int mf_bg_feed_btn_blue_p = 2130838143;
  public static final int mf_bg_feed_btn_green_n = 2130838144;
  public static final int mf_bg_feed_btn_green_p = 2130838145;
  public static final int mf_bg_feed_content = 2130838146;
  public static final int mf_bg_feed_content_p = 2130838147;
  public static final int mf_bg_feed_green_btn = 2130838053;
  public static final int mf_bg_feed_line = 2130838148;
  public static final int mf_bg_green_p = 2130838149;
  public static final int mf_bg_guild_bubble = 2130838150;
  public static final int mf_bg_input_register = 2130838151;
  public static final int mf_bg_item_popmenu = 2130838054;
  public static final int mf_bg_mf_dialog = 2130838152;
  public static final int mf_bg_pop = 2130838153;
  public static final int mf_bg_qq_login_btn = 2130838055;
  public static final int mf_bg_rect_stroke = 2130838154;
  public static final int mf_bg_register = 2130838155;
  public static final int mf_bg_register_btn = 2130838056;
  public static final int mf_bg_register_p = 2130838156;
  public static final int mf_bg_round_green_btn = 2130838057;
  public static final int mf_bg_sdj_sidebar = 2130838058;
  public static final int mf_btn_display_pwd = 2130838059;
  public static final int mf_button_green_bg_selector = 2130838060;
  public static final int mf_chat_face_bg = 2130838061;
  public static final int mf_chat_input_bar_bg_active = 2130838157;
  public static final int mf_chat_input_bar_bg_normal = 2130838158;
  public static final int mf_chat_input_bg_selector = 2130838062;
  /**
   * The voice action frames occupy two runs of three consecutive IDs each. The _l_1 to _l_3 frames
   * are 2130838159 to 2130838161, and the _r_1 to _r_3 frames are 2130838162 to 2130838164. The
   * matching mf_shortcut_chat_voice_action_me_ frames are much further on, at 2130838223 to
   * 2130838225.
   */
  public static final int mf_chat_voice_action_l_1 = 2130838159;
  public static final int mf_chat_voice_action_l_2 = 2130838160;
  public static final int mf_chat_voice_action_l_3 = 2130838161;
  public static final int mf_chat_voice_action_r_1 = 2130838162;
  public static final int mf_chat_voice_action_r_2 = 2130838163;
  public static final int mf_chat_voice_action_r_3 = 2130838164;
  /**
   * The mf_emoji_ names are one contiguous, name-ordered run from 2130838079 (_aoman) to
   * 2130838132 (_ziya), which is 54 IDs. mf_ic_face_del follows immediately at 2130838133, and
   * mf_arrow_down and mf_arrow_up sit just before the run at 2130838077 and 2130838078. As with
   * the typepad emoticons, any name-to-ID table must follow the names, not offsets from the first
   * ID.
   */
  public static final int mf_emoji_aoman = 2130838079;
  public static final int mf_emoji_daku = 2130838080;
  public static final int mf_emoji_danding = 2130838081;
  public static final int mf_emoji_daxiao = 2130838082;
  public static final int mf_emoji_deyi = 2130838083;
  public static final int mf_emoji_emo = 2130838084;
  public static final int mf_emoji_fanu = 2130838085;
  public static final int mf_emoji_feiwen = 2130838086;
  public static final int mf_emoji_ganga = 2130838087;
  public static final int mf_emoji_hanna = 2130838088;
  public static final int mf_emoji_jingsun = 2130838089;
  public static final int mf_emoji_jingya = 2130838090;
  public static final int mf_emoji_jiujie = 2130838091;
  public static final int mf_emoji_jixiao = 2130838092;
  /**
   * _jixiao_45 sorts after _jixiao, so it holds the next ID, 2130838093. The suffix does not act
   * as an index into the run.
   */
  public static final int mf_emoji_jixiao_45 = 2130838093;
  public static final int mf_emoji_jujue = 2130838094;
  public static final int mf_emoji_kaixin = 2130838095;
  public static final int mf_emoji_keai = 2130838096;
  public static final int mf_emoji_kongbu = 2130838097;
  public static final int mf_emoji_kouzhao = 2130838098;
  public static final int mf_emoji_kuaile = 2130838099;
  public static final int mf_emoji_lenghan = 2130838100;
  public static final int mf_emoji_lengjing = 2130838101;
  public static final int mf_emoji_lianhong = 2130838102;
  public static final int mf_emoji_liulei = 2130838103;
  public static final int mf_emoji_manyi = 2130838104;
  public static final int mf_emoji_naguo = 2130838105;
  public static final int mf_emoji_penqi = 2130838106;
  public static final int mf_emoji_pingjing = 2130838107;
  public static final int mf_emoji_pizui = 2130838108;
  public static final int mf_emoji_qidai = 2130838109;
  public static final int mf_emoji_qinzui = 2130838110;
  public static final int mf_emoji_sexin = 2130838111;
  public static final int mf_emoji_shangxin = 2130838112;
  public static final int mf_emoji_shengbin = 2130838113;
  public static final int mf_emoji_shengqi = 2130838114;
  public static final int mf_emoji_shiluo = 2130838115;
  public static final int mf_emoji_shiwang = 2130838116;
  public static final int mf_emoji_shoushang = 2130838117;
  public static final int mf_emoji_shuijiao = 2130838118;
  public static final int mf_emoji_tianshi = 2130838119;
  public static final int mf_emoji_tiaodou = 2130838120;
  public static final int mf_emoji_tiaopi = 2130838121;
  public static final int mf_emoji_tushe = 2130838122;
  public static final int mf_emoji_weixiao = 2130838123;
  public static final int mf_emoji_xiaha = 2130838124;
  public static final int mf_emoji_xiai = 2130838125;
  public static final int mf_emoji_xiaohan = 2130838126;
  public static final int mf_emoji_xihuan = 2130838127;
  public static final int mf_emoji_xishi = 2130838128;
  public static final int mf_emoji_yinxian = 2130838129;
  public static final int mf_emoji_yiwai = 2130838130;
  public static final int mf_emoji_zhangzui = 2130838131;
  public static final int mf_emoji_ziya = 2130838132;
  public static final int mf_float_face_bg = 2130838063;
  public static final int mf_float_input_bg = 2130838064;
  public static final int mf_ic_chinesize = 2130838165;
  public static final int mf_ic_data_null = 2130838166;
  public static final int mf_ic_default_avatar = 2130838167;
  public static final int mf_ic_default_feed_img = 2130838168;
  public static final int mf_ic_default_game_icon = 2130838169;
  public static final int mf_ic_dialog_close = 2130838170;
  /**
   * This sits among the mf_ic_ names but belongs to the emoji block. Its ID, 2130838133, comes
   * right after the last emoji and not in sequence with the mf_ic_ fields around it.
   */
  public static final int mf_ic_face_del = 2130838133;
  public static final int mf_ic_feed_author_p = 2130838171;
  public static final int mf_ic_feed_authortag = 2130838172;
  public static final int mf_ic_feed_btn_comment = 2130838173;
  public static final int mf_ic_feed_btn_comment_p = 2130838174;
  public static final int mf_ic_feed_camera = 2130838175;
  public static final int mf_ic_feed_collect_p = 2130838176;
  public static final int mf_ic_feed_comment = 2130838177;
  public static final int mf_ic_feed_comment_w = 2130838178;
  public static final int mf_ic_feed_face = 2130838179;
  public static final int mf_ic_feed_float_author = 2130838180;
  public static final int mf_ic_feed_float_collect = 2130838181;
  /**
   * The two _selector entries in the mf_ic_feed_float_ group hold 2130838065 and 2130838066 in the
   * lower block. Their neighbours in this listing are in the 2130838180s.
   */
  public static final int mf_ic_feed_float_collect_selector = 2130838065;
  public static final int mf_ic_feed_float_del = 2130838182;
  public static final int mf_ic_feed_float_owner_selector = 2130838066;
  public static final int mf_ic_feed_float_share = 2130838183;
  public static final int mf_ic_feed_gallery = 2130838184;
  public static final int mf_ic_feed_image_add = 2130838185;
  public static final int mf_ic_feed_image_del = 2130838186;
  public static final int mf_ic_feed_image_selected = 2130838187;
  public static final int mf_ic_feed_image_unselect = 2130838188;
  public static final int mf_ic_feed_loading = 2130838189;
  public static final int mf_ic_feed_praise = 2130838190;
  public static final int mf_ic_feed_praise_w = 2130838191;
  public static final int mf_ic_feed_tip = 2130838192;
  public static final int mf_ic_feed_top = 2130838193;
  public static final int mf_ic_flip_feed = 2130838194;
  public static final int mf_ic_float_add = 2130838195;
  public static final int mf_ic_float_back_new = 2130838196;
  public static final int mf_ic_float_feed_edit = 2130838197;
  public static final int mf_ic_float_logo_big = 2130838198;
  public static final int mf_ic_float_logo_close = 2130838199;
  public static final int mf_ic_float_logo_left = 2130838200;
  public static final int mf_ic_float_logo_right = 2130838201;
  public static final int mf_ic_float_push_l_pop_bg = 2130838202;
  public static final int mf_ic_float_push_r_pop_bg = 2130838203;
  public static final int mf_ic_float_white_bg = 2130838204;
  public static final int mf_ic_game_hot = 2130838205;
  /**
   * mf_ic_launcher is a block of one, 2130838076. It lies between the selector and shape block
   * that ends at 2130838075 and the emoji block that starts at 2130838077.
   */
  public static final int mf_ic_launcher = 2130838076;
  public static final int mf_ic_main_tab_bg = 2130838206;
  public static final int mf_ic_progressbar_gray = 2130838207;
  public static final int mf_ic_progressbar_green = 2130838208;
  public static final int mf_ic_right_arrow = 2130838209;
  public static final int mf_ic_toast_tip = 2130838210;
  public static final int mf_icon_defualt_pwd = 2130838211;
  public static final int mf_icon_delete = 2130838212;
  public static final int mf_icon_left = 2130838213;
  public static final int mf_icon_not_display_pwd = 2130838214;
  public static final int mf_icon_phone = 2130838215;
  public static final int mf_icon_right = 2130838216;
  public static final int mf_icon_show_display_pwd = 2130838217;
  public static final int mf_icon_user = 2130838218;
  public static final int mf_icon_zoom_in = 2130838219;
  public static final int mf_icon_zoom_out = 2130838220;
  /**
   * mf_indicator_search_guide through mf_progressbar_refresh_rotate, and the two mf_titlebar_
   * entries below, belong to the lower block, 2130838067 to 2130838074. mf_qq, mf_title_back and
   * mf_weixin, listed between them, are in the top block.
   */
  public static final int mf_indicator_search_guide = 2130838067;
  public static final int mf_list_selector_bg = 2130838068;
  public static final int mf_popup_toast_bg = 2130838069;
  public static final int mf_progressbar_gray_rotate = 2130838070;
  public static final int mf_progressbar_green_rotate = 2130838071;
  public static final int mf_progressbar_refresh_rotate = 2130838072;
  public static final int mf_qq = 2130838221;
  public static final int mf_qq_p = 2130838222;
  public static final int mf_shortcut_chat_voice_action_me_1 = 2130838223;
  public static final int mf_shortcut_chat_voice_action_me_2 = 2130838224;
  public static final int mf_shortcut_chat_voice_action_me_3 = 2130838225;
  public static final int mf_title_back = 2130838226;
  public static final int mf_titlebar_actionbutton_bg_selector = 2130838073;
  public static final int mf_titlebar_actionbutton_selected_shape = 2130838074;
  public static final int mf_weixin = 2130838227;
  /**
   * mf_welfare_dialog_white_bg closes the lower block at 2130838075, even though it is listed
   * after mf_weixin, which holds 2130838227, the highest ID in the class.
   */
  public static final int mf_welfare_dialog_white_bg = 2130838075;
  /**
   * This is listed last by name but holds 2130838047, which is 0x7F02021F. It sits between
   * lobisdk_tutorial_line_wide at 2130838046 and the first mf_ ID at 2130838048.
   */
  public static final int noimage_like = 2130838047;
}
