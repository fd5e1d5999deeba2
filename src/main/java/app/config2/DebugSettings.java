package app.config2;

/**
 * Local test switches set from the command line (adb shell setprop); -1 means none is set.
 */
public final class DebugSettings {

    private DebugSettings() {
    }

    /**
     * The app finder switch forced by the debug.appfinder.switch property, or -1.
     */
    public static int getAppFinderLogLevel() {
        try {
            return Integer.parseInt(SystemUtil.getSystemProperty("debug.appfinder.switch", "-1").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Whether local logcat output was turned on (setprop log.tag.APPFINDER_LOGCAT_ENABLE VERBOSE). */
    public static boolean isLocalLogcatEnabled() {
        return app.overlay.SearchUtils.isLogcatEnabled();
    }
}
