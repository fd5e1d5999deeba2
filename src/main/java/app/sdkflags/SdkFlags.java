package app.sdkflags;

/** The ad SDK's flag bits; none are set. */
public final class SdkFlags {
    public static int value;

    private SdkFlags() {
    }
}
