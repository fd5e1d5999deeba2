/*
 * Names the two slots, BLUE and GREEN, under which raw database files are stored, and finds those
 * files on disk. Regex patterns recognize slot-prefixed files as well as the known Room and
 * WorkManager databases. listDatabaseFiles filters the SDK databases directory with these
 * patterns. addDatabaseDiagnostics writes each match's name, path and size into a JSON object.
 * parseDatabaseNames splits the names that match into slot and suffix.
 */
package io.branch.search.internal.rawsqlite;

import io.branch.search.internal.BranchSearchCore;
import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.util.AppContextHelper;
import io.branch.search.internal.util.BranchDirectoryType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database slots; raw database files are named "BNCRAW_" + slot + "_" + name.
 */
public enum DatabaseSlot {
    BLUE, GREEN;

    /**
     * Group 1 is the slot and group 2 is the rest; for example, "BNCRAW_GREEN_apps.db" gives GREEN
     * and "apps.db".
     */
    public static final Pattern bncrawPattern = Pattern.compile(
            "^" + "BNCRAW_(" + DatabaseSlot.BLUE + "|" + DatabaseSlot.GREEN + ")_(.*)$"
    );

    /**
     * Matches any name that starts with either Room database name, so their sidecar files match as
     * well.
     */
    public static final Pattern knownDbPattern = Pattern.compile(
            "^(BranchSdkRoomDatabase|BranchSdkNetworkRoomDatabase).*$");
    public static final Pattern workDbPattern = Pattern.compile(
            "^androidx.work.workdb.*$");

    /** Helper method to more easily iterate over blue & green */
    @SuppressWarnings("MethodOnlyUsedFromInnerClass")
    public static DatabaseSlot[] allSlots() {
        // Returns a new array on every call, so a caller can change it without affecting other
        // callers.
        return new DatabaseSlot[] { BLUE, GREEN };
    }

    public String prefixedName(String dbName) {
        // The inverse of bncrawPattern: BLUE.prefixedName("apps.db") gives "BNCRAW_BLUE_apps.db".
        return "BNCRAW_" + this.toString() + "_" + dbName;
    }

    public static File[] listDatabaseFiles(final AppContextHelper dataStore, final boolean bncrawOnly) {
        File databaseDir = dataStore.getBranchDirectory(BranchDirectoryType.DATABASES);

        File[] result = databaseDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (bncrawOnly) {
                    // The (.*) suffix also matches SQLite sidecar files such as
                    // "BNCRAW_BLUE_apps.db-wal", so they are excluded here to keep only the main
                    // database files.
                    return getBncrawPattern().matcher(filename).matches() &&
                            !filename.endsWith("-wal") &&
                            !filename.endsWith("-shm") &&
                            !filename.endsWith("-journal");
                }

                // Without bncrawOnly, sidecar files are kept, and Room and WorkManager databases
                // are added.
                return getBncrawPattern().matcher(filename).matches() ||
                        getKnownDbPattern().matcher(filename).matches() ||
                        getWorkDbPattern().matcher(filename).matches();
            }
        });
        // listFiles returns null when the directory is missing or cannot be read; this turns that
        // into an empty array.
        return result == null ? new File[0] : result;
    }

    public static void addDatabaseDiagnostics(JSONObject diagnostics, boolean bncrawOnly) {
        // Without a core, diagnostics is left unchanged and gets no "databases" key.
        if (BranchSearchCore.getInstance() == null) {
            return;
        }

        JSONArray databases = new JSONArray();

        AppContextHelper dataStore = new AppContextHelper(BranchSearchCore.getInstance().getContext());
        for (File database: listDatabaseFiles(dataStore, bncrawOnly)) {
            try {
                JSONObject databaseEntry = new JSONObject();
                databaseEntry.putOpt("name", database.getName());
                databaseEntry.putOpt("full_name", database.getAbsolutePath());
                databaseEntry.putOpt("bytes", database.length());
                databases.put(databaseEntry);
            } catch (JSONException | SecurityException exception) {
                AnalyticsLog.log("BRANCH_BlueGreen.loadDatabaseDiagnostics", exception);
            }
        }

        try {
            // The key is written even when no files matched, in which case it holds an empty
            // array.
            diagnostics.putOpt("databases", databases);
        } catch (JSONException exception) {
            AnalyticsLog.log("BRANCH_BlueGreen.loadDatabaseDiagnostics", "exception parsing \"databases\".", exception);
        }
    }

    /**
     * Helper method to parse database names into a list of (database name, DB slot, suffix)
     */
    public static List<ParsedDatabase> parseDatabaseNames(Collection<String> names) {
        List<ParsedDatabase> databases = new ArrayList<>();
        for (String dbInner : names) {
            Matcher innerMatch = bncrawPattern.matcher(dbInner);
            // Names that don't match are skipped.
            if (!innerMatch.find()) {
                continue;
            }

            // Group 1 can only be BLUE or GREEN, so valueOf always finds a constant.
            DatabaseSlot slot = DatabaseSlot.valueOf(innerMatch.group(1));
            String name = innerMatch.group(2);
            databases.add(new ParsedDatabase(dbInner, slot, name));
        }

        return databases;
    }

    public static class ParsedDatabase {
        public final String fileName;
        public final DatabaseSlot slot;
        public final String suffix;

        public ParsedDatabase(String fileName, DatabaseSlot slot, String suffix) {
            this.fileName = fileName;
            this.slot = slot;
            this.suffix = suffix;
        }
    }

    public static Pattern getBncrawPattern() {
        return bncrawPattern;
    }

    public static Pattern getKnownDbPattern() {
        return knownDbPattern;
    }

    public static Pattern getWorkDbPattern() {
        return workDbPattern;
    }
}
