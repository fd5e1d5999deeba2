package launcher.callback;

/**
 * The overlay callback's binder side: what a transaction the remote does not handle falls back
 * to (none is set, so such a call is dropped).
 */
public final class LauncherOverlayCallbackStub {
    public static int defaultCode;
    public static int defaultImplFlag;

    private LauncherOverlayCallbackStub() {
    }
}
