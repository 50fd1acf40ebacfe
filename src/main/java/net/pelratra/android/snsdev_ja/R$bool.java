package net.pelratra.android.snsdev_ja;

/**
 * These are IDs, not boolean values. Resolve them with Resources.getBoolean before testing them.
 */
public final class R$bool {
    public static final int mf_default_circle_indicator_centered = 2131623936;
    public static final int mf_default_circle_indicator_snap = 2131623937;
}
