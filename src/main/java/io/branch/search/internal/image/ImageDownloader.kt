/*
 * Provides one shared image downloader per process. Callers get it through getOrCreate, then use
 * applyConfig to pass remote config, startDownload to begin fetches, writeImage to stream a
 * finished image into an OutputStream, and release to finish. The companion builds the instance
 * lazily under a lock and keeps it in a volatile field. Building it throws IllegalStateException
 * unless isBranchProcess passes. The concrete ClientImageDownloader gets a lambda that builds its
 * OkHttp client from the injected managers.
 */
package io.branch.search.internal.image

import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.RemoteConfigManager
import io.branch.search.internal.network.ConnectivityMonitor
import io.branch.search.internal.sqlite.DatabaseExecutor
import io.branch.search.internal.util.AppContextHelper
import java.io.IOException
import java.io.OutputStream
import org.json.JSONObject

internal abstract class ImageDownloader {
    abstract fun applyConfig(config: JSONObject)

    abstract fun startDownload(imageRequest: ImageRequest)

    @Throws(IOException::class)
    abstract fun writeImage(imageRequest: ImageRequest, os: OutputStream)

    abstract fun release()

    internal companion object {
        // Volatile so that the unlocked first read in getOrCreate sees an instance another thread
        // wrote under the lock.
        @Volatile
        private var INSTANCE: ImageDownloader? = null

        fun getOrCreate(
            contextDelegate: AppContextHelper,
            remoteConfigManager: RemoteConfigManager,
            branchAnalytics: AnalyticsManager,
            connectivityMonitor: ConnectivityMonitor,
            networkSQLiteManager: DatabaseExecutor
        ): ImageDownloader {
            // Double-checked locking around the shared instance.
            return INSTANCE ?: synchronized(this) {
                // Second check inside the lock: a thread that waited here finds the instance just
                // created, so createDownloader runs once per process, and later calls have their
                // arguments ignored.
                INSTANCE ?: createDownloader(
                    contextDelegate,
                    remoteConfigManager,
                    branchAnalytics,
                    connectivityMonitor,
                    networkSQLiteManager
                ).also { INSTANCE = it }
            }
        }

        private fun createDownloader(
            contextDelegate: AppContextHelper,
            remoteConfigManager: RemoteConfigManager,
            branchAnalytics: AnalyticsManager,
            connectivityMonitor: ConnectivityMonitor,
            networkSQLiteManager: DatabaseExecutor
        ): ImageDownloader {
            check(contextDelegate.isBranchProcess()) { "ImageDownloader is only for use by BncProcess" }
            // The client comes from a lambda, so the OkHttp client is built only when
            // ClientImageDownloader invokes it, with a value that class supplies.
            return ClientImageDownloader(contextDelegate.context) {
                it.getOkHttpClient(
                    remoteConfigManager,
                    branchAnalytics,
                    connectivityMonitor,
                    networkSQLiteManager
                )
            }
        }
    }
}
