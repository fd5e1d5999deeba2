package system;

import java.util.UUID;

/**
 * The last theme change seen through the configuration: its counter and the id given to the icon
 * set in use, renewed when the icons change.
 */
public final class ThemeChangedHelper {
    public static int prevThemeChanged;
    public static String themeUuid;

    /**
     * Any set theme-change flag counts as an icon change; no flags (null or 0) means none.
     */
    public static boolean isIconChanged(Long themeChangedFlags) {
        return themeChangedFlags != null && themeChangedFlags != 0L;
    }

    public static String createThemeUuid() {
        return UUID.randomUUID().toString();
    }
}
