/*
 * Lazily produces identifiers: an install id read from or written to private SharedPreferences, a
 * global id derived from it once through EventIdGenerator, and a session id regenerated on
 * request. getGlobalInstallId and getSearchSessionId both call getInstallId, so the stored id is
 * loaded or created before either derived id. All three ids are cached in static fields.
 */
package app.cache.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import app.finder.startup.AppContext;

/**
 * Generates and persists a stable installation ID.
 * Stored in a private SharedPreferences file.
 */
public abstract class InstallationIds {

    /**
     * Removes every non-alphanumeric character, so a 36-character UUID loses its four hyphens and
     * becomes 32 characters.
     */
    public static final java.util.regex.Pattern nonAlnumPattern = java.util.regex.Pattern.compile("[^\\p{Alnum}]");
    public static String installId = null;
    public static String globalInstallId = null;
    public static String finderSessionId = null;

    public static String getInstallId(Application app) {
        // Double-checked lazy initialisation: the fast path avoids the lock once set, and the
        // synchronized recheck lets only one thread create and save an id.
        if (installId != null)
            return installId;
        synchronized (InstallationIds.class) {
            if (installId == null) {
                SharedPreferences prefs = app.getSharedPreferences("com.miui.gs.installation",
                        Context.MODE_PRIVATE);
                installId = prefs.getString("gs.installation.id", null);
                if (installId == null) {
                    String uuid = java.util.UUID.randomUUID().toString();
                    String cleaned = null;
                    if (uuid != null) {
                        cleaned = nonAlnumPattern.matcher(uuid).replaceAll("")
                                .toLowerCase(Locale.US);
                    }
                    prefs.edit().putString("gs.installation.id", cleaned).apply();
                    installId = cleaned;
                }
            }
        }
        return installId;
    }

    public static String getSearchSessionId(boolean z) {
        // Passing true forces a fresh id on each call; this path takes no lock.
        if (finderSessionId == null || z) {
            finderSessionId = EventIdGenerator
                    .generateEventId(getInstallId(AppContext.application));
        }
        return finderSessionId;
    }

    public static String getGlobalInstallId(Application application) {
        if (globalInstallId != null)
            return globalInstallId;
        synchronized (InstallationIds.class) {
            if (globalInstallId == null) {
                globalInstallId = EventIdGenerator
                        .generateEventId(getInstallId(application));
            }
        }
        return globalInstallId;
    }
}
