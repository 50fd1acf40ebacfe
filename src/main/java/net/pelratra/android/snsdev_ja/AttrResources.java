/*
 * Holds attribute resource IDs as int constants in the block from 2130771968 (0x7F010000) to
 * 2130772060; the class carries no state or behaviour. Unlike the other ID classes, declaration
 * order here does not follow numeric order, because lobi_text and mf_backgroundColor are each
 * declared after entries with higher values. Reading the sequence by line therefore misleads, and
 * it has to be read by value. The 93 constants fill every value in that range exactly once, so no
 * value inside it is free.
 */
package net.pelratra.android.snsdev_ja;

/**
 * attr ID constants.
 */
public final class AttrResources {

    /**
     * lobi_content_type takes the block's first value, offset 0. Offset 1 (2130771969) belongs to
     * lobi_text further down, which is why lobi_adPageId starts at 2130771970.
     */
    public static final int lobi_content_type = 2130771968;
    public static final int lobi_adPageId = 2130771970;
    public static final int lobi_autoLoad = 2130771971;
    public static final int lobi_default_drawable = 2130771972;
    public static final int lobi_default_text = 2130771973;
    public static final int lobi_highlight_drawable = 2130771974;
    /**
     * lobi_text is declared after lobi_highlight_drawable (2130771974) yet holds 2130771969, the
     * gap left between lobi_content_type and lobi_adPageId. From lobi_textAlign (2130771975)
     * onward the values rise by one per line again.
     */
    public static final int lobi_text = 2130771969;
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
     * mf_tabtext (2130772025) follows directly from lobi_isOff (2130772024), so the two prefix
     * groups share one unbroken run of attribute IDs.
     */
    public static final int mf_tabtext = 2130772025;
    public static final int mf_txtSize = 2130772026;
    public static final int mf_drawableTop = 2130772027;
    public static final int mf_drawableBottom = 2130772028;
    public static final int mf_background = 2130772029;
    public static final int mf_minHeight = 2130772030;
    /**
     * mf_textColor_n and mf_textColor_p hold 2130772032 and 2130772033, skipping 2130772031, which
     * mf_backgroundColor below takes. By value the order is therefore mf_backgroundColor,
     * mf_textColor_n, mf_textColor_p.
     */
    public static final int mf_textColor_n = 2130772032;
    public static final int mf_textColor_p = 2130772033;
    /**
     * mf_backgroundColor sits after mf_textColor_p but holds 2130772031, one below mf_textColor_n.
     * mf_indicator_drawable then resumes the line-by-line count at 2130772034.
     */
    public static final int mf_backgroundColor = 2130772031;
    public static final int mf_indicator_drawable = 2130772034;
    public static final int mf_indicator_margin = 2130772035;
    public static final int mf_head_height = 2130772036;
    public static final int mf_roundColor = 2130772037;
    public static final int mf_roundProgressColor = 2130772038;
    public static final int mf_roundWidth = 2130772039;
    /**
     * mf_textColor (2130772040) and mf_textSize (2130772041) are separate IDs from mf_textColor_n,
     * mf_textColor_p and mf_txtSize above, since similar names here never share a value.
     */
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
     * mf_strokeColor is the highest attribute ID, 2130772060 (0x7F01005C), offset 92 from
     * lobi_content_type.
     */
    public static final int mf_strokeColor = 2130772060;
}
