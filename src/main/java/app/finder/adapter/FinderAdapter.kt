/*
 * Binds app search results into list rows, and turns a tap on a row or its button into an app
 * launch, a store page, an ad landing page or an entity open, then reports the click. bindItem
 * picks one of two layouts based on whether the app is installed. Both the button and the whole
 * row get a FinderClickListener built with that installed flag and the entity. handleClick sorts a
 * click into one of three cases: an ad, a plain AppInfo, or any other entity. reportClick then
 * reads the bestMatch, expanded and bestMatchType values fixed at construction. submitList diffs
 * the new list against a copy of the old items before swapping them in.
 */
package app.finder.adapter

import app.cache.base.ResultInstalledAppEvent
import app.finder.base.BaseFinderAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import search.AppInfo
import search.SearchAdItem
import app.util4.ViewUtils
import app.finder2.NoOpRequestCallback
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import app.util2.CommonUtils
import app.cache.base.ResultMoreAppEvent
import app.finder3.AppFinderHelper
import app.finder.base.ItemViewHolder
import app.util7.IntentUtils
import network.RetrofitHelper
import network.SignedRequestBuilder
import app.finder.payload.ItemPayload
import app.finder.json.MultiImageHolder
import app.media.MultiServiceProvider
import app.search.config.SearchRemoteConfig
import app.search2.SearchBarController
import app.search.animation.SearchContainerHolder
import starter.ActivityStarter
import app.tracking.SuggestionLoader

/**
 * bestMatch makes reportClick use the "best_match" source, and it adds a best-match report for
 * non-app entities. expanded adds a result report to every click. showAction chooses between the
 * manage icon and the button in installed rows. bestMatchType is only passed on to
 * MultiServiceProvider.
 */
