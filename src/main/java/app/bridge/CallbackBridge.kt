/*
 * Routes many unrelated callback interfaces through one object that holds a single untyped target
 * and casts it to whatever each callback needs. Ad clicks, news refresh, error events, Retrofit
 * responses and conversions, spinner selection and history-panel counts each expect a different
 * target type, so an instance works only for the callbacks that match what it was built with. The
 * window-and-container constructor builds an OS3AnimationStrategy, sizes its offset from the
 * screen height and applies the current window blur to the parent container. The animation methods
 * then drive that strategy with Folme. initAnimation or reset puts the container in its hidden
 * pose, releaseTouchEnter springs it in with blur, and releaseTouchExit springs it back out and
 * hides the keyboard.
 */
package app.bridge

import okhttp3.ResponseBody
import android.os.Bundle
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.work.impl.WorkDatabase
import app.ad.SerializingBuffer
import app.ads2.NativeFinderEntity
import app.blur.BlurParams
import app.blur.BlurSupport
import app.blur.BlurUtils
import app.rewarded.impl.MenuState
import app.cache.base.SearchEvents
import app.cache.base.SearchSourceMeadow
import app.cache.base.PreloadAdClickEvent
import app.config2.CommonUtils
import app.feed.FeedAdapter
import app.flags.ConsentCodes
import app.flags.ConsentStatus
import app.flags.ErrorEventSink
import app.flags.MeasurementEvents
import app.news.NewsListFragment
import app.news.RefreshListener
import app.search.base.AdClickListener
import app.search.base.SearchCallback
import app.search.config2.SearchPrefs
import app.search.ui.UiController
import app.selection.SelectionChecker
import app.service.ServiceHandler
import app.theme.WindowBlurConfig
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.view.animation.OS3AnimationStrategy
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdListener
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError
import history.HistoryPanel
import java.util.Optional
import java.util.concurrent.CompletableFuture
import app.util7.DelayConfig
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.FolmeEase
import miuix.animation.property.ViewProperty
import miuix.appcompat.widget.Spinner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Response

