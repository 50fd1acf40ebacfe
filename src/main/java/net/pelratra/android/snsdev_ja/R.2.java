package net.pelratra.android.snsdev_ja;

public final class R {

    public static final class plurals {
    }

    public static final class raw {
    }
}
