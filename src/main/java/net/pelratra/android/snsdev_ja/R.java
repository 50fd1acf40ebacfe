package net.pelratra.android.snsdev_ja;

/* loaded from: classes.dex */
public final class R {

    /* loaded from: classes.dex */
    public static final class string {
        public static final int app_name = 2131493139;
        public static final int mf_app_name = 2131493140;
        public static final int mf_hello_world = 2131493141;
        public static final int mf_menu_search = 2131493143;
        public static final int mf_action_settings = 2131493142;
        public static final int mf_menu_add_native_game = 2131493145;
        public static final int mf_menu_add_friend = 2131493146;
        public static final int mf_menu_add = 2131493144;
        public static final int mf_data_loading = 2131493147;
        public static final int mf_splash_version = 2131493148;
        public static final int mf_game_title = 2131493149;
        public static final int mf_start_game = 2131493150;
        public static final int mf_game_options_chat = 2131493151;
        public static final int mf_game_options_gift_package = 2131493152;
        public static final int mf_game_options_raiders = 2131493153;
        public static final int mf_game_options_tools = 2131493154;
        public static final int mf_game_options_forum = 2131493155;
        public static final int mf_game_options_guild = 2131493156;
        public static final int mf_game_options_activity = 2131493157;
        public static final int mf_game_search_action_cancel = 2131493158;
        public static final int mf_game_search_action_search = 2131493159;
        public static final int mf_game_search_no_content = 2131493160;
        public static final int mf_game_search_hint = 2131493161;
        public static final int mf_add_game = 2131493162;
        public static final int mf_add_game_desc = 2131493163;
        public static final int mf_game_bbs = 2131493164;
        public static final int mf_game_raider = 2131493165;
        public static final int mf_game_tools = 2131493166;
        public static final int mf_special_gift_package = 2131493167;
        public static final int mf_surplus = 2131493168;
        public static final int mf_redemption_code = 2131493169;
        public static final int mf_now_rob = 2131493170;
        public static final int mf_gift_package_content = 2131493171;
        public static final int mf_exchange_mode = 2131493172;
        public static final int mf_my_game_strategy = 2131493173;
        public static final int mf_hot_strategy = 2131493174;
        public static final int mf_post_create = 2131493175;
        public static final int mf_my_friends = 2131493176;
        public static final int mf_search = 2131493177;
        public static final int mf_search_friend_hint = 2131493178;
        public static final int mf_his_home_page = 2131493179;
        public static final int mf_individuality_signature = 2131493180;
        public static final int mf_start_chat = 2131493181;
        public static final int mf_his_game = 2131493182;
        public static final int mf_say_hello = 2131493183;
        public static final int mf_invite_contact_friend = 2131493184;
        public static final int mf_invite_sina_weibo_friend = 2131493185;
        public static final int mf_chat_send = 2131493186;
        public static final int mf_chat_recording = 2131493187;
        public static final int mf_chat_record_short_time = 2131493188;
        public static final int mf_chat_record_cancle = 2131493189;
        public static final int mf_chat_voice_action_normal = 2131493190;
        public static final int mf_chat_voice_action_pressed = 2131493191;
        public static final int mf_chat_input_hint = 2131493192;
        public static final int mf_chat_tip = 2131493193;
        public static final int mf_chat_members = 2131493194;
        public static final int mf_chat_group_setup = 2131493195;
        public static final int mf_chat_group_setup_top = 2131493196;
        public static final int mf_chat_group_setup_is_receiver = 2131493197;
        public static final int mf_chat_group_out = 2131493198;
        public static final int mf_message_center = 2131493199;
        public static final int mf_message_detail = 2131493200;
        public static final int mf_register = 2131493201;
        public static final int mf_email_register = 2131493203;
        public static final int mf_phone_register = 2131493202;
        public static final int mf_next_step = 2131493204;
        public static final int mf_phone_number = 2131493205;
        public static final int mf_phone_number_null = 2131493206;
        public static final int mf_verification_code = 2131493207;
        public static final int mf_get_verification_code = 2131493208;
        public static final int mf_email = 2131493209;
        public static final int mf_nick_name = 2131493210;
        public static final int mf_password = 2131493211;
        public static final int mf_common_use_email = 2131493212;
        public static final int mf_more_text = 2131493213;
        public static final int mf_pwd_hint = 2131493214;
        public static final int mf_defualt_area = 2131493215;
        public static final int mf_binding_phone = 2131493216;
        public static final int mf_login = 2131493217;
        public static final int mf_login_username_hint = 2131493218;
        public static final int mf_login_pwd_hint = 2131493219;
        public static final int mf_forget_pwd = 2131493220;
        public static final int mf_quick_register = 2131493221;
        public static final int mf_unlogin_tip = 2131493222;
        public static final int mf_account_email_sended = 2131493223;
        public static final int mf_account_email_send_fail = 2131493224;
        public static final int mf_account_name_has = 2131493225;
        public static final int mf_account_name_error = 2131493226;
        public static final int mf_account_register_success = 2131493227;
        public static final int mf_account_register_fali = 2131493228;
        public static final int mf_account_complete_info = 2131493229;
        public static final int mf_account_smscode_input_error = 2131493230;
        public static final int mf_account_smscode_send_success = 2131493231;
        public static final int mf_account_smscode_send_fail = 2131493232;
        public static final int mf_account_smscode_request_toomuch = 2131493233;
        public static final int mf_dm_error_playlist_too_much = 2131493234;
        public static final int mf_account_playlist_full = 2131493235;
        public static final int mf_account_playlist_addtrack_error = 2131493236;
        public static final int mf_account_bind_success = 2131493237;
        public static final int mf_account_bind_fail = 2131493238;
        public static final int mf_login_name_null = 2131493239;
        public static final int mf_login_name_exist = 2131493240;
        public static final int mf_login_name_no_exist = 2131493241;
        public static final int mf_login_email_name_fail = 2131493242;
        public static final int mf_login_email_name_fail1 = 2131493243;
        public static final int mf_login_phone_name_fail = 2131493244;
        public static final int mf_login_passwd_fail1 = 2131493245;
        public static final int mf_login_passwd_fail2 = 2131493246;
        public static final int mf_login_passwd_null = 2131493247;
        public static final int mf_login_passwd_error = 2131493248;
        public static final int mf_login_portrait_text = 2131493249;
        public static final int mf_login_nick_name_exist = 2131493250;
        public static final int mf_login_nick_name = 2131493251;
        public static final int mf_login_nick_name_fail1 = 2131493252;
        public static final int mf_login_nick_name_fail2 = 2131493253;
        public static final int mf_account_reset_password_email_sended = 2131493254;
        public static final int mf_account_nick_success = 2131493255;
        public static final int mf_account_password_success = 2131493256;
        public static final int mf_account_password_fail = 2131493257;
        public static final int mf_account_reset_password_success = 2131493258;
        public static final int mf_account_reset_password_fail = 2131493259;
        public static final int mf_account_bind_phonenum_success = 2131493260;
        public static final int mf_account_bind_phonenum_already = 2131493261;
        public static final int mf_account_bind_phonenum_fail = 2131493262;
        public static final int mf_account_email_check_success = 2131493263;
        public static final int mf_account_email_check_fail = 2131493264;
        public static final int mf_account_set_avatar_success = 2131493265;
        public static final int mf_account_set_avatar_fail = 2131493266;
        public static final int mf_account_set_background_success = 2131493267;
        public static final int mf_account_set_background_fail = 2131493268;
        public static final int mf_account_gender_mail = 2131493269;
        public static final int mf_account_gender_femail = 2131493270;
        public static final int mf_account_gender_unknown = 2131493271;
        public static final int mf_account_input_code_tip = 2131493272;
        public static final int mf_account_code_format_error = 2131493273;
        public static final int mf_account_modify_userinfo_fail = 2131493274;
        public static final int mf_account_modify_userinfo_success = 2131493275;
        public static final int mf_account_district_fail = 2131493276;
        public static final int mf_login_title = 2131493277;
        public static final int mf_account_already_bind = 2131493278;
        public static final int mf_account_no_bind = 2131493279;
        public static final int mf_account_no_verify = 2131493280;
        public static final int mf_account_sina = 2131493281;
        public static final int mf_account_bind_sina = 2131493282;
        public static final int mf_account_qqwb = 2131493283;
        public static final int mf_account_bind_qqwb = 2131493284;
        public static final int mf_account_choose_gender = 2131493285;
        public static final int mf_account_logout_success = 2131493286;
        public static final int mf_account_modify_location = 2131493287;
        public static final int mf_account_input_location = 2131493288;
        public static final int mf_account_modify_sign = 2131493289;
        public static final int mf_account_complete = 2131493290;
        public static final int mf_account_input_sign = 2131493291;
        public static final int mf_account_sign_invalid = 2131493292;
        public static final int mf_account_choose_image = 2131493293;
        public static final int mf_account_modify_nickname_title = 2131493294;
        public static final int mf_account_input_nickname = 2131493295;
        public static final int mf_account_nickname_error = 2131493296;
        public static final int mf_account_modify_nickname_fail = 2131493297;
        public static final int mf_account_uploading_image = 2131493298;
        public static final int mf_account_upload_fail = 2131493299;
        public static final int mf_account_bind_again = 2131493300;
        public static final int mf_account_send_email = 2131493301;
        public static final int mf_account_bind_email_again = 2131493302;
        public static final int mf_account_already_bind_email_tip = 2131493303;
        public static final int mf_account_already_bind_phone_tip = 2131493304;
        public static final int mf_account_user_pass_error = 2131493305;
        public static final int mf_account_session_expired = 2131493306;
        public static final int mf_account_email_need_activation = 2131493307;
        public static final int mf_account_email_activated = 2131493308;
        public static final int mf_account_mobile_need_activation = 2131493309;
        public static final int mf_account_need_activation = 2131493310;
        public static final int mf_account_mobile_activated = 2131493311;
        public static final int mf_account_mobile_used = 2131493312;
        public static final int mf_account_captcha_invalid = 2131493313;
        public static final int mf_account_eeail_used = 2131493314;
        public static final int mf_my_info = 2131493315;
        public static final int mf_edit = 2131493316;
        public static final int mf_account = 2131493317;
        public static final int mf_sex = 2131493318;
        public static final int mf_phonenumber = 2131493319;
        public static final int mf_binding = 2131493320;
        public static final int mf_sign = 2131493321;
        public static final int mf_complete = 2131493322;
        public static final int mf_mine = 2131493323;
        public static final int mf_not_logged_in = 2131493324;
        public static final int mf_login_gifts = 2131493325;
        public static final int mf_my_gifts = 2131493326;
        public static final int mf_setting = 2131493327;
        public static final int mf_suspension_manager = 2131493328;
        public static final int mf_user_sign = 2131493329;
        public static final int mf_user_sign_max = 2131493330;
        public static final int mf_modify_nick_name = 2131493331;
        public static final int mf_user_sex = 2131493332;
        public static final int mf_male = 2131493333;
        public static final int mf_female = 2131493334;
        public static final int mf_user_sign_hine = 2131493335;
        public static final int mf_send_message = 2131493336;
        public static final int mf_allowed_stranger_chat = 2131493337;
        public static final int mf_receive_push = 2131493338;
        public static final int mf_suspension_setting = 2131493339;
        public static final int mf_miui_setting = 2131493340;
        public static final int mf_about_us = 2131493341;
        public static final int mf_feed_back = 2131493342;
        public static final int mf_check_update = 2131493343;
        public static final int mf_now_version = 2131493344;
        public static final int mf_submit = 2131493345;
        public static final int mf_feed_back_hint = 2131493346;
        public static final int mf_input_count_tip = 2131493347;
        public static final int mf_immediately_experience = 2131493348;
        public static final int mf_new_version = 2131493349;
        public static final int mf_newest_version = 2131493350;
        public static final int mf_logout = 2131493351;
        public static final int mf_update_cancle = 2131493352;
        public static final int mf_quit = 2131493353;
        public static final int mf_content_null = 2131493354;
        public static final int mf_update_subtitle = 2131493355;
        public static final int mf_float_chat_title_text = 2131493356;
        public static final int mf_float_chat_shortcut_text = 2131493357;
        public static final int mf_float_chat_tools_title_text = 2131493358;
        public static final int mf_float_new_friend = 2131493359;
        public static final int mf_float_add_friend = 2131493360;
        public static final int mf_float_public_account = 2131493361;
        public static final int mf_float_invite_friend = 2131493362;
        public static final int mf_float_contacts_friend = 2131493363;
        public static final int mf_float_weibo_friend = 2131493364;
        public static final int mf_float_send_request = 2131493365;
        public static final int mf_float_send_request_hint = 2131493366;
        public static final int mf_float_shortcutchat_picture_content = 2131493367;
        public static final int mf_float_chat_group = 2131493368;
        public static final int mf_float_chat_group_hint = 2131493369;
        public static final int mf_float_chat_message_group_online_count = 2131493370;
        public static final int mf_float_chat_public_group = 2131493371;
        public static final int mf_float_add_speed_status = 2131493372;
        public static final int mf_post_feed = 2131493373;
        public static final int mf_feed_title_input_hint = 2131493374;
        public static final int mf_feed_content_input_hint = 2131493375;
        public static final int mf_my_feed = 2131493376;
        public static final int mf_tool_start = 2131493377;
        public static final int mf_download_load = 2131493378;
        public static final int mf_download_loading = 2131493379;
        public static final int mf_download_pause = 2131493380;
        public static final int mf_search_content_null = 2131493381;
        public static final int mf_about_subtitle = 2131493382;
        public static final int mf_about_desc = 2131493383;
        public static final int mf_menu_delete = 2131493384;
        public static final int mf_menu_copy = 2131493385;
        public static final int mf_menu_resend = 2131493386;
        public static final int mf_action_accept = 2131493387;
        public static final int mf_action_ignore = 2131493388;
        public static final int mf_action_manager = 2131493389;
        public static final int mf_header_hint_refresh_normal = 2131493390;
        public static final int mf_header_hint_refresh_ready = 2131493391;
        public static final int mf_header_hint_refresh_loading = 2131493392;
        public static final int mf_header_hint_refresh_time = 2131493393;
        public static final int mf_footer_hint_load_normal = 2131493394;
        public static final int mf_footer_hint_load_ready = 2131493395;
        public static final int mf_footer_hint_loading = 2131493396;
        public static final int mf_guild_game_member_count = 2131493397;
        public static final int mf_guild_game_gift_count = 2131493398;
        public static final int mf_guild_verify_title = 2131493399;
        public static final int mf_guild_verify_bulk_accept = 2131493400;
        public static final int mf_guild_verify_accepted = 2131493401;
        public static final int mf_guild_search_title = 2131493402;
        public static final int mf_guild_search_hint = 2131493403;
        public static final int mf_guild_member = 2131493404;
        public static final int mf_guild_add_game = 2131493405;
        public static final int mf_guild_data_title = 2131493406;
        public static final int mf_guild_dialog_hint = 2131493407;
        public static final int mf_guild_dialog_report_title = 2131493408;
        public static final int mf_guild_dialog_report_hint = 2131493409;
        public static final int mf_guild_join_chat_group = 2131493410;
        public static final int mf_guild_sign_in = 2131493411;
        public static final int mf_guild_has_signin = 2131493412;
        public static final int mf_guild_announcement = 2131493413;
        public static final int mf_guild_game = 2131493414;
        public static final int mf_gift_title_apply = 2131493415;
        public static final int mf_gift_info = 2131493416;
        public static final int mf_gift_schedule = 2131493417;
        public static final int mf_gift_has_schedule = 2131493418;
        public static final int mf_gift_recelve = 2131493419;
        public static final int mf_gift_has_recelve = 2131493420;
        public static final int mf_gift_cant_recelve = 2131493421;
        public static final int mf_gift_apply = 2131493422;
        public static final int mf_gift_has_apply = 2131493423;
        public static final int mf_gift_taohaobaohu = 2131493424;
        public static final int mf_gift_taohao = 2131493425;
        public static final int mf_gift_stop = 2131493426;
        public static final int mf_gift_bulk_issue = 2131493427;
        public static final int mf_gift_specify_issue = 2131493428;
        public static final int mf_gift_content = 2131493429;
        public static final int mf_gift_user_method = 2131493430;
        public static final int mf_gift_dialog_hint = 2131493431;
        public static final int mf_gift_tipdialog_bind = 2131493432;
        public static final int mf_gift_tipdialog_login = 2131493433;
        public static final int mf_gift_tipdialog_no = 2131493434;
        public static final int mf_gift_tipdialog_titld = 2131493435;
        public static final int mf_activity_sign_in = 2131493436;
        public static final int mf_activity_sign_rule = 2131493437;
        public static final int mf_dialog_ok = 2131493438;
        public static final int mf_dialog_cancel = 2131493439;
        public static final int mf_dialog_complete = 2131493440;
        public static final int mf_dialog_title_share = 2131493441;
        public static final int mf_dialog_share_button_text = 2131493442;
        public static final int mf_data_null_text_my_guild = 2131493443;
        public static final int mf_data_null_default_text = 2131493444;
        public static final int mf_data_null_net_error_text = 2131493445;
        public static final int mf_data_null_btn_text_retry = 2131493447;
        public static final int mf_data_null_btn_text_login = 2131493446;
        public static final int mf_data_null_btn_text_my_guild = 2131493448;
        public static final int mf_data_null_btn_text_my_feed = 2131493449;
        public static final int lobi_ask_to_dislike_chat = 2131492889;
        public static final int lobi_like_many_chats = 2131492991;
        public static final int lobi_dislike_many = 2131492940;
        public static final int lobi_like_many = 2131492990;
        public static final int lobi_see_like_many_chats = 2131493069;
        public static final int lobi_if_you_think_its_like = 2131492964;
        public static final int lobi_are_you_sure_you = 2131492888;
        public static final int lobi__string__wants = 2131492868;
        public static final int lobi_countdown_campaign_closed_message_2 = 2131492923;
        public static final int lobi_change_setting = 2131492900;
        public static final int lobi_ok = 2131493011;
        public static final int lobi_countdown_campaign_closed_message_1 = 2131492922;
        public static final int lobi_make = 2131492998;
        public static final int lobi_to_use = 2131493103;
        public static final int lobi_countdown_campaign_message = 2131492924;
        public static final int lobi_lobi_is_a_chat = 2131492996;
        public static final int lobi_countdown_campaign = 2131492921;
        public static final int lobi_to_poke_list = 2131493102;
        public static final int lobi_shout = 2131493083;
        public static final int lobi_lobi = 2131492995;
        public static final int lobi__int__minutes = 2131492866;
        public static final int lobi__int__seconds = 2131492867;
        public static final int lobi_say = 2131493051;
        public static final int lobi__int__hours = 2131492865;
        public static final int lobi__int__days = 2131492864;
        public static final int lobi_join_short = 2131492969;
        public static final int lobi_joined_bang = 2131492972;
        public static final int lobi_join_to_see_reply = 2131492971;
        public static final int lobi_join = 2131492968;
        public static final int lobi_update_wallpaper = 2131493115;
        public static final int lobi_download = 2131492942;
        public static final int lobi_choose_from_library = 2131492909;
        public static final int lobi_take = 2131493091;
        public static final int lobi_save_image_to_gallery = 2131493049;
        public static final int lobi_saved_to = 2131493050;
        public static final int lobi_settings = 2131493080;
        public static final int lobi_about_lobi = 2131492869;
        public static final int lobi_connect_with_app = 2131492914;
        public static final int lobi_ad_install = 2131492874;
        public static final int lobi_ad_recommended_app = 2131492875;
        public static final int lobi_klm_account_main = 2131492974;
        public static final int lobi_you_havent_join_into_private_group = 2131493125;
        public static final int lobi_you_havent = 2131493124;
        public static final int lobi_open_prize_groups = 2131493013;
        public static final int lobi_key_grp_description = 2131492973;
        public static final int lobi_get_new = 2131492952;
        public static final int lobi_shout_on = 2131493086;
        public static final int lobi_shout_off = 2131493085;
        public static final int lobi_please_enter_your_reason_of_accusing = 2131493017;
        public static final int lobi_terms = 2131493095;
        public static final int lobi_receive_shout = 2131493034;
        public static final int lobi_dear = 2131492929;
        public static final int lobi_no_chat_target = 2131493004;
        public static final int lobi_shout_exp_title = 2131493084;
        public static final int lobi_number_of_friends = 2131493010;
        public static final int lobi_receiving = 2131493038;
        public static final int lobi_join_this = 2131492970;
        public static final int lobi_no_friend = 2131493005;
        public static final int lobi_tutorial_account_switch = 2131493107;
        public static final int lobi_recommended_friends_section_title = 2131493039;
        public static final int lobi_where = 2131493121;
        public static final int lobi_why = 2131493122;
        public static final int lobi_not_connection = 2131493007;
        public static final int lobi_group_settings = 2131492959;
        public static final int lobi_friends = 2131492949;
        public static final int lobisdk_chat_faq = 2131493133;
        public static final int lobisdk_rec = 2131493131;
        public static final int lobisdk_rec_faq = 2131493134;
        public static final int lobisdk_ranking = 2131493130;
        public static final int lobisdk_video_list_none = 2131493132;
        public static final int lobisdk_download_lobi = 2131493135;
        public static final int lobi_help = 2131493136;
        public static final int lobisdk_rank_display = 2131493137;
        public static final int lobisdk_rank_display_none = 2131493138;
        public static final int lobi_sdk_group_list_find_friends = 2131493055;
        public static final int lobi_sdk_menu_ranking = 2131493057;
        public static final int lobi_sdk_menu_rec = 2131493058;
        public static final int lobi_sdk_menu_chat = 2131493056;
        public static final int lobi_sdk_menu_invite_friend = 2131493059;
        public static final int lobi_sdk_friend_search_hint = 2131493054;
        public static final int lobi_sdk_community_button_tutorial = 2131493053;
        public static final int lobi_sdk_shout_exp_desc = 2131493060;
        public static final int lobi_search_lobi = 2131493064;
        public static final int lobi_sdk_add_friend_button_tutorial = 2131493052;
        public static final int lobi_loading_loading = 2131492994;
        public static final int lobi_reported = 2131493044;
        public static final int lobi_sdk_stamp_dialog_title = 2131493062;
        public static final int lobi_sdk_stamp_dialog_desc = 2131493061;
        public static final int lobisdk_error_already_sso_bound = 2131493127;
        public static final int lobisdk_error_group_with_specified_exid_does_not_exist = 2131493128;
        public static final int lobisdk_proper_scheme_is_not_defined = 2131493129;
        public static final int lobi_about_us = 2131492870;
        public static final int lobi_account = 2131492871;
        public static final int lobi_accuse = 2131492872;
        public static final int lobi_acknowledgments = 2131492873;
        public static final int lobi_add = 2131492876;
        public static final int lobi_add__string__to_this = 2131492877;
        public static final int lobi_add_friend = 2131492878;
        public static final int lobi_add_friend_button_tutorial = 2131492879;
        public static final int lobi_add_game_account_description = 2131492880;
        public static final int lobi_add_game_account_title = 2131492881;
        public static final int lobi_add_to_contacts = 2131492882;
        public static final int lobi_add_to_friends = 2131492883;
        public static final int lobi_add_to_group = 2131492884;
        public static final int lobi_added_to_contacts = 2131492885;
        public static final int lobi_added_to_group = 2131492886;
        public static final int lobi_apps_info = 2131492887;
        public static final int lobi_attach = 2131492890;
        public static final int lobi_auth_email_address = 2131492891;
        public static final int lobi_authorized_root_header = 2131492892;
        public static final int lobi_block_do_block = 2131492893;
        public static final int lobi_blocking = 2131492894;
        public static final int lobi_cancel = 2131492895;
        public static final int lobi_cant_open_a_private_group = 2131492896;
        public static final int lobi_category = 2131492897;
        public static final int lobi_change_email = 2131492898;
        public static final int lobi_change_mail = 2131492899;
        public static final int lobi_change_visibility_title = 2131492901;
        public static final int lobi_chat_copy_done = 2131492902;
        public static final int lobi_chat_dislike = 2131492903;
        public static final int lobi_chat_do_chat = 2131492904;
        public static final int lobi_chat_like = 2131492905;
        public static final int lobi_chat_number_photos = 2131492906;
        public static final int lobi_chat_reply = 2131492907;
        public static final int lobi_chat_streaming = 2131492908;
        public static final int lobi_comment = 2131492910;
        public static final int lobi_communication = 2131492911;
        public static final int lobi_community_button_tutorial = 2131492912;
        public static final int lobi_confirm = 2131492913;
        public static final int lobi_contact_service_tutorial = 2131492915;
        public static final int lobi_contact_tutorial = 2131492916;
        public static final int lobi_contacts__int_ = 2131492917;
        public static final int lobi_contacts_list = 2131492918;
        public static final int lobi_copied_to = 2131492919;
        public static final int lobi_copy_invitation_url = 2131492920;
        public static final int lobi_cover_image_change = 2131492925;
        public static final int lobi_create_group = 2131492926;
        public static final int lobi_create_group_ok = 2131492927;
        public static final int lobi_create_private_group_button_tutorial = 2131492928;
        public static final int lobi_delete = 2131492930;
        public static final int lobi_delete_group = 2131492931;
        public static final int lobi_delete_group_make_sure = 2131492932;
        public static final int lobi_delete_group_make_sure_sdk = 2131492933;
        public static final int lobi_delete_multipe_contacts_actionbar = 2131492934;
        public static final int lobi_delete_multipe_contacts_selected_actionbar = 2131492935;
        public static final int lobi_delete_multiple_contacts_message = 2131492936;
        public static final int lobi_delete_multiple_contacts_title = 2131492937;
        public static final int lobi_delete_this_chat = 2131492938;
        public static final int lobi_delete_this_group = 2131492939;
        public static final int lobi_dl = 2131492941;
        public static final int lobi_download_to_join = 2131492943;
        public static final int lobi_download_to_join_message = 2131492944;
        public static final int lobi_download_to_join_not_supported = 2131492945;
        public static final int lobi_download_to_join_not_supported_message = 2131492946;
        public static final int lobi_edit_profile = 2131492947;
        public static final int lobi_feedback = 2131492948;
        public static final int lobi_game_menu = 2131492950;
        public static final int lobi_game_ranking = 2131492951;
        public static final int lobi_group_description = 2131492953;
        public static final int lobi_group_detail_title = 2131492954;
        public static final int lobi_group_icon_title = 2131492955;
        public static final int lobi_group_info_member_list = 2131492956;
        public static final int lobi_group_member_leader = 2131492957;
        public static final int lobi_group_member_members = 2131492958;
        public static final int lobi_group_wallpaper_title = 2131492960;
        public static final int lobi_hint_group_name = 2131492961;
        public static final int lobi_history = 2131492962;
        public static final int lobi_home = 2131492963;
        public static final int lobi_information = 2131492965;
        public static final int lobi_input_message = 2131492966;
        public static final int lobi_invite_friend = 2131492967;
        public static final int lobi_klm_has_no_friend_description = 2131492975;
        public static final int lobi_klm_invite_friend_error_message = 2131492976;
        public static final int lobi_klm_invite_friend_error_title = 2131492977;
        public static final int lobi_klm_invite_group_error_message = 2131492978;
        public static final int lobi_klm_invite_group_error_title = 2131492979;
        public static final int lobi_klm_switch_account_alert_message_format = 2131492980;
        public static final int lobi_klm_switch_account_alert_title = 2131492981;
        public static final int lobi_last = 2131492982;
        public static final int lobi_later = 2131492983;
        public static final int lobi_leave_group = 2131492984;
        public static final int lobi_leave_group_confirm = 2131492985;
        public static final int lobi_leave_group_dialog = 2131492986;
        public static final int lobi_leave_group_make_sure = 2131492987;
        public static final int lobi_leave_group_make_sure_sdk = 2131492988;
        public static final int lobi_leave_public_group = 2131492989;
        public static final int lobi_line_chat_invitation = 2131492992;
        public static final int lobi_list_public_groups = 2131492993;
        public static final int lobi_mail_auth_alert = 2131492997;
        public static final int lobi_members_location = 2131492999;
        public static final int lobi_menu = 2131493000;
        public static final int lobi_name = 2131493001;
        public static final int lobi_need_to_join = 2131493002;
        public static final int lobi_new_email = 2131493003;
        public static final int lobi_none_found = 2131493006;
        public static final int lobi_notification = 2131493008;
        public static final int lobi_notification_tells_about_group = 2131493009;
        public static final int lobi_only_leader_can_change = 2131493012;
        public static final int lobi_other_setting_group_detail = 2131493014;
        public static final int lobi_part_from_this_public_group_question = 2131493015;
        public static final int lobi_perk_list = 2131493016;
        public static final int lobi_post_to_twitter = 2131493018;
        public static final int lobi_private_groups = 2131493019;
        public static final int lobi_prize_groups = 2131493020;
        public static final int lobi_prize_groups_header = 2131493021;
        public static final int lobi_profile = 2131493022;
        public static final int lobi_profile_image = 2131493023;
        public static final int lobi_profile_is_friend = 2131493024;
        public static final int lobi_profile_public_group = 2131493025;
        public static final int lobi_profile_will_contain = 2131493026;
        public static final int lobi_profile_you_can_input_profile_info = 2131493027;
        public static final int lobi_public_group_list_join_popular_description = 2131493028;
        public static final int lobi_public_group_list_join_popular_title = 2131493029;
        public static final int lobi_public_groups = 2131493030;
        public static final int lobi_public_is_a_group_which_can_be_searched = 2131493031;
        public static final int lobi_really_remove = 2131493032;
        public static final int lobi_receive_information = 2131493033;
        public static final int lobi_receive_shout_group_detail = 2131493035;
        public static final int lobi_received_an_invitationfrom__single_account = 2131493036;
        public static final int lobi_received_an_invitationfrom__single_account_for_public_group = 2131493037;
        public static final int lobi_refuse_group_invitation = 2131493040;
        public static final int lobi_release = 2131493041;
        public static final int lobi_remove_from = 2131493042;
        public static final int lobi_remove_member = 2131493043;
        public static final int lobi_resend_mail_1 = 2131493045;
        public static final int lobi_resend_mail_2 = 2131493046;
        public static final int lobi_reservation = 2131493047;
        public static final int lobi_restore_defaults = 2131493048;
        public static final int lobi_search_by_name = 2131493063;
        public static final int lobi_search_public_group = 2131493065;
        public static final int lobi_search_public_groups = 2131493066;
        public static final int lobi_search_search_by_name = 2131493067;
        public static final int lobi_searchable = 2131493068;
        public static final int lobi_see_more = 2131493070;
        public static final int lobi_select_category = 2131493071;
        public static final int lobi_select_friends = 2131493072;
        public static final int lobi_select_picture = 2131493073;
        public static final int lobi_select_show_groups = 2131493074;
        public static final int lobi_send = 2131493075;
        public static final int lobi_send_many_photos = 2131493076;
        public static final int lobi_sent_an = 2131493077;
        public static final int lobi_sent_image = 2131493078;
        public static final int lobi_sent_stamp = 2131493079;
        public static final int lobi_share_location = 2131493081;
        public static final int lobi_share_your = 2131493082;
        public static final int lobi_shout_ringtone_setting = 2131493087;
        public static final int lobi_something_wrong = 2131493088;
        public static final int lobi_sorry = 2131493089;
        public static final int lobi_sticker = 2131493090;
        public static final int lobi_tell_about_this_public_group = 2131493092;
        public static final int lobi_tell_your_friends = 2131493093;
        public static final int lobi_tell_your_friends__question = 2131493094;
        public static final int lobi_the_group = 2131493096;
        public static final int lobi_the_original = 2131493097;
        public static final int lobi_this_group = 2131493098;
        public static final int lobi_this_is_a_closed = 2131493099;
        public static final int lobi_this_is_a_open = 2131493100;
        public static final int lobi_this_stamp = 2131493101;
        public static final int lobi_transfer_leader = 2131493104;
        public static final int lobi_transfer_leader_confirm = 2131493105;
        public static final int lobi_transfer_leader_succeed = 2131493106;
        public static final int lobi_tutorial_recommended_friend = 2131493108;
        public static final int lobi_tutorial_recommended_friend_title = 2131493109;
        public static final int lobi_unblock = 2131493110;
        public static final int lobi_unread = 2131493111;
        public static final int lobi_unselect = 2131493112;
        public static final int lobi_update_cover = 2131493113;
        public static final int lobi_update_icon = 2131493114;
        public static final int lobi_updated_at = 2131493116;
        public static final int lobi_uploading_pictures = 2131493117;
        public static final int lobi_visibility_friends = 2131493118;
        public static final int lobi_visibility_private = 2131493119;
        public static final int lobi_visibility_public = 2131493120;
        public static final int lobi_you_can_switch = 2131493123;
        public static final int lobi_you_may = 2131493126;
    }

