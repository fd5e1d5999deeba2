/*
 * Runs a storage-dependent action unless the health monitor is flagged, and turns SQLite
 * disk-full, disk-I/O and cannot-open failures into the fallback result. Each such failure is
 * logged and calls refresh, which flags the monitor so later calls skip the action until a disk
 * check clears the flag.
 */
@file:JvmName("DiskFullGuard")

package io.branch.search.internal.health

import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

inline fun <T> HealthMonitor.runWithDiskFullFallback(action: () -> T, onFallback: () -> T): T {
    return try {
        // While the monitor is flagged, action is never called and the fallback result is returned.
        if (isRunning()) {
            onFallback()
        } else {
            action()
        }
    } catch (e: SQLiteDiskIOException) {
        BranchLogger.i(LogCategory.Others, "out of disk space", e)
        refresh()
        onFallback()
    } catch (e: SQLiteFullException) {
        BranchLogger.i(LogCategory.Others, "out of disk space", e)
        refresh()
        onFallback()
    } catch (e: SQLiteCantOpenDatabaseException) {
        BranchLogger.i(LogCategory.Others, "out of disk space", e)
        refresh()
        onFallback()
    }
}
