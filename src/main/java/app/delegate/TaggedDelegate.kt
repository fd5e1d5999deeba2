package app.delegate

import androidx.core.view.WindowInsetsCompat

import app.search.config2.SearchPrefs

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk

import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd

import app.hermes.JsEngineHolder

import io.sentry.ILogger
import io.sentry.JsonSerializable
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.vendor.gson.stream.JsonWriter

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.URI
import java.security.InvalidKeyException
import java.security.Key
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.EnumMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicIntegerArray

import javax.crypto.Mac
import javax.crypto.SecretKey

import kotlin.coroutines.Continuation

import miuix.appcompat.widget.Button
import miuix.smooth.SmoothContainerDrawable2


import app.flags.AppMeasurement
import app.flags.ConsentSource
import app.flags.ConsentType
import app.flags.ResponseSink

import camera.capture.StringBuilderFactory

import logging.Logger2

import app.news.NewsCache
import app.news.NewsListFragment
import app.news.RefreshListener

/** Tagged delegate for different JVM types. The [kind] tag indicates the actual delegate type. */
class TaggedDelegate(
    val delegate: Any?,
    val kind: Int
) : yd.StateDrawableHost,
    ViewProvider,
    m.MenuBuilderCallback,
    app.capability.ResultListener,
    androidx.core.view.OnApplyWindowInsetsListener,
    app.flags.EventLogger,
    security.jwt.SignatureValidator,
    retrofit2.Callback<Any?>,
    L.FutureCallback<Any?>,
    app.ads4.NativeAdBinder,
    RefreshListener,
    miuix.view.g_2 {

    /**
     * Kind 22 holds the device quirk, every other kind an empty consent map.
     */
    constructor(marker: Byte, kind: Int) : this(
        when (kind) {
            // Kind 22 stores the quirk lookup result. Every other kind gets a new, empty consent
            // map, which the kind-12 methods cast and mutate.
            22 -> x.a.DeviceQuirks.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
            else -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        },
        kind
    )

    /**
     * Copy of the given consent map (kind = 12).
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(
        EnumMap<ConsentType, ConsentSource>(ConsentType::class.java).also { it.putAll(map) },
        12
    )

    /**
     * HMAC signature validator (kind = 15).
     */
    constructor(algorithm: ob.SignatureAlgorithm, key: Key) : this(createMacSigner(algorithm, key), 15)

    constructor(value: Int) : this(Ad.SharedDelegate(value), 4)

    /**
     * Locale constructor (kind = 2).
     */
    constructor(locale: Locale?) : this(requireNotNull(locale) { "Locale must not be null" }, 2)

    /**
     * Weak reference to [app.search.ui.NlpHost] (kind = 6).
     */
    constructor(host: app.search.ui.UiController?) : this(WeakReference(host), 6)

    /**
     * Unrecognised codes become UNSET, and both -20 and 0 map to API. The delegate must be an
     * EnumMap, or the cast throws ClassCastException.
     */
    fun setConsentFromCode(type: ConsentType, code: Int) {
        (delegate as EnumMap<ConsentType, ConsentSource>).put(type, when (code) {
            30 -> ConsentSource.INITIALIZATION
            -10 -> ConsentSource.MANIFEST
            -20 -> ConsentSource.API
            -30 -> ConsentSource.TCF
            0 -> ConsentSource.API
            else -> ConsentSource.UNSET
        })
    }

    /**
     * This replaces any earlier source for the same type.
     */
    fun setConsent(type: ConsentType, status: ConsentSource) {
        (delegate as EnumMap<ConsentType, ConsentSource>).put(type, status)
    }

    /**
     * Encodes the consent map as `1` followed by one source code per consent type,
     * in the order of `ConsentType.values()`.
     */
    override fun toString(): String = when (kind) {
        // The result is always one character longer than the number of consent types. For example,
        // with three types and only the second one set, it is "1", then UNSET's code, then that
        // source's code, then UNSET's code.
        12 -> {
            (delegate as EnumMap<ConsentType, ConsentSource>).let {
                val stringBuilder = StringBuilder("1")

                // This walks every enum constant rather than the map entries, so an unset type
                // still takes its position and the string length stays fixed.
                ConsentType.values().forEach { type ->
                    stringBuilder.append((it[type] ?: ConsentSource.UNSET).code)
                }

                stringBuilder.toString()
            }
        }

        else -> super.toString()
    }

    /**
     * Returns true only when the app id is empty and the logger accepts level 3. A non-empty app
     * id always gives false.
     */
    fun isLoggingEnabled(): Boolean {
        val measurement = delegate as AppMeasurement

        if (TextUtils.isEmpty(measurement.appId)) {
            val logger = measurement.logger
            AppMeasurement.checkInitialized(logger)
            if (logger.isLoggable(3)) {
                return true
            }
        }

        return false
    }

    override fun onMenuModeChange(menu: m.MenuBuilder) {
        when (kind) {
            // When the overflow menu is showing, the panel is reported closed. Otherwise it is
            // reported open only if onPreparePanel accepts the menu.
            3 -> {
                val actionBar = delegate as JsEngineHolder
                val overflowShowing = actionBar.decorToolbar.toolbar.isOverflowMenuShowing()
                val callback = actionBar.windowCallback
                if (overflowShowing) {
                    callback.onPanelClosed(108, menu)
                } else if (callback.onPreparePanel(0, null, menu)) {
                    callback.onMenuOpened(108, menu)
                }
            }

            else -> {
                // Other kinds forward to the ActionMenuView's own callback and do nothing when
                // none is set.
                val callback = (delegate as ActionMenuView).mMenuBuilderCallback
                if (callback != null) {
                    callback.onMenuModeChange(menu)
                }
            }
        }
    }

    override fun onMenuItemSelected(menu: m.MenuBuilder, item: MenuItem): Boolean {
        when (kind) {
            // Kind 3 never handles item selection.
            3 -> return false
            else -> {
                val listener = (delegate as ActionMenuView).mOnMenuItemClickListener
                var handled = false
                if (listener != null) {
                    // The listener must be a ListenerWrapper whose target is a Toolbar; any other
                    // type throws ClassCastException.
                    val toolbar = (listener as app.bridge.ListenerWrapper).target as Toolbar
                    // The menu host helper gets the item first. The toolbar's click listener is
                    // consulted only when the helper declines.
                    val consumed = if (toolbar.mMenuHostHelper.onMenuItemSelected(item)) {
                        true
                    } else {
                        val itemClickListener = toolbar.mOnMenuItemClickListener
                        if (itemClickListener != null) {
                            ((itemClickListener as app.hermes.CallbackAdapter).target as JsEngineHolder)
                                .windowCallback.wrapped.onMenuItemSelected(0, item)
                        } else {
                            false
                        }
                    }
                    if (consumed) {
                        handled = true
                    }
                }
                return handled
            }
        }
    }

    override fun shouldShow() = false

    override fun setShowing(showing: Boolean) {}

    /**
     * Returns the state's config. When the state has no config but does have a fallback, a new
     * delegate of type 0 that targets the fallback is returned instead. Returns null when there is
     * no state list or neither value exists.
     */
    override fun findAdForPosition(index: Boolean): Ad.SharedDelegate? {
        val button = delegate as Button
        val stateList = button.n ?: return null
        val state = stateList.getState(index)
        var result: Ad.SharedDelegate? = state?.config
        val fallback = button.n.getState(index)?.fallback
        if (result == null && fallback != null) {
            result = Ad.SharedDelegate('\u0000', 1)
            result.type = 0
            result.target = fallback
        }
        return result
    }

    override fun bindAd(nativeAd: Ad.SharedDelegate) {
        // Ad events are routed through a kind-18 CallbackAdapter that wraps the given delegate.
        val adPresenter = app.hermes.CallbackAdapter(nativeAd, 18)
        (this.delegate as NativeAd).setAdEventListener(adPresenter)
    }

    override fun registerViewForInteraction(view: View) {
        (this.delegate as NativeAd).registerViewForInteraction(view)
    }

    override fun attachView(v: View) = (this.delegate as CustomViewController).attachView(v)

    override fun registerListener(dialog: miuix.appcompat.app.k_2) = (this.delegate as CustomViewController).register(dialog)

    override fun createView(parent: Context): View? {
        return (delegate as CustomViewController).createView()
    }

    /**
     * Turning the highlight on makes the chosen drawable fully transparent (alpha 0); turning it
     * off restores alpha 255.
     */
    override fun setHighlightEnabled(enabled: Boolean) {
        val button = this.delegate as Button
        button.q = enabled

        var background: Drawable? = button.background
        if (background != null) {
            // For a LayerDrawable only layer 0 is changed. If that layer is a
            // SmoothContainerDrawable2, it is unwrapped one level further.
            if (background is LayerDrawable) {
                background = background.getDrawable(0)
                if (background is SmoothContainerDrawable2) {
                    background = background.a()
                }
            }
            if (background != null) {
                background.alpha = if (!button.q) 255 else 0
            }
            // The button is invalidated whenever it has a background, even if no alpha was
            // changed.
            button.invalidate()
        }
    }

    override fun isButtonFlagSet() = (delegate as Button).j

    override fun getBackground(): Drawable? {
        return null
    }

    companion object {
        private fun createMacSigner(alg: ob.SignatureAlgorithm, key: Key): security.jwt.MacSigner {
            val signer = security.jwt.MacSigner(alg, key)
            // These checks run after the signer is built. Only algorithm names starting with "HS"
            // pass.
            sb.Assert.isTrue("SignatureAlgorithm must be a HMAC SHA algorithm.", alg.name.startsWith("HS"))
            sb.Assert.isTrue(
                "The MacSigner only supports HMAC signature algorithms.",
                alg.name.startsWith("HS")
            )
            // Only SecretKey instances are accepted. Any other key throws IllegalArgumentException
            // naming the key's class.
            if (key !is SecretKey) {
                val msg = "MAC signatures must be computed and verified using a SecretKey.  " +
                        "The specified key of type " + key.javaClass.name + " is not a SecretKey."
                throw IllegalArgumentException(msg)
            }
            return signer
        }

        /**
         * Parses a consent map from the format written by [toString]; anything else yields an empty map.
         */
        @JvmStatic
        fun fromString(value: String): TaggedDelegate {
            val enumMap = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)

            // Check if the response is in the "1ABC" format by looking at the first character.
            return if (value.length >= ConsentType.values().size && value[0] == '1') {
                // Index 0 holds the '1' marker, so the per-type characters start at index 1, in
                // the same order that toString writes them.
                var charValue = 1

                ConsentType.values().forEach { type ->
                    val charResponse = value[charValue++]
                    // A character that matches no source's code is stored as UNSET, not rejected.
                    val consent = ConsentSource.values().firstOrNull { it.code == charResponse }
                    enumMap[type] = consent ?: ConsentSource.UNSET
                }
                TaggedDelegate(enumMap)
            } else TaggedDelegate(0.toByte(), 12)
        }
    }

    /**
     * Nothing happens, not even logging, once the host has been garbage-collected. The corpus
     * check runs at most once because the flag is cleared before checking.
     */
    override fun onResult(code: Int) {
        if ((delegate as WeakReference<*>).get() == null) return
        if (code == -1) {
            Q8.NlpManager.instance.controller.setState(-1)
        } else if (app.capability.NlpManager.permissionRequested) {
            app.capability.NlpManager.permissionRequested = false
            val notes = SearchPrefs.getCorpusSwitchKey("com.miui.notes/.ui.NotesListActivity")
            // A switch is turned on only when no preference is stored for that key and the scope is
            // granted, so an existing choice is never overridden.
            if (!(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).contains(notes)
                && app.capability.NlpManager.instance.checkPermission(2, false, false, false) > 0
            ) {
                SearchPrefs.setCorpusSwitch("com.miui.notes/.ui.NotesListActivity", true)
                SearchPrefs.setComponentSwitch("com.miui.notes/.ui.NotesListActivity", true)
            }
            val soundRecorder = SearchPrefs.getCorpusSwitchKey("com.android.soundrecorder/.RecordPreviewActivity")
            if (!(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).contains(soundRecorder)
                && app.capability.NlpManager.instance.checkPermission(16, false, false, false) > 0
            ) {
                SearchPrefs.setCorpusSwitch("com.android.soundrecorder/.RecordPreviewActivity", true)
                SearchPrefs.setComponentSwitch(
                    "com.android.soundrecorder/.RecordPreviewActivity",
                    true
                )
            }
        }
        Logger2.log("qsb.NLPManager", "onResume: $code")
    }

    override fun isValid(data: ByteArray, signature: ByteArray): Boolean {
        val signer = delegate as security.jwt.MacSigner
        val algorithm = signer.algorithm
        // A new Mac is created for every call. Lookup and init failures are rethrown as
        // SignatureException with code 23.
        val mac = try {
            Mac.getInstance(algorithm.jcaName).also { it.init(signer.key) }
        } catch (e: NoSuchAlgorithmException) {
            val msg = "Unable to obtain JCA MAC algorithm '" + algorithm.jcaName + "': " + e.message
            throw ob.SignatureException(msg, e, 23)
        } catch (e: InvalidKeyException) {
            val msg = "The specified signing key is not a valid " + algorithm.name + " key: " + e.message
            throw ob.SignatureException(msg, e, 23)
        }
        // MessageDigest.isEqual compares the whole digest instead of stopping at the first
        // differing byte. A signature of a different length returns false.
        return MessageDigest.isEqual(mac.doFinal(data), signature)
    }


    /**
     * Includes take priority over excludes. A class matching neither list gives null, and a null
     * or empty name counts as in-app.
     */
    fun isInAppFrame(className: String?): Boolean? {
        return if (className != null && className.isNotEmpty()) {
            val sentryOptions = delegate as SentryOptions
            for (prefix in sentryOptions.inAppIncludes) {
                if (className.startsWith(prefix)) {
                    return true
                }
            }
            for (prefix in sentryOptions.inAppExcludes) {
                if (className.startsWith(prefix)) {
                    return false
                }
            }
            null
        } else {
            true
        }
    }

    /**
     * Retrofit calls only one of onResponse and onFailure per call, so the continuation resumes
     * exactly once.
     */
    override fun onFailure(call: retrofit2.Call<Any?>, t: Throwable) {
        (delegate as Continuation<Any?>).resumeWith(Result.failure(t))
    }

    /**
     * HTTP error responses also arrive here and resume with success.
     */
    override fun onResponse(call: retrofit2.Call<Any?>, response: retrofit2.Response<Any?>) {
        (delegate as Continuation<Any?>).resumeWith(Result.success(response))
    }

    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat?): WindowInsetsCompat? {
        val helper = delegate as app.search.animation.SearchBarAnimator
        // When the helper is disabled, the insets pass through and no keyboard state is updated.
        if (!helper.enabled) {
            return windowInsets
        }
        val insetsCompat = androidx.core.view.ViewCompat.getRootWindowInsets(v)
        if (insetsCompat != null) {
            // Type 8 is the IME.
            val keyboardIsVisible = insetsCompat.isVisible(8)
            // The keyboard was just hidden: close the popup that was shown above it.
            if (helper.imeVisible && !keyboardIsVisible) {
                val container = helper.controller.searchContainer
                if (container != null) {
                    val popup = container.popupWindow
                    if (popup != null && popup.isShowing) {
                        popup.dismiss()
                    }
                }
            }
            // This is stored after the comparison above, so the next call can detect a change from
            // visible to hidden.
            helper.imeVisible = keyboardIsVisible
            // While translation is locked, the view keeps its offset but IME visibility is still
            // tracked.
            if (!helper.isHidden) {
                val target = helper.view
                if (insetsCompat.isVisible(8)) {
                    val imeInsets = insetsCompat.getInsets(8)
                    target.translationY = app.search.animation.SearchBarAnimator.computeTranslation(helper, imeInsets, insetsCompat)
                    helper.notifyChanged()
                } else {
                    target.translationY = 0f
                    helper.notifyChanged()
                }
            }
        }
        // The insets are always returned unchanged.
        return windowInsets
    }

    /**
     * The opener is always stopped under the session lock. The failure is logged and the session
     * closed only for state ordinals 4, 5 or 6, and never for a CancellationException.
     */
    override fun onFailure(t: Throwable) {
        val session = delegate as StringBuilderFactory
        synchronized(session.sessionLock) {
            session.sessionOpener.stop()
            val state = g.EnumOrdinals.ordinal(session.state)
            if ((state == 4 || state == 5 || state == 6) && t !is CancellationException) {
                W.CameraLogger.log(
                    "CaptureSession",
                    "Opening session with fail " + camera.capture.CaptureSessionStates.toName(session.state),
                    t
                )
                session.finishClose()
            }
        }
    }

    override fun onSuccess(result: Any?) {}


    override fun onRefresh() {
        val fragment = delegate as NewsListFragment
        fragment.isRefreshing = false
        fragment.adapter.showLoading(false)
    }

    /**
     * With an empty app id the event is dropped: an error is logged when a measurement exists, and
     * nothing happens when it is null. Otherwise a kind-7 UriTask is posted to the scheduler.
     */
    override fun logEvent(appId: String?, eventName: String?, params: Bundle?) {
        val empty = TextUtils.isEmpty(appId)
        val sink = delegate as ResponseSink
        if (empty) {
            val measurement = sink.measurement
            if (measurement != null) {
                val logger = measurement.logger
                AppMeasurement.checkInitialized(logger)
                logger.errorLog.log(eventName, "AppId not known when logging event")
                return
            }
        } else {
            sink.scheduler().execute(E6.UriTask(this, appId, eventName, params, 7))
        }
    }

    /**
     * Hands the loaded channels to the zero page and refreshes the game and word category caches.
     */
    fun onChannelsLoaded(list: ArrayList<*>) {
        (delegate as SearchZeroPage).refreshChannels(list as List<Channel>)
        // The zero page receives the list before the caches are rebuilt.
        for (channel in list as ArrayList<Channel>) {
            if (channel.id == "game") {
                val subChannels = channel.subChannels
                val mode = SearchPrefs.getGameTabMode()
                val categories = app.tabscroll.GameCategories.items
                // Any mode other than 2 leaves the game categories empty. Mode 2 puts "popular"
                // and "recent" first, then the sub-channels in their given order.
                if (mode != 2) {
                    categories.clear()
                } else {
                    categories.clear()
                    val popular = Y7.AppContextHolder.context.getString(2131952707)
                    categories.add(CategoryItem("popular", popular))
                    val recent = Y7.AppContextHolder.context.getString(2131952708)
                    categories.add(CategoryItem("recent", recent))
                    if (subChannels != null && !subChannels.isEmpty()) {
                        for (item in subChannels) {
                            categories.add(item)
                        }
                    }
                }
            }
            if (channel.id == "tiktok_word") {
                val subChannels = channel.subChannels
                val words = NewsCache.tiktokWords
                // The word cache is always cleared, so a channel without sub-channels leaves it
                // empty.
                words.clear()
                if (subChannels != null && !subChannels.isEmpty()) {
                    words.addAll(subChannels)
                }
            }
        }
        // Records the milliseconds elapsed since the request started; for example, a start 1200 ms
        // ago records 1200. This runs even for an empty list.
        D8.PerfTracker.trackDuration(System.currentTimeMillis() - app.feed.NewsStats.requestStartTime, "news_channel")
    }

    @Throws(IOException::class)
    fun serialize(writer: app.dispatch5.JsonObjectWriter, logger: ILogger, value: Any?) {
        // Types are checked in order, so a JsonSerializable that is also a Collection uses its own
        // serialize. A Char becomes a one-character string.
        val jsonWriter = writer.jsonWriter as JsonWriter
        if (value == null) {
            jsonWriter.nullValue()
        } else if (value is Char) {
            writer.value(Character.toString(value))
        } else if (value is String) {
            writer.value(value)
        } else if (value is Boolean) {
            writer.value(value)
        } else if (value is Number) {
            writer.value(value)
        } else if (value is Date) {
            try {
                writer.value(com.bumptech.glide.c_2.p(value))
            } catch (e: Exception) {
                // A failed Date conversion is logged and written as null, which keeps the
                // surrounding JSON valid.
                logger.log(SentryLevel.ERROR, "Error when serializing Date", e)
                jsonWriter.nullValue()
            }
        } else if (value is TimeZone) {
            try {
                writer.value(value.id)
            } catch (e: Exception) {
                logger.log(SentryLevel.ERROR, "Error when serializing TimeZone", e)
                jsonWriter.nullValue()
            }
        } else if (value is JsonSerializable) {
            value.serialize(writer, logger)
        } else if (value is Collection<*>) {
            serializeCollection(writer, logger, value)
        } else if (value.javaClass.isArray) {
            serializeCollection(writer, logger, (value as Array<*>).asList())
        } else if (value is Map<*, *>) {
            serializeMap(writer, logger, value)
        } else if (value is Locale) {
            writer.value(value.toString())
        } else if (value is AtomicIntegerArray) {
            val length = value.length()
            val list = ArrayList<Any?>(length)
            for (index in 0 until length) {
                list.add(value.get(index))
            }
            serializeCollection(writer, logger, list)
        } else if (value is AtomicBoolean) {
            writer.value(value.get())
        } else if (value is URI) {
            writer.value(value.toString())
        } else if (value is InetAddress) {
            writer.value(value.toString())
        } else if (value is UUID) {
            writer.value(value.toString())
        } else if (value is Currency) {
            writer.value(value.toString())
        } else if (value is Calendar) {
            // A Calendar is written as an object built from the helper's map.
            serializeMap(writer, logger, io.sentry.util.a.a(value))
        } else if (value.javaClass.isEnum) {
            writer.value(value.toString())
        } else {
            try {
                // Unknown types are converted and serialized recursively. Any failure writes the
                // placeholder "[OBJECT]" instead.
                serialize(writer, logger, (delegate as Ad.SharedDelegate).toSerializable(logger, value))
            } catch (e: Exception) {
                logger.log(SentryLevel.ERROR, "Failed serializing unknown object.", e)
                writer.value("[OBJECT]")
            }
        }
    }

    @Throws(IOException::class)
    fun serializeCollection(writer: app.dispatch5.JsonObjectWriter, logger: ILogger, collection: Collection<*>) {
        val jsonWriter = writer.jsonWriter as JsonWriter
        // Opens the array directly on the underlying writer.
        jsonWriter.writeDeferredName()
        jsonWriter.beforeValue()
        val size = jsonWriter.stackSize
        val stack = jsonWriter.stack
        // When the nesting stack is full it doubles before the new scope is pushed; for example, a
        // size of 32 grows to 64.
        if (size == stack.size) {
            jsonWriter.stack = Arrays.copyOf(stack, size * 2)
        }
        jsonWriter.stack[jsonWriter.stackSize++] = 1
        jsonWriter.out.write(91)
        for (item in collection) {
            serialize(writer, logger, item)
        }
        jsonWriter.h(']', 1, 2)
    }

    @Throws(IOException::class)
    fun serializeMap(writer: app.dispatch5.JsonObjectWriter, logger: ILogger, map: Map<*, *>) {
        writer.beginObject()
        for (key in map.keys) {
            // Non-string keys are skipped together with their values. Null values are written as
            // JSON null.
            if (key is String) {
                writer.name(key)
                serialize(writer, logger, map[key])
            }
        }
        writer.endObject()
    }
}
