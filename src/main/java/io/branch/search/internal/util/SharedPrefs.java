package io.branch.search.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import io.branch.search.internal.BranchSearchCore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for loading the SDK's shared preference files.
 */
public abstract class SharedPrefs {

    /**
     * Holds one SharedPreferences per file so that only the first call for each file goes to disk;
     * later calls return the cached object.
     */
    public static final Map<PrefsFile, SharedPreferences> prefsCache =
            new HashMap<>();

    /**
     * Returns the shared preferences for the given file, loading and caching them on first use.
     * @param ctx the context
     * @param file the Prefs file
     * @return the shared preferences
     */
    public static SharedPreferences getPrefs(Context ctx,
                                             PrefsFile file) {
        if (prefsCache.containsKey(file)) {
            return prefsCache.get(file);
        }

        // Loading a preferences file reads from disk. Allowing disk reads for this call stops
        // StrictMode flagging it on threads that forbid them. The finally block restores the
        // previous policy even if loading throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            SharedPreferences sp = ctx.getSharedPreferences(file.getFileName(), Context.MODE_PRIVATE);
            prefsCache.put(file, sp);
            return sp;
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Adds the name, path and size of each of the SDK's shared pref files to the given json.
     *
     * @param core the core
     * @param dest the destination json
     */
    public static void addPrefsDiagnostics(BranchSearchCore core,
                                           JSONObject dest) {
        Context ctx = core.getContext();

        // read all of our named shared pref objects.
        final File packageData = new File(ctx.getApplicationInfo().dataDir, "shared_prefs");
        // When the directory is missing or cannot be listed, dest gets no shared_prefs key at all.
        if (!packageData.exists() || !packageData.isDirectory()) return;
        final File[] files = packageData.listFiles();
        if (files == null) return;

        final JSONArray objects = new JSONArray();
        for (File file : files) {
            String name = file.getName();
            // Only files named with the BNC_ prefix used by PrefsFile.getFileName are reported;
            // every other file in the directory is skipped.
            if (name.startsWith("BNC_")) {
                try {
                    final JSONObject result = new JSONObject();
                    result.putOpt("name", file.getName());
                    result.putOpt("full_name", file.getAbsolutePath());
                    result.putOpt("bytes", file.length());
                    objects.put(result);
                } catch (JSONException | SecurityException e) {
                    core.logError("BranchSharedPrefs.loadSharedPrefsDiagnostics", e);
                }
            }
        }

        try {
            dest.putOpt("shared_prefs", objects);
        } catch (JSONException e) {
            core.logErrorMessage("BranchSharedPrefs.loadSharedPrefsDiagnostics",
                    "failed while inserting \"shared_prefs\" key", e);
        }
    }

    public enum PrefsFile {

        analytics,

        remote_config,

        raw_db,

        room_db,

        image_downloader,

        bundle_update_lock,

        user_agent,

        groups,

        async_update_lock,

        package_source_loader,

        package_sync_manager,

        version_analytics;

        /**
         * The name is the prefix plus the constant's name, so analytics maps to BNC_analytics.
         * Renaming a constant points it at a different file.
         */
        public String getFileName() {
            return "BNC_" + this;
        }
    }

}
