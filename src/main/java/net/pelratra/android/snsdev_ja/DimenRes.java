/*
 * Gathers the app's dimension resource IDs from the generated R.dimen class of this package into
 * one final class of public static int constants, so other code can name a dimension as DimenRes.x
 * instead of R.dimen.x. Nothing is computed here: each field holds the same int ID as its R.dimen
 * counterpart. Turning an ID into a length is left to the caller through Resources, for example
 * getDimensionPixelSize. The fields fall into a lobi_ block, with a lobi_rec_ sub-block near its
 * end, followed by an mf_ block. There is no mutable state and no call order beyond the JVM
 * initializing the class on first use.
 */
package net.pelratra.android.snsdev_ja;

/**
 * The class is final and holds only static constants, so there is nothing to subclass, and an
 * instance would carry nothing; the compiler still supplies a public no-argument constructor
 * because none is declared. Each initializer runs during class initialization. The exception is an
 * R.dimen field that is itself a compile-time constant: then javac copies the number straight into
 * this class and into every caller that reads the field.
 */
public final class DimenRes {
    /**
     * Dimension.
     */
    public static final int lobi_button_mini=R.dimen.lobi_button_mini;
    
    public static final int lobi_button_small=R.dimen.lobi_button_small;
    
    /**
     * The chat gallery entries come as separate width and height IDs, one pair for the frame and
     * one for the thumbnail. Code that sizes either must look up both, because nothing here ties
     * one value to the other or keeps the frame larger than the thumbnail.
     */
    public static final int lobi_chat_assets_frame_width=R.dimen.lobi_chat_assets_frame_width;
    
    public static final int lobi_chat_gallery_thumb_frame_height=R.dimen.lobi_chat_gallery_thumb_frame_height;
    
    public static final int lobi_chat_gallery_thumb_frame_width=R.dimen.lobi_chat_gallery_thumb_frame_width;
    
    public static final int lobi_chat_gallery_thumb_height=R.dimen.lobi_chat_gallery_thumb_height;
    
    public static final int lobi_chat_gallery_thumb_width=R.dimen.lobi_chat_gallery_thumb_width;
    
    public static final int lobi_chat_group_info_members_icon_margin=R.dimen.lobi_chat_group_info_members_icon_margin;
    
    public static final int lobi_chat_group_info_members_icon_size=R.dimen.lobi_chat_group_info_members_icon_size;
    
    public static final int lobi_chat_group_info_members_left_margin=R.dimen.lobi_chat_group_info_members_left_margin;
    
    public static final int lobi_chat_group_info_members_right_margin=R.dimen.lobi_chat_group_info_members_right_margin;
    
    public static final int lobi_chat_icon_margin=R.dimen.lobi_chat_icon_margin;
    
    public static final int lobi_chat_like_ranking_common_margin=R.dimen.lobi_chat_like_ranking_common_margin;
    
    public static final int lobi_chat_like_ranking_option_height=R.dimen.lobi_chat_like_ranking_option_height;
    
    public static final int lobi_chat_like_ranking_option_padding_height=R.dimen.lobi_chat_like_ranking_option_padding_height;
    
    /**
     * The identifier repeats the spelling used in R.dimen exactly, as every field here does. The
     * initializer only compiles while a resource by that exact name exists, so renaming or
     * deleting the XML entry shows up as a build error here rather than a failure at runtime.
     */
    public static final int lobi_chat_like_ranking_option_widht=R.dimen.lobi_chat_like_ranking_option_widht;
    
    public static final int lobi_chat_megamenu_button_height=R.dimen.lobi_chat_megamenu_button_height;
    
    public static final int lobi_chat_megamenu_icon_size=R.dimen.lobi_chat_megamenu_icon_size;
    
    public static final int lobi_chat_megamenu_padding_top=R.dimen.lobi_chat_megamenu_padding_top;
    
    public static final int lobi_chat_members_header_group_icon_size=R.dimen.lobi_chat_members_header_group_icon_size;
    
    public static final int lobi_chat_members_header_margin=R.dimen.lobi_chat_members_header_margin;
    
    public static final int lobi_chat_members_header_member_icon_margin=R.dimen.lobi_chat_members_header_member_icon_margin;
    
    public static final int lobi_chat_members_header_member_icon_size=R.dimen.lobi_chat_members_header_member_icon_size;
    