class FinderAdapter(
    context: Context,
    val bestMatch: Boolean,
    var expanded: Boolean,
    var showAction: Boolean,
    val bestMatchType: String
) : BaseFinderAdapter<Any>(2131624071, context, null) {

    /**
     * Read from the resources once per adapter and passed to MultiImageHolder, so both row kinds
     * load icons at the same pixel size.
     */
    val iconSize: Int =
        context.getResources().getDimensionPixelSize(2131165273)

    override fun bindItem(holder: ItemViewHolder?, item: Any) {
        // The unchecked cast throws ClassCastException for any list item that is not a
        // FinderEntity.
        val entity = item as FinderEntity
        // AppEntity results count as installed without a package lookup. Every other entity is
        // checked by package name, so an online AppInfo can take either branch.
        val installed =
            if (entity is AppEntity) true else CommonUtils.isPackageInstalled(this.context, entity.packageName)
        val iconSize = iconSize
        if (!installed) {
            // Entries that are not installed are only shown for online app results.
            if (entity !is AppInfo) {
                // Nothing in the row is touched here, including its texts and click listeners.
                // This applies to any entity that is neither installed nor an AppInfo.
                return
            }
            val nameTextView = holder?.getView(2131428933) as TextView?
            if (nameTextView != null) {
                nameTextView.setText(entity.appName)
            }
            val sizeTextView = holder?.getView(2131428934) as TextView?
            if (sizeTextView != null) {
                // An empty rating hides the view rather than showing blank text. For example, a
                // rating of "4.5" is shown, while "" sets GONE. The category below follows the
                // same rule.
                if (entity.rating.length > 0) {
                    sizeTextView.visibility = View.VISIBLE
                    sizeTextView.text = entity.rating
                } else sizeTextView.visibility = View.GONE
            }
            val versionTextView = holder?.getView(2131427568) as TextView?
            if (versionTextView != null) {
                if (entity.categoryName.length > 0) {
                    versionTextView.visibility = View.VISIBLE
                    versionTextView.text = entity.categoryName
                } else versionTextView.visibility = View.GONE
            }
            // Rows for apps that are not installed never show the manage icon. This matters
            // because a recycled holder may still show it from an installed row.
            val manageIcon = holder?.getView(2131428225) as ImageView?
            manageIcon?.visibility = View.GONE

            val iconImageView = holder?.getView(2131428216) as ImageView?
            if (iconImageView != null) {
                entity.loadIcon(
                    MultiImageHolder(iconImageView, iconSize))
            }

        } else  {
            val nameTextView = holder?.getView(2131428933) as TextView?
            if (nameTextView != null) {
                val title = entity.spanTitle
                // A span title, when present, wins over the plain title. bindPayloads uses the
                // same rule, so a TITLE payload yields the same text as a full bind.
                nameTextView.text = title ?: entity.title
            }
            val sizeTextView = holder?.getView(2131428934) as TextView?
            sizeTextView?.visibility = View.GONE

            val versionTextView = holder?.getView(2131427568) as TextView?
            versionTextView?.visibility = View.GONE

            // With showAction set, the button is hidden and the manage icon replaces it with a
            // listener tagged 1. Without it, the button is shown and the manage icon keeps
            // whatever state it had.
            if (showAction) {
                val buttonView = holder?.getView(2131427669) as TextView?
                buttonView?.visibility =View.GONE

                val manageIcon = holder?.getView(2131428225) as ImageView?
                if (manageIcon != null) {
                        manageIcon.setImageResource(2131231103)
                        manageIcon.visibility = View.VISIBLE
                        manageIcon.setOnClickListener(ResultClickListener2(this, entity, holder, manageIcon, 1))
                }
            } else {
                val buttonView = holder?.getView(2131427669) as TextView?
                buttonView?.visibility =View.VISIBLE

            }
            val iconImageView = holder?.getView(2131428216) as ImageView?
            if (iconImageView != null) {
                entity.loadIcon(
                    MultiImageHolder(iconImageView, iconSize))

            }
        }
        // This runs for both branches, so the button text depends only on installed, even when the
        // button is hidden. The two listeners differ only in their last argument: 0 for the button
        // and 1 for the whole row.
        val buttonTextView = holder?.getView(2131427669) as TextView?
        if (buttonTextView != null) {
            val resources = buttonTextView.resources
            buttonTextView.text =  resources.getText(if(installed) 2131952535 else 2131952534)
            buttonTextView.setOnClickListener(FinderClickListener(this,installed,entity,holder,0))
        }
        val itemView = holder?.itemView
        itemView?.setOnClickListener(FinderClickListener(this,installed,entity,holder,1))
    }


    /**
     * Only ItemPayload.TITLE is acted on, and it is compared by identity. Other payloads and a
     * null holder are ignored, so a partial update never reloads icons or listeners.
     */
    override fun bindPayloads(holder: ItemViewHolder?, item: Any, payloads: List<Any>) {
        val entity = item as FinderEntity
        for (message in payloads) {
            if (message === ItemPayload.TITLE && holder != null) {
                val nameView = holder.getView(2131428933) as TextView?
                if (nameView != null) {
                    val title = entity.spanTitle
                    nameView.text = title ?: entity.title
                }
            }
        }
    }

    /**
     * A null list is cleared through the base class without a diff. Otherwise the old items are
     * copied first, so the diff still compares against the previous contents after setItems.
     * Updates are dispatched only once the new items are in place.
     */
    override fun submitList(newList: List<Any>?) {
        if (newList == null) {
            super.submitList(null)
            return
        }
        val oldList = dataList.toList()
        // detectMoves is false, so a reordered item is reported as a removal plus an insertion
        // rather than a move.
        val diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(
            EntityDiffCallback(
                2,
                oldList,
                newList
            ),
            false
        )
        setItems(newList)
        diffResult.dispatchUpdatesTo(this)

    }

    /**
     * There are three cases, checked in order: an ad, a non-ad AppInfo, and anything else. Each
     * ends in reportClick with online and isAd set to match its case. The one exception is an ad
     * whose deeplink opens, which returns before any report. An ad that is not a SearchAdItem
     * skips straight to the ad report.
     */
    fun handleClick(
        installed: Boolean,
        fromRecommend: Boolean,
        finderEntity: FinderEntity,
        position: Int
    ) {
        val params: MutableMap<String, String> = LinkedHashMap()
        // Ad clicks send every monitor URL and the tracking URL as requests whose responses are
        // ignored.
        if (finderEntity.isAd) {
            if (finderEntity is SearchAdItem) {
                val searchAdItem = finderEntity
                // Each monitor URL gets its own signed request on a newly created client, and a
                // null list sends none. The tracking URL below is skipped when it is null or
                // empty.
                val clickMonitorUrls = searchAdItem.clickMonitorUrls
                if (clickMonitorUrls != null) {
                    for (url in clickMonitorUrls) {
                        val request =
                            SignedRequestBuilder(url).build()
                        val listener =
                            NoOpRequestCallback()
                        RetrofitHelper.createClient().newCall(request).enqueue(listener)
                    }
                }
                val clickTrackUrl = searchAdItem.clickTrackUrl
                if (!clickTrackUrl.isNullOrEmpty()) {
                    val request =
                        SignedRequestBuilder(clickTrackUrl)
                            .build()
                    val listener =
                        NoOpRequestCallback()
                    RetrofitHelper.createClient().newCall(request).enqueue(listener)
                }

                params["type"] = "1"
                // A deeplink that opens ends the handling here, so no launch, store page or click
                // report follows.
                if (IntentUtils.openIntentUrl(
                        context,
                        searchAdItem.deeplink
                    )
                ) {
                    return
                }
                // An installed ad is assumed to also be an AppInfo; otherwise this cast throws
                // ClassCastException.
                if (installed) {
                    val intent =
                        context.packageManager
                            .getLaunchIntentForPackage((finderEntity as AppInfo).packageName)
                    // A package with no launch intent leaves the click with no visible effect.
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        ActivityStarter.start(context, intent)
                    }
                } else {
                    // targetType 1 is routed by the landing URL's scheme. Types 8 and 9 open the
                    // URL in one of the two store packages named in the code, but only when
                    // jumpMode is 5. Type 8 picks one package and 9 the other. Every other type
                    // opens nothing.
                    val appType = searchAdItem.targetType
                    if (appType != 1) {
                        if ((appType == 8 || appType == 9) && searchAdItem.jumpMode == 5) {
                            IntentUtils.openInPackage(
                                context,
                                searchAdItem.landingPageUrl,
                                if (appType != 8) "com.android.vending" else "com.xiaomi.mipicks"
                            )
                        }
                    } else {
                        val marketUrl = searchAdItem.landingPageUrl
                        if (marketUrl != null && marketUrl.startsWith("mimarket://", false)) {
                            IntentUtils.openInPackage(context, searchAdItem.landingPageUrl, "com.xiaomi.mipicks")
                        } else {
                            val marketUrl1 = searchAdItem.landingPageUrl
                            if (marketUrl1 == null || !marketUrl1.startsWith("market://", false)) {
                                val marketUrl2 = searchAdItem.landingPageUrl
                                if (marketUrl2 == null || !marketUrl2.startsWith("https://play.google.com", false)) {
                                    val marketUrl3 = searchAdItem.landingPageUrl
                                    if (marketUrl3 != null) {
                                        try {
                                            val intent = Intent(Intent.ACTION_VIEW)
                                            intent.setPackage(null)
                                            intent.data = Uri.parse(marketUrl3)
                                            // Assigning flags replaces any set before. If no app
                                            // can view the URL, the ActivityNotFoundException is
                                            // caught and the click shows nothing.
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            context.startActivity(intent)
                                        } catch (e: ActivityNotFoundException) {
                                        }
                                    }
                                } else {
                                    IntentUtils.openInPackage(
                                        context,
                                        searchAdItem.landingPageUrl,
                                        "com.android.vending"
                                    )
                                }
                            } else {
                                IntentUtils.openInPackage(context, searchAdItem.landingPageUrl, "com.android.vending")
                            }
                        }
                    }
                }
            }
            // This is reported as an online ad click whichever landing path ran, including none.
            reportClick(true, false, true, finderEntity, position)
        } else if (finderEntity is AppInfo) {
            if (installed) {
                params["type"] = "2"
                val intent =
                    context.packageManager
                        .getLaunchIntentForPackage(finderEntity.packageName)
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ActivityStarter.start(context, intent)
                }
            } else {
                val appInfo = finderEntity
                val baseContext = context
                // Results whose appFrom is "ga" prefer the store app named in the code, and fall
                // back to openInMarket when that app is missing or disabled. Other results open
                // their own url, or the store by package name when url is empty.
                if ("ga" == appInfo.appFrom) {
                    // Opens the detail page in the Mi market app when it is installed and enabled.
                    val marketAvailable = try {
                        val packageManager = baseContext.packageManager
                        packageManager.getPackageInfo("com.xiaomi.mipicks", PackageManager.GET_ACTIVITIES) != null &&
                            packageManager.getApplicationEnabledSetting("com.xiaomi.mipicks") != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    } catch (e: Exception) {
                        // getPackageInfo throws when the package is absent, so a missing store app
                        // ends up here as unavailable rather than crashing the click.
                        false
                    }
                    if (marketAvailable) {
                        val packageId = appInfo.packageName
                        val marketEnabled = try {
                            val packageManager = baseContext.packageManager
                            if (packageManager.getPackageInfo("com.xiaomi.mipicks", PackageManager.GET_ACTIVITIES) != null) {
                                packageManager.getApplicationEnabledSetting("com.xiaomi.mipicks") != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                            } else {
                                false
                            }
                        } catch (e: Exception) {
                            false
                        }
                        if (marketEnabled) {
                            try {
                                // The market URL comes from IntentUtils with fromRecommend. Any
                                // failure while building or starting it is swallowed, so the click
                                // then shows nothing.
                                val uri = IntentUtils.buildMarketUrl(baseContext, packageId, fromRecommend)
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                                intent.setPackage("com.xiaomi.mipicks")
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                ActivityStarter.start(baseContext, intent)
                            } catch (e: Exception) {
                            }
                        }
                    } else {
                        IntentUtils.openInMarket(baseContext, appInfo.packageName)
                    }
                } else {
                    if (TextUtils.isEmpty(appInfo.url)) {
                        IntentUtils.openInMarket(baseContext, appInfo.packageName)
                    } else {
                        val url = appInfo.url
                        val data = Intent(Intent.ACTION_VIEW)
                        data.data = Uri.parse(url)
                        ActivityStarter.start(baseContext, data)
                    }
                }
                params["type"] = "3"
            }
            reportClick(true, false, false, finderEntity, position)
        } else {
            // Non-app entities are recorded for the "APP" card before they are opened. They are
            // then reported as offline, non-ad clicks.
            SearchItemDbManager.insertSearchItemForClick(
                "APP",
                finderEntity
            )
            finderEntity.open(context)
            reportClick(false, false, false, finderEntity, position)
            if (bestMatch) {
                ViewUtils.reportBestMatchFromString("1")
            }
        }
    }

    /**
     * Sends one click to several trackers. Online clicks go to the ResultMoreAppEvent report with type 1
     * for ads and 2 otherwise. Offline clicks go to ResultInstalledAppEvent instead.
     */
    fun reportClick(
        online: Boolean,
        fromEntrance3: Boolean,
        isAd: Boolean,
        finderEntity: FinderEntity,
        position: Int
    ) {
        if (online) {
            val value2 = if (isAd) 1 else 2
            val moreAppAdInfo: SuggestionLoader =
                ResultMoreAppEvent()
            (moreAppAdInfo.params as HashMap<String, Any>)["type"] = value2
            (moreAppAdInfo.params as HashMap<String, Any>)["action"] = 2
            moreAppAdInfo.report()

        } else {
            // type is 2 when fromEntrance3 is set and 1 otherwise. Both the online and offline
            // events use action 2.
            ResultInstalledAppEvent().apply {
                (params as HashMap<String, Any>)["type"] = if (fromEntrance3) 2 else 1
                (params as HashMap<String, Any>)["action"] = 2
            }.report()
        }
        // bestMatch wins over the online flag. For example, bestMatch true with online false still
        // gives "best_match".
        val mResultFrom =
            if (bestMatch) "best_match" else if (online) "more_app" else "local_app"
        AppFinderHelper.logSearchClick(
            mResultFrom,
            SearchBarController.hintSource
        )
        // When expanded, online clicks report 2 and offline clicks report 1.
        if (expanded) {
            val value = if (online) 2 else 1
            ViewUtils.reportBestMatchResult(value, "2")
        }
        val clickSource = if (online) "APP_ONLINE" else "APP"
        // Both orders are 1-based. If indexOfCard returns 0 the card order is 1, and a click at
        // adapter position 0 becomes posWithHeader 1.
        val positionClick = CardScrollTracker.indexOfCard(clickSource) + 1
        val posWithHeader = position + 1
        val imgInfo =
            CardScrollTracker.getCardOffset(posWithHeader, clickSource)
        // The query falls back to an empty string when no search bar controller is available. That
        // value is stored with the card click and sent with the service report.
        val searchText = SearchContainerHolder.getSearchBarController()?.query ?: ""
        SearchRemoteConfig.reportContentClick(
            mResultFrom,
            finderEntity.title.toString(),
            finderEntity.packageName,
            itemOrder = imgInfo,
            cardOrder = positionClick
        )
        SearchItemDbManager.insertSearchCardForClick(
            clickSource,
            searchText
        )
        MultiServiceProvider.reportClick(
            clickSource,
            finderEntity.title.toString(),
            finderEntity.packageName,
            finderEntity,
            searchText,
            positionClick.toString(),
            posWithHeader.toString(),
            bestMatchType
        )
    }
}