    /**
     * Each value is an Android resource ID of the form 0xPPTTEEEE: package byte, type byte, then entry
     * index. Every ID here is 0x7F04xxxx, so only the entry index changes. The fields are compile-time
     * constants, so javac copies them into each class that reads them. A changed value has no effect
     * there until those classes are recompiled.
     */
    public static final class anim {
        /**
         * The first entry, 2130968576, is 0x7F040000, entry 0. Each following field adds one.
         */
        public static final int lobi_chat_megamenu_hide = 2130968576;
        public static final int lobi_chat_megamenu_show = 2130968577;
        public static final int lobi_chat_new_popup_fade_in = 2130968578;
        public static final int lobi_chat_new_popup_fade_out = 2130968579;
        public static final int lobi_chat_new_popup_message_fade_in = 2130968580;
        public static final int lobi_chat_new_popup_message_fade_out = 2130968581;
        public static final int lobi_icon_fade_in = 2130968582;
        public static final int lobi_icon_fade_out = 2130968583;
        public static final int lobi_slide_in_left = 2130968584;
        public static final int lobi_slide_in_right = 2130968585;
        public static final int lobi_slide_out_left = 2130968586;
        public static final int lobi_slide_out_right = 2130968587;
        public static final int lobisdk_activity_pending_transition_in = 2130968588;
        public static final int lobisdk_activity_pending_transition_out = 2130968589;
        public static final int lobisdk_badge_in = 2130968590;
        public static final int lobisdk_badge_out = 2130968591;
        public static final int lobisdk_badge_unread_in = 2130968592;
        public static final int lobisdk_badge_unread_out = 2130968593;
        public static final int mf_arrow_rotate_down = 2130968594;
        public static final int mf_arrow_rotate_up = 2130968595;
        public static final int mf_bottom_to_current = 2130968596;
        public static final int mf_breathe_a = 2130968597;
        public static final int mf_breathe_b = 2130968598;
        public static final int mf_chat_voice_left_anim = 2130968599;
        public static final int mf_chat_voice_right_anim = 2130968600;
        public static final int mf_current_to_bottom = 2130968601;
        public static final int mf_current_to_left = 2130968602;
        public static final int mf_current_to_right = 2130968603;
        public static final int mf_current_to_top = 2130968604;
        public static final int mf_cycle_7 = 2130968605;
        public static final int mf_float_shortcut_voice_me_anim = 2130968606;
        public static final int mf_infofrom_anim = 2130968607;
        public static final int mf_left_right_rotate = 2130968608;
        public static final int mf_left_to_current = 2130968609;
        public static final int mf_menu_popup_anim_in = 2130968610;
        public static final int mf_menu_popup_anim_out = 2130968611;
        public static final int mf_outtodown_anim = 2130968612;
        public static final int mf_right_to_current = 2130968613;
        public static final int mf_top_to_current = 2130968614;
        public static final int mf_zoom_in = 2130968615;
        /**
         * 2130968616 is 0x7F040028, entry 40, so this type holds 41 consecutive entries.
         */
        public static final int mf_zoom_out = 2130968616;
    }