class CallbackBridge : SelectionChecker, ErrorEventSink, Callback<Any?>, Converter<ResponseBody, Optional<*>>,
    AdClickListener, AdListener, RefreshListener, SearchCallback {

    /**
     * The one value every method casts to its own expected type. A call whose cast does not match
     * what is stored here fails with ClassCastException, so the constructor used decides which
     * methods are usable.
     */
    @JvmField
    var target: Any? = null

    constructor()

    constructor(target: Any?) {
        this.target = target
    }

    constructor(workDatabase: WorkDatabase) {
        this.target = workDatabase
    }

    constructor(searchActivityView: SearchContainerView, window: Window, i: Int) {
        Log.d(
            "OS3AnimationStrategy",
            "AnimationExecute$i"
        )
        val strategy = OS3AnimationStrategy()
        strategy.searchContainer = searchActivityView
        strategy.window = window
        // Safe cast: the parent is kept only if it is a ViewGroup. Otherwise backgroundContainer
        // is null and the blur steps below target null.
        val group = searchActivityView.parent as? ViewGroup
        strategy.backgroundContainer = group
        // pendingCount holds the screen height in pixels and inputHeight is 5% of it. On a
        // 2400-pixel-tall screen that gives 120, the downward offset of the hidden pose used by
        // initAnimation and the exit animation.
        strategy.pendingCount = searchActivityView.context.resources.displayMetrics.heightPixels
        strategy.inputHeight = strategy.pendingCount * 0.05f

        // Copy the current window blur config through a parcel; a failed write yields no state.
        val parcelable = WindowBlurConfig.current
        var state: MenuState? = null
        if (parcelable != null) {
            val parcel = Parcel.obtain()
            parcel.setDataPosition(0)
            val written = try {
                parcelable.writeToParcel(parcel, 0)
                true
            } catch (e: Exception) {
                false
            }
            if (written) {
                // Rewind before reading so that MenuState reads from the start of what
                // writeToParcel wrote.
                parcel.setDataPosition(0)
                state = MenuState(parcel)
            }
            // Recycled on both paths, once the read, if any, is done.
            parcel.recycle()
        }

        // Let the window blur pass through the parent container when supported.
        if (BlurSupport.isSupported) {
            try {
                // The reflected Method is looked up once and cached in BlurUtils. Any failure in
                // lookup or invoke clears the cache, so a later construction tries the lookup
                // again.
                if (BlurUtils.passWindowBlurMethod == null) {
                    BlurUtils.passWindowBlurMethod = View::class.java.getMethod(
                        "setPassWindowBlurEnabled",
                        Boolean::class.javaPrimitiveType
                    )
                }
                BlurUtils.passWindowBlurMethod!!.invoke(group, true)
            } catch (e: Exception) {
                BlurUtils.passWindowBlurMethod = null
            }
        }

        // Blur is applied only when the parcel round trip produced a state with a config. The
        // radius comes from BlurParams and the colors come straight from the config.
        if (state != null) {
            val config = state.config
            if (config != null) {
                val params = BlurParams(config)
                val colors = config.i
                BlurUtils.applyBlur(group, params.blurRadius, colors)
            }
        }
        // initAnimation, onOpened, onClosed and the release-touch methods all cast target back to
        // this strategy.
        target = strategy
    }

    companion object {
        @JvmStatic
        fun forConsent(value: String?): CallbackBridge {
            // Only a string of exactly one character is mapped. For example, "1" goes through
            // ConsentCodes.fromChar('1'), while null, "" or "12" give UNINITIALIZED.
            val status = if (!TextUtils.isEmpty(value) && value!!.length <= 1) {
                ConsentCodes.fromChar(value[0])
            } else {
                ConsentStatus.UNINITIALIZED
            }
            return CallbackBridge(status)
        }
    }

    /**
     * Expects a NativeFinderEntity target. It records the click time as the last search behaviour,
     * reports a native preload click for preloaded entries only, and then tracks a search-page
     * click with code 4.
     */
    override fun onAdClicked() {
        SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis())
        if ((this.target as NativeFinderEntity).isPreload) {
            val sourceId: Int = PreloadAdClickEvent.sourceId
            com.bumptech.glide.c_2.reportPreloadAdClick("native")
        }
        val eventId: Int = SearchEvents.eventId
        CommonUtils.trackSearchPageClick(4)
    }

    /**
     * Expects a SerializingBuffer target whose payload is a FeedAdapter. It tracks a tab click
     * using the adapter's page index, or -1 when that index is null, and then reports the item
     * click with the buffer's extra.
     */
    override fun onAdClicked(nativeAd: NativeAd?) {
        val adapterWrapper = this.target as SerializingBuffer
        val sourceId: Int = SearchSourceMeadow.sourceId
        val feedAdapter = adapterWrapper.payload as FeedAdapter
        val sportsType = feedAdapter.sportsType.toString()
        val pageIndex = feedAdapter.pageIndex
        app.search.util.CommonUtils.trackTabClick(
            pageIndex ?: -1,
            sportsType
        )
        feedAdapter.reportItemClick(adapterWrapper.extra)
    }

    override fun onAdError(error: NativeAdError?) {
    }

    override fun onAdLoaded(nativeAd: NativeAd?) {
    }

    override fun onLoggingImpression(nativeAd: NativeAd?) {
    }

    /**
     * Expects a NewsListFragment target. It clears the fragment's loading flag and tells its
     * adapter that no more items follow.
     */
    override fun onRefresh() {
        val fragment = this.target as NewsListFragment
        fragment.loadInProgress = false
        fragment.adapter.setHasMore(false)
    }

    /**
     * Expects a MeasurementEvents target. Only an empty or null first argument is accepted, and
     * any other value throws. The bundle is then logged as an "_err" event in the "auto" origin,
     * stamped with the current time.
     */
    override fun sendEvent(str: String?, str2: String?, bundle: Bundle?) {
        val empty = TextUtils.isEmpty(str)
        val events = this.target as MeasurementEvents
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        events.logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis())
    }

    /**
     * Delegates to the Converter stored in target and wraps its result with Optional.ofNullable,
     * so a null conversion becomes an empty Optional instead of null.
     */
    override fun convert(value: ResponseBody): Optional<*> {
        @Suppress("UNCHECKED_CAST")
        return Optional.ofNullable((target as Converter<ResponseBody, *>).convert(value))
    }

    /**
     * Expects a CompletableFuture target. A successful (2xx) response completes it with the body,
     * which may be null. Any other status completes it exceptionally with an HttpException that
     * carries the response.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        @Suppress("UNCHECKED_CAST")
        val future = target as CompletableFuture<Any?>
        if (response.isSuccessful) {
            future.complete(response.body())
        } else {
            future.completeExceptionally(HttpException(response))
        }
    }

    /**
     * Transport-level failures complete the same future exceptionally with the thrown error.
     */
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        @Suppress("UNCHECKED_CAST")
        (target as CompletableFuture<Any?>).completeExceptionally(t)
    }

    /**
     * Expects a Map keyed by service class. It returns null when no handler is registered for that
     * class.
     */
    fun getHandler(serviceType: Class<*>): ServiceHandler? {
        return (target as Map<*, *>)[serviceType] as ServiceHandler?
    }


    /**
     * Snaps the container to the hidden pose without animating: shifted down by inputHeight, at
     * full scale and fully transparent. This is the start point that releaseTouchEnterAnimation
     * springs from.
     */
    fun initAnimation() {
        val strategy = this.target as OS3AnimationStrategy
        Log.d("OS3AnimationStrategy", "initialization")
        val container = strategy.searchContainer
        if (container != null) {
            val style = Folme.use(container).state()
            style.setTo(
                ViewProperty.TRANSLATION_Y, strategy.inputHeight,
                ViewProperty.SCALE_X, 1.0f,
                ViewProperty.SCALE_Y, 1.0f,
                ViewProperty.ALPHA, 0.0f
            )
        }
        // The strategy's blurRadius property is also set to 0 at once, so no blur remains in the
        // hidden pose.
        Folme.use(strategy).setTo("blurRadius", 0)
    }

    /**
     * Expects a Spinner target. A position counts as selected only when it equals the spinner's
     * current selection.
     */
    override fun isItemSelected(position: Int): Boolean {
        return (this.target as Spinner).selectedItemPosition == position
    }

    /**
     * Drops the blur at once after closing. Unlike reset, it leaves the container's pose
     * untouched.
     */
    fun onClosed() {
        val strategy = this.target as OS3AnimationStrategy
        Log.d("OS3AnimationStrategy", "onClosed:")
        Folme.use(strategy).setTo("blurRadius", 0)
    }

    /**
     * Expects a HistoryPanel target. A count above 0 enables the clear controls and uses a
     * quantity string formatted with the count, for example 3. A count of 0 or below disables them
     * and uses a fixed string. Each view is updated only if the panel has it.
     */
    fun setCount(count: Int) {
        val enabled = count > 0
        val panel = this.target as HistoryPanel
        val text: String = if (!enabled) {
            panel.context.resources.getString(2131951718)
        } else {
            panel.context.resources.getQuantityString(2131820554, count, count)
        }
        val clearIcon = panel.clearButton
        if (clearIcon != null) {
            clearIcon.isEnabled = enabled
        }
        val clearText = panel.clearText
        if (clearText != null) {
            clearText.isEnabled = enabled
        }
        val selectIcon = panel.selectIcon
        if (selectIcon != null) {
            // Selected only when every item of the adapter is checked.
            val items = panel.adapter?.dataList
            selectIcon.isSelected = items != null && count == items.size
        }
        val titleText = panel.titleText
        if (titleText != null) {
            titleText.text = text
        }
    }

    /**
     * When the open is reported as false, the soft keyboard is shown unless UiController wants a
     * guide shown, in which case it is hidden. When true, nothing happens beyond the log.
     */
    fun onOpened(whether: Boolean) {
        val strategy = this.target as OS3AnimationStrategy
        Log.d("OS3AnimationStrategy", "onOpened:$whether")
        if (!whether) {
            strategy.showHideSoftInput(!UiController.shouldShowAnyGuide())
        }
    }

    /** The overlay's release-touch calls (SearchOverlayWindow, SwipeTouchTracker, OverlayController). */
    fun releaseTouchEnter() = releaseTouchEnterAnimation()

    /**
     * Alias used by the overlay's release-touch calls for the exit animation.
     */
    fun releaseTouchExit() = releaseTouchExitContinueAnimation()

    /** Back to the pre-enter pose once the overlay has closed (OverlayController.onScrollEnd). */
    fun reset() = initAnimation()

    /**
     * Reverses initAnimation with a spring. The container moves from the inputHeight offset back
     * to 0 and fades to full opacity on its own alpha ease, and blurHelper listens to every
     * update.
     */
    fun releaseTouchEnterAnimation() {
        val strategy = this.target as OS3AnimationStrategy
        Log.d("OS3AnimationStrategy", "releaseTouchEnterAnimation:")
        // isReady is cleared while entering and set again by releaseTouchExitContinueAnimation.
        strategy.isReady = false
        val container = strategy.searchContainer
        if (container != null) {
            val style = Folme.use(container).state()
            val config: AnimConfig =
                AnimConfig()
                    .setEase(FolmeEase.spring(0.8f, 0.3f))
                    .addListeners(strategy.blurHelper)
                    .setSpecial(
                        ViewProperty.ALPHA,
                        OS3AnimationStrategy.sinOutEaseSecondary
                    )
            style.to(
                ViewProperty.TRANSLATION_Y, 0.0f,
                ViewProperty.SCALE_X, 1.0f,
                ViewProperty.SCALE_Y, 1.0f,
                ViewProperty.ALPHA, 1.0f,
                config
            )
        }
        // The strategy's blurRadius property springs toward DelayConfig.delayMs using springStyle,
        // running alongside the container animation.
        Folme.use(strategy).to("blurRadius", DelayConfig.delayMs, OS3AnimationStrategy.springStyle)
    }

    /**
     * Mirrors the enter animation. The blur springs to 0 with exitSpringStyle first, then the
     * container springs back down to inputHeight and fades out on its own ease.
     */
    fun releaseTouchExitContinueAnimation() {
        val strategy = this.target as OS3AnimationStrategy
        Log.d("OS3AnimationStrategy", "releaseTouchExitContinueAnimation:")
        strategy.isReady = true
        Folme.use(strategy).to("blurRadius", 0, OS3AnimationStrategy.exitSpringStyle)
        val container = strategy.searchContainer
        if (container != null) {
            val style = Folme.use(container).state()
            val config: AnimConfig =
                AnimConfig()
                    .setEase(FolmeEase.spring(0.95f, 0.35f))
                    .setSpecial(
                        ViewProperty.ALPHA,
                        OS3AnimationStrategy.sinOutEase
                    )
                    .addListeners(strategy.blurHelper)
            style.to(
                ViewProperty.TRANSLATION_Y, strategy.inputHeight,
                ViewProperty.SCALE_X, 1,
                ViewProperty.SCALE_Y, 1,
                ViewProperty.ALPHA, 0,
                config
            )
        }
        // The keyboard is hidden after the exit animations have been started, not after they
        // finish.
        strategy.showHideSoftInput(false)
    }
}
