/*
 * Binds one suggestion entry from the owning SuggestAdapter into a recycled row. It picks the
 * title, swaps in the entry's native ad view when there is one, and otherwise loads the icon. For
 * pre-install slots, the title and image come from the IconItemState that PreInstallIconManager
 * finds for the entry, and an icon with a URL is fetched with Glide; other entries go through
 * loadIcon. Holders are reused, so each bind first removes any earlier ad view. Every path without
 * an ad view then makes the icon and title visible again after an ad bind hid them.
 */
package app.feed

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.extras.AppHelper
import app.ads2.NativeFinderEntity
import app.finder4.FinderSdkManager
import app.finder.sdk.IconLoadCallback
import app.predownload.IconItemState
import app.predownload.PreInstallIconManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderEntity
import feature.registry.DiskStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.MultiTransformation
import image.request.ImageRequestOptions
import java.lang.ref.WeakReference
import logging.Logger

internal class AppViewHolder(
    val adapter: SuggestAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val adContainer: RelativeLayout = itemView.findViewById(2131428175)
    private val iconView: ImageView = itemView.findViewById(2131428176)
    private val titleView: TextView = itemView.findViewById(2131428178)
    private val badgeView: ImageView = itemView.findViewById(2131428205)
    private val context: Context = itemView.context

    init {
        itemView.setOnTouchListener(TouchFeedbackListener(itemView, 1))
    }

    /**
     * Does nothing for a null view. An AppEntity that already holds a drawable shows it at once;
     * any other entry asks the entity to load its icon through an IconLoadCallback. The log line
     * records whether the entry is a native ad.
     */
    fun loadIcon(imageView: ImageView?, appInfo: FinderEntity) {
        if (imageView == null) {
            return
        }
        val weakImageView = WeakReference(imageView)
        val sdkReady = FinderSdkManager.isSdkInited
        Logger.log(
            "FinderSdkManager",
            "loadImage():[packageName]" + appInfo.packageName +
                "[title]" + appInfo.title +
                "[type]" + appInfo.type +
                "[isAd]" + (appInfo is NativeFinderEntity)
        )

        val drawable = (appInfo as? AppEntity)?.mIconDrawable
        if (drawable != null) {
            imageView.setImageDrawable(drawable)
        } else {
            appInfo.loadIcon(IconLoadCallback(appInfo, imageView, 0))
        }

        appInfo.loadIcon(GlideImageLoader(this, imageView, weakImageView))
    }

    fun bindEntity(position: Int) {
        // An empty list yields no entry and the bind is skipped; otherwise position must lie
        // within entries or the ArrayList lookup throws.
        val appInfo = if (adapter.entries.size == 0) null else adapter.entries[position]
        if (appInfo == null) {
            return
        }

        val config = PreInstallIconManager.getInstance()
        val packageName = appInfo.packageName
        var displayTitle = ""
        var iconInfo: IconItemState? = null
        var appNameTitle: CharSequence = displayTitle

        if (packageName != null) {
            // Pre-install placeholders carry their 1-based slot number after this prefix.
            if (packageName.startsWith("__preinstall_icon_pos_")) {
                // For "__preinstall_icon_pos_3" the suffix parses to 3 and slot 3 is looked up. A
                // suffix that is not an integer leaves iconInfo null, so the row binds as a plain
                // entry.
                try {
                    iconInfo = config.findIconByPosition(
                        packageName.replace("__preinstall_icon_pos_", "").toInt()
                    )
                } catch (ignored: NumberFormatException) {
                }
            } else if (config.isIconAvailable(packageName)) {
                iconInfo = config.findIconByKey(packageName)
            }
        }

        // Title order for a valid icon: its own name first, then the label AppHelper gives for its
        // package, then the entry's title when both are empty or the lookup throws.
        if (iconInfo != null && iconInfo.isValid()) {
            val iconWord = iconInfo.name
            if (iconWord.isNotEmpty()) {
                displayTitle = iconWord
                appNameTitle = iconWord
            } else {
                val iconPackage = iconInfo.pkg
                if (iconPackage.isNotEmpty()) {
                    try {
                        val appName = AppHelper.getAppName(context, iconPackage)
                        if (!TextUtils.isEmpty(appName)) {
                            displayTitle = appName.toString()
                            appNameTitle = appName.toString()
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }

            titleView.text = if (displayTitle.isEmpty()) appInfo.title else appNameTitle
        } else {
            val title = appInfo.title
            if (title is SpannableString) {
                titleView.text = title.toString()
            } else {
                titleView.text = title
            }
        }

        // A recycled holder may still hold the ad view from an earlier bind; it is found by its
        // tag and removed.
        val existingAdView = adContainer.findViewWithTag<View>("ADMOB_VIEW_TAG")
        if (existingAdView != null) {
            adContainer.removeView(existingAdView)
        }

        if (appInfo is NativeFinderEntity) {
            val nativeAd = appInfo.nativeAdView
            if (nativeAd != null) {
                // A view may have only one parent, so the ad view is detached from wherever it was
                // last shown before it is added here.
                if (nativeAd.parent != null) {
                    (nativeAd.parent as ViewGroup).removeView(nativeAd)
                }
                nativeAd.tag = "ADMOB_VIEW_TAG"
                adContainer.addView(nativeAd)
                // The ad view fills the row, so the regular icon, title and badge are hidden; the
                // non-ad path below shows them again on a later bind.
                iconView.visibility = View.GONE
                titleView.visibility = View.GONE
                badgeView.visibility = View.GONE
                return
            }
        }

        if (iconInfo != null && iconInfo.isValid() && iconInfo.iconUrl.isNotEmpty()) {
            val iconUrl = iconInfo.iconUrl
            if (!TextUtils.isEmpty(iconUrl)) {
                val target = iconView.context
                // No load starts while the hosting Activity is finishing or destroyed.
                if (target !is Activity || !(target.isFinishing || target.isDestroyed)) {
                    val options = ImageRequestOptions()
                        .diskStrategy(DiskStrategy.STANDARD)
                        .placeholder(2131231219)
                        .build()

                    var requestBuilder = com.bumptech.glide.Glide.with(target)
                        .load(iconUrl)
                        .apply(options)
                        .listener(EntityImageLoadListener(this, iconView, appInfo))

                    // With a positive iconPadding, the image is center-cropped first and then
                    // given rounded corners of that many pixels, so the corners fit the cropped
                    // bounds; with 0 no transform is added.
                    if (adapter.iconPadding > 0) {
                        val corner = RoundedCorners(adapter.iconPadding)
                        requestBuilder = requestBuilder.transform(
                            MultiTransformation(CenterCrop(), corner)
                        )
                    }

                    requestBuilder.into(iconView)
                }
            }
        } else {
            loadIcon(iconView, appInfo)
        }

        iconView.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        // The badge shows only when no valid pre-install icon backs the row and the entry's
        // isNeedNotDownload is false; for example, a valid slot icon always hides it.
        badgeView.visibility =
            if ((iconInfo == null || !iconInfo.isValid()) && !appInfo.isNeedNotDownload) View.VISIBLE else View.GONE
    }
}
