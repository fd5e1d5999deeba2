/*
 * Builds one suggestion container of videos for a fixed package from a signed HTTP search.
 * createIcon sends the query and the requested count with device parameters and decrypts the
 * reply. It parses the reply as a YouTubeResponse and either reports quota exhaustion through
 * SuggestionLoader or converts the results with toEntities. toEntities turns each result into an
 * ActionEntry with a millisecond duration parsed from an ISO 8601 string, a localized views line
 * and a watch URL built from searchUrl. The icon is resolved once and cached.
 */
package app.finder.suggest

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import android.icu.text.CompactDecimalFormat
import android.icu.text.NumberFormat
import app.search.base.AppLaunchTarget
import app.cache.base.YoutubeQuotaExhaustedEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.searchPage.searchable.YouTubeEntity
import com.mi.appfinder.ui.globalsearch.searchPage.searchable.YouTubeResponse
import app.config2.CommonUtils
import device.info.DeviceInfoHelper
import logging.Logger
import result.ActionEntry
import model.AppFinderContainer
import network.RetrofitHelper
import network.SignedRequestBuilder
import app.tracking.SuggestionLoader
import java.lang.reflect.Type
import java.math.BigInteger
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

class YouTubeSource(val application: Application) : AppLaunchTarget() {
    var icon: Drawable? = null
    /**
     * Format template whose single %s is filled with the video id in toEntities; it also embeds
     * this application's package name as a query parameter.
     */
    val searchUrl: String

    init {
        searchUrl = "https://m.youtube.com/watch?v=%s&utm_source=" +
            application.packageName + "&utm_medium=yticon&utm_campaign=mi_appfinder"
    }

    override fun getPriority(): Int {
        return 3
    }

    override fun getComponent(): ComponentName {
        // The empty class name means the component identifies only the package.
        return ComponentName("com.google.android.youtube", "")
    }

    override fun getLabel(): String {
        return "YouTubeSource"
    }

    override fun isPinned(): Boolean {
        return false
    }

