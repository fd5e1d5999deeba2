/*
 * Runs one of four jobs chosen by kind, casting target, payload and argument to the types that
 * kind expects; any other kind does nothing. Kind 6 hands a card comparator and an entry to an ad
 * handle. Kind 9 checks the network, records the revoke time and sends one revoke request per
 * non-empty id through HttpClient, with a CountdownCallback reporting to a RevokeResultHandler
 * built from the same activity objects. Kind 10 reports revoke success, then sends the activity's
 * task back and finishes it. Kind 17 points emoji2's font metadata loader at the given executor
 * and starts the load, sending any failure to the callback.
 */
package app.tasks2

import app.actions.ActionTask
import app.counter.CountdownCallback
import app.dispatch2.AdHandle
import logging.Logger
import app.flags.PreferenceStore
import app.privacy.RevokeRequest
import starter.ActivityStarter
import app.recording.CardComparator
import app.settings.RevokeResultHandler
import app.thread2.ThreadPools
import android.app.Activity
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.text.TextUtils
import com.mi.appfinder.FinderApplication
import com.mi.appfinder.ui.drawer.ApiClients.HttpClient
import miuix.appcompat.app.E_2
import java.util.HashMap
import androidx.emoji2.text.DefaultEmojiCompatConfig

/**
 * Code of other versions run as SwitchTask's kind 17 (emoji2's font loader run, on its private members) and kind 6 (an ad handle attached to a card
 * comparator) and kinds 9 and 10 (another version's privacy revoke: requests per id, then the revoke
 * success and the task finish); nothing in the project creates those kinds (kind 10 is posted only by
 * kind 9). Kept here whole, left out of the build.
 */
class SwitchTaskLib(val target: Any?, val payload: Any?, val argument: Any?, val kind: Int) : Runnable {
    /**
     * Each branch returns on its own, so only the branch matching kind runs.
     */
    override fun run() {
      when (kind) {
        6 -> {
          (target as AdHandle).attach(
            payload as CardComparator,
            argument as MutableMap.MutableEntry<Int, Int>,
          )
          return
        }
        9 -> {
          val supportActivity = target as ActivityStarter
          val host = payload as E_2
          val activity = argument as androidx.fragment.app.F_2
          // The handler built here gets the -1 result when there is no usable network and is
          // handed to the counter, so every outcome of kind 9 goes through it.
          val resultHandler = RevokeResultHandler(false, supportActivity, host, activity)
          val connectivityManager =
            FinderApplication.context
              .getSystemService("connectivity") as ConnectivityManager
          val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
          // A network that lacks capability 16 but has capability 17 is only logged as fake wifi
          // and then falls through to the not-connected result below.
          if (networkCapabilities != null &&
            !networkCapabilities.hasCapability(16) &&
            networkCapabilities.hasCapability(17)
          ) {
            Logger.info("NetUtils", "Fake wifi: $networkCapabilities")
          } else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
              val currentTimeMillis = System.currentTimeMillis()
              // The revoke time is stored before any request is sent, and the same value goes into
              // every RevokeRequest.
              PreferenceStore.getInstance().putLong(currentTimeMillis, "timestamp_revoke")
              Logger.info("PrivacyHelper", "privacy revoke time: $currentTimeMillis")
              val hashMap = HashMap<String, String>()
              // The device id is always put under "3_0"; the installation id is added under "5_1"
              // only when the stored value is non-empty, so the map holds one or two entries.
              hashMap["3_0"] = Helpers.deviceId()
              val installationId =
                (PreferenceStore.getInstance().prefs as SharedPreferences).getString("firebase_installation_id", "")
              if (!TextUtils.isEmpty(installationId)) {
                hashMap["5_1"] = installationId!!
              }
              if (!hashMap.isEmpty()) {
                // The counter is sized from the map, so with both ids present it expects two
                // request callbacks before it reports to the handler.
                val counter = CountdownCallback(hashMap.size, resultHandler)
                val iterator = hashMap.entries.iterator()
                while (iterator.hasNext()) {
                  val entry = iterator.next()
                  // An entry with an empty value is skipped and sends no request.
                  if (!TextUtils.isEmpty(entry.value)) {
                    val idType = entry.key
                    val id = entry.value
                    Logger.info("PrivacyHelper", "report revoke idType: $idType, id: $id")
                    HttpClient
                      .getClient()
                      .revoke(
                        RevokeRequest(idType, id, currentTimeMillis, true).body,
                      ).enqueue(counter)
                  }
                }
                return
              }
              Logger.info("GlobalSearchImpl", "onRevokeSuccess")
              ThreadPools.main.handler.postDelayed(
                SwitchTask(resultHandler, host, activity, 10),
                500L,
              )
              return
            }
          }
          // The handler gets -1 before the warning is logged, both for fake wifi and for no
          // connected network.
          resultHandler.onResult(-1)
          Logger.warn("PrivacyHelper", "Network is not connected")
          return
        }
        10 -> {
          // The starter is taken back out of the RevokeResultHandler that kind 9 built.
          ActivityStarter.handleRevokeSuccess(
            (target as RevokeResultHandler).starter as ActivityStarter,
            payload as E_2,
          )
          val activity: Activity = argument as androidx.fragment.app.F_2
          // An activity that is already finishing is left alone and no follow-up ActionTask is
          // posted.
          if (!activity.isFinishing) {
            activity.moveTaskToBack(true)
            activity.finishAffinity()
            // ActionTask(3) is posted 500 ms after the task is finished, on the main handler.
            ThreadPools.main.handler.postDelayed(ActionTask(3), 500L)
          }
          return
        }
        17 -> {
          val modeHolder = target as ModeHolder
          val loadCallback = payload as androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback
          val executor = argument as ThreadPoolExecutor
          try {
            // The config is built from the context held by the ModeHolder; a null config is turned
            // into an exception so it reaches the same catch as any other failure.
            val config = DefaultEmojiCompatConfig.create(modeHolder.subject as Context)
            if (config == null) {
              throw RuntimeException(
                "EmojiCompat font provider not available on this device.",
              )
            }
            val loader = config.mMetadataLoader as androidx.emoji2.text.FontRequestEmojiCompatConfig.FontRequestMetadataLoader
            // The executor is set under the loader's own lock, so the load started below runs on
            // the executor passed in.
            synchronized(loader.mLock) {
              loader.mExecutor = executor
            }
            (config.mMetadataLoader as androidx.emoji2.text.EmojiCompat.MetadataRepoLoader).load(
              androidx.emoji2.text.ShutdownAfterLoadCallback(
                loadCallback,
                executor,
              ),
            )
          } catch (error: Throwable) {
            // Any throwable from building the config or starting the load goes to the callback,
            // and the executor is shut down because no load will use it.
            loadCallback.onFailed(error)
            executor.shutdown()
          }
          return
        }
      }
    }
}
