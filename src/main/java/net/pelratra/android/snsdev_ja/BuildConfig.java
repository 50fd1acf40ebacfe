package net.pelratra.android.snsdev_ja;

public final class BuildConfig {
}