    /**
     * Unlike the other two sources, this path never returns early: on a quota error or an empty
     * result, the container keeps only its component, pinned flag and icon.
     */
    override fun createIcon(context: Context, i: Int, query: String): AppFinderContainer {
        Logger.debug("YouTubeSource", "getSuggestions : $query")
        val arrayMap = DeviceInfoHelper.getInfoParams(context).toMutableMap()
        val appFinderContainer = AppFinderContainer()
        appFinderContainer.component = getComponent()
        appFinderContainer.pinned = true
        if (icon == null) {
            icon = try {
                application.packageManager.getApplicationIcon(getComponent().packageName)
            } catch (unused: java.lang.Exception) {
                application.getDrawable(R.drawable.ic_youtube)
            }
        }
        appFinderContainer.icon = icon
        try {
            arrayMap.put("query", query)
            // Sends i as the number of results requested.
            arrayMap.put("count", i.toString())
            val signedRequestBuilder =
                SignedRequestBuilder(RetrofitHelper.youtubeUrl)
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
                "YouTubeSource",
                "YouTubeSource $query getSuggestions: $decryptResponse"
            )
            if (decryptResponse != null && decryptResponse.length != 0) {
                val listType: Type = object : TypeToken<YouTubeResponse>() {}.type
                val youTubeResponse: YouTubeResponse? = Gson().fromJson(decryptResponse, listType)
                if (youTubeResponse != null) {
                    // Quota handling needs both the 403 code and that exact reason; any other
                    // reply, even another error code, goes to toEntities.
                    if (youTubeResponse.code == 403 && "quotaExceeded" == youTubeResponse.reason) {
                        Logger.debug(
                            "YouTubeSource",
                            "YouTubeSource Error: quotaExceeded"
                        )
                        // Reports quota exhaustion on the main thread through SuggestionLoader;
                        // the caller still receives the container without elements.
                        SuggestionLoader.updateOnMainThread(
                            YoutubeQuotaExhaustedEvent("youtube_quota_exhausted"),
                            false,
                            false,
                            3
                        )
                    } else {
                        val entities = toEntities(context, youTubeResponse.result)
                        if (!entities.isEmpty()) {
                            appFinderContainer.mElements.clear()
                            appFinderContainer.mElements.addAll(entities)
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // Failures are logged at debug level only, and the container without elements is
            // returned.
            Logger.debug(
                "YouTubeSource",
                "YouTubeSource Error: " + e.message
            )
        }
        return appFinderContainer
    }

    /**
     * Skips results whose id is null, since the id is required to build the URL; a null element
     * throws at `!!`, which createIcon's catch turns into an empty result.
     */
    fun toEntities(context: Context, list: List<YouTubeEntity?>?): ArrayList<ActionEntry> {
        var quantityString: String
        val arrayList = ArrayList<ActionEntry>()
        for (youTubeEntity in list ?: emptyList()) {
            if (youTubeEntity!!.id == null) {
                continue
            }
            val searchResult = ActionEntry()
            val text1 = youTubeEntity.title
            searchResult.text1 = text1
            val cardImage = youTubeEntity.imageUrl
            searchResult.cardImage = cardImage
            val duration = youTubeEntity.duration
            if (duration != null) {
                var durationMillis = 0L
                // ISO 8601 duration such as PT1H2M3S
                val matcher = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(duration)
                // matches() needs the whole string to fit. "PT1H2M3S" gives 3,723,000 ms and
                // "PT45S" gives 45,000 ms; a value with a day part such as "P1DT2H" fails, is
                // logged and stored as 0.
                if (matcher.matches()) {
                    val hoursGroup = matcher.group(1)
                    // toLongOrNull turns a digit run too long for a Long into null, and that part
                    // then counts as zero.
                    val hoursValue = if (hoursGroup != null) hoursGroup.toLongOrNull() else null
                    val hours = hoursValue ?: 0L
                    val minutesGroup = matcher.group(2)
                    val minutesValue = if (minutesGroup != null) minutesGroup.toLongOrNull() else null
                    val minutes = minutesValue ?: 0L
                    val secondsGroup = matcher.group(3)
                    val secondsValue = if (secondsGroup != null) secondsGroup.toLongOrNull() else null
                    val seconds = secondsValue ?: 0L
                    durationMillis = hours * 3_600_000 + minutes * 60_000 + seconds * 1_000
                } else {
                    Logger.debug(
                        "YouTubeSource",
                        "Invalid ISO 8601 duration format: $duration"
                    )
                }
                // A duration of 0 is stored only when the field was present; a missing duration
                // leaves the entry's default.
                searchResult.duration = durationMillis
            }
            val viewCount: BigInteger? = youTubeEntity.viewCount
            if (viewCount != null) {
                // The count is shown in compact form, e.g. 1234567 becomes "1.2M" in an English
                // locale. The plural form is chosen from viewCount.toInt(), which for a BigInteger
                // beyond Int range keeps only the low 32 bits.
                quantityString = try {
                    val quantityNumber = arrayOfNulls<Any>(1)
                    val instance: NumberFormat =
                        CompactDecimalFormat.getInstance(
                            Locale.getDefault(),
                            CompactDecimalFormat.CompactStyle.SHORT
                        )
                    instance.maximumFractionDigits = 1
                    quantityNumber[0] = instance.format(viewCount)
                    context.resources.getQuantityString(
                        R.plurals.andromeda_suggestion_yt_views_label,
                        viewCount.toInt(), *quantityNumber
                    )
                } catch (unused: java.lang.Exception) {
                    // If formatting fails, the plural is still chosen from the real count, but "0"
                    // is shown.
                    context.resources.getQuantityString(
                        R.plurals.andromeda_suggestion_yt_views_label,
                        viewCount.toInt(), "0"
                    )
                }
                if (quantityString == null) {
                    quantityString = context.resources.getQuantityString(
                        R.plurals.andromeda_suggestion_yt_views_label,
                        0,
                        "0"
                    )
                }
            } else {
                // A missing view count is shown as the zero plural with "0".
                quantityString = context.resources.getQuantityString(
                    R.plurals.andromeda_suggestion_yt_views_label,
                    0,
                    "0"
                )
            }
            val channelTitle = youTubeEntity.channelTitle
            if (channelTitle != null && channelTitle.length != 0) {
                // Appends the channel after a bullet separator, giving the views label followed by
                // " • " and the channel title.
                quantityString = quantityString + " \u2022 " + channelTitle
            }
            searchResult.text2 = quantityString
            // The entry's data is the searchUrl template with the video id substituted.
            searchResult.data = String.format(searchUrl, youTubeEntity.id)
            arrayList.add(searchResult)
        }
        return arrayList
    }
}
