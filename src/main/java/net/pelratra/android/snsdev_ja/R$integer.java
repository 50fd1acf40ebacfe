package net.pelratra.android.snsdev_ja;

/**
 * Integer resource IDs, with type byte 0x0a and entries 0x0000 through 0x0008. These are inlined
 * at compile time just like the dimens.
 */
public final class R$integer {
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
