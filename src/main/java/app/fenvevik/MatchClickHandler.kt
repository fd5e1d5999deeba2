/*
 * Handles clicks for several unrelated views, picking the action by kind and casting target and
 * argument to the types that branch expects, so a mismatched pair throws ClassCastException. Most
 * branches build an Intent for a url, deep link or app, and several open CommercialWebViewActivity
 * through an ActivityHost with request code 200. Many branches also report a tracking event or
 * update SearchPrefs after the launch. Any kind without its own branch reaches the else branch,
 * which treats target as a Game.
 */
package app.fenvevik

import ads.IconMediationAd
import ads.MediationAd
import search.callback.SelectionListener
import coroutine.CoroutineUtils
import app.dispatch2.AppUtils
import app.cache.base.SearchEvent
import app.feed.ResultAdapter
import app.finder.adapter.SearchAdapter
import app.finder.holder.AiRagViewHolder
import app.navigation.ActivityStarter
import logging.Logger
import app.news.BannerViewHolder
import app.news.NewsUtils
import app.finder.bean.ItemData
import app.search.config2.SearchPrefs
import nlp.guide.LocalRagResult
import result.ActionEntry
import app.cache.base.InstallationIds
import app.finder.startup.AppContext
import stats.GameTracker
import app.util7.SystemUiUtils
import tracker.ZeroPageTracker
import app.activity.ActivityHost
import zeropage.ZeroPageAdapter
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.google.android.libraries.ads.mobile.sdk.iconad.IconAdView
import com.mi.appfinder.ui.globalsearch.utils.CommercialWebViewActivity
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Banner
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Game
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.GameEntity
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.SportsLiveMatch

/**
 * 通用点击监听类 — 按 kind 分发各类点击逻辑 (0..16 及默认分支)。
 */
