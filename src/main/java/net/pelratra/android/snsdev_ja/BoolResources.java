/*
 * Holds the two bool resource IDs, consecutive values starting at 2131623936 (0x7F0E0000).
 */
package net.pelratra.android.snsdev_ja;

/**
 * bool resource ID constants.
 *
 */
public final class BoolResources {

    public static final int mf_default_circle_indicator_centered = 2131623936;
    public static final int mf_default_circle_indicator_snap = 2131623937;
}
