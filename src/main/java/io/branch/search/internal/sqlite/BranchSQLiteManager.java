/*
 * Keeps a local Room database in step with installed packages and launcher shortcuts for each user
 * profile, stores analytics and usage rows, and mirrors chosen tables into raw SQLite databases.
 * initialize must run before anything that reads provider: it picks the provider through
 * DiskFullGuard and, for remote bundles, builds one TableWriter per LocalTable whose batches go to
 * copyTableIntoRaw. A raw database receives a table only if that table is in its whitelist, which
 * is cached in whitelistCache and persisted in SharedPreferences under a key built from the
 * database label. The whitelist is refreshed when a raw database opens or becomes ready, and
 * dropped when it is deleted.
 */
package io.branch.search.internal.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.database.SQLException;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import search.result.SearchEntityFactory;
import search.result.WordMatcher;

import io.branch.search.internal.AppInfo;
import io.branch.search.internal.BranchSearchCore;
import io.branch.search.internal.BranchEvent;
import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.analytics.VirtualRequest;
import io.branch.search.internal.health.DiskFullGuard;
import io.branch.search.internal.health.HealthMonitor;
import io.branch.search.internal.logger.api.BranchLogger;
import io.branch.search.internal.rawsqlite.RawSQLiteDatabase;
import io.branch.search.internal.rawsqlite.RawSQLiteManager;
import io.branch.search.internal.rawsqlite.SdkPreferences;
import io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus;
import io.branch.search.internal.sqlite.aggregates.TrackingStatusHistoryDao;
import io.branch.search.internal.sqlite.analytics.AppClickRecord;
import io.branch.search.internal.sqlite.analytics.SearchClickRecord;
import io.branch.search.internal.sqlite.analytics.UnifiedEntityRecord;
import io.branch.search.internal.sqlite.analytics.UnifiedImpressionRecord;
import io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord;
import io.branch.search.internal.sqlite.local.LocalSearchResultFactory;
import io.branch.search.internal.sync.AppHome;
import io.branch.search.internal.sync.ShortcutHome;
import io.branch.search.internal.sync.SyncManager;
import io.branch.search.internal.threading.WorkerThreadExecutor;
import io.branch.search.internal.util.LauncherAppsKt;
import io.branch.search.internal.util.SharedPrefs;
import io.branch.search.internal.workflow.CancellationToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Manager for SQLite.
 */