    public static final int lobi_chat_members_header_padding=R.dimen.lobi_chat_members_header_padding;
    
    public static final int lobi_chat_message_extra_room=R.dimen.lobi_chat_message_extra_room;
    
    public static final int lobi_chat_picture_image_height=R.dimen.lobi_chat_picture_image_height;
    
    public static final int lobi_chat_picture_image_width=R.dimen.lobi_chat_picture_image_width;
    
    public static final int lobi_chat_refer_icon_size=R.dimen.lobi_chat_refer_icon_size;
    
    public static final int lobi_chat_sides_margin=R.dimen.lobi_chat_sides_margin;
    
    public static final int lobi_chat_system_message_width=R.dimen.lobi_chat_system_message_width;
    
    public static final int lobi_checkbox_height=R.dimen.lobi_checkbox_height;
    
    public static final int lobi_checkbox_width=R.dimen.lobi_checkbox_width;
    
    /**
     * The 16dp in the name is only part of the identifier. The number used at runtime is whatever
     * the resource declares for the active configuration, so it can differ from 16dp, and
     * alternative resource folders may give other values for the same ID.
     */
    public static final int lobi_common_margin_16dp=R.dimen.lobi_common_margin_16dp;
    
    public static final int lobi_common_margin_24dp=R.dimen.lobi_common_margin_24dp;
    
    /**
     * This width and height pair has a separate counterpart under the lobi_rec_ prefix further
     * down. The two pairs are different IDs and may resolve to different sizes, so swapping one
     * prefix for the other changes the dialog's dimensions.
     */
    public static final int lobi_custom_dialog_aitsu_height=R.dimen.lobi_custom_dialog_aitsu_height;
    
    public static final int lobi_custom_dialog_aitsu_width=R.dimen.lobi_custom_dialog_aitsu_width;
    
    public static final int lobi_custom_dialog_button_area_height=R.dimen.lobi_custom_dialog_button_area_height;
    
    public static final int lobi_custom_dialog_list_row_height=R.dimen.lobi_custom_dialog_list_row_height;
    
    /**
     * Two row heights exist for the same dialog list, the plain one and the _big variant. Choosing
     * between them is up to the caller; nothing here selects one.
     */
    public static final int lobi_custom_dialog_list_row_height_big=R.dimen.lobi_custom_dialog_list_row_height_big;
    
    public static final int lobi_custom_dialog_padding_left=R.dimen.lobi_custom_dialog_padding_left;
    
    public static final int lobi_custom_dialog_padding_right=R.dimen.lobi_custom_dialog_padding_right;
    
    public static final int lobi_edit_text_padding_left_right=R.dimen.lobi_edit_text_padding_left_right;
    
    public static final int lobi_group_list_row_height=R.dimen.lobi_group_list_row_height;
    
    public static final int lobi_group_list_row_icon_height=R.dimen.lobi_group_list_row_icon_height;
    
    public static final int lobi_group_list_row_icon_width=R.dimen.lobi_group_list_row_icon_width;
    
    public static final int lobi_group_user_account_list_row_height=R.dimen.lobi_group_user_account_list_row_height;
    
    public static final int lobi_hint_addfriend_margin_edge=R.dimen.lobi_hint_addfriend_margin_edge;
    
    public static final int lobi_hint_addfriend_margin_secton=R.dimen.lobi_hint_addfriend_margin_secton;
    
    public static final int lobi_hint_addfriend_margin_service=R.dimen.lobi_hint_addfriend_margin_service;
    
    public static final int lobi_hint_groups_balloon_padding=R.dimen.lobi_hint_groups_balloon_padding;
    
    public static final int lobi_hint_groups_balloon_triangle_padding=R.dimen.lobi_hint_groups_balloon_triangle_padding;
    
    public static final int lobi_hint_stamp_left_padding=R.dimen.lobi_hint_stamp_left_padding;
    
    /**
     * The icon sizes are four independent IDs. The code sets no order among large, medium, menu
     * and small, so any assumption that large exceeds medium rests on the resource values alone.
     */
    public static final int lobi_icon_large=R.dimen.lobi_icon_large;

    public static final int lobi_icon_medium=R.dimen.lobi_icon_medium;
    
    public static final int lobi_icon_menu=R.dimen.lobi_icon_menu;

    public static final int lobi_icon_small=R.dimen.lobi_icon_small;
    
