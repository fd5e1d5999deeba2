package io.branch.search.internal

import android.app.Application
import android.os.Looper
import apiserver.ApiServer
import app.branch.BranchSearchComponent
import app.executor.AppFinderExecutors
import com.mi.appfinder.common.bean.Auth
import io.branch.search.internal.sync.SyncManager
import org.robolectric.Shadows.shadowOf

/**
 * Starts the search library as the app does: the search process's core against a loopback
 * ApiServer ([startLibrary], with the remote configuration fields of start's remoteConfig), then
 * the app process's Branch component; waits for the first sync.
 */
internal object BranchTestProcess {
    fun start(app: Application, remoteConfig: String = ""): ApiServer {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        val server = ApiServer().start()
        startLibrary(server, remoteConfig)
        BranchSearchComponent().initialize(app, Auth("key_test", null, null), false, AppFinderExecutors())
        await { SyncManager.isSyncComplete(app).takeIf { it } }
        return server
    }

    /** Runs the main looper until [get] gives a value (10 s at most). */
    fun <T> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer in 10 s")
    }
}