@SuppressWarnings("UseSparseArrays")
public class BranchSQLiteManager implements RawSQLiteManager.RawSQLiteListener,
        SyncManager.SyncEventListener,
        RawSQLiteManager.WhitelistProvider {

    public final BranchSearchCore branchContext;
    public final Context context;
    public final SharedPreferences preferences;
    public final UserManager userManager;
    public final LauncherApps launcherApps;
    public final PackageManager packageManager;
    /**
     * Runs the enqueue* writes off the caller's thread, and is also handed to the observable
     * factory that refreshTableWriters builds.
     */
    public final WorkerThreadExecutor executor = new WorkerThreadExecutor("BranchSQLiteManager");
    /**
     * Holds at most one writer per LocalTable; refreshTableWriters clears and rebuilds it, and
     * onDatabaseOpened flushes every entry.
     */
    public final Map<LocalTable, TableWriter> tableWriters = new HashMap<>();
    /**
     * Maps a raw database label to the tables it accepts, acting as a read-through cache over the
     * preferences entries that getWhitelist and setWhitelist keep.
     */
    public final Map<String, Set<LocalTable>> whitelistCache = new HashMap<>();
    /**
     * Decides in queryApps whether a package label matches the user query.
     */
    public final WordMatcher cacheAdapter = new WordMatcher(new SearchEntityFactory(3),
            new SearchEntityFactory(2));
    /**
     * Stays null until initialize assigns it, so every method that reads the database must run
     * after initialize.
     */
    public DatabaseProvider provider;
    public RawSQLiteManager rawDatabase;

    /**
     * Creates the manager.
     *
     * @param branchContext the branch context.
     */
    public BranchSQLiteManager(@NonNull BranchSearchCore branchContext) {
        this.branchContext = branchContext;
        this.context = branchContext.getContext();
        // The room_db preferences file is where the per-label whitelist string sets are persisted.
        this.preferences = SharedPrefs.getPrefs(branchContext.getContext(), SharedPrefs.PrefsFile.room_db);
        this.userManager = branchContext.getContext().getSystemService(UserManager.class);
        this.launcherApps = branchContext.getContext().getSystemService(LauncherApps.class);
        this.packageManager = branchContext.getContext().getPackageManager();
    }

    /**
     * Creates a provider that never returns a database.
     *
     * @return the provider
     */
    @NonNull
    public static DatabaseProvider createNullProvider() {
        // Used by initialize as the fallback, so callers see getDatabase() return null and take
        // their empty or no-op branches.
        return new NullDatabaseProvider();
    }

    @NonNull
    public final DatabaseProvider createProvider() {
        // Primary factory passed to DiskFullGuard in initialize.
        return new RoomDatabaseProvider(context);
    }

    public void initialize(RawSQLiteManager source, HealthMonitor health) throws InterruptedException {
        // Passes both factories and the health monitor to DiskFullGuard, which returns the
        // provider to use; a NullDatabaseProvider makes the remaining steps below skip their work.
        provider = DiskFullGuard.runWithDiskFullFallback(health, this::createProvider,
                BranchSQLiteManager::createNullProvider);
        rawDatabase = source;
        // Table writers and raw mirroring are set up only when the SDK preferences report a remote
        // bundle; otherwise tableWriters stays empty.
        if (SdkPreferences.getInstance(context).isRemoteBundle()) {
            refreshTableWriters();
            SqliteDatabase database = provider.getDatabase();
            if (database != null) {
                // Every invalid-link row is removed each time a remote-bundle initialize finds a
                // database.
                database.getInvalidLinksDao().deleteAll();
            }
        }
    }

    /**
     * Gets the most recent tracking status from the database.
     */
    @Nullable
    public HistoricalTrackingStatus getTrackingStatus() {
        SqliteDatabase database = provider.getDatabase();
        if (database != null) {
            TrackingStatusHistoryDao dao = database.getAggregatesDao();
            // Returns whatever getLatest yields, and null when there is no database.
            return dao.getLatest();
        }
        return null;
    }

    //region RawSQLiteListener

    /**
     * Copies a batch of a table into every raw database that whitelists the table.
     */
    public final void copyTableIntoRaw(@NonNull Map.Entry<LocalTable, TableWriter> writer, @NonNull List<?> batch) {
        // Offers the batch to every raw database; each one filters it by its own whitelist in
        // copyTableIfWhitelisted.
        for (RawSQLiteDatabase database : rawDatabase.getDatabases()) {
            copyTableIfWhitelisted(writer.getKey(), batch, database);
        }
    }

    public final void copyTableIfWhitelisted(@NonNull LocalTable table,
                                             @NonNull List<?> batch,
                                             @NonNull RawSQLiteDatabase database) {
        Set<LocalTable> whitelist = getWhitelist(database.getLabel());
        if (whitelist != null && whitelist.contains(table)) {
            // The batch is cast unchecked to RowEntity rows; RowWriter's transaction reports a
            // failure as a returned exception, which is logged rather than thrown, so the
            // remaining raw databases are still processed.
            Exception error = database.runInTransaction(new RowWriter((List<RowEntity>) (List) batch));
            if (error != null) {
                branchContext.logError("SQLiteManager.maybeCopyIntoRawDatabase", error);
            }
        }
    }

    @Override
    public void onDatabaseOpened(@NonNull RawSQLiteDatabase database) {
        // The whitelist is stored before flushing so that batches pushed by flush are filtered
        // against the newly opened database's enabled tables.
        setWhitelist(database.getLabel(), database.getEnabledTables());
        for (Map.Entry<LocalTable, TableWriter> writer : tableWriters.entrySet()) {
            writer.getValue().flush();
        }
    }

    @Override
    public void onDatabaseReady(@NonNull RawSQLiteDatabase database) {
        // Unlike onDatabaseOpened, this copies the full current content of each whitelisted table
        // from Room into this one database, in one transaction per table.
        setWhitelist(database.getLabel(), database.getEnabledTables());
        Set<LocalTable> whitelist = getWhitelist(database.getLabel());
        // Nothing is copied when there is no Room database.
        if (whitelist != null && provider.getDatabase() != null) {
            for (LocalTable table : whitelist) {
                List<?> batch = TableQueries.queryTable(table, provider.getDatabase());
                Exception error = database.runInTransaction(new RowWriter((List<RowEntity>) (List) batch));
                if (error != null) {
                    branchContext.logError("SQLiteManager.maybeCopyIntoRawDatabase", error);
                }
            }
        }
    }

    @Override
    public void onDatabaseDeleted(@NonNull String label) {
        // Forgets the label in both the cache and preferences, so a later getWhitelist for it
        // yields an empty set until setWhitelist runs again.
        removeWhitelist(label);
    }

    @Override
    @NonNull
    public Set<LocalTable> getWhitelist(@NonNull String label) {
        // A cached entry wins even when preferences differ, so preferences are read at most once
        // per label until removeWhitelist.
        if (whitelistCache.containsKey(label)) {
            return whitelistCache.get(label);
        }
        // The key is the fixed prefix followed by the label; for label "main" it is
        // raw_sqlite_local_replica_whitelists_main.
        Set<String> result = preferences
                .getStringSet("raw_sqlite_local_replica_whitelists_" + label, null);
        Set<LocalTable> whitelist = new HashSet<>();
        if (result != null) {
            for (String tableName : result) {
                // Stored names come from getTableName, which returns the enum's toString, so they
                // map back through valueOf; a name with no matching constant makes valueOf throw
                // IllegalArgumentException.
                whitelist.add(LocalTable.valueOf(tableName));
            }
        }
        // A label with no stored set caches and returns an empty set, never null.
        whitelistCache.put(label, whitelist);
        return whitelist;
    }

    public final void setWhitelist(@NonNull String label, @NonNull Set<LocalTable> tables) {
        Set<String> stringSet = new HashSet<>();
        for (LocalTable tableName : tables) {
            stringSet.add(tableName.getTableName());
        }
        // apply queues the preferences write asynchronously, while the cache below is updated at
        // once.
        preferences.edit()
                .putStringSet("raw_sqlite_local_replica_whitelists_" + label, stringSet)
                .apply();
        // The cache keeps the caller's set object itself, so later changes to that set show up in
        // whitelist checks.
        whitelistCache.put(label, tables);
    }

    public final void removeWhitelist(@NonNull String label) {
        whitelistCache.remove(label);
        preferences.edit().remove("raw_sqlite_local_replica_whitelists_" + label).apply();
    }

    //endregion

    //region SyncEventListener

    @Nullable
    public SqliteDatabase getCurrentDatabase() {
        // Null when the provider has no database; the sync and analytics methods below read it
        // through here.
        return provider.getDatabase();
    }

    @NonNull
    public final LocalPackage toPackageRecord(@NonNull AppHome app) {
        return createPackageRecord(app.getInfo(), app.getLabel());
    }

    @Nullable
    public final LocalShortcut toShortcutRecord(@NonNull ShortcutInfo info) {
        // The short label is preferred; the long label is used only when the short one is null or
        // empty.
        CharSequence label = info.getShortLabel();
        if (TextUtils.isEmpty(label)) {
            label = info.getLongLabel();
        }
        // A shortcut with neither label yields no record, and the list builders below drop it.
        if (label == null) {
            return null;
        }

        // Shortcut rows are keyed by the user's serial number, not the UserHandle.
        long number = userManager.getSerialNumberForUser(info.getUserHandle());
        String blockId = info.getId();

        return new LocalShortcut(
                info.getPackage(),
                number,
                blockId,
                label.toString(),
                info.getRank(),
                info.isDynamic()
        );
    }

    @Nullable
    public final LocalShortcut toShortcutRecord(@NonNull ShortcutHome info) {
        return toShortcutRecord(info.getInfo());
    }

    @NonNull
    public final List<LocalShortcut> toShortcutRecords(@NonNull List<ShortcutHome> shortcutHomes) {
        // An empty input returns the immutable empty list rather than a new one.
        if (shortcutHomes.isEmpty()) {
            return Collections.emptyList();
        }

        List<LocalShortcut> shortcuts = new ArrayList<>();
        for (ShortcutHome shortcutHome : shortcutHomes) {
            LocalShortcut shortcut = toShortcutRecord(shortcutHome);
            if (shortcut != null) {
                shortcuts.add(shortcut);
            }
        }
        return shortcuts;
    }

    @Override
    public void onInitialSyncCompleted() {
        // do nothing
    }

    @Override
    public void onProfileRemoved(@NonNull UserHandle handle) {
        // do nothing
    }

    @Override
    public void onProfileUpdated(@NonNull UserHandle handle) {
        // do nothing
    }

    @Override
    public void onProfileAdded(@NonNull UserHandle handle) {
        // Delegates to onProfileUpdated, which does nothing, so this variant stores no rows.
        onProfileUpdated(handle);
    }

    @Override
    public void onProfileAdded(@NonNull UserHandle handle,
                               @NonNull List<AppHome> appHomes,
                               @NonNull List<ShortcutHome> shortcutHomes) {
        // Stores the profile's packages and shortcuts, one record per package.
        Map<String, LocalPackage> upserts = new HashMap<>();
        // Only the first AppHome seen for a package becomes a record; for example two launcher
        // activities of one package give a single LocalPackage built from the first.
        for (AppHome appHome : appHomes) {
            String packageName = appHome.getInfo().getComponentName().getPackageName();
            if (!upserts.containsKey(packageName)) {
                LocalPackage pkg = toPackageRecord(appHome);
                // The duplicate check uses the component's package name while the key comes from
                // the record's packageName, which createPackageRecord takes from ApplicationInfo.
                upserts.put(pkg.packageName, pkg);
            }
        }
        List<LocalShortcut> shortcuts = new ArrayList<>();
        for (ShortcutHome shortcutHome : shortcutHomes) {
            LocalShortcut shortcut = toShortcutRecord(shortcutHome);
            if (shortcut != null) {
                shortcuts.add(shortcut);
            }
        }

        List<LocalPackage> newItems = new ArrayList<>(upserts.values());
        // Timestamps in this class are Unix seconds.
        long ts = System.currentTimeMillis() / 1000;
        long userId = userManager.getSerialNumberForUser(handle);
        if (getCurrentDatabase() != null) {
            // The database is re-read for each call; the order is upsert packages for this user,
            // replace that user's shortcuts, then clearStaleUsers with the serials of all current
            // profiles.
            getCurrentDatabase().getPackagesDao().syncInstalled(newItems, userId, ts);
            getCurrentDatabase().getLocalDao().replaceForUser(shortcuts, userId);
            getCurrentDatabase().getPackagesDao().clearStaleUsers(getUserSerialNumbers());
        }
        // The count is logged even when there was no database and nothing was written.
        BranchLogger.logDebug("SQLiteManager", "syncLocalPackages: SUCCESS - got "
                + newItems.size() + " items.");
    }

    @Override
    public void onProfileAdded(@NonNull UserHandle handle, @NonNull List<AppHome> appHomes) {

        // Stores the profile's packages, one record per package.
        Map<String, LocalPackage> upserts = new HashMap<>();
        for (AppHome appHome : appHomes) {
            String packageName = appHome.getInfo().getComponentName().getPackageName();
            if (!upserts.containsKey(packageName)) {
                LocalPackage pkg = toPackageRecord(appHome);
                upserts.put(pkg.packageName, pkg);
            }
        }

        // Same path as the overload above, except that shortcuts are left unchanged.
        List<LocalPackage> newItems = new ArrayList<>(upserts.values());
        long ts = System.currentTimeMillis() / 1000;
        if (getCurrentDatabase() != null) {
            getCurrentDatabase().getPackagesDao().syncInstalled(newItems, userManager.getSerialNumberForUser(handle), ts);
            getCurrentDatabase().getPackagesDao().clearStaleUsers(getUserSerialNumbers());
        }
        BranchLogger.logDebug("SQLiteManager", "syncLocalPackages: SUCCESS - got "
                + newItems.size() + " items.");
    }

    public final void markUserSynced(@NonNull String packageName, long userId) {
        // Removes invalid-link rows through deleteBefore for the package and user serial; every
        // package-level callback below calls this first.
        getCurrentDatabase().getInvalidLinksDao().deleteBefore(packageName, userId);
    }

    @Override
    public void onShortcutsChanged(@NonNull String packageName, @NonNull UserHandle handle,
                                   @NonNull List<ShortcutHome> shortcutHomes) {
        // Deleting the package's shortcuts for this user before inserting the new list replaces
        // them; subscribers then get ON_SHORTCUTS_UPDATED with an empty Bundle.
        getCurrentDatabase().getLocalDao().deleteByPackage(packageName, userManager.getSerialNumberForUser(handle));
        getCurrentDatabase().getLocalDao().insertAll(toShortcutRecords(shortcutHomes));
        BranchEvent.ON_SHORTCUTS_UPDATED.dispatch(new android.os.Bundle());
    }

    @Override
    public void onPackageAdded(@NonNull String packageName, @NonNull UserHandle handle,
                               @NonNull List<AppHome> appHomes) {
        markUserSynced(packageName, userManager.getSerialNumberForUser(handle));
        if (!appHomes.isEmpty()) {
            // Only the first AppHome is stored, and upsert uses the serial that
            // createPackageRecord derived from that activity's user.
            LocalPackage pkg = toPackageRecord(appHomes.get(0));
            getCurrentDatabase().getPackagesDao().upsert(pkg, pkg.userId);
        }
    }

    @Override
    public void onPackageAdded(@NonNull String packageName, @NonNull UserHandle handle,
                               @NonNull List<AppHome> appHomes,
                               @NonNull List<ShortcutHome> shortcutHomes) {
        markUserSynced(packageName, userManager.getSerialNumberForUser(handle));
        if (!appHomes.isEmpty()) {
            LocalPackage pkg = toPackageRecord(appHomes.get(0));
            getCurrentDatabase().getPackagesDao().upsert(pkg, pkg.userId);
        }
        // Shortcuts are inserted even when appHomes is empty and no package row was written.
        getCurrentDatabase().getLocalDao().insertAll(toShortcutRecords(shortcutHomes));
    }

    @Override
    public void onPackageRemoved(@NonNull String packageName, @NonNull UserHandle handle) {
        long userId = userManager.getSerialNumberForUser(handle);
        markUserSynced(packageName, userId);
        long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // The package row stays and is marked uninstalled with the current time in seconds, while
        // its shortcuts are deleted outright.
        getCurrentDatabase().getPackagesDao().markUninstalled(packageName, userId, timestamp);
        getCurrentDatabase().getLocalDao().deleteByPackage(packageName, userId);
    }

    @Override
    public void onPackageChanged(@NonNull String packageName,
                                 @NonNull UserHandle handle, @NonNull List<AppHome> appHomes) {
        long userId = userManager.getSerialNumberForUser(handle);
        markUserSynced(packageName, userId);
        // The branches below compare the stored row with whether any launcher activity remains:
        // installed and now none means removal, no row but activities means addition, and a stored
        // uninstalled row with activities means reinstall; an installed row that still has
        // activities, or no row and no activities, changes nothing.
        LocalPackage existing = getCurrentDatabase().getPackagesDao().getPackage(packageName, userId);
        if (existing != null && existing.isInstalled && appHomes.isEmpty()) {
            onPackageRemoved(packageName, handle);
        } else if (existing == null && !appHomes.isEmpty()) {
            onPackageAdded(packageName, handle, appHomes);
        } else if (existing != null && !existing.isInstalled && !appHomes.isEmpty()) {
            long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            // The serial is fetched again here; it is the same userId as above.
            getCurrentDatabase().getPackagesDao().markInstalled(packageName, userManager.getSerialNumberForUser(handle), timestamp);
        }
    }

    @Override
    public void onPackageChanged(@NonNull String packageName,
                                 @NonNull UserHandle handle, @NonNull List<AppHome> appHomes,
                                 @NonNull List<ShortcutHome> shortcutHomes) {
        long userId = userManager.getSerialNumberForUser(handle);
        markUserSynced(packageName, userId);
        LocalPackage existing = getCurrentDatabase().getPackagesDao().getPackage(packageName, userId);
        if (existing != null && existing.isInstalled && appHomes.isEmpty()) {
            onPackageRemoved(packageName, handle);
        } else if (existing == null && !appHomes.isEmpty()) {
            onPackageAdded(packageName, handle, appHomes, shortcutHomes);
        } else if (existing != null && !existing.isInstalled && !appHomes.isEmpty()) {
            long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            // Only this reinstall branch inserts the given shortcuts; when the package stays
            // installed they are left untouched.
            getCurrentDatabase().getPackagesDao().markInstalled(packageName, userManager.getSerialNumberForUser(handle), timestamp);
            getCurrentDatabase().getLocalDao().insertAll(toShortcutRecords(shortcutHomes));
        }
    }

    @Override
    public void onProfileRemoved(long userId) {
        removePackagesForStaleUser(userId);
    }

    @NonNull
    public final List<Long> getUserSerialNumbers() {
        // Collects the serial of each profile that getUserProfiles returns; onProfileAdded passes
        // this list to clearStaleUsers.
        List<Long> serials = new ArrayList<>();
        for (UserHandle handle : userManager.getUserProfiles()) {
            serials.add(Long.valueOf(userManager.getSerialNumberForUser(handle)));
        }
        return serials;
    }

    public void removePackagesForStaleUser(long userId) {
        // The request is refused and logged when the serial still belongs to a current profile.
        for (UserHandle handle : userManager.getUserProfiles()) {
            long validId = userManager.getSerialNumberForUser(handle);
            if (validId == userId) {
                AnalyticsLog.log("SQLiteManager.removePackagesForStaleUser",
                        "Tasked to clear packages for stale user with id "
                                + userId + ", however, that user is still valid!");
                return;
            }
        }

        // This id is safe to remove.
        getCurrentDatabase().getPackagesDao().deleteForUser(userId);
        // Both the package rows and the shortcut rows of that serial are removed.
        getCurrentDatabase().getLocalDao().deleteForUser(userId);
    }

    @NonNull
    public final LocalPackage createPackageRecord(@NonNull LauncherActivityInfo info,
                                                  @NonNull CharSequence label) {
        // Seconds since the epoch, matching the rounded install time below.
        long now = System.currentTimeMillis() / 1000;
        ApplicationInfo appInfo = info.getApplicationInfo();
        // Converts milliseconds to seconds rounded to nearest: 1500 ms gives 0.001*1500+0.5 = 2.0,
        // so 2, while 1499 ms gives 1.999, so 1.
        long installTime = (long) (0.001d * info.getFirstInstallTime() + 0.5d);
        // For an install under 300 s old the install time replaces now: with now = 1000 and
        // installTime = 800 the gap is 200, so 800 is used.
        if (now - installTime < 300) { // installed within the last 300 s
            now = installTime;
        }
        boolean isLaunchable = LauncherAppsKt.isPackageLaunchable(
                launcherApps, packageManager, appInfo, appInfo.packageName, info.getUser());
        // The isLaunchable flag fills the install-state slot; a non-launchable package gets now
        // and 1 in the last two slots, a launchable one 0 and 0.
        return new LocalPackage(
                appInfo.packageName,
                userManager.getSerialNumberForUser(info.getUser()),
                label.toString(),
                null,
                isLaunchable,
                installTime,
                now,
                isLaunchable ? 0L : now,
                isLaunchable ? 0L : 1L
        );
    }

    //endregion

    //region Internal

    public void enqueueVirtualRequest(@NonNull UnifiedVirtualRequestRecord virtualRequest,
                                      @NonNull List<UnifiedEntityRecord> results) {
        // Only schedules the write; addVirtualRequest runs later on the executor thread.
        executor.execute(() -> addVirtualRequest(virtualRequest, results));
    }

    /**
     * Adds a virtual request to the database.
     *
     * @param virtualRequest the virtual request
     * @param results        the results
     */
    public final void addVirtualRequest(@NonNull UnifiedVirtualRequestRecord virtualRequest,
                                        @NonNull List<UnifiedEntityRecord> results) {
        // Only SQLException and IllegalStateException are caught and logged; other exceptions
        // reach the executor.
        try {
            if (getCurrentDatabase() != null) {
                getCurrentDatabase().getAnalyticsDao().saveVirtualRequest(virtualRequest, results);
            }
        } catch (SQLException | IllegalStateException ignored) {
            AnalyticsLog.log("SQLiteManager", "Exception from addVirtualRequest.", ignored);
        }
    }

    public void enqueueImpressions(@NonNull List<UnifiedImpressionRecord> impressions) {
        executor.execute(() -> addImpressions(impressions));
    }

    /**
     * Adds impressions to the database.
     *
     * @param impressions the impression data
     */
    public final void addImpressions(@NonNull List<UnifiedImpressionRecord> impressions) {
        try {
            if (getCurrentDatabase() != null) {
                // Impression records are written through the DAO's insertAppClicks method.
                getCurrentDatabase().getAnalyticsDao().insertAppClicks(impressions);
            }
        } catch (SQLException | IllegalStateException ignored) {
            AnalyticsLog.log("SQLiteManager", "Exception from addImpressions.", ignored);
        }
    }

    public void enqueueTrackingStatus(@NonNull HistoricalTrackingStatus historicalStatus) {
        executor.execute(() -> addTrackingStatus(historicalStatus));
    }

    /**
     * Adds the tracking status history object to the database.
     *
     * @param historicalStatus the object
     */
    public final void addTrackingStatus(@NonNull HistoricalTrackingStatus historicalStatus) {
        try {
            if (getCurrentDatabase() != null) {
                // A fresh HistoricalTrackingStatus is built from the status and timestamp before
                // insertCapped is called.
                getCurrentDatabase().getAggregatesDao()
                        .insertCapped(
                                new HistoricalTrackingStatus(
                                        historicalStatus.status,
                                        historicalStatus.timestamp
                                )
                        );
            }
        } catch (SQLException | IllegalStateException ignored) {
            AnalyticsLog.log("SQLiteManager", "Exception from addTrackingStatus.", ignored);
        }
    }

    public void enqueueAppClick(@NonNull AppClickRecord click) {
        executor.execute(() -> addAppClick(click));
    }

    /**
     * Adds the app click to the database.
     *
     * @param click the app click
     */
    public final void addAppClick(@NonNull AppClickRecord click) {
        // MUST not throw exceptions:
        try {
            if (getCurrentDatabase() != null) {
                getCurrentDatabase().getAnalyticsDao().saveAppClick(click);
            }
        } catch (SQLException | IllegalStateException ignored) {
            AnalyticsLog.log("SQLiteManager", "Exception from addClick(AppClick).", ignored);
        }
    }

    /**
     * Despite its name this only enqueues; addSearchClick does the write on the executor.
     */
    public void addClickSearch(@NonNull SearchClickRecord click) {
        executor.execute(() -> addSearchClick(click));
    }

    /**
     * Adds the search click to the database.
     *
     * @param click the search click
     */
    public final void addSearchClick(@NonNull SearchClickRecord click) {
        // MUST not throw exceptions:
        try {
            if (getCurrentDatabase() != null) {
                getCurrentDatabase().getAnalyticsDao().saveSearchClick(click);
            }
        } catch (SQLException | IllegalStateException ignored) {
            AnalyticsLog.log("SQLiteManager", "Exception from addClick(SearchClick).", ignored);
        }
    }

    /**
     * Writes on the caller's thread, with no executor hop.
     */
    public void addAppUsageEvents(@NonNull Iterable<?> batch) {
        // MUST not throw exceptions:
        try {
            if (getCurrentDatabase() != null) {
                getCurrentDatabase().getAppUsageDao().insertBatches(batch);
            }
        } catch (SQLException | IllegalStateException ignored) {
            AnalyticsLog.log("SQLiteManager", "Exception from addAppUsageEvents.", ignored);
        }
    }

    /**
     * Same as addAppUsageEvents, for the stats DAO.
     */
    public void addAppUsageStats(@NonNull Iterable<?> batch) {
        // MUST not throw exceptions:
        try {
            if (getCurrentDatabase() != null) {
                getCurrentDatabase().getAppUsageStatsDao().insertBatches(batch);
            }
        } catch (SQLException | IllegalStateException ignored) {
            AnalyticsLog.log("SQLiteManager", "Exception from addAppUsageStats.", ignored);
        }
    }

    @NonNull
    public List<LocalPackage> getLocalPackages() {
        if (getCurrentDatabase() == null) {
            // Returns a new mutable empty list when there is no database.
            return new ArrayList<>();
        }
        return getCurrentDatabase().getPackagesDao().getAllRecords();
    }

    @NonNull
    public List<LocalShortcut> getEntities(@NonNull List<String> packages) {
        if (getCurrentDatabase() == null) {
            return new ArrayList<>();
        }
        // Shortcut rows for the given packages; empty list without a database.
        return getCurrentDatabase().getLocalDao().getByPackages(packages);
    }

    /**
     * Queries all apps whose label matches the query.
     *
     * @param payload    the query parameters
     * @param request    the source request
     * @param nagHandler the cancellation token
     * @return the list of matching apps. Never null.
     */
    @NonNull
    public List queryApps(@NonNull io.branch.search.internal.SearchParams payload,
                          @NonNull VirtualRequest request,
                          @NonNull CancellationToken nagHandler) {
        if (getCurrentDatabase() == null) {
            return new ArrayList<>();
        }
        // Loads package rows of every user; the loop filters them by accessibility and label.
        List<LocalPackage> items = getCurrentDatabase().getPackagesDao().getAllRecords();

        // App matching and validation.
        List<LocalPackage> matchedPackages = new ArrayList<>();
        List<String> packageNames = new ArrayList<>();
        for (LocalPackage p : items) {
            // The stored serial is turned back into a UserHandle so AppInfo.isAccessible can check
            // the package in that profile.
            UserHandle user = userManager.getUserForSerialNumber(p.userId);
            if (!AppInfo.isAccessible(branchContext.getContext(), p.packageName, user)) {
                continue;
            }
            // A relabeled name takes precedence over the stored label when matching.
            String correctLabel = p.relabeledName != null ? p.relabeledName : p.label;
            if (cacheAdapter.matchesQuery(correctLabel, payload.userQuery)) {
                matchedPackages.add(p);
                packageNames.add(p.packageName);
            }
        }

        // Create search results.
        List<LocalShortcut> records = getCurrentDatabase().getLocalDao().getByPackages(packageNames);
        // Results are built from the matched packages plus their shortcuts, fetched in one
        // getByPackages call, under the "app_search" source.
        return LocalSearchResultFactory.buildResults(branchContext.getContext(), matchedPackages, records, request,
                "app_search", null);
    }

    //endregion

    public void refreshTableWriters() throws InterruptedException {
        // Without a database this returns early and leaves any existing writers in place.
        SqliteDatabase database = getCurrentDatabase();
        if (database == null) {
            return;
        }
        // The map is cleared before rebuilding, so it never holds writers from two databases.
        tableWriters.clear();
        // One factory wraps the Room database and the worker executor and is shared by every
        // writer created below.
        SyncObservableProviderFactory factory = new SyncObservableProviderFactory(database.getRoomDatabase(), executor);

        // Create the writers
        tableWriters.put(LocalTable.local_packages, database.getPackagesDao().observeAll(factory));
        tableWriters.put(LocalTable.local_entities, database.getLocalDao().createObservable(factory));
        tableWriters.put(LocalTable.app_usage_stats, database.getAppUsageStatsDao().observeAll(factory));
        tableWriters.put(LocalTable.tracking_status_history, database.getAggregatesDao().createTable(factory));
        tableWriters.put(LocalTable.invalid_links, database.getInvalidLinksDao().createObserver(factory));

        tableWriters.put(LocalTable.app_usage_events, database.getAppUsageDao().observeAll(factory));
        tableWriters.put(LocalTable.app_clicks, database.getAnalyticsDao().createAppClicksTable(factory));
        tableWriters.put(LocalTable.search_clicks, database.getAnalyticsDao().createSearchClicksTable(factory));

        // These tables are unified.
        tableWriters.put(LocalTable.unified_virtual_requests, database.getAnalyticsDao().createUnifiedVirtualRequestsTable(factory));
        // The three unified analytics tables are all created through AnalyticsDao.
        tableWriters.put(LocalTable.unified_entities, database.getAnalyticsDao().createUnifiedEntitiesTable(factory));
        tableWriters.put(LocalTable.unified_impressions, database.getAnalyticsDao().createUnifiedImpressionsTable(factory));

        // Register the listeners.
        for (Map.Entry<LocalTable, TableWriter> writer : tableWriters.entrySet()) {
            // The listener captures its map entry so each batch is copied under its own table;
            // flushing right after pushes any pending batches at once.
            writer.getValue().setListener(batch -> copyTableIntoRaw(writer, batch));
            writer.getValue().flush();
        }
    }
}
