/*
 * Wipes the search SDK's on-disk data as a restore step. recover passes all five directory types
 * to nukeTargets, which sends each distinct type to one private delete routine. Each routine
 * catches and logs exceptions through AnalyticsLog, so one failed delete does not stop the others.
 * Databases, files and preferences are filtered by DatabaseSlot or by name, while the icon cache
 * directory is removed whole and the SSML store is found through its own preferences.
 */
package io.branch.search.internal.restore

import android.content.Context
import android.content.SharedPreferences
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.rawsqlite.DatabaseSlot
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.BranchDirectoryType
import java.io.File
import java.io.FileFilter
import java.io.FilenameFilter

/**
 * Does a best effort to delete all folders that branch `has an access to`.
 * A failure on one file is logged and the remaining files are still processed.
 */
internal class NukeOption(private val context: AppContextHelper) : RestoreHandler {

    override fun recover() {
        nukeTargets(
            context,
            BranchDirectoryType.DATABASES,
            BranchDirectoryType.FILES,
            BranchDirectoryType.SHARED_PREFERENCES,
            BranchDirectoryType.ICON_CACHE,
            BranchDirectoryType.SSML
        )
    }

    internal fun nukeTargets(
        context: AppContextHelper,
        vararg targets: BranchDirectoryType
    ) {
        // toSet drops duplicate targets and keeps first-seen order, so passing DATABASES twice
        // runs deleteDatabases once.
        targets.toSet().toList().forEach {
            when (it) {
                BranchDirectoryType.DATABASES ->
                    deleteDatabases(context)
                BranchDirectoryType.FILES ->
                    deleteFiles(context)
                BranchDirectoryType.SHARED_PREFERENCES ->
                    deletePreferences(context)
                BranchDirectoryType.ICON_CACHE ->
                    deleteImagesCache(context)
                BranchDirectoryType.SSML ->
                    deleteSSML(context)
            }
        }
    }

    private fun deleteDatabases(context: AppContextHelper) {
        DatabaseSlot.listDatabaseFiles(context, false).forEach {
            try {
                it.delete()
            } catch (e: Exception) {
                AnalyticsLog.log("NukeOption.deleteDatabases", e)
            }
        }
    }

    private fun deleteFiles(context: AppContextHelper) {
        // listFiles returns null when the directory is missing or unreadable, and the null check
        // then does nothing. Only top-level entries passing isBncFile are removed, each with all
        // its contents.
        val rootDirectoryFiles = context.getBranchDirectory(BranchDirectoryType.FILES)
            .listFiles(FileFilter { file -> file.isBncFile() })
        if (rootDirectoryFiles != null) {
            for (file in rootDirectoryFiles) {
                try {
                    file.deleteRecursively()
                } catch (e: Exception) {
                    AnalyticsLog.log("NukeOption.deleteFilesDirectory", e)
                }
            }
        }
    }

    private fun deleteImagesCache(context: AppContextHelper) {
        val cacheDirectory = context.getBranchDirectory(BranchDirectoryType.ICON_CACHE)
        try {
            // Removes the cache directory itself along with everything in it, not only its
            // entries.
            cacheDirectory.deleteRecursively()
        } catch (e: Exception) {
            AnalyticsLog.log("NukeOption.deleteImagesCache", e)
        }
    }

    private fun deletePreferences(context: AppContextHelper) {
        val rootDirectoryFiles =
            context.getBranchDirectory(BranchDirectoryType.SHARED_PREFERENCES)
                .listFiles(FilenameFilter { _, name -> name.acceptBncName() })
        if (rootDirectoryFiles != null) {
            for (file in rootDirectoryFiles) {
                try {
                    file.delete()
                } catch (e: Exception) {
                    AnalyticsLog.log("NukeOption.deletePreference", e)
                }
            }
        }
    }

    private fun deleteSSML(context: AppContextHelper) {
        val appContext = context.context
        try {
            val sp: SharedPreferences =
                appContext.getSharedPreferences("__ssml_lib_preferences", Context.MODE_PRIVATE)
            // With no saved name, the fallback gives the path filesDir/objectbox/__ssml.db.
            val dbName = sp.getString("db_name", "__ssml.db") ?: "__ssml.db"
            val dbPath = File(appContext.filesDir, "objectbox${File.separatorChar}$dbName")
            if (dbPath.exists()) {
                // delete the db file
                if (dbPath.deleteRecursively()) {
                    // reset the prefs
                    sp.edit().clear().commit()
                }
            } else {
                // With no file at the path the preferences are cleared anyway; commit writes
                // synchronously, so the reset is on disk before recover returns.
                sp.edit().clear().commit()
            }
        } catch (ex: Exception) {
            AnalyticsLog.log("SesameLite", "Failed to delete DB and SharedPrefs files", ex)
        }
    }

    companion object {
        /**
         * True if the local file name includes BNC_
         * Used by [deletePreferences]
         */
        private fun String.acceptBncName() = this.contains("BNC_")

        /**
         * True for branch directories and for the branch init flag file.
         */
        private fun File.isBncFile() = (isDirectory && name.contains("bnc")) || name == "FLAG_BNC_INIT"
    }
}