    public static final int lobi_light_box_padding=R.dimen.lobi_light_box_padding;
    
    /**
     * The three over-scroller heights are separate IDs. Any relation among them, such as the
     * refresh height lying between the min and max, is not checked here and depends only on the
     * values declared in resources.
     */
    public static final int lobi_list_over_scroller_height_to_refresh=R.dimen.lobi_list_over_scroller_height_to_refresh;
    
    public static final int lobi_list_over_scroller_max_height=R.dimen.lobi_list_over_scroller_max_height;
    
    public static final int lobi_list_over_scroller_min_height=R.dimen.lobi_list_over_scroller_min_height;
    
    public static final int lobi_main_menu_popup_icon_left_margin=R.dimen.lobi_main_menu_popup_icon_left_margin;
    
    public static final int lobi_main_menu_popup_width=R.dimen.lobi_main_menu_popup_width;
    
    /**
     * Margins, and the paddings below, come in named steps from low upward. These fields are IDs,
     * so comparing them with < or > compares numbers assigned at build time, not lengths, and says
     * nothing about which margin is larger.
     */
    public static final int lobi_margin_extra_large=R.dimen.lobi_margin_extra_large;
    
    public static final int lobi_margin_high=R.dimen.lobi_margin_high;
    
    public static final int lobi_margin_highest=R.dimen.lobi_margin_highest;
    
    public static final int lobi_margin_hint_below_actionbar=R.dimen.lobi_margin_hint_below_actionbar;
    
    public static final int lobi_margin_low=R.dimen.lobi_margin_low;
    
    public static final int lobi_margin_middle=R.dimen.lobi_margin_middle;
    
    public static final int lobi_margin_section=R.dimen.lobi_margin_section;
    
    public static final int lobi_notification_icon=R.dimen.lobi_notification_icon;
    
    public static final int lobi_notification_icon_container=R.dimen.lobi_notification_icon_container;
    
    public static final int lobi_padding_chat_regular=R.dimen.lobi_padding_chat_regular;
    
    public static final int lobi_padding_high=R.dimen.lobi_padding_high;
    
    public static final int lobi_padding_low=R.dimen.lobi_padding_low;
    
    public static final int lobi_padding_middle=R.dimen.lobi_padding_middle;
    
    public static final int lobi_padding_section=R.dimen.lobi_padding_section;
    
    public static final int lobi_profile_add_friend_height=R.dimen.lobi_profile_add_friend_height;
    
    public static final int lobi_profile_cover_icon_frame_width=R.dimen.lobi_profile_cover_icon_frame_width;
    
    public static final int lobi_profile_cover_icon_left_margin=R.dimen.lobi_profile_cover_icon_left_margin;
    
    public static final int lobi_profile_cover_icon_size=R.dimen.lobi_profile_cover_icon_size;
    
    public static final int lobi_profile_cover_icon_top_run_over=R.dimen.lobi_profile_cover_icon_top_run_over;
    
    /**
     * Profile cover max and min are two IDs. Any clamping of a cover height between them has to
     * happen in the caller, after both are resolved to pixels.
     */
    public static final int lobi_profile_cover_max=R.dimen.lobi_profile_cover_max;
    
    public static final int lobi_profile_cover_min=R.dimen.lobi_profile_cover_min;
    
    public static final int lobi_profile_icon_cover=R.dimen.lobi_profile_icon_cover;
    
    public static final int lobi_section_divider=R.dimen.lobi_section_divider;
    
    public static final int lobi_section_divider_with_padding=R.dimen.lobi_section_divider_with_padding;
    
    public static final int lobi_section_underline=R.dimen.lobi_section_underline;
    
    public static final int lobi_stamp_category_thumb_height=R.dimen.lobi_stamp_category_thumb_height;
    
    public static final int lobi_stamp_category_thumb_width=R.dimen.lobi_stamp_category_thumb_width;
    
    public static final int lobi_stamp_chat_height=R.dimen.lobi_stamp_chat_height;
    
    public static final int lobi_stamp_shout_button_height=R.dimen.lobi_stamp_shout_button_height;
    
    public static final int lobi_stamp_shout_button_width=R.dimen.lobi_stamp_shout_button_width;
    
    public static final int lobi_stamp_thumb_frame_height=R.dimen.lobi_stamp_thumb_frame_height;
    
