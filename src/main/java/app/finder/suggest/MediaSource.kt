/*
 * Serves two back-ends chosen by mode. In mode 0 it searches a media browser service of a fixed
 * package and waits for the asynchronous answer. In mode 1 it sends a signed HTTP request and
 * parses a JSON TikTokResponse. The init block fills target and payload for the mode. In mode 1,
 * target is the package string of whichever of two packages is installed and payload is that app's
 * versionName. In mode 0, target is the media service's ComponentName, or null, and payload starts
 * null; querySpotify later casts payload to MediaBrowserCompat. In mode 0, createIcon hands a
 * TimedFuture to either a direct search or a task posted to ThreadPools.mainHandler, then blocks
 * on the future for up to three seconds.
 */
package app.finder.suggest

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.drawable.Drawable
import android.icu.text.CompactDecimalFormat
import android.icu.text.NumberFormat
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import app.search.base.AppLaunchTarget
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.R
import com.mi.appfinder.searchable.bean.TikTokEntity
import com.mi.appfinder.searchable.bean.TikTokItem
import com.mi.appfinder.searchable.bean.TikTokResponse
import app.config2.CommonUtils
import device.info.DeviceInfoHelper
import app.image.ImageUtils
import io.sentry.MixedUiHelper
import logging.Logger
import result.ActionEntry
import model.AppFinderContainer
import network.RetrofitHelper
import network.SignedRequestBuilder
import app.news.NewsUtils
import app.settings.AutoSuggestCache
import app.search.SsmlImportTask
import app.thread2.ThreadPools
import timing.TimedFuture
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class MediaSource(val application: Application, val mode: Int) : AppLaunchTarget() {
    /**
     * Holds a ComponentName in mode 0, null when no matching media service was found; in mode 1 it
     * holds a package string, empty when neither package is installed.
     */
    val target: Comparable<*>?
    var payload: Any?
    var icon: Drawable? = null
    override fun getPriority(): Int {
        // The media-browser mode gets priority 2; every other mode gets 3.
        return if (mode == 0) 2 else 3
    }

    override fun getComponent(): ComponentName {
        // Outside mode 0 the component is built from the package string in target with an empty
        // class name.
        return when (mode) {
            0 -> ComponentName.unflattenFromString("com.spotify.music/com.spotify.music.MainActivity")
            else -> ComponentName(target as String, "")
        }
    }

    override fun getLabel(): String {
        return when (mode) {
            0 -> "SpotifySource"
            else -> "TikTokSource"
        }
    }

    override fun isPinned(): Boolean {
        return when (mode) {
            0 -> true
            else -> false
        }
    }

    /**
     * In mode 0 the result comes from the future, and interruption, failure or timeout all give
     * defaultContainer, which has no elements. Other modes take the synchronous HTTP path, which
     * uses i as the requested count.
     */
    override fun createIcon(context: Context, i: Int, query: String): AppFinderContainer {
        if (mode == 0) {
            val currentTimeMillis = System.currentTimeMillis()
            val completableFuture = CompletableFuture<AppFinderContainer>()
            // Pairs the start time with the future so that both query paths receive the same
            // completion target.
            val timedFuture = TimedFuture(currentTimeMillis, completableFuture)
            val browser = payload as MediaBrowserCompat?
            if (browser != null && browser.isConnected) {
                // With a connected browser the search starts directly; completion depends on the
                // callback that querySpotify passes the TimedFuture to.
                querySpotify(query, timedFuture)
            } else {
                // When no connected browser is available, the query, the TimedFuture and the raw
                // future are packed into an AutoSuggestCache and posted as an SsmlImportTask; the
                // wait below is the same in either case.
                val autoSuggestCache = AutoSuggestCache()
                autoSuggestCache.owner = this
                autoSuggestCache.query = query
                autoSuggestCache.callback = timedFuture
                autoSuggestCache.future = completableFuture
                ThreadPools.mainHandler.execute(SsmlImportTask(28, this, autoSuggestCache))
            }
            return try {
                // Blocks the calling thread for at most three seconds; a future completed
                // exceptionally surfaces here as ExecutionException.
                completableFuture.get(3, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                defaultContainer
            } catch (e: ExecutionException) {
                e.printStackTrace()
                defaultContainer
            } catch (e: TimeoutException) {
                e.printStackTrace()
                defaultContainer
            }
        } else {
            // Both casts rely on init having stored Strings in payload and target for this mode.
            val appVersion = payload as String?
            val appPackage = target as String?
            Logger.debug("TikTokSource", "getSuggestions : $query")
            val arrayMap = DeviceInfoHelper.getInfoParams(context).toMutableMap()
            val appFinderContainer = AppFinderContainer()
            appFinderContainer.component = getComponent()
            appFinderContainer.pinned = true
            appFinderContainer.icon = icon
            try {
                arrayMap.put("query", query)
                arrayMap.put("count", i.toString())
                // The package and version are sent only when both are non-empty. Example: neither
                // package installed, so target is "" and both parameters are omitted.
                if (appPackage!!.isNotEmpty() && appVersion!!.isNotEmpty()) {
                    arrayMap.put("app_package_name", appPackage)
                    arrayMap.put("app_version", appVersion)
                }
                val signedRequestBuilder =
                    SignedRequestBuilder(RetrofitHelper.tiktokUrl)
                signedRequestBuilder.secret = "YOUR_APP_SECRET"
                signedRequestBuilder.aesKey = "YOUR_AES_KEY_16B"
                signedRequestBuilder.plainText = CommonUtils.getGaid()
                signedRequestBuilder.addParams(arrayMap)
                val decryptResponse = RetrofitHelper.decryptResponse(
                    RetrofitHelper.executeForString(
                        signedRequestBuilder.build()
                    ),
                    false
                )
                Logger.info(
                    "TikTokSource",
                    "$query getSuggestions: $decryptResponse"
                )
                if (decryptResponse != null && decryptResponse.length != 0) {
                    val listType: Type = object : TypeToken<TikTokResponse>() {}.type
                    val tikTokResponse: TikTokResponse? = Gson().fromJson(decryptResponse, listType)
                    if (tikTokResponse != null) {
                        // Any code other than 200 only logs the server message and returns the
                        // container without elements.
                        if (tikTokResponse.code != 200) {
                            val message = tikTokResponse.message
                            Logger.debug(
                                "TikTokSource",
                                "Response Error: " +
                                    (if (message != null) message else "message is null")
                            )
                        } else {
                            // result may be null; toEntities treats null as an empty list.
                            val entities = toEntities(tikTokResponse.result)
                            if (!entities.isEmpty()) {
                                appFinderContainer.mElements.clear()
                                appFinderContainer.mElements.addAll(entities)
                                return appFinderContainer
                            }
                        }
                    }
                }
            } catch (exception: java.lang.Exception) {
                // The error is logged and execution falls through to the container without
                // elements.
                Logger.error(
                    "TikTokSource",
                    "getSuggestions Error: " + exception.message
                )
            }
            return appFinderContainer
        }
    }

    /**
     * Each item is copied into a TikTokEntity, then title, image, duration, like count and deep
     * link are mapped. A null item throws at `!!`, and createIcon's catch then discards the whole
     * reply.
     */
    fun toEntities(list: List<TikTokItem?>?): ArrayList<ActionEntry> {
        val arrayList = ArrayList<ActionEntry>()
        for (tikTokItem in list ?: emptyList()) {
            val entry = TikTokEntity().copy(tikTokItem!!)
            val text1 = tikTokItem.title
            entry.text1 = text1
            val cardImage = tikTokItem.imageUrl
            entry.cardImage = cardImage
            val duration = tikTokItem.duration
            if (duration != null) {
                // Duration arrives in seconds and is stored in milliseconds, so 15 becomes 15000.
                entry.duration = duration.toLong() * 1000L
            }
            var formattedString: String = ""
            val likeCount = tikTokItem.likeCount
            if (likeCount != null) {
                formattedString = try {
                    val instance: NumberFormat =
                        CompactDecimalFormat.getInstance(
                            Locale.getDefault(),
                            CompactDecimalFormat.CompactStyle.SHORT
                        )
                    // One fraction digit caps compact output; in an English locale 12345 likes
                    // format as "12.3K".
                    instance.maximumFractionDigits = 1
                    instance.format(likeCount.toInt().toLong())
                } catch (unused: java.lang.Exception) {
                    ""
                } ?: ""
            }
            // Items with no like count, or whose formatting failed, get an empty second line.
            entry.text2 = formattedString
            val deepLink = tikTokItem.deepLink
            // The deep link is stored as the entry's data for launching.
            entry.data = deepLink
            arrayList.add(entry)
        }
        return arrayList
    }

    init {
        // Only mode 1 takes the first branch; every other mode, including 0, takes the
        // media-browser branch.
        when (mode) {
            1 -> {
                var versionName: String? = null
                // The first installed package wins; isAppInstalled is compared against 1, so any
                // other return counts as not installed.
                target = if (NewsUtils.isAppInstalled("com.zhiliaoapp.musically") == 1) {
                    "com.zhiliaoapp.musically"
                } else if (NewsUtils.isAppInstalled("com.ss.android.ugc.trill") == 1) {
                    "com.ss.android.ugc.trill"
                } else {
                    ""
                }
                var appVersion: String = ""
                // The package is never null in this branch, since target is a String here; an
                // empty package makes getPackageInfo fail, and the catch leaves versionName null.
                val appPackage = target as String?
                if (appPackage != null) {
                    try {
                        val packageInfo =
                            application.packageManager.getPackageInfo(appPackage, 0)
                        versionName = packageInfo?.versionName
                    } catch (e: PackageManager.NameNotFoundException) {
                    } catch (e: RuntimeException) {
                    }

                }
                if (versionName != null) {
                    appVersion = versionName
                }
                // payload always ends up a String in mode 1, empty when the version is unknown.
                payload = appVersion
                // An empty or missing package makes the lookup throw, so the bundled drawable is
                // used.
                icon = try {
                    application.packageManager.getApplicationIcon(appPackage!!)
                } catch (e: java.lang.Exception) {
                    ImageUtils.getDrawable(R.drawable.ic_tiktok, application)
                }

            }
            else -> {
                // payload starts null here; createIcon treats a null payload as a browser that is
                // not connected.
                payload = null
                val intent = Intent("android.media.browse.MediaBrowserService")
                var serviceInfo: ServiceInfo? = null
                val queryIntentServices =
                    application.packageManager.queryIntentServices(intent, 64)
                if (!queryIntentServices.isEmpty()) {
                    var i = 0
                    // Linear scan that stops at the first resolved service whose package matches
                    // the fixed one; serviceInfo stays null when nothing matches.
                    while (true) {
                        if (i < queryIntentServices.size) {
                            val resolveInfo = queryIntentServices[i]
                            if ("com.spotify.music" == resolveInfo.serviceInfo.packageName) {
                                serviceInfo = resolveInfo.serviceInfo
                                break
                            }
                            i++
                        } else {
                            break
                        }
                    }
                }
                val componentParts =
                    if (serviceInfo != null) arrayOf(serviceInfo.packageName, serviceInfo.name) else null
                // target becomes null when no matching service was found.
                target = if (componentParts != null) {
                    ComponentName(componentParts[0], componentParts[1])
                } else {
                    null
                }
                // The task is posted only when a service exists; otherwise every mode-0 createIcon
                // call takes the posting path with the cache.
                if (target != null) {
                    val ssmlImportTask = SsmlImportTask(28, this, null)
                    ThreadPools.mainHandler.execute(ssmlImportTask)
                }
            }
        }
    }

    /**
     * Builds a fresh container on each access but reuses the cached icon; it serves as the mode-0
     * fallback result and carries no elements.
     */
    val defaultContainer: AppFinderContainer
        get() {
            val appFinderContainer = AppFinderContainer()
            appFinderContainer.component =
                ComponentName.unflattenFromString("com.spotify.music/com.spotify.music.MainActivity")
            appFinderContainer.pinned = true
            if (icon == null) {
                icon = try {
                    application.packageManager.getApplicationIcon(
                        ComponentName.unflattenFromString("com.spotify.music/com.spotify.music.MainActivity")
                            .packageName
                    )
                } catch (unused: java.lang.Exception) {
                    application.getDrawable(R.drawable.ic_spotify)
                }
            }
            appFinderContainer.icon = icon
            return appFinderContainer
        }

    fun querySpotify(query: String, timedFuture: TimedFuture) {
        // Precondition: payload holds a MediaBrowserCompat; the cast sits outside the try, so a
        // null payload throws to the caller. A disconnected browser fails the future, and
        // createIcon then returns defaultContainer through ExecutionException.
        if (!((payload as MediaBrowserCompat).isConnected)) {
            timedFuture.future.completeExceptionally(java.lang.RuntimeException("empty"))
            return
        }
        try {
            val bundle = Bundle()
            // The search extras carry this application's package name under the key the media
            // service reads.
            bundle.putString("com.spotify.music.extras.SEARCH_INTEGRATION", application.packageName)
            (payload as MediaBrowserCompat).search(query, bundle, MixedUiHelper(8, this, timedFuture))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Failing the future lets the waiting createIcon return at once instead of waiting out
            // the three-second timeout.
            timedFuture.future.completeExceptionally(e)
        }
    }
}
