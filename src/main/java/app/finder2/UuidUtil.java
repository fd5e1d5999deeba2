/*
 * Creates the session id and tests a theme flag mask.
 */
package app.finder2;

import java.lang.reflect.Field;
import java.util.UUID;

public abstract class UuidUtil {

    public static int sessionIndex = 0;
    /**
     * Set once when the class loads, as a random UUID, a dash and the current epoch milliseconds;
     * changing it takes an explicit generateSessionId call and assignment.
     */
    public static String sessionId = generateSessionId();

    public static String generateSessionId() {
        return UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
    }

    /**
     * The mask bit is looked up by reflection on every call, and 8 is kept if the field can't be
     * read; example: flags 12 with mask 8 give true, flags 4 give false.
     */
    public static boolean hasIconThemeFlag(long themeFlags) {
        int themeIconFlag = 8;
        try {
            Class<?> miuiConfigClass = Class.forName("android.content.res.MiuiConfiguration");
            Field iconFlagField = miuiConfigClass.getDeclaredField("THEME_FLAG_ICON");
            iconFlagField.setAccessible(true);
            themeIconFlag = (int) iconFlagField.get(null);
        } catch (Throwable ignored) {
            // Use default value if reflection fails
        }
        return (themeFlags & themeIconFlag) != 0;
    }
}
