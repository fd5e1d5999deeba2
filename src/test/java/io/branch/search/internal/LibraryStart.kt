package io.branch.search.internal

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import apiserver.ApiServer
import io.branch.search.internal.rawsqlite.SdkPreferences
import io.branch.search.internal.util.SharedPrefs
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import startup.AuthConstants

/**
 * Starts the search library as the app does, on a validated network, against [server]: the
 * library's base URL setting points at it, and the remote configuration gives the transport the
 * server's key (and the JSON fields [remoteConfig] adds). The process-wide state of an earlier test
 * is dropped first.
 */
fun startLibrary(server: ApiServer, remoteConfig: String = ""): BranchSearchCore {
    val app = RuntimeEnvironment.getApplication()
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    val validated = ShadowNetworkCapabilities.newInstance()
    shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
    SharedPrefs.getPrefs(app, SharedPrefs.PrefsFile.remote_config).edit()
        .putString("key_historical_overrides", "{\"enc_key\":\"${ApiServer.ENCRYPTION_KEY}\",\"enc_key_id\":\"test\"$remoteConfig}").commit()
    BranchSearchCore.instance = null
    BranchSearchCore.factory = CompletableDeferred(null)
    SdkPreferences.instance = null
    val config = BranchConfig().setBranchKey(AuthConstants.searchAuth.key).setUrl(server.baseUrl() + "v1/bundle")
        .setTrackingStatus(BranchConfig.TrackingStatus.OPTED_IN)
    // Off the main thread, as the app's start runs it.
    return Executors.newSingleThreadExecutor().submit<BranchSearchCore> { BranchSearchCore.initialize(app, config) }.get()
}

/**
 * The parameters the system hands the job service for the pending job of [serviceClass], which
 * then, as it starts, is no longer pending.
 */
fun pendingJobParameters(serviceClass: Class<*>): JobParameters {
    val scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)!!
    val job = scheduler.allPendingJobs.single { it.service.className == serviceClass.name }
    scheduler.cancel(job.id)
    return JobParameters::class.java.constructors.first { it.parameterCount == 13 }
        .newInstance(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null) as JobParameters
}
