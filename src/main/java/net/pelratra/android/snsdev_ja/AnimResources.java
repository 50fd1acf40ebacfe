/*
 * Holds animation resource IDs as int constants, with no state or methods of its own. The 41
 * values run without gaps from 2130968576 (0x7F040000) at lobi_chat_megamenu_hide to 2130968616 at
 * mf_zoom_out, each one greater by one than the line above, so a constant's value is 2130968576
 * plus its position counting from zero.
 */
package net.pelratra.android.snsdev_ja;

/**
 * anim ID constants.
 *
 */
public final class AnimResources {

    /**
     * Being static final ints set from literals, these are compile-time constants: Java copies the
     * value into each class that reads them, so a changed value only reaches those callers once
     * they are recompiled.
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
    /**
     * The lobisdk_ entries occupy 2130968588 to 2130968593, positions 12 to 17 in the block.
     */
    public static final int lobisdk_activity_pending_transition_in = 2130968588;
    public static final int lobisdk_activity_pending_transition_out = 2130968589;
    public static final int lobisdk_badge_in = 2130968590;
    public static final int lobisdk_badge_out = 2130968591;
    public static final int lobisdk_badge_unread_in = 2130968592;
    public static final int lobisdk_badge_unread_out = 2130968593;
    /**
     * The mf_ entries carry on the same count straight after lobisdk_badge_unread_out
     * (2130968593). Every value is written out literally rather than derived from position, so
     * moving a line changes no ID.
     */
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
     * mf_zoom_out holds the highest value here, 2130968616 = 0x7F040028, which is offset 40 from
     * lobi_chat_megamenu_hide.
     */
    public static final int mf_zoom_out = 2130968616;
}
