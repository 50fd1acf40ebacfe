/*
 * Collects integer resource IDs from R.integer into constants, the same way DimenRes does for
 * dimensions; callers resolve each one with Resources.getInteger.
 */
package net.pelratra.android.snsdev_ja;

public final class IntegerRes {
	/** 
     * Integer. 
     */ 
    public static final int lobi_arrow_animation_duration=R.integer.lobi_arrow_animation_duration;
    
    /**
     * The ID must be resolved with getInteger before use. Passing the ID itself to
     * Animation.setDuration, which takes milliseconds, would give a meaningless duration.
     */
    public static final int lobi_chat_megamenu_animation_duration=R.integer.lobi_chat_megamenu_animation_duration;
    
    public static final int lobi_chat_new_popup_animation_duration=R.integer.lobi_chat_new_popup_animation_duration;
    
    public static final int lobi_chat_new_popup_fade_out_duration=R.integer.lobi_chat_new_popup_fade_out_duration;
    
    public static final int lobi_light_box_animation_time=R.integer.lobi_light_box_animation_time;
    
    public static final int lobi_light_box_configuration_changed_animation_time=R.integer.lobi_light_box_configuration_changed_animation_time;
    
    public static final int lobi_menu_popup_fade_in_duration=R.integer.lobi_menu_popup_fade_in_duration;
    
    /**
     * Google play services
     */
    public static final int google_play_services_version=R.integer.google_play_services_version;
    
    public static final int mf_default_circle_indicator_orientation=R.integer.mf_default_circle_indicator_orientation;
}