    /**
     * IDs here share the prefix 0x7F06, the array type. The int is only a handle, so resolve it
     * through Resources before using the array.
     */
    public static final class array {
        public static final int lobi_chat_megamenu_icon_images_1 = 2131099648;
        public static final int lobi_chat_megamenu_icon_images_2 = 2131099649;
        public static final int lobi_group_list_fixed_tab_icons = 2131099650;
        public static final int lobi_like_ranking_fixed_tab_titles = 2131099651;
        public static final int lobi_androidmanifest_resources = 2131099652;
        public static final int lobi_chat_megamenu_label_1 = 2131099653;
        public static final int lobi_chat_megamenu_label_2 = 2131099654;
        public static final int lobi_group_list_fixed_tab_titles = 2131099655;
        public static final int mf_tabTextArray = 2131099656;
        public static final int mf_float_option_titles = 2131099657;
        public static final int mf_defualt_emails = 2131099658;
        public static final int mf_popup_message_list_items = 2131099659;
        public static final int mf_popup_chat_text_items = 2131099660;
        public static final int mf_popup_chat_image_items = 2131099661;
        public static final int mf_popup_chat_text_error_items = 2131099662;
        public static final int mf_popup_chat_other_error_items = 2131099663;
        /**
         * 2131099664 is 0x7F060010, entry 16, the last of 17.
         */
        public static final int mf_emoji_names = 2131099664;
    }