class MatchClickHandler(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // MatchAdapter creates kind 0 with its listener as target and the match as
                // argument; the listener receives the url as is, even when it is null.
                val url = (argument as SportsLiveMatch).url
                (target as DispatchingFunction).invoke(url)
            }

            1 -> {
                val ad = target as MediationAd
                val adView: View = argument as IconAdView
                // A failure while reading the ad's response extras or starting the activity,
                // including no app for the url, is logged instead of thrown.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val url = (ad as IconMediationAd).iconAd.g.zzh().responseExtras.getString("ad_transparency_url")
                    intent.data = Uri.parse(url)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    adView.context.startActivity(intent)
                    Logger.i("MediationQuery", "transparency url: $url")
                } catch (e: Exception) {
                    Logger.error("MediationQuery", "get transparency url error: ", e)
                }
            }

            // Opens a local search result in a way chosen by chunkType and reports which type was
            // opened; an entry that is not a LocalRagResult has a null chunkType and takes the
            // "file" path with b.action.
            2 -> {
                val b = target as ActionEntry

                val localResult = b as? LocalRagResult
                val chunkType = localResult?.chunkType
                val chunkRaw = localResult?.dataUri
                val type: String
                val intent = Intent()
                when {
                    chunkType == 16 -> {
                        intent.action = Intent.ACTION_VIEW
                        type = "audio"
                    }
                    chunkType == 4 -> {
                        intent.action = Intent.ACTION_VIEW
                        // 缓存短信应用的安装状态，-1 表示尚未检查
                        var state = NewsUtils.mmsInstalledState
                        if (state == -1) {
                            state = NewsUtils.isAppInstalled("com.android.mms")
                        }
                        // Writes the value back, so once it differs from -1 later clicks reuse it
                        // and skip isAppInstalled.
                        NewsUtils.mmsInstalledState = state
                        // A state of 1 opens the stored data uri; any other value opens an "sms:"
                        // uri with b.address in com.google.android.apps.messaging.
                        if (state == 1) {
                            intent.data = chunkRaw?.let { Uri.parse(it) }
                        } else {
                            intent.data = Uri.parse("sms:")
                            intent.putExtra("address", b.address)
                            intent.`package` = "com.google.android.apps.messaging"
                        }
                        type = "msg"
                    }
                    chunkType == 2 -> {
                        intent.action = Intent.ACTION_VIEW
                        intent.`package` = b.packageName
                        intent.putExtra("intent_extra_data_key", b.query)
                        type = "notes"
                    }
                    chunkType == 1 -> {
                        intent.action = b.action
                        type = "pic"
                    }
                    else -> {
                        intent.action = b.action
                        type = "file"
                    }
                }
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Skipped for chunkType 4 so the data chosen above, including the "sms:" uri, is
                // not overwritten.
                if (chunkType != 4) {
                    intent.data = chunkRaw?.let { Uri.parse(it) }
                }
                val c = argument as SearchAdapter
                ActivityStarter.startIfPossible(c.context, intent)

                val valStr = c.getItemKey(b).toString()
                // A result that is not a LocalRagResult reports an empty score.
                val scoreStr = localResult?.score ?: ""
                SearchEvent("local_rag_refer_click").apply {
                    put("id", valStr)
                    put("score", scoreStr)
                    put("chunk_type", type)
                    put("search_session_id", InstallationIds.getSearchSessionId(false))
                    report()
                }
            }

            // Opens a banner url in CommercialWebViewActivity, passing the inverse of night mode
            // as extra_ui_mode, then tracks the card with the ZeroPageAdapter's rank and channel
            // id; a null or empty url does nothing, with no tracking.
            7 -> {
                val b = target as Banner
                val url = b.url
                if (!url.isNullOrEmpty()) {
                    val intent = Intent(v.context, CommercialWebViewActivity::class.java).apply {
                        putExtra("extra_url", url)
                        putExtra("extra_ui_mode", !SystemUiUtils.isNightMode(v.context))
                    }
                    (v.context as ActivityHost).startActivityForResult(intent, 200)
                    val c = argument as ZeroPageAdapter
                    val cardId = c.channelId.toString()
                    ZeroPageTracker.trackCardClick(c.channelRank, cardId)
                }
            }

            // Copies the AiRagViewHolder's summary text and shows a toast; if the clipboard
            // service is null, nothing happens, tracking included.
            8 -> {
                val b = target as Context
                val clipboard = b.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("label", "${(argument as AiRagViewHolder).summaryText.text}"))
                    val text = b.resources.getText(R.string.text_copied)
                    Toast.makeText(b.applicationContext, text, Toast.LENGTH_SHORT).show()
                    AppUtils.trackLocalRagResultClick("4")
                }
            }

            10 -> {
                val b = target as ItemData
                val c = argument as SelectionListener
                // Only indexes 0, 1 and 3 act, each turning its "can request" switch off before
                // notifying the listener; any other index is ignored.
                when (b.permissionIndex) {
                    0 -> {
                        SearchPrefs.putSwitch("pref_can_request_contacts_permission", false)
                        c.onSelectionChanged(12, true)
                    }

                    1 -> {
                        SearchPrefs.putSwitch("pref_can_request_sms_permission", false)
                        c.onSelectionChanged(31, true)
                    }

                    3 -> {
                        SearchPrefs.putSwitch("pref_can_request_storage_permission", false)
                        c.onSelectionChanged(8, true)
                    }
                }
            }

            // Tries the game deep link in com.xiaomi.glgm first; if starting it throws, it falls
            // back to loadingPageUrl.
            11 -> {
                val c = argument as ResultAdapter
                val b = target as GameEntity

                val cardsJump = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(b.deepLink)
                    setPackage("com.xiaomi.glgm")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                try {
                    c.context.startActivity(cardsJump)
                } catch (e: Exception) {
                    if (TextUtils.isEmpty(b.loadingPageUrl)) {
                        // Returning here also skips the tracking and the search-time update below.
                        return
                    }
                    if (!ActivityStarter.startIfPossible(c.context, Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(b.loadingPageUrl)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        })) {
                        ActivityStarter.startIfPossible(c.context, Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(b.loadingPageUrl)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        })
                    }
                }
                // Reached after a successful deep link or after the fallback attempts.
                GameTracker.trackGameClick(2)
                SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis())
            }

            16 -> {
                val b = target as BannerViewHolder
                // The click is reported before the url is checked, so banners with an empty
                // landing url are still counted.
                ActivityStarter.reportClick(2, b.key)
                if (b.key == "purun_live") {
                    CoroutineUtils.trackLiveClick(b.label ?: "")
                }

                val url = (argument as Banner).landingUrl
                if (!url.isNullOrEmpty()) {
                    // Http urls open in the in-app web view; any other scheme goes to a plain
                    // ACTION_VIEW Intent for whichever app handles it.
                    if (NewsUtils.isHttpUrl(url)) {
                        val intent = Intent(v.context, CommercialWebViewActivity::class.java).apply {
                            putExtra("extra_url", url)
                            putExtra("extra_ui_mode", !SystemUiUtils.isNightMode(v.context))
                        }
                        (v.context as ActivityHost).startActivityForResult(intent, 200)
                    } else {
                        try {
                            v.context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse(url)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                        } catch (e: ActivityNotFoundException) {
                            // 没有可打开该链接的应用时忽略
                        }
                    }
                }
            }

            else -> {
                // Any kind not listed above lands here; the title extra is match and sport joined
                // with no separator.
                val b = target as Game
                val url = b.url
                if (!url.isNullOrEmpty()) {
                    val intent = Intent(v.context, CommercialWebViewActivity::class.java).apply {
                        putExtra("extra_title", b.match + b.sport)
                        putExtra("extra_url", url)
                        putExtra("extra_ui_mode", !SystemUiUtils.isNightMode(v.context))
                    }
                    (v.context as ActivityHost).startActivityForResult(intent, 200)
                    val c = argument as ZeroPageAdapter
                    val cardId = c.channelId.toString()
                    ZeroPageTracker.trackCardClick(c.channelRank, cardId)
                }
            }
        }
    }
}
