package io.sentry

import android.content.Context
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import androidx.preference.DialogPreference
import app.dorrinia.DorriNiaAppManager
import com.google.android.gms.internal.measurement.K2_2
import com.google.android.gms.internal.measurement.O_2
import com.google.android.gms.internal.measurement.c_2
import com.google.android.gms.internal.measurement.g_2
import com.google.android.gms.internal.measurement.o_2
import com.mi.ai.search.business.answers.AiAnswerAdapter
import com.mi.ai.search.business.answers.AlteFenMixoutDetailActivity
import com.mi.ai.search.business.answers.FileActionListener
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.privacy.PrivacyGuideActivity
import com.mi.appfinder.ui.globalsearch.privacy.PrivacyGuideUiStyleUrlSpan
import app.extension.SearchExtensionKey
import extensionimpl.SearchExtensionHandler
import model.FileType
import io.sentry.internal.debugmeta.IDebugMetaLoader
import logging.LogUtil
import app.adapter.extras.AppHelper
import app.privacy.PrivacyCloseSpan
import app.privacy.PrivacyConsentClickListener
import app.privacy.PrivacyLinkSpan
import app.privacy.ToggleCheckedListener
import app.registry.ServiceRegistry
import resultmodel.SearchResultGroup
import app.util7.SystemUiUtils
import app.finder5.SearchParams
import searchcore.SearchRuntime
import app.search6.SearchManager2
import app.finder.search.FinderSearchRequest
import app.finder.search.SearchRequestTask
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.Properties
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import R.h_2