    public static final int lobi_stamp_thumb_frame_width=R.dimen.lobi_stamp_thumb_frame_width;
    
    public static final int lobi_stamp_thumb_height=R.dimen.lobi_stamp_thumb_height;
    
    public static final int lobi_stamp_thumb_padding=R.dimen.lobi_stamp_thumb_padding;
    
    public static final int lobi_stamp_thumb_small_size=R.dimen.lobi_stamp_thumb_small_size;
    
    /**
     * Despite the _pixel ending, this is still a resource ID. Whether the resolved value scales
     * with density depends on the unit the resource declares, and getDimensionPixelSize applies
     * that conversion either way.
     */
    public static final int lobi_stamp_thumb_small_size_pixel=R.dimen.lobi_stamp_thumb_small_size_pixel;
    
    public static final int lobi_stamp_thumb_width=R.dimen.lobi_stamp_thumb_width;
    
    public static final int lobi_stamp_vertical_spacing=R.dimen.lobi_stamp_vertical_spacing;
    
    /**
     * Text sizes resolve through getDimension or getDimensionPixelSize to pixels that are already
     * scaled. Passing such a result to TextView.setTextSize(float) would scale it a second time,
     * because that overload takes sp; use setTextSize(TypedValue.COMPLEX_UNIT_PX, value) instead.
     * For example, 28 pixels passed as 28sp on a density 2.0 screen at font scale 1 becomes 56
     * pixels.
     */
    public static final int lobi_text_default=R.dimen.lobi_text_default;
    
    public static final int lobi_text_extra_large=R.dimen.lobi_text_extra_large;
    
    public static final int lobi_text_large=R.dimen.lobi_text_large;
    
    public static final int lobi_text_small=R.dimen.lobi_text_small;
    
    public static final int lobi_text_very_large=R.dimen.lobi_text_very_large;
    
    public static final int lobi_text_very_small=R.dimen.lobi_text_very_small;
    
    public static final int lobi_toggle_on_off_width=R.dimen.lobi_toggle_on_off_width;
    
    /**
     * The lobi_rec_ fields form a second set beside the plain lobi_ ones, e.g. lobi_rec_text_small
     * next to lobi_text_small. Each is its own ID, so the two sets can be tuned apart and are not
     * interchangeable.
     */
    public static final int lobi_rec_padding_small=R.dimen.lobi_rec_padding_small;
    
    public static final int lobi_rec_padding_high=R.dimen.lobi_rec_padding_high;
    
    public static final int lobi_rec_padding_default=R.dimen.lobi_rec_padding_default;
    
    public static final int lobi_rec_text_very_small=R.dimen.lobi_rec_text_very_small;
    
    public static final int lobi_rec_text_small=R.dimen.lobi_rec_text_small;
    
    public static final int lobi_rec_text_default=R.dimen.lobi_rec_text_default;
    
    public static final int lobi_rec_text_large=R.dimen.lobi_rec_text_large;
    
    public static final int lobi_rec_text_very_large=R.dimen.lobi_rec_text_very_large;
    
    public static final int lobi_rec_text_extra_large=R.dimen.lobi_rec_text_extra_large;
    
    public static final int lobi_rec_custom_dialog_padding_left=R.dimen.lobi_rec_custom_dialog_padding_left;
        
    public static final int lobi_rec_custom_dialog_padding_right=R.dimen.lobi_rec_custom_dialog_padding_right;
    
    public static final int lobi_rec_custom_dialog_button_area_height=R.dimen.lobi_rec_custom_dialog_button_area_height;
    
    public static final int lobi_rec_custom_dialog_aitsu_width=R.dimen.lobi_rec_custom_dialog_aitsu_width;
    
    public static final int lobi_rec_custom_dialog_aitsu_height=R.dimen.lobi_rec_custom_dialog_aitsu_height;
    