    /**
     * These are attribute IDs, all 0x7F01xxxx: type 0x01 in package 0x7F. The platform's own
     * attributes use package 0x01, so an attribute here never collides with an android: attribute that
     * has the same name. The ID does not give the attribute's value. That comes from a TypedArray or
     * theme lookup on the view or style that sets it.
     */
    public static final class attr {
        /**
         * The first attribute takes entry 0, so 2130771968 is 0x7F010000. Each field after it adds
         * one, so a field's position in this list equals its low 16 bits.
         */
        public static final int lobi_content_type = 2130771968;
        public static final int lobi_text = 2130771969;
        public static final int lobi_adPageId = 2130771970;
        public static final int lobi_autoLoad = 2130771971;
        public static final int lobi_default_drawable = 2130771972;
        public static final int lobi_default_text = 2130771973;
        public static final int lobi_highlight_drawable = 2130771974;
        public static final int lobi_textAlign = 2130771975;
        public static final int lobi_hint = 2130771976;
        public static final int lobi_layoutId = 2130771977;
        public static final int lobi_custom_large_button_background = 2130771978;
        public static final int lobi_custom_large_button_dp_size = 2130771979;
        public static final int lobi_custom_large_button_image = 2130771980;
        public static final int lobi_custom_large_button_text = 2130771981;
        public static final int lobi_custom_large_button_text_color = 2130771982;
        public static final int lobi_icons = 2130771983;
        public static final int lobi_titles = 2130771984;
        public static final int lobi_frameHeight = 2130771985;
        public static final int lobi_frameResourceId = 2130771986;
        public static final int lobi_frameWidth = 2130771987;
        public static final int lobi_loaderId = 2130771988;
        public static final int lobi_group_wrapper_animated = 2130771989;
        public static final int lobi_group_wrapper_content_layout = 2130771990;
        public static final int lobi_group_wrapper_elements_to_display = 2130771991;
        public static final int lobi_baseDrawable = 2130771992;
        public static final int lobi_baseHeight = 2130771993;
        public static final int lobi_baseWidth = 2130771994;
        public static final int lobi_bitmapConfig = 2130771995;
        public static final int lobi_useMaxExtendedSize = 2130771996;
        public static final int lobi_useMemoryCache = 2130771997;
        public static final int lobi_centerContentLayoutId = 2130771998;
        public static final int lobi_centerContentVisible = 2130771999;
        public static final int lobi_contentBackground = 2130772000;
        public static final int lobi_indexBackground = 2130772001;
        public static final int lobi_indexVisible = 2130772002;
        public static final int lobi_leftContentLayoutId = 2130772003;
        public static final int lobi_leftContentVisible = 2130772004;
        public static final int lobi_rightContentLayoutId = 2130772005;
        public static final int lobi_rightContentVisible = 2130772006;
        public static final int lobi_wrapContent = 2130772007;
        public static final int lobi_two_line_layout = 2130772008;
        public static final int lobi_coverImageMaxHeight = 2130772009;
        public static final int lobi_coverImageMinHeight = 2130772010;
        public static final int lobi_iconFrameColor = 2130772011;
        public static final int lobi_iconFrameWidth = 2130772012;
        public static final int lobi_iconLeftMargin = 2130772013;
        public static final int lobi_iconSize = 2130772014;
        public static final int lobi_iconTopRunOver = 2130772015;
        public static final int lobi_closeButton = 2130772016;
        public static final int lobi_frameColor = 2130772017;
        public static final int lobi_searchHintText = 2130772018;
        public static final int lobi_section_option_button = 2130772019;
        public static final int lobi_section_option_button_image = 2130772020;
        public static final int lobi_section_option_text = 2130772021;
        public static final int lobi_section_title = 2130772022;
        public static final int lobi_blockedState = 2130772023;
        public static final int lobi_isOff = 2130772024;
        /**
         * The mf_ attributes continue the same sequence after the lobi_ ones rather than starting a
         * new type. Both sets share one ID range, so no entry index may repeat.
         */
        public static final int mf_tabtext = 2130772025;
        public static final int mf_txtSize = 2130772026;
        public static final int mf_drawableTop = 2130772027;
        public static final int mf_drawableBottom = 2130772028;
        public static final int mf_background = 2130772029;
        public static final int mf_minHeight = 2130772030;
        public static final int mf_backgroundColor = 2130772031;
        public static final int mf_textColor_n = 2130772032;
        public static final int mf_textColor_p = 2130772033;
        public static final int mf_indicator_drawable = 2130772034;
        public static final int mf_indicator_margin = 2130772035;
        public static final int mf_head_height = 2130772036;
        public static final int mf_roundColor = 2130772037;
        public static final int mf_roundProgressColor = 2130772038;
        public static final int mf_roundWidth = 2130772039;
        public static final int mf_textColor = 2130772040;
        public static final int mf_textSize = 2130772041;
        public static final int mf_max = 2130772042;
        public static final int mf_textIsDisplayable = 2130772043;
        public static final int mf_style = 2130772044;
        public static final int mf_corner_radius = 2130772045;
        public static final int mf_border_width = 2130772046;
        public static final int mf_border_color = 2130772047;
        public static final int mf_mutate_background = 2130772048;
        public static final int mf_oval = 2130772049;
        public static final int mf_vpiTabPageIndicatorStyle = 2130772050;
        public static final int mf_vpiCirclePageIndicatorStyle = 2130772051;
        public static final int mf_centered = 2130772052;
        public static final int mf_selectedColor = 2130772053;
        public static final int mf_strokeWidth = 2130772054;
        public static final int mf_unselectedColor = 2130772055;
        public static final int mf_fillColor = 2130772056;
        public static final int mf_pageColor = 2130772057;
        public static final int mf_radius = 2130772058;
        public static final int mf_snap = 2130772059;
        /**
         * 2130772060 is 0x7F01005C, entry 92, so there are 93 attributes in all.
         */
        public static final int mf_strokeColor = 2130772060;
    }