// flag only selects this argument order; its value is not used
class MixedUiHelper(
    val kind: Int,
    var primary: Any?,
    var secondary: Any?,
    flag: Boolean,
) :
    L.c_2, H3.b_2, Z0.v_2, FileActionListener, IDebugMetaLoader {

    /**
     * This takes secondary before primary and passes them on in field order.
     */
    constructor(kind: Int, secondary: Any?, primary: Any?) : this(
        kind, primary, secondary, false
    )

    /**
     * This is kind 1. primary starts as null and then holds the inflated root view, which rootView
     * reads.
     */
    constructor(activity: PrivacyGuideActivity) : this(
        1, null, activity, false
    ) {
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.privacy_view_aar, null as ViewGroup?, false)
        primary = inflate

        val view: View =
            inflate.findViewById(R.id.color_bottom_link_parent_layout)

        val resources = activity.resources
        var dimensionPixelSize = 0

        // The bottom links are lifted by the navigation bar height only while the bar is shown. A
        // missing dimen (identifier 0) adds nothing.
        if (!SystemUiUtils.isGestureNavEnabled(activity)) {
            val identifier = resources.getIdentifier(
                "navigation_bar_height",
                "dimen", "android"
            )
            dimensionPixelSize = if (identifier > 0) {
                resources.getDimensionPixelSize(identifier)
            } else {
                0
            }
        }

        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin += dimensionPixelSize
        view.layoutParams = layoutParams

        // Both link strings end in Locale.getDefault(), e.g. en_US.
        val privacyPolicyLink = "https://privacy.example/all/"+ Locale.getDefault()
        val serviceAgreementLink = "https://terms.example/doc/eula/"+ Locale.getDefault() +".html"
        val str = activity.getString(
            R.string.privacy_voice_start_description,
            privacyPolicyLink, serviceAgreementLink
        )

        var format: CharSequence
        try {
            val fromHtml = Html.fromHtml(str, 0)
            val spannableStringBuilder = SpannableStringBuilder(fromHtml)
            // Each URLSpan is swapped for a clickable span over the same range.
            // INCLUSIVE_EXCLUSIVE extends the span if text is inserted at its start.
            for (obj in spannableStringBuilder.getSpans(
                0,
                fromHtml.length,
                URLSpan::class.java
            )) {
                val spanStart = spannableStringBuilder.getSpanStart(obj)
                val spanEnd = spannableStringBuilder.getSpanEnd(obj)
                PrivacyLinkSpan(this, obj)
                spannableStringBuilder.removeSpan(obj)
                spannableStringBuilder.setSpan(
                    PrivacyGuideUiStyleUrlSpan(this, obj.url),
                    spanStart,
                    spanEnd,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            val spans = spannableStringBuilder.getSpans(
                0,
                spannableStringBuilder.length,
                UnderlineSpan::class.java
            )
            // Only the first underlined range gets the close span.
            if (spans != null && spans.size > 0) {
                val underlineSpan = spans[0]
                spannableStringBuilder.setSpan(
                    PrivacyCloseSpan(this),
                    spannableStringBuilder.getSpanStart(underlineSpan),
                    spannableStringBuilder.getSpanEnd(underlineSpan),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            format = spannableStringBuilder
        } catch (unused: Exception) {
            // A parse or span failure leaves the description blank instead of failing the screen.
            format = ""
        }

        val textView =
            inflate.findViewById<View>(R.id.privacy_description) as TextView
        textView.text = format
        // A transparent highlight hides the tap flash on links.
        textView.setHighlightColor(textView.resources.getColor(R.color.transparent))
        // Clickable spans only receive taps with LinkMovementMethod set.
        textView.setMovementMethod(LinkMovementMethod.getInstance())
        textView.isLongClickable = false
        val mCbVoiceAgreeServiceAgreement =
            inflate.findViewById<View>(R.id.checkbox_service_privacy) as CheckBox?
        if (mCbVoiceAgreeServiceAgreement != null) {
            mCbVoiceAgreeServiceAgreement.buttonDrawable = activity.getDrawable(R.drawable.miuix_appcompat_btn_checked_af0026)
        }
        val mCBVoiceServiceLocation =
            inflate.findViewById<View>(R.id.checkbox_service_location) as CheckBox?

        if (mCBVoiceServiceLocation != null) {
            mCBVoiceServiceLocation.buttonDrawable = activity.getDrawable(R.drawable.miuix_appcompat_btn_checked_af0026)
        }

        val mBtnAgree = inflate.findViewById<View>(R.id.btn_agree)
        // The same listener type serves both buttons. The second argument, 0 or 1, tells agree
        // from disagree.
        mBtnAgree.setOnClickListener(PrivacyConsentClickListener(this, 0))
        val mBtnDisagree = inflate.findViewById<View>(R.id.btn_disagree)
        mBtnDisagree.setOnClickListener(PrivacyConsentClickListener(this, 1))
        // This lookup is non-null typed, so the layout must contain checkbox_service_privacy.
        val mCbVoiceAgreeServiceAgreement2 =
            inflate.findViewById<CheckBox>(R.id.checkbox_service_privacy)
        mCbVoiceAgreeServiceAgreement2.setOnCheckedChangeListener(
            ToggleCheckedListener(
                this,
                0
            )
        )
    }

    constructor(first: IntArray?, second: IntArray?, fractions: FloatArray?) : this(
        2, first, second, false
    )

    /**
     * kind selects what primary and secondary hold. Kind 18 leaves both null, and unlisted kinds,
     * including 0, get two CopyOnWriteArraySets.
     */
    constructor(kind: Int) : this(kind, null, null, false) {
        when (kind) {
            4 -> {
                primary = Y2.k_2(1000L)
                secondary = Z2.d_2.a(10, Wb.e_2(6))
            }

            5 -> primary = ArrayList<Any>()
            7 -> {
                primary = O.a.a.b(ImageCaptureFailedForSpecificCombinationQuirk::class.java)
                secondary = O.a.a.b(PreviewGreenTintQuirk::class.java)
            }

            13 -> {
                primary = TreeMap<Int, Any?>()
                secondary = TreeMap<Int, Any?>()
            }

            18 -> {}
            20 -> {
                primary = AtomicInteger()
                secondary = AtomicInteger()
            }

            22 -> {
                primary = HashMap<Any?, Any?>(64)
                secondary = AtomicReference<Any?>()
            }

            else -> {
                primary = CopyOnWriteArraySet<Any>()
                secondary = CopyOnWriteArraySet<Any>()
            }
        }
    }

    constructor(pager: V1.h_2) : this(
        9, null, pager, false
    ) {
        primary = Rect()
    }

    /**
     * This is kind 23. secondary maps a search type to its running FutureTask.
     */
    constructor(searchLayer: j2.m_2) : this(23, searchLayer, HashMap<String, FutureTask<*>>(), false)

    /**
     * This throws instead of returning null while primary is unset.
     */
    val rootView: View
        get() = primary as View?
            ?: throw UninitializedPropertyAccessException("lateinit property rootView has not been initialized")

    override fun onFileOpen(fileInfo: FileInfo?) {

    }

    override fun onFileViewClick(itemView: View?, fileInfo: FileInfo?) {
        if ((primary as AlteFenBean).pickFileBean?.fileType == FileType.IMAGE) {
            (primary as AlteFenBean).pickFileBean?.fileList?.let {
                val n = AlteFenMixoutDetailActivity.DEFAULT_VALUE
                val adapter = secondary as AiAnswerAdapter
                val context = adapter.context
                AppHelper.startImageDetailActivity(
                    it.indexOf(
                        fileInfo
                    ), context, it.toList()
                )
            }
        }
    }

    fun startSearch(
        type: String,
        params: SearchParams,
        queryText: String
    ) {
        // Any earlier task for the same type is cancelled with interrupt first, so at most one
        // task per type stays tracked. For an unknown type, the old task is still cancelled and
        // nothing replaces it.
        val tasks = secondary as HashMap<String, FutureTask<*>>
        tasks[type]?.cancel(true)
        val searchLayer = primary as j2.m_2
        val searchTask: Runnable? = when (type) {
            "auto_suggest" -> {
                val f = searchLayer.d(params)
                SearchRequestTask(
                    params,
                    searchLayer.h as SearchManager2,
                    f,
                    null,
                    queryText,
                    params.requestConfig,
                    1
                )
            }

            "preload" -> {
                val f = searchLayer.d(params)
                SearchRequestTask(
                    params,
                    searchLayer.h as SearchManager2,
                    f,
                    searchLayer.j_2 as DorriNiaAppManager,
                    "",
                    params.requestConfig,
                    2
                )
            }

            "shopping" -> {
                val f = searchLayer.d(params)
                SearchRequestTask(
                    params,
                    null,
                    f,
                    null,
                    queryText,
                    params.requestConfig,
                    3
                )
            }

            "zero" -> {
                val f = searchLayer.d(params)
                FinderSearchRequest(
                    params,
                    searchLayer.h as SearchManager2,
                    f,
                    searchLayer.j_2 as DorriNiaAppManager,
                    ""
                )
            }

            "search" -> {
                val f = searchLayer.d(params)
                FinderSearchRequest(
                    params,
                    searchLayer.h as SearchManager2,
                    f,
                    searchLayer.j_2 as DorriNiaAppManager,
                    queryText
                )
            }

            "appstore" -> {
                val f = searchLayer.d(params)
                SearchRequestTask(
                    params,
                    searchLayer.h as SearchManager2,
                    f,
                    null,
                    queryText,
                    params.requestConfig,
                    0
                )
            }

            else -> null
        }

        if (searchTask != null) {
            // The Runnable is wrapped with a null result so it can be cancelled by type on the
            // next call.
            val futureTask: FutureTask<*> = FutureTask<Any?>(searchTask, null)
            LogUtil.i("AppFinder:MixerSearchLayer", "search start")
            SearchRuntime.instance.threads.searchExecutor().execute(futureTask)
            tasks[type] = futureTask
        }
    }

    override fun loadDebugMeta(): Properties? {
        val logger = secondary as ILogger
        val assetsManager = (primary as Context).assets
        try {
            BufferedInputStream(assetsManager.open("sentry-debug-meta.properties"))
                .use { bis ->
                    val p = Properties()
                    p.load(bis)
                    return p
                }
        } catch (e1: FileNotFoundException) {
            logger.log(
                SentryLevel.INFO, e1, "%s file was not found.",
                "sentry-debug-meta.properties"
            )
        } catch (e2: IOException) {
            logger.log(SentryLevel.ERROR, "Error getting Proguard UUIDs.", e2)
        } catch (e3: RuntimeException) {
            logger.log(
                SentryLevel.ERROR, e3,
                "%s file is malformed.", "sentry-debug-meta.properties"
            )
        }
        return null
    }


    override fun get(): Any? =
        M3.h_2(
            Wb.b_2(8),
            J5.f_2(8),
            M3.a.f,
            (primary as R5.c_2).get() as M3.j,
            secondary as dc.a
        )



    fun applyMutations(
        scope: j2.i_2,
        target: j2.m_2
    ) {
        val wrapper = K2_2(target)
        val first = primary as TreeMap<Int, Any?>
        // TreeMap keys run in ascending order. Before each step, target.i is cloned. The clone is
        // restored when the step's result code is 2, or -1 (any result that is not g_2).
        for (num in first.keys) {
            val copy = (target.i as c_2).clone() as c_2
            val b = (first[num] as o_2).b(scope, Collections.singletonList(wrapper))
            val v = if (b is g_2) O_2.k(b.g) else -1

            if (v == 2 || v == -1) {
                target.i = copy
            }
        }
        val i = secondary as TreeMap<Int, Any?>
        // Results from the second map are evaluated, but they never cause target.i to be restored.
        for (num in i.keys) {
            val b = (i[num] as o_2).b(scope, Collections.singletonList(wrapper))
            if (b is g_2) O_2.k(b.g)
        }
    }

    override fun onApplyWindowInsets(
        view: View,
        insets: Z0.n0_2
    ): Z0.n0_2 {
        val g = Z0.S_2.g(view, insets)
        // When g.a.k() holds, the insets pass through unchanged and the children are not measured.
        if (g.a.k()) {
            return g
        } else {
            val b = g.b()
            // The rect starts from the parent's insets and keeps the smallest value per side over
            // all children. A parent top of 80 with children returning 80 and 0 gives a top of 0.
            val rect = primary as Rect
            rect.left = b
            rect.top = g.d()
            rect.right = g.c()
            rect.bottom = g.a()
            val frameLayout = secondary as V1.h_2
            val childCount = frameLayout.childCount
            for (i in 0 until childCount) {
                val state = Z0.S_2.c(frameLayout.getChildAt(i), g)
                rect.left = Math.min(state.b(), rect.left)
                rect.top =
                    Math.min(state.d(), rect.top)
                rect.right = Math.min(state.c(), rect.right)
                rect.bottom =
                    Math.min(state.a(), rect.bottom)
            }
            return g.e(rect.left, rect.top, rect.right, rect.bottom)
        }
    }

    override fun onFailure(th: Throwable) {
        when (kind) {
            // The capture error always reaches the listener as B.Z_2. Other throwables are wrapped
            // with a message.
            3 -> {
                val request = primary as j2.l_2
                if (!(request.i as G.q_2).g) {
                    val captureId = ((request.h as ArrayList<*>)[0] as H.Z_2)
                        .b()
                    val i = secondary as G.s_2
                    if (th is B.Z_2) {
                        val listener = i.i
                        val error = G.e_2(captureId, th)
                        V6.a.d()
                        (listener.k as G.a).k.accept(error)
                    } else {
                        val listener = i.i
                        val error = G.e_2(
                            captureId,
                            B.Z_2("Failed to submit capture request", th)
                        )
                        V6.a.d()
                        (listener.k as G.a).k.accept(error)
                    }
                    // i.h.G() runs after failure as well as after success (see onSuccess).
                    i.h.G()
                }
            }

            // Kind 11 only logs the failure. Every other unlisted kind treats failure as
            // impossible and throws.
            11 -> W.e_2.j("Recorder", "Error in ReadyToReleaseFuture: $th")
            else -> throw IllegalStateException(
                "Future should never fail. Did it get completed by GC?",
                th
            )
        }
    }

    override fun onSuccess(result: Any?) {
        when (kind) {
            3 -> {
                val i = secondary as G.s_2
                i.h.G()
            }

            11 -> {
                val released = result as f0.i_2?
                W.e_2.j("Recorder", "VideoEncoder can be released: $released")
                if (released != null) {
                    val i = secondary as a0.s_2
                    val future = i.x
                    // cancel(false) is true only if the future had not finished. The encoder is
                    // released only when it is the same instance as the result.
                    if (future != null && future.cancel(false)) {
                        val encoder = i.t
                        if (encoder != null && encoder === released) {
                            a0.s_2.l(encoder)
                        }
                    }
                    i.z = primary as h_2?
                    i.p(null)
                    i.n()
                }
            }

            else -> {
                (primary as Surface).release()
                (secondary as SurfaceTexture).release()
            }
        }
    }

    fun createDialog(): miuix.appcompat.app.p_2 {
        val fragment = secondary as x1.m_2
        val context: Context = fragment.context
        val preference: DialogPreference? = fragment.l()
        val builder = miuix.appcompat.app.k_2(context)

        // A null preference still yields a dialog, just without title, buttons or content.
        if (preference == null) {
            Log.w(
                "PreferenceDialogFragmentCompatDelegate",
                "Associated preference is null. Cannot create a valid dialog."
            )
        } else {
            val contentBuilder = ge.a(context, builder)
            contentBuilder.setTitle(preference.e1)
            contentBuilder.a(preference.g1)
            contentBuilder.e(preference.h1, fragment)
            contentBuilder.d(preference.i1, fragment)
            val delegate = primary as ge.k_2
            val view = delegate.n(context)
            // A delegate-supplied view replaces the plain message.
            if (view != null) {
                delegate.u(view)
                contentBuilder.setView(view)
            } else {
                contentBuilder.b(preference.f1)
            }
            delegate.e(builder)
        }
        val create = builder.a()
        if ((primary as ge.k_2).f()) {
            // 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens with the dialog.
            create.window.setSoftInputMode(5)
        }
        return create
    }

    fun dispatchAnalyticsEvent(i: Int, bundle: Bundle) {
        val str = "Analytics listener received message. ID: " + i + ", Extras: " + bundle
        // Level 2 is Log.VERBOSE.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", str, null)
        }
        val string = bundle.getString("name")
        if (string != null) {
            var bundle2 = bundle.getBundle("params")
            // A missing params bundle is treated as empty, so it is never passed on as null.
            if (bundle2 == null) {
                bundle2 = Bundle()
            }
            // Events whose _o origin is "clx" go to primary. All others go to secondary.
            val listener: r5.b_2? = if ("clx" == bundle2.getString("_o")) {
                (primary as j2.i_2?)
            } else {
                (secondary as i0.f_2?)
            }
            listener?.e(string, bundle2)
        }
    }

    fun deliverSearchResults(
        query: String,
        appList: List<*>
    ) {
        val h1 = primary as DorriNiaAppManager
        // Results for a query other than the current one are dropped.
        if (query == h1.currentQuery) {
            // An empty list is still reported, as an empty group with its own message.
            if (appList.isEmpty()) {
                val event = SearchResultGroup("", 24, emptyList<Any?>())
                (secondary as B.w_2).h(
                    B3.b_2(
                        9, "app store search empty",
                        K.f_2.p(event)
                    )
                )
            } else {
                val results = ArrayList<Any?>()
                val event = SearchResultGroup("", 24, appList)
                results.add(event)
                (ServiceRegistry.services[SearchExtensionKey::class.java] as SearchExtensionHandler?)?.handleResults(results)
                (secondary as B.w_2).h(B3.b_2(9, "app store search success", results))
            }
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: MixedUiHelper? = null

        @JvmStatic
        fun getInstance(): MixedUiHelper {
            // This is double-checked locking. @Volatile makes the instance safely visible to
            // threads that skip the lock.
            if (null == instance) {
                synchronized(MixedUiHelper::class.java) {
                    if (null == instance) {
                        instance = MixedUiHelper(0)
                    }
                }
            }
            return instance!!
        }
    }
}
