package app.feed

import android.view.View
import androidx.fragment.app.FragmentController
import androidx.fragment.app.FragmentManager
import app.ads2.NativeFinderEntity
import app.finder4.FinderSdkManager
import app.predownload.IconItemState
import app.predownload.PreInstallIconManager
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.common.bean.ShortcutEntity

// The call forms the zero page list and the suggestion rows use on classes that hold the data
// under other names.

fun FinderEntity.isAd() = isAd

/** Installed apps and their shortcuts need no download; any other entity gets the download badge. */
val FinderEntity.isNeedNotDownload: Boolean
    get() = this is AppEntity || this is ShortcutEntity

val FragmentController.fragmentManager: FragmentManager
    get() = supportFragmentManager

val FinderSdkManager.isSdkInited: Boolean
    get() = initialized

/** The ad's view that the suggestion row hosts. */
val NativeFinderEntity.nativeAdView: View?
    get() = iconAdView

fun PreInstallIconManager.Companion.getInstance() = INSTANCE

/** The icon configured for a 1-based slot. */
fun PreInstallIconManager.findIconByPosition(position: Int): IconItemState? = iconItems.firstOrNull { it.position == position }

fun PreInstallIconManager.isIconAvailable(packageName: String) = availableKeys.contains(packageName)

fun PreInstallIconManager.findIconByKey(packageName: String): IconItemState? = iconItems.firstOrNull { it.pkg == packageName }

/** Set while the preloaded ad's show is not reported yet. */
var NativeFinderEntity.isTracked: Boolean
    get() = tracked
    set(value) {
        tracked = value
    }