    public static final int lobi_rec_icon_medium=R.dimen.lobi_rec_icon_medium;

    
    /**
     * From here the constants carry the mf_ prefix. Resource IDs are assigned when resources are
     * compiled and can change between builds, so these ints belong in runtime lookups only, not in
     * saved data or preferences that outlive an install.
     */
    public static final int mf_search_edit_height = R.dimen.mf_search_edit_height;
    public static final int mf_search_guide_ticker_height = R.dimen.mf_search_guide_ticker_height;
    public static final int mf_ticker_height = R.dimen.mf_ticker_height;
    public static final int mf_artist_icon_padding = R.dimen.mf_artist_icon_padding;
    public static final int mf_artist_hot_padding = R.dimen.mf_artist_hot_padding;
    public static final int mf_artist_hot_txt_height = R.dimen.mf_artist_hot_txt_height;
    public static final int mf_artist_hot_space = R.dimen.mf_artist_hot_space;
    public static final int mf_user_playlist_txt_height = R.dimen.mf_user_playlist_txt_height;
    /**
     * The spacting fields come in horizontal and vertical pairs for two shelf kinds, rec and
     * other. A grid's setHorizontalSpacing and setVerticalSpacing take pixels, so each ID must be
     * resolved first; passing the ID itself would set a spacing equal to the ID's large number.
     */
    public static final int mf_shelf_rec_horizontal_spacting = R.dimen.mf_shelf_rec_horizontal_spacting;
    public static final int mf_shelf_rec_vertical_spacting = R.dimen.mf_shelf_rec_vertical_spacting;
    public static final int mf_shelf_other_horizontal_spacting = R.dimen.mf_shelf_other_horizontal_spacting;
    public static final int mf_shelf_other_vertical_spacting = R.dimen.mf_shelf_other_vertical_spacting;
    public static final int mf_album_recomment_horizontal_spacting = R.dimen.mf_album_recomment_horizontal_spacting;
    public static final int mf_album_recomment_vertical_spacting = R.dimen.mf_album_recomment_vertical_spacting;
    public static final int mf_album_recomment_title_padding = R.dimen.mf_album_recomment_title_padding;
    /**
     * The title_size and subtitle_size entries are text sizes, so the setTextSize unit rule given
     * for the lobi_text_ fields applies to them too.
     */
    public static final int mf_album_recomment_title_size = R.dimen.mf_album_recomment_title_size;
    public static final int mf_album_recomment_subtitle_padding = R.dimen.mf_album_recomment_subtitle_padding;
    public static final int mf_album_recomment_subtitle_size = R.dimen.mf_album_recomment_subtitle_size;
    /**
     * Local and user sublines have parallel margin, width and height IDs, and changing one set in
     * resources leaves the other untouched.
     */
    public static final int mf_local_subline_left_margin = R.dimen.mf_local_subline_left_margin;
    public static final int mf_local_subline_left_width = R.dimen.mf_local_subline_left_width;
    public static final int mf_local_subline_left_height = R.dimen.mf_local_subline_left_height;
    public static final int mf_user_subline_left_margin = R.dimen.mf_user_subline_left_margin;
    public static final int mf_user_subline_left_width = R.dimen.mf_user_subline_left_width;
    public static final int mf_user_subline_left_height = R.dimen.mf_user_subline_left_height;
    public static final int mf_local_mytrack_genre_left_padding = R.dimen.mf_local_mytrack_genre_left_padding;
    public static final int mf_local_mytrack_genre_line_left_margin = R.dimen.mf_local_mytrack_genre_line_left_margin;
    public static final int mf_user_mytrack_genre_left_padding = R.dimen.mf_user_mytrack_genre_left_padding;
    public static final int mf_user_mytrack_genre_line_left_margin = R.dimen.mf_user_mytrack_genre_line_left_margin;
    public static final int mf_user_icon_left_margin = R.dimen.mf_user_icon_left_margin;
    public static final int mf_padding_cell_tag = R.dimen.mf_padding_cell_tag;
    public static final int mf_pager_indicator_height = R.dimen.mf_pager_indicator_height;
    public static final int mf_cell_grid_vertical_spacing = R.dimen.mf_cell_grid_vertical_spacing;
    public static final int mf_cell_grid_horizontal_spacing = R.dimen.mf_cell_grid_horizontal_spacing;
    public static final int mf_cell_grid_margin_right = R.dimen.mf_cell_grid_margin_right;
    public static final int mf_cell_grid_item_text_padding_top = R.dimen.mf_cell_grid_item_text_padding_top;
    public static final int mf_cell_grid_item_text_padding_bottom = R.dimen.mf_cell_grid_item_text_padding_bottom;
    public static final int mf_cell_grid_item_text_size = R.dimen.mf_cell_grid_item_text_size;
    public static final int mf_cell_grid_item_text_height = R.dimen.mf_cell_grid_item_text_height;
    /**
     * Dialog width, title height and button sizes are separate IDs. Applying them to a window's
     * LayoutParams needs pixel values; getDimensionPixelSize rounds to a whole number and returns
     * at least 1 for any nonzero size.
     */
    public static final int mf_dialog_width = R.dimen.mf_dialog_width;
    public static final int mf_dialog_title_height = R.dimen.mf_dialog_title_height;
    public static final int mf_dialog_button_layout_height = R.dimen.mf_dialog_button_layout_height;
    public static final int mf_dialog_button_width = R.dimen.mf_dialog_button_width;
    public static final int mf_dialog_button_height = R.dimen.mf_dialog_button_height;
    public static final int mf_popmenu_item_width = R.dimen.mf_popmenu_item_width;
    public static final int mf_popmenu_item_height = R.dimen.mf_popmenu_item_height;
    public static final int mf_popmenu_right_marign = R.dimen.mf_popmenu_right_marign;
    public static final int mf_popmenu_top_marign = R.dimen.mf_popmenu_top_marign;
    public static final int mf_popmenu_pading = R.dimen.mf_popmenu_pading;
    public static final int mf_pop_top_distance = R.dimen.mf_pop_top_distance;
    public static final int mf_player_margin = R.dimen.mf_player_margin;
    public static final int mf_player_preview_height = R.dimen.mf_player_preview_height;
    public static final int mf_navigation_cell_height = R.dimen.mf_navigation_cell_height;
    public static final int mf_home_albums_height = R.dimen.mf_home_albums_height;
    public static final int mf_radio_cover_height = R.dimen.mf_radio_cover_height;
    public static final int mf_user_header_height = R.dimen.mf_user_header_height;
    public static final int mf_user_artists_height = R.dimen.mf_user_artists_height;
    public static final int mf_popup_cell_panel_height = R.dimen.mf_popup_cell_panel_height;
    public static final int mf_tos_header = R.dimen.mf_tos_header;
    public static final int mf_player_preview_play_size = R.dimen.mf_player_preview_play_size;
    public static final int mf_widget_cover_size = R.dimen.mf_widget_cover_size;
    public static final int mf_widget_margin = R.dimen.mf_widget_margin;
    public static final int mf_player_cover_size = R.dimen.mf_player_cover_size;
    public static final int mf_placeholder_size = R.dimen.mf_placeholder_size;
    /**
     * Image sizes here come in width and height pairs. Resolving them with getDimensionPixelOffset
     * truncates rather than rounds, so 37.5 pixels becomes 37 there and 38 with
     * getDimensionPixelSize.
     */
    public static final int mf_image_portrait_width = R.dimen.mf_image_portrait_width;
    public static final int mf_image_portrait_height = R.dimen.mf_image_portrait_height;
    public static final int mf_image_portrait_small_width = R.dimen.mf_image_portrait_small_width;
    public static final int mf_image_portrait_small_height = R.dimen.mf_image_portrait_small_height;
    public static final int mf_image_game_icon_width = R.dimen.mf_image_game_icon_width;
    public static final int mf_image_game_icon_height = R.dimen.mf_image_game_icon_height;
    public static final int mf_image_chat_middle_width = R.dimen.mf_image_chat_middle_width;
    public static final int mf_image_chat_middle_height = R.dimen.mf_image_chat_middle_height;
    public static final int mf_image_feed_middle_width = R.dimen.mf_image_feed_middle_width;
    public static final int mf_image_feed_middle_height = R.dimen.mf_image_feed_middle_height;
    public static final int mf_image_activity_width = R.dimen.mf_image_activity_width;
    public static final int mf_image_activity_height = R.dimen.mf_image_activity_height;
    public static final int mf_textview_error_popup_default_width = R.dimen.mf_textview_error_popup_default_width;
    public static final int mf_app_btn_height = R.dimen.mf_app_btn_height;
    public static final int mf_audio_play_desc_mode_length = R.dimen.mf_audio_play_desc_mode_length;
    public static final int mf_audio_play_comment_up_length = R.dimen.mf_audio_play_comment_up_length;
    public static final int mf_audio_play_comment_up_ex_length = R.dimen.mf_audio_play_comment_up_ex_length;
    public static final int mf_audio_play_comment_label_length = R.dimen.mf_audio_play_comment_label_length;
    public static final int mf_audio_play_comment_record_button_margin_left = R.dimen.mf_audio_play_comment_record_button_margin_left;
    public static final int mf_audio_play_button_desc_text_margin_left_time = R.dimen.mf_audio_play_button_desc_text_margin_left_time;
    public static final int mf_audio_play_button_desc_text_margin_left_desc = R.dimen.mf_audio_play_button_desc_text_margin_left_desc;
    public static final int mf_cell_comment_height = R.dimen.mf_cell_comment_height;
    public static final int mf_scan_progress_height = R.dimen.mf_scan_progress_height;
    public static final int mf_scan_button_width = R.dimen.mf_scan_button_width;
    public static final int mf_scan_layout_height = R.dimen.mf_scan_layout_height;
    /**
     * mf_tab_host_height and the later mf_tab_height are different IDs, so a size change made to
     * one resource does not carry over to the other.
     */
    public static final int mf_tab_host_height = R.dimen.mf_tab_host_height;
    public static final int mf_cell_chat_padding_left = R.dimen.mf_cell_chat_padding_left;
    public static final int mf_cell_chat_padding_right = R.dimen.mf_cell_chat_padding_right;
    public static final int mf_cell_chat_divider_height = R.dimen.mf_cell_chat_divider_height;
    /**
     * The max width bounds nothing by itself. It limits a view only if the caller applies the
     * resolved pixel value, for instance through TextView.setMaxWidth.
     */
    public static final int mf_cell_chat_max_width = R.dimen.mf_cell_chat_max_width;
    public static final int mf_cell_chat_padding_bottom = R.dimen.mf_cell_chat_padding_bottom;
    public static final int mf_cell_chat_base_height = R.dimen.mf_cell_chat_base_height;
    public static final int mf_cell_chat_popup_top = R.dimen.mf_cell_chat_popup_top;
    public static final int mf_cell_chat_margin_large = R.dimen.mf_cell_chat_margin_large;
    public static final int mf_cell_chat_margin_small = R.dimen.mf_cell_chat_margin_small;
    public static final int mf_cell_chat_activity_margin = R.dimen.mf_cell_chat_activity_margin;
    public static final int mf_actionbar_height = R.dimen.mf_actionbar_height;
    public static final int mf_actionbar_button_width = R.dimen.mf_actionbar_button_width;
    public static final int mf_actionbar_button_rightmargin = R.dimen.mf_actionbar_button_rightmargin;
    public static final int mf_actionbar_back_bottom_width = R.dimen.mf_actionbar_back_bottom_width;
    public static final int mf_actionbar_bottom_divider_height = R.dimen.mf_actionbar_bottom_divider_height;
    public static final int mf_actionbar_bottom_back_divider_height = R.dimen.mf_actionbar_bottom_back_divider_height;
    public static final int mf_actionbar_divider_height = R.dimen.mf_actionbar_divider_height;
    /**
     * Three IDs describe the large notification icon: width, height and size. They are independent
     * resources, so treating the icon as square relies on the width and height being declared
     * equal in XML.
     */
    public static final int mf_notification_large_icon_width = R.dimen.mf_notification_large_icon_width;
    public static final int mf_notification_large_icon_height = R.dimen.mf_notification_large_icon_height;
    public static final int mf_notification_large_icon_size = R.dimen.mf_notification_large_icon_size;


