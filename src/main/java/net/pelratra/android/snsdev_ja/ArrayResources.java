/*
 * Holds array resource IDs as int constants, with no state or methods. The 17 values run in
 * declaration order from 2131099648 (0x7F060000) to 2131099664 without gaps, in a block apart from
 * the anim, attr, bool and color IDs in this package.
 */
package net.pelratra.android.snsdev_ja;

/**
 * array resource ID constants.
 */
public final class ArrayResources {

    /**
     * Offsets count up by one per line: lobi_chat_megamenu_icon_images_1 is offset 0 and
     * lobi_androidmanifest_resources is offset 4.
     */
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
     * mf_emoji_names closes the block at offset 16 (2131099664).
     */
    public static final int mf_emoji_names = 2131099664;
}
