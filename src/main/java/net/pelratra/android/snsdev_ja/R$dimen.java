package net.pelratra.android.snsdev_ja;

/**
 * Each constant is a packed resource ID of the form 0xPPTTEEEE: package byte 0x7f, type byte 0x09
 * for every dimen here, and a 16-bit entry index. Lookups such as Resources.getDimension or
 * getDimensionPixelSize go by this value alone, so it must match the entry in the resource table
 * packaged with the app, or the wrong size is read or the lookup fails.
 */
public final class R$dimen {
	/**
	 * These are compile-time constants, so Java inlines them into every class that reads them.
	 * Changing a value here without rebuilding those classes leaves them holding the old ID.
	 */
	public static final int lobi_button_mini = 0x7f090000;
	public static final int lobi_button_small = 0x7f090001;
	public static final int lobi_chat_assets_frame_width = 0x7f090002;
	public static final int lobi_chat_gallery_thumb_frame_height = 0x7f090003;
	public static final int lobi_chat_gallery_thumb_frame_width = 0x7f090004;
	public static final int lobi_chat_gallery_thumb_height = 0x7f090005;
	public static final int lobi_chat_gallery_thumb_width = 0x7f090006;
	public static final int lobi_chat_group_info_members_icon_margin = 0x7f090007;
	public static final int lobi_chat_group_info_members_icon_size = 0x7f090008;
	public static final int lobi_chat_group_info_members_left_margin = 0x7f090009;
	public static final int lobi_chat_group_info_members_right_margin = 0x7f09000a;
	public static final int lobi_chat_icon_margin = 0x7f09000b;
	public static final int lobi_chat_like_ranking_common_margin = 0x7f09000c;
	public static final int lobi_chat_like_ranking_option_height = 0x7f09000d;
	public static final int lobi_chat_like_ranking_option_padding_height = 0x7f09000e;
	/**
	 * Field names must keep their exact spelling, this one included, since both code and resource
	 * references bind to the name as written. Worked value: 0x7f09000f splits into package 0x7f,
	 * type 0x09, entry 0x000f = 15.
	 */
	public static final int lobi_chat_like_ranking_option_widht = 0x7f09000f;
	public static final int lobi_chat_megamenu_button_height = 0x7f090010;
	public static final int lobi_chat_megamenu_icon_size = 0x7f090011;
	public static final int lobi_chat_megamenu_padding_top = 0x7f090012;
	public static final int lobi_chat_members_header_group_icon_size = 0x7f090013;
	public static final int lobi_chat_members_header_margin = 0x7f090014;
	public static final int lobi_chat_members_header_member_icon_margin = 0x7f090015;
	public static final int lobi_chat_members_header_member_icon_size = 0x7f090016;
	public static final int lobi_chat_members_header_padding = 0x7f090017;
	public static final int lobi_chat_message_extra_room = 0x7f090018;
	public static final int lobi_chat_picture_image_height = 0x7f090019;
	public static final int lobi_chat_picture_image_width = 0x7f09001a;
	public static final int lobi_chat_refer_icon_size = 0x7f09001b;
	public static final int lobi_chat_sides_margin = 0x7f09001c;
	public static final int lobi_chat_system_message_width = 0x7f09001d;
	public static final int lobi_checkbox_height = 0x7f09001e;
	public static final int lobi_checkbox_width = 0x7f09001f;
	/**
	 * The value behind this name lives in the resource table, not in the name, so read it from
	 * there rather than from the suffix.
	 */
	public static final int lobi_common_margin_16dp = 0x7f090020;
	public static final int lobi_common_margin_24dp = 0x7f090021;
	public static final int lobi_custom_dialog_aitsu_height = 0x7f090022;
	public static final int lobi_custom_dialog_aitsu_width = 0x7f090023;
	public static final int lobi_custom_dialog_button_area_height = 0x7f090024;
	public static final int lobi_custom_dialog_list_row_height = 0x7f090025;
	public static final int lobi_custom_dialog_list_row_height_big = 0x7f090026;
	public static final int lobi_custom_dialog_padding_left = 0x7f090027;
	public static final int lobi_custom_dialog_padding_right = 0x7f090028;
	public static final int lobi_edit_text_padding_left_right = 0x7f090029;
	public static final int lobi_group_list_row_height = 0x7f09002a;
	public static final int lobi_group_list_row_icon_height = 0x7f09002b;
	public static final int lobi_group_list_row_icon_width = 0x7f09002c;
	public static final int lobi_group_user_account_list_row_height = 0x7f09002d;
	public static final int lobi_hint_addfriend_margin_edge = 0x7f09002e;
	public static final int lobi_hint_addfriend_margin_secton = 0x7f09002f;
	public static final int lobi_hint_addfriend_margin_service = 0x7f090030;
	public static final int lobi_hint_groups_balloon_padding = 0x7f090031;
	public static final int lobi_hint_groups_balloon_triangle_padding = 0x7f090032;
	public static final int lobi_hint_stamp_left_padding = 0x7f090033;
	public static final int lobi_icon_large = 0x7f090034;
	public static final int lobi_icon_medium = 0x7f090035;
	public static final int lobi_icon_menu = 0x7f090036;
	public static final int lobi_icon_small = 0x7f090037;
	public static final int lobi_light_box_padding = 0x7f090038;
	public static final int lobi_list_over_scroller_height_to_refresh = 0x7f090039;
	public static final int lobi_list_over_scroller_max_height = 0x7f09003a;
	public static final int lobi_list_over_scroller_min_height = 0x7f09003b;
	public static final int lobi_main_menu_popup_icon_left_margin = 0x7f09003c;
	public static final int lobi_main_menu_popup_width = 0x7f09003d;
	public static final int lobi_margin_extra_large = 0x7f09003e;
	public static final int lobi_margin_high = 0x7f09003f;
	public static final int lobi_margin_highest = 0x7f090040;
	public static final int lobi_margin_hint_below_actionbar = 0x7f090041;
	public static final int lobi_margin_low = 0x7f090042;
	public static final int lobi_margin_middle = 0x7f090043;
	public static final int lobi_margin_section = 0x7f090044;
	public static final int lobi_notification_icon = 0x7f090045;
	public static final int lobi_notification_icon_container = 0x7f090046;
	public static final int lobi_padding_chat_regular = 0x7f090047;
	public static final int lobi_padding_high = 0x7f090048;
	public static final int lobi_padding_low = 0x7f090049;
	public static final int lobi_padding_middle = 0x7f09004a;
	public static final int lobi_padding_section = 0x7f09004b;
	public static final int lobi_profile_add_friend_height = 0x7f09004c;
	public static final int lobi_profile_cover_icon_frame_width = 0x7f09004d;
	public static final int lobi_profile_cover_icon_left_margin = 0x7f09004e;
	public static final int lobi_profile_cover_icon_size = 0x7f09004f;
	public static final int lobi_profile_cover_icon_top_run_over = 0x7f090050;
	public static final int lobi_profile_cover_max = 0x7f090051;
	public static final int lobi_profile_cover_min = 0x7f090052;
	public static final int lobi_profile_icon_cover = 0x7f090053;
	/**
	 * From here the fields follow name order while the IDs do not: this block uses entries 0x6b to
	 * 0x79 in a different sequence. Reordering the fields is harmless, because only the values
	 * matter at lookup time.
	 */
	public static final int lobi_rec_custom_dialog_aitsu_height = 0x7f090078;
	public static final int lobi_rec_custom_dialog_aitsu_width = 0x7f090077;
	public static final int lobi_rec_custom_dialog_button_area_height = 0x7f090076;
	public static final int lobi_rec_custom_dialog_padding_left = 0x7f090074;
	public static final int lobi_rec_custom_dialog_padding_right = 0x7f090075;
	public static final int lobi_rec_icon_medium = 0x7f090079;
	/**
	 * This entry, 0x6b, is the lowest of the lobi_rec group. It comes right after
	 * lobi_toggle_on_off_width at 0x6a, so the two prefixes share one contiguous index range.
	 */
	public static final int lobi_rec_padding_default = 0x7f09006b;
	public static final int lobi_rec_padding_high = 0x7f09006d;
	public static final int lobi_rec_padding_small = 0x7f09006c;
	public static final int lobi_rec_text_default = 0x7f090070;
	public static final int lobi_rec_text_extra_large = 0x7f090073;
	public static final int lobi_rec_text_large = 0x7f090071;
	public static final int lobi_rec_text_small = 0x7f09006f;
	public static final int lobi_rec_text_very_large = 0x7f090072;
	public static final int lobi_rec_text_very_small = 0x7f09006e;
	/**
	 * The lobi_ entries resume at 0x54, directly after lobi_profile_icon_cover at 0x53, and
	 * continue to 0x6a.
	 */
	public static final int lobi_section_divider = 0x7f090054;
	public static final int lobi_section_divider_with_padding = 0x7f090055;
	public static final int lobi_section_underline = 0x7f090056;
	public static final int lobi_stamp_category_thumb_height = 0x7f090057;
	public static final int lobi_stamp_category_thumb_width = 0x7f090058;
	public static final int lobi_stamp_chat_height = 0x7f090059;
	public static final int lobi_stamp_shout_button_height = 0x7f09005a;
	public static final int lobi_stamp_shout_button_width = 0x7f09005b;
	public static final int lobi_stamp_thumb_frame_height = 0x7f09005c;
	public static final int lobi_stamp_thumb_frame_width = 0x7f09005d;
	public static final int lobi_stamp_thumb_height = 0x7f09005e;
	public static final int lobi_stamp_thumb_padding = 0x7f09005f;
	public static final int lobi_stamp_thumb_small_size = 0x7f090060;
	public static final int lobi_stamp_thumb_small_size_pixel = 0x7f090061;
	public static final int lobi_stamp_thumb_width = 0x7f090062;
	public static final int lobi_stamp_vertical_spacing = 0x7f090063;
	public static final int lobi_text_default = 0x7f090064;
	public static final int lobi_text_extra_large = 0x7f090065;
	public static final int lobi_text_large = 0x7f090066;
	public static final int lobi_text_small = 0x7f090067;
	public static final int lobi_text_very_large = 0x7f090068;
	public static final int lobi_text_very_small = 0x7f090069;
	public static final int lobi_toggle_on_off_width = 0x7f09006a;
	/**
	 * The mf_ group takes entries 0x7a through 0x11a. The IDs jump around because the fields are
	 * sorted by name, not by index.
	 */
	public static final int mf_actionbar_back_bottom_width = 0x7f09009b;
	public static final int mf_actionbar_bottom_back_divider_height = 0x7f0900e4;
	public static final int mf_actionbar_bottom_divider_height = 0x7f0900e3;
	public static final int mf_actionbar_button_rightmargin = 0x7f09008e;
	public static final int mf_actionbar_button_width = 0x7f09008d;
	public static final int mf_actionbar_divider_height = 0x7f0900e2;
	public static final int mf_actionbar_height = 0x7f09008c;
	public static final int mf_album_recomment_horizontal_spacting = 0x7f0900b0;
	public static final int mf_album_recomment_subtitle_padding = 0x7f0900b4;
	public static final int mf_album_recomment_subtitle_size = 0x7f0900b5;
	public static final int mf_album_recomment_title_padding = 0x7f0900b2;
	public static final int mf_album_recomment_title_size = 0x7f0900b3;
	public static final int mf_album_recomment_vertical_spacting = 0x7f0900b1;
	public static final int mf_app_btn_height = 0x7f0900f4;
	public static final int mf_artist_hot_padding = 0x7f0900a5;
	public static final int mf_artist_hot_space = 0x7f0900a7;
	public static final int mf_artist_hot_txt_height = 0x7f0900a6;
	public static final int mf_artist_icon_padding = 0x7f0900a4;
	public static final int mf_audio_play_button_desc_text_margin_left_desc = 0x7f0900fb;
	public static final int mf_audio_play_button_desc_text_margin_left_time = 0x7f0900fa;
	public static final int mf_audio_play_comment_label_length = 0x7f0900f8;
	public static final int mf_audio_play_comment_record_button_margin_left = 0x7f0900f9;
	public static final int mf_audio_play_comment_up_ex_length = 0x7f0900f7;
	public static final int mf_audio_play_comment_up_length = 0x7f0900f6;
	public static final int mf_audio_play_desc_mode_length = 0x7f0900f5;
	public static final int mf_cell_chat_activity_margin = 0x7f09010a;
	public static final int mf_cell_chat_base_height = 0x7f090106;
	public static final int mf_cell_chat_divider_height = 0x7f090103;
	public static final int mf_cell_chat_margin_large = 0x7f090108;
	public static final int mf_cell_chat_margin_small = 0x7f090109;
	public static final int mf_cell_chat_max_width = 0x7f090104;
	public static final int mf_cell_chat_padding_bottom = 0x7f090105;
	public static final int mf_cell_chat_padding_left = 0x7f090101;
	public static final int mf_cell_chat_padding_right = 0x7f090102;
	public static final int mf_cell_chat_popup_top = 0x7f090107;
	/**
	 * This is the highest entry index in the class, 0x11a = 282.
	 */
	public static final int mf_cell_choose_track_core = 0x7f09011a;
	public static final int mf_cell_comment_height = 0x7f0900fc;
	public static final int mf_cell_divider_height = 0x7f0900a0;
	public static final int mf_cell_genre_height = 0x7f090097;
	public static final int mf_cell_grid_horizontal_spacing = 0x7f0900c3;
	public static final int mf_cell_grid_item_text_height = 0x7f0900c9;
	public static final int mf_cell_grid_item_text_padding_bottom = 0x7f0900c7;
	public static final int mf_cell_grid_item_text_padding_top = 0x7f0900c6;
	public static final int mf_cell_grid_item_text_size = 0x7f0900c8;
	public static final int mf_cell_grid_margin_right = 0x7f0900c5;
	public static final int mf_cell_grid_vertical_spacing = 0x7f0900c4;
	public static final int mf_cell_height = 0x7f090090;
	public static final int mf_cell_layout_padding = 0x7f090095;
	public static final int mf_cell_layout_padding_short = 0x7f090096;
	public static final int mf_cell_margin = 0x7f090092;
	public static final int mf_cell_myfolderartis_height = 0x7f09009a;
	public static final int mf_cell_myplaylist_height = 0x7f090099;
	public static final int mf_cell_mytrack_height = 0x7f090098;
	public static final int mf_cell_navigation_genre_height = 0x7f09009c;
	public static final int mf_cell_padding = 0x7f09009d;
	public static final int mf_cell_queue_height = 0x7f09009e;
	public static final int mf_cell_queue_margin = 0x7f09009f;
	public static final int mf_cell_single_height = 0x7f090091;
	public static final int mf_chat_bottom_btn_size = 0x7f090086;
	/**
	 * The lowest mf_ entry, 0x7a, follows directly after lobi_rec_icon_medium at 0x79.
	 */
	public static final int mf_default_circle_indicator_radius = 0x7f09007a;
	public static final int mf_default_circle_indicator_stroke_width = 0x7f09007b;
	public static final int mf_dialog_button_height = 0x7f0900ce;
	public static final int mf_dialog_button_layout_height = 0x7f0900cd;
	public static final int mf_dialog_button_width = 0x7f0900cc;
	public static final int mf_dialog_title_height = 0x7f0900cb;
	public static final int mf_dialog_width = 0x7f0900ca;
	public static final int mf_expanded_height = 0x7f090089;
	public static final int mf_float_title_height = 0x7f090081;
	public static final int mf_game_desc_button_height = 0x7f090111;
	public static final int mf_game_desc_indictor_area_height = 0x7f090112;
	public static final int mf_game_desc_pic_height = 0x7f090110;
	public static final int mf_game_desc_pic_width = 0x7f09010f;
	public static final int mf_game_desc_space_fix = 0x7f090113;
	public static final int mf_game_join_drawable_margin = 0x7f09010e;
	public static final int mf_game_join_drawable_size = 0x7f09010d;
	public static final int mf_game_list_options_icon_size = 0x7f090084;
	public static final int mf_game_list_options_text_size = 0x7f090085;
	public static final int mf_home_albums_height = 0x7f0900d8;
	public static final int mf_image_activity_height = 0x7f0900f2;
	public static final int mf_image_activity_width = 0x7f0900f1;
	public static final int mf_image_chat_middle_height = 0x7f0900ee;
	public static final int mf_image_chat_middle_width = 0x7f0900ed;
	public static final int mf_image_feed_middle_height = 0x7f0900f0;
	public static final int mf_image_feed_middle_width = 0x7f0900ef;
	public static final int mf_image_game_icon_height = 0x7f0900ec;
	public static final int mf_image_game_icon_width = 0x7f0900eb;
	public static final int mf_image_navigation_icon_small_height = 0x7f09010c;
	public static final int mf_image_navigation_icon_small_width = 0x7f09010b;
	public static final int mf_image_portrait_height = 0x7f0900e8;
	public static final int mf_image_portrait_small_height = 0x7f0900ea;
	public static final int mf_image_portrait_small_width = 0x7f0900e9;
	public static final int mf_image_portrait_width = 0x7f0900e7;
	public static final int mf_lobby_room_margin = 0x7f090119;
	public static final int mf_local_mytrack_genre_left_padding = 0x7f0900bc;
	public static final int mf_local_mytrack_genre_line_left_margin = 0x7f0900bd;
	public static final int mf_local_subline_left_height = 0x7f0900b8;
	public static final int mf_local_subline_left_margin = 0x7f0900b6;
	public static final int mf_local_subline_left_width = 0x7f0900b7;
	public static final int mf_margin_left_vip_login = 0x7f090118;
	public static final int mf_margin_top_charge_button = 0x7f090117;
	public static final int mf_navi_margin_left = 0x7f090094;
	public static final int mf_navigation_cell_height = 0x7f0900d7;
	public static final int mf_navigation_list_padding_bottom = 0x7f090116;
	public static final int mf_new_cell_margin = 0x7f090093;
	public static final int mf_normal_height = 0x7f090088;
	public static final int mf_notification_large_icon_height = 0x7f090115;
	public static final int mf_notification_large_icon_size = 0x7f0900e5;
	public static final int mf_notification_large_icon_width = 0x7f090114;
	public static final int mf_padding_cell_tag = 0x7f0900c1;
	public static final int mf_pager_indicator_height = 0x7f0900c2;
	public static final int mf_placeholder_size = 0x7f0900e6;
	public static final int mf_player_action_bar_height = 0x7f0900a1;
	public static final int mf_player_cover_size = 0x7f0900de;
	public static final int mf_player_margin = 0x7f0900d5;
	public static final int mf_player_play_bar_height = 0x7f0900a2;
	public static final int mf_player_preview_height = 0x7f0900d6;
	public static final int mf_player_preview_play_size = 0x7f0900df;
	public static final int mf_pop_top_distance = 0x7f0900d4;
	public static final int mf_popmenu_item_height = 0x7f0900d0;
	public static final int mf_popmenu_item_width = 0x7f0900cf;
	public static final int mf_popmenu_pading = 0x7f0900d3;
	public static final int mf_popmenu_right_marign = 0x7f0900d1;
	public static final int mf_popmenu_top_marign = 0x7f0900d2;
	public static final int mf_popup_cell_panel_height = 0x7f0900dc;
	public static final int mf_radio_cover_height = 0x7f0900d9;
	public static final int mf_scan_button_width = 0x7f0900fe;
	public static final int mf_scan_layout_height = 0x7f0900ff;
	public static final int mf_scan_progress_height = 0x7f0900fd;
	public static final int mf_search_edit_height = 0x7f0900aa;
	public static final int mf_search_guide_ticker_height = 0x7f0900a9;
	public static final int mf_setting_corner = 0x7f09008a;
	public static final int mf_shelf_other_horizontal_spacting = 0x7f0900ae;
	public static final int mf_shelf_other_vertical_spacting = 0x7f0900af;
	public static final int mf_shelf_rec_horizontal_spacting = 0x7f0900ac;
	public static final int mf_shelf_rec_vertical_spacting = 0x7f0900ad;
	public static final int mf_sliding_min_width = 0x7f09008f;
	public static final int mf_tab_height = 0x7f09008b;
	public static final int mf_tab_host_height = 0x7f090100;
	public static final int mf_textview_error_popup_default_width = 0x7f0900f3;
	public static final int mf_ticker_height = 0x7f0900a8;
	public static final int mf_tip_round_size = 0x7f090082;
	public static final int mf_tip_text_size = 0x7f090083;
	public static final int mf_titlebar_actionbutton_size = 0x7f09007f;
	public static final int mf_titlebar_height = 0x7f09007c;
	public static final int mf_titlebar_popup_text_szie = 0x7f090080;
	public static final int mf_titlebar_title_button_text_size = 0x7f09007e;
	public static final int mf_titlebar_title_text_size = 0x7f09007d;
	public static final int mf_tos_header = 0x7f0900dd;
	public static final int mf_track_menu_item_width = 0x7f0900a3;
	public static final int mf_user_artists_height = 0x7f0900db;
	public static final int mf_user_header_height = 0x7f0900da;
	public static final int mf_user_icon_left_margin = 0x7f0900c0;
	public static final int mf_user_list_avatar_size = 0x7f090087;
	public static final int mf_user_mytrack_genre_left_padding = 0x7f0900be;
	public static final int mf_user_mytrack_genre_line_left_margin = 0x7f0900bf;
	public static final int mf_user_playlist_txt_height = 0x7f0900ab;
	public static final int mf_user_subline_left_height = 0x7f0900bb;
	public static final int mf_user_subline_left_margin = 0x7f0900b9;
	public static final int mf_user_subline_left_width = 0x7f0900ba;
	public static final int mf_widget_cover_size = 0x7f0900e0;
	public static final int mf_widget_margin = 0x7f0900e1;
}