    /**
     * Radius and stroke width for the circle indicator live here, while its orientation is an
     * integer resource held in IntegerRes as mf_default_circle_indicator_orientation.
     */
    public static final int mf_default_circle_indicator_radius = R.dimen.mf_default_circle_indicator_radius;
    public static final int mf_default_circle_indicator_stroke_width = R.dimen.mf_default_circle_indicator_stroke_width;
    public static final int mf_titlebar_height = R.dimen.mf_titlebar_height;
    public static final int mf_titlebar_title_text_size = R.dimen.mf_titlebar_title_text_size;
    public static final int mf_titlebar_title_button_text_size = R.dimen.mf_titlebar_title_button_text_size;
    public static final int mf_titlebar_actionbutton_size = R.dimen.mf_titlebar_actionbutton_size;
    public static final int mf_titlebar_popup_text_szie = R.dimen.mf_titlebar_popup_text_szie;
    public static final int mf_float_title_height = R.dimen.mf_float_title_height;
    public static final int mf_tip_round_size = R.dimen.mf_tip_round_size;
    public static final int mf_tip_text_size = R.dimen.mf_tip_text_size;
    public static final int mf_game_list_options_icon_size = R.dimen.mf_game_list_options_icon_size;
    public static final int mf_game_list_options_text_size = R.dimen.mf_game_list_options_text_size;
    public static final int mf_user_list_avatar_size = R.dimen.mf_user_list_avatar_size;
    public static final int mf_chat_bottom_btn_size = R.dimen.mf_chat_bottom_btn_size;
    public static final int mf_expanded_height = R.dimen.mf_expanded_height;
    public static final int mf_normal_height = R.dimen.mf_normal_height;
    public static final int mf_setting_corner = R.dimen.mf_setting_corner;
    public static final int mf_tab_height = R.dimen.mf_tab_height;
    public static final int mf_sliding_min_width = R.dimen.mf_sliding_min_width;
    public static final int mf_cell_single_height = R.dimen.mf_cell_single_height;
    public static final int mf_cell_height = R.dimen.mf_cell_height;
    public static final int mf_new_cell_margin = R.dimen.mf_new_cell_margin;
    public static final int mf_navi_margin_left = R.dimen.mf_navi_margin_left;
    public static final int mf_cell_layout_padding = R.dimen.mf_cell_layout_padding;
    public static final int mf_cell_layout_padding_short = R.dimen.mf_cell_layout_padding_short;
    public static final int mf_cell_genre_height = R.dimen.mf_cell_genre_height;
    public static final int mf_cell_mytrack_height = R.dimen.mf_cell_mytrack_height;
    public static final int mf_cell_myplaylist_height = R.dimen.mf_cell_myplaylist_height;
    public static final int mf_cell_myfolderartis_height = R.dimen.mf_cell_myfolderartis_height;
    public static final int mf_cell_navigation_genre_height = R.dimen.mf_cell_navigation_genre_height;
    public static final int mf_cell_padding = R.dimen.mf_cell_padding;
    public static final int mf_cell_queue_height = R.dimen.mf_cell_queue_height;
    public static final int mf_cell_queue_margin = R.dimen.mf_cell_queue_margin;
    public static final int mf_cell_divider_height = R.dimen.mf_cell_divider_height;
    /**
     * The player's action bar and play bar heights have their own IDs, distinct from
     * mf_actionbar_height above. Changing the general action bar height in resources therefore
     * leaves the player's bars as they were.
     */
    public static final int mf_player_action_bar_height = R.dimen.mf_player_action_bar_height;
    public static final int mf_player_play_bar_height = R.dimen.mf_player_play_bar_height;
    public static final int mf_track_menu_item_width = R.dimen.mf_track_menu_item_width;
    public static final int mf_game_desc_pic_width = R.dimen.mf_game_desc_pic_width;
    public static final int mf_game_desc_pic_height = R.dimen.mf_game_desc_pic_height;
    public static final int mf_game_desc_button_height = R.dimen.mf_game_desc_button_height;
    public static final int mf_game_desc_indictor_area_height = R.dimen.mf_game_desc_indictor_area_height;
    public static final int mf_game_desc_space_fix = R.dimen.mf_game_desc_space_fix;
    public static final int mf_game_join_drawable_size = R.dimen.mf_game_join_drawable_size;
    public static final int mf_game_join_drawable_margin = R.dimen.mf_game_join_drawable_margin;
    public static final int mf_cell_margin = R.dimen.mf_cell_margin;
    public static final int mf_image_navigation_icon_small_width = R.dimen.mf_image_navigation_icon_small_width;
    public static final int mf_image_navigation_icon_small_height = R.dimen.mf_image_navigation_icon_small_height;
    public static final int mf_cell_choose_track_core = R.dimen.mf_cell_choose_track_core;
    public static final int mf_lobby_room_margin = R.dimen.mf_lobby_room_margin;
    public static final int mf_margin_left_vip_login = R.dimen.mf_margin_left_vip_login;
    public static final int mf_margin_top_charge_button = R.dimen.mf_margin_top_charge_button;
    /**
     * The leading unary plus leaves the int unchanged, so this field holds the same ID as
     * R.dimen.mf_navigation_list_padding_bottom, like every other field.
     */
    public static final int mf_navigation_list_padding_bottom = + R.dimen.mf_navigation_list_padding_bottom;
    
    
}
