/*
 * A single Runnable whose taskId picks one of several small jobs to run on whatever executor gets
 * it. These jobs include language-processing and SDK initialization, stopping finder components,
 * killing the process, and running pending ad-adapter tasks. They also include refreshing the
 * cached advertising id, loading the search package's icon, and clearing the item cache. The
 * advertising-id job compares the freshly read id with the value saved in FinderHolder's data
 * store. It saves a new id, clears a deleted one, or only logs when nothing changed. Several ids
 * run no code at all.
 */
package app.privacy

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.LauncherApps
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import app.overlay.SearchUtils
import app.finder.startup.AppContext
import app.finder4.FinderSdkManager
import app.finder5.FinderHolder
import app.search.animation.SearchContainerHolder
import app.capability.NlpManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import app.util7.AppUtils
import app.config2.CommonUtils
import logging.Logger
import com.mi.appfinder.FinderApplication
import com.xiaomi.mobileads.admob.AdmobAdapterConfiguration
import ads_mobile_sdk.MessageBuilders

class StartupTask : Runnable {
    /**
     * Fixed at construction. Each value from 0 to 14 has its own branch, and any other value falls
     * to the else branch.
     */
    val taskId: Int

    constructor(taskId: Int) {
        this.taskId = taskId
    }

    constructor(transformation: BitmapTransformation) {
        this.taskId = 4
    }

    private fun doNothing() {}

    override fun run() {
        when (this.taskId) {
            0 -> {
                NlpManager.instance.init(AppContext.application)
                return
            }
            1 -> {
                return
            }
            2 -> {
                // read only so that the class is initialized
                FinderApplication.instance
                return
            }
            3 -> {
                // The process is killed with its own pid, and System.exit(0) follows in case
                // execution continues.
                Process.killProcess(Process.myPid())
                System.exit(0)
                return
            }
            4 -> {
                throw IllegalStateException("Transformation matrixTransformation() returned a recycled Bitmap.")
            }
            5 -> {
                AdmobAdapterConfiguration.runPendingTasks()
                return
            }
            6 -> {
                // The flag is raised around stopping every component and lowered afterwards.
                // Because exceptions are caught and logged inside, the flag is reset even when a
                // component's stop() throws.
                FinderSdkManager.iconCacheLocked = true
                try {
                    // read only so that the class is initialized
                    val components = FinderHolder.instance.components
                    if (components != null) {
                        for (component in components) {
                            component.stop()
                        }
                    }
                } catch (e: Exception) {
                    Logger.w("FinderSdkManager", "Clear cache exception", e)
                }
                FinderSdkManager.iconCacheLocked = false
                return
            }
            7 -> {
                FinderSdkManager.initInternal(AppContext.application)
                return
            }
            8 -> {
                return
            }
            9 -> {
                return
            }
            10 -> {
                // The whole refresh is skipped unless gaidEnabled is set. The data-store context
                // must be non-null, or the !! throws; that throw is caught by the catch below.
                if (CommonUtils.gaidEnabled) {
                    // read only so that the class is initialized
                    val context = FinderHolder.instance.appContext
                    // str stays null unless a usable id was read, whether ad tracking was limited,
                    // the id was all zeros, or the lookup threw.
                    var str: String? = null
                    try {
                        val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context!!)
                        if (advertisingIdInfo.isLimitAdTrackingEnabled) {
                            SearchUtils.tag = null
                        } else {
                            val id = advertisingIdInfo.id
                            if ("00000000-0000-0000-0000-000000000000" == id) {
                                SearchUtils.tag = null
                            } else {
                                SearchUtils.tag = id
                                str = id
                            }
                        }
                    } catch (e2: Exception) {
                        Logger.error("Utils", "fetchGaidFromGms error:" + e2.message, e2)
                    }
                    val finderHolder = FinderHolder.instance
                    val savedPreferences = finderHolder.dataStore?.delegate as SharedPreferences?
                    if (TextUtils.equals(str, if (savedPreferences == null) "" else savedPreferences.getString("pref_saved_gaid", ""))) {
                        MessageBuilders.logError("Gaid unchanged: ", str, "IDHelper")
                        return
                    } else if (!TextUtils.isEmpty(str)) {
                        Logger.i("IDHelper", "Gaid reset detected, updating: $str")
                        CommonUtils.setGaid(str)
                        return
                    } else {
                        Logger.i("IDHelper", "Gaid deleted/opt-out detected, clearing cache")
                        // The id is cleared both in memory and under pref_saved_gaid, and the
                        // latter only when the data store exists.
                        CommonUtils.gaid = ""
                        val clearedPreferences = finderHolder.dataStore?.delegate as SharedPreferences?
                        if (clearedPreferences != null) {
                            clearedPreferences.edit().putString("pref_saved_gaid", "").apply()
                        }
                        return
                    }
                }
                return
            }
            11 -> {
                NlpManager.instance.init(AppContext.application)
                return
            }
            12 -> {
                val context: Context? = AppContext.application
                if (context != null) {
                    // The icon is loaded only when both the application context and
                    // AppUtils.searchPackage are set. It is looked up through LauncherApps for the
                    // current user and stored as AppUtils.defaultIcon.
                    val searchPackage = AppUtils.searchPackage
                    if (searchPackage != null) {
                        val launcherApps = context.getSystemService(LauncherApps::class.java)!!
                        val packageManager = context.applicationContext.packageManager
                        AppUtils.defaultIcon = launcherApps.getApplicationInfo(searchPackage, 0, Process.myUserHandle()).loadIcon(packageManager)
                    }
                }
                return
            }
            13 -> {
                // Clears SearchContainerHolder's shared item cache.
                SearchContainerHolder.itemCache.clear()
                return
            }
            14 -> {
                return
            }
            else -> {
                Log.d("Camera2CapturePipeline", "enableExternalFlashAeMode disabled")
                return
            }
        }
    }
}