    /**
     * These are IDs, not boolean values. Resolve them with Resources.getBoolean before testing them.
     */
    public static final class bool {
        public static final int mf_default_circle_indicator_centered = 2131623936;
        public static final int mf_default_circle_indicator_snap = 2131623937;
    }

    /**
     * Each field is a resource ID of the form 0x7F08xxxx, not an ARGB color. Passing the int straight
     * to a paint or text color would draw whatever its bits happen to encode, so resolve it through
     * Resources first. The type byte 0x08 keeps these IDs apart from the anim, array, attr and bool
     * IDs. A value copied here from another class would point at the wrong kind of resource.
     */
    public static final class color {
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

    /**
     * Each constant is a packed resource ID of the form 0xPPTTEEEE: package byte 0x7f, type byte 0x09
     * for every dimen here, and a 16-bit entry index. Lookups such as Resources.getDimension or
     * getDimensionPixelSize go by this value alone, so it must match the entry in the resource table
     * packaged with the app, or the wrong size is read or the lookup fails.
     */
    public static final class dimen {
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
    public static final class drawable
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

    /**
     * Integer resource IDs, with type byte 0x0a and entries 0x0000 through 0x0008. These are inlined
     * at compile time just like the dimens.
     */
    public static final class integer {
    	public static final int lobi_arrow_animation_duration = 0x7f0a0000;
    	public static final int lobi_chat_megamenu_animation_duration = 0x7f0a0001;
    	public static final int lobi_chat_new_popup_animation_duration = 0x7f0a0002;
    	public static final int lobi_chat_new_popup_fade_out_duration = 0x7f0a0003;
    	public static final int lobi_light_box_animation_time = 0x7f0a0004;
    	public static final int lobi_light_box_configuration_changed_animation_time = 0x7f0a0005;
    	public static final int lobi_menu_popup_fade_in_duration = 0x7f0a0006;
    	public static final int google_play_services_version = 0x7f0a0007;
    	public static final int mf_default_circle_indicator_orientation = 0x7f0a0008;
    }

    public static final class plurals {
    }

    public static final class raw {
    }
}
