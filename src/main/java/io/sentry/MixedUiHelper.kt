/*
 * One class plays several unrelated roles, picked by the constructor that builds it. The untyped
 * primary and secondary slots hold whatever that role needs, and each method casts them to its own
 * types, so calling a method on an instance built for another role fails with a
 * ClassCastException. The activity constructor inflates and wires a consent view, the int
 * constructor fills the slots with empty containers, and the PendingActions constructor prepares
 * startSearch, which cancels a type's previous task before running its next. The media search
 * callbacks settle a pending future, deliverSearchResults passes app lists to a dispatcher, and
 * getInstance lazily builds one shared instance.
 */
package io.sentry

import android.os.Bundle

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.dorrinia.DorriNiaAppManager
import com.mi.ai.search.business.answers.AiAnswerAdapter
import com.mi.ai.search.business.answers.AlteFenMixoutDetailActivity
import com.mi.ai.search.business.answers.FileActionListener
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.privacy.PrivacyGuideActivity
import com.mi.appfinder.ui.globalsearch.privacy.PrivacyGuideUiStyleUrlSpan
import app.extension.SearchExtensionKey
import app.dispatch2.MultiTypeDispatcher
import app.finder.json.MultiImageHolder
import model.FileType
import logging.Logger
import app.adapter.extras.AppHelper
import app.privacy.PrivacyCloseSpan
import app.privacy.PrivacyConsentClickListener
import app.privacy.PrivacyLinkSpan
import app.privacy.ToggleCheckedListener
import app.registry.ServiceRegistry
import com.mi.appfinder.common.bean.FinderContainer
import app.util7.SystemUiUtils
import app.finder5.SearchParams
import app.dispatch5.PendingActions
import app.search.base.SearchSession
import searchcore.SearchRuntime
import app.search6.SearchSourceManager
import app.finder.search.FinderSearchRequest
import app.finder.search.SearchRequestTask
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.FutureTask
import java.util.concurrent.CompletableFuture
import android.support.v4.media.MediaBrowserCompat
import app.finder.suggest.MediaSource
import result.ActionEntry
import timing.TimedFuture
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

// flag only selects this argument order; its value is not used
class MixedUiHelper(
    val kind: Int,
    var primary: Any?,
    var secondary: Any?,
    flag: Boolean,
) : MediaBrowserCompat.SearchCallback(),
    FileActionListener {

    /**
     * Same slots as the main constructor, but takes secondary before primary and swaps them back,
     * so each value still lands in the slot its parameter name gives.
     */
    constructor(kind: Int, secondary: Any?, primary: Any?) : this(
        kind, primary, secondary, false
    )

    /**
     * Builds the consent view under kind 1, with the activity kept in secondary and the inflated
     * view placed in primary.
     */
    constructor(activity: PrivacyGuideActivity) : this(
        1, null, activity, false
    ) {
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.privacy_view_aar, null as ViewGroup?, false)
        // rootView reads this value back, so it must be set before anything asks for rootView.
        primary = inflate

        val view: View =
            inflate.findViewById(R.id.color_bottom_link_parent_layout)

        val resources = activity.resources
        var dimensionPixelSize = 0

        // With gesture navigation off, the link bar is raised by the height of the system
        // navigation bar; with gestures on, the extra margin stays zero.
        if (!SystemUiUtils.isGestureNavEnabled(activity)) {
            val identifier = resources.getIdentifier(
                "navigation_bar_height",
                "dimen", "android"
            )
            // getIdentifier returns 0 when the platform has no such resource, which leaves the
            // margin unchanged.
            dimensionPixelSize = if (identifier > 0) {
                resources.getDimensionPixelSize(identifier)
            } else {
                0
            }
        }

        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // Adds to the margin from the layout rather than replacing it; assigning the params back
        // makes the view lay itself out again.
        layoutParams.bottomMargin += dimensionPixelSize
        view.layoutParams = layoutParams

        // Both values end with the default locale's string form, such as en_US, and fill the
        // description string's two format arguments in this order.
        val privacyPolicyLink = "https://privacy.example/all/"+ Locale.getDefault()
        val serviceAgreementLink = "https://terms.example/doc/eula/"+ Locale.getDefault() +".html"
        val str = activity.getString(
            R.string.privacy_voice_start_description,
            privacyPolicyLink, serviceAgreementLink
        )

        var format: CharSequence
        // Any failure while parsing the HTML or rebuilding its spans leaves the description empty
        // instead of throwing out of the constructor.
        try {
            // Flag 0 is Html.FROM_HTML_MODE_LEGACY.
            val fromHtml = Html.fromHtml(str, 0)
            val spannableStringBuilder = SpannableStringBuilder(fromHtml)
            // Each link span from the HTML is swapped for a PrivacyGuideUiStyleUrlSpan that covers
            // the same characters and keeps the same URL.
            for (obj in spannableStringBuilder.getSpans(
                0,
                fromHtml.length,
                URLSpan::class.java
            )) {
                // Positions are read before removeSpan, since a removed span no longer reports a
                // start or end.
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
            // Only the first underlined run gets a PrivacyCloseSpan over its range; any later
            // underlines are left as they are.
            val spans = spannableStringBuilder.getSpans(
                0,
                spannableStringBuilder.length,
                UnderlineSpan::class.java
            )
            // getSpans gives an empty array when nothing is underlined, so no close span is added
            // in that case.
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
            format = ""
        }

        val textView =
            inflate.findViewById<View>(R.id.privacy_description) as TextView
        textView.text = format
        // A transparent highlight hides the background a tapped link would otherwise show, and
        // LinkMovementMethod is what sends taps on to the clickable spans.
        textView.setHighlightColor(textView.resources.getColor(R.color.transparent))
        textView.setMovementMethod(LinkMovementMethod.getInstance())
        textView.isLongClickable = false
        // Either checkbox may be missing from the layout; a missing one only skips setting its
        // drawable.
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

        // Both buttons share one listener type, told apart by the second argument: 0 for agree and
        // 1 for disagree.
        val mBtnAgree = inflate.findViewById<View>(R.id.btn_agree)
        mBtnAgree.setOnClickListener(PrivacyConsentClickListener(this, 0))
        val mBtnDisagree = inflate.findViewById<View>(R.id.btn_disagree)
        mBtnDisagree.setOnClickListener(PrivacyConsentClickListener(this, 1))
        // This lookup has no null check, so the layout must contain the privacy checkbox.
        val mCbVoiceAgreeServiceAgreement2 =
            inflate.findViewById<CheckBox>(R.id.checkbox_service_privacy)
        mCbVoiceAgreeServiceAgreement2.setOnCheckedChangeListener(
            ToggleCheckedListener(
                this,
                0
            )
        )
    }

    /**
     * Stores the two int arrays as primary and secondary under kind 2.
     */
    constructor(first: IntArray?, second: IntArray?, fractions: FloatArray?) : this(
        2, first, second, false
    )

    /**
     * Fills the slots with empty containers chosen by kind. For example, kind 13 gets two TreeMaps
     * and kind 20 two counters at zero. Kind 5 gets a list and leaves secondary null, kind 18
     * leaves both null, and any kind not listed, such as the 0 used by getInstance, gets two
     * CopyOnWriteArraySets.
     */
    constructor(kind: Int) : this(kind, null, null, false) {
        when (kind) {
            5 -> primary = ArrayList<Any>()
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
                // The map starts with capacity 64, and the AtomicReference starts out holding
                // null.
                primary = HashMap<Any?, Any?>(64)
                secondary = AtomicReference<Any?>()
            }

            else -> {
                primary = CopyOnWriteArraySet<Any>()
                secondary = CopyOnWriteArraySet<Any>()
            }
        }
    }

    /**
     * Puts the search layer in primary and an empty map from search type to task in secondary,
     * which is the state startSearch casts to under kind 23.
     */
    constructor(searchLayer: PendingActions) : this(23, searchLayer, HashMap<String, FutureTask<*>>(), false)

    /**
     * Throws instead of returning null when primary is null, the same way an unset lateinit read
     * does; a primary of another type fails the cast first.
     */
    val rootView: View
        get() = primary as View?
            ?: throw UninitializedPropertyAccessException("lateinit property rootView has not been initialized")

    override fun onFileOpen(fileInfo: FileInfo?) {

    }

    /**
     * Only image picks open the detail screen. The tapped file's index in the list becomes the
     * starting position, so a file that is not in the list gives -1.
     */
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

    /**
     * Starts one background search of the given type. An unknown type starts nothing, but its
     * earlier task has already been cancelled by then.
     */
    fun startSearch(
        type: String,
        params: SearchParams,
        queryText: String
    ) {
        val tasks = secondary as HashMap<String, FutureTask<*>>
        // cancel(true) interrupts a task that is still running, so a newer request of the same
        // type replaces the older one.
        tasks[type]?.cancel(true)
        val searchLayer = primary as PendingActions
        // Each branch finds the session whose tag equals params.keyword, and the types differ in
        // which sources they pass and in the trailing number. For example, appstore passes the
        // source manager and 0, while shopping passes no source manager and 3.
        val searchTask: Runnable? = when (type) {
            "auto_suggest" -> {
                val f = searchLayer.d(params)
                SearchRequestTask(
                    params,
                    searchLayer.h as SearchSourceManager,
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
                    searchLayer.h as SearchSourceManager,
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
                    searchLayer.h as SearchSourceManager,
                    f,
                    searchLayer.j_2 as DorriNiaAppManager,
                    ""
                )
            }

            "search" -> {
                val f = searchLayer.d(params)
                FinderSearchRequest(
                    params,
                    searchLayer.h as SearchSourceManager,
                    f,
                    searchLayer.j_2 as DorriNiaAppManager,
                    queryText
                )
            }

            "appstore" -> {
                val f = searchLayer.d(params)
                SearchRequestTask(
                    params,
                    searchLayer.h as SearchSourceManager,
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
            // Wrapping the work in a FutureTask gives the handle that a later call cancels; it is
            // stored under its type only after being handed to the executor.
            val futureTask: FutureTask<*> = FutureTask<Any?>(searchTask, null)
            Logger.i("AppFinder:MixerSearchLayer", "search start")
            SearchRuntime.instance.threads.searchExecutor().execute(futureTask)
            tasks[type] = futureTask
        }
    }

    /**
     * Kind 8: the Spotify search answer. The found items go to the waiting future in the media
     * source's default container; an error fails the future.
     */
    override fun onSearchResult(query: String, extras: Bundle?, items: List<MediaBrowserCompat.MediaItem>) {
        // Each item is appended to whatever the default container already holds. Title and
        // subtitle become text1 and text2, the icon URI becomes the card image, and the media id
        // becomes data; a missing title or subtitle gives null text.
        val container = (secondary as MediaSource).defaultContainer
        for (item in items) {
            container.mElements.add(ActionEntry().apply {
                text1 = item.description.title?.toString()
                text2 = item.description.subtitle?.toString()
                cardImage = item.description.iconUri?.toString()
                data = item.mediaId
            })
        }
        ((primary as TimedFuture).future as CompletableFuture<Any?>).complete(container)
    }

    /**
     * Fails the same future that onSearchResult completes, with the query in the message; a
     * CompletableFuture settles only once, so whichever call comes first decides the outcome.
     */
    override fun onError(query: String, extras: Bundle?) {
        (primary as TimedFuture).future.completeExceptionally(RuntimeException("search failed: $query"))
    }

    /**
     * Results count only if their query still equals the app manager's current query, so a late
     * answer to an older query is dropped.
     */
    fun deliverSearchResults(
        query: String,
        appList: List<*>
    ) {
        val h1 = primary as DorriNiaAppManager
        if (query == h1.currentQuery) {
            // An empty list still produces a dispatch, carrying one container with no items, so
            // the receiver learns the search came back empty.
            if (appList.isEmpty()) {
                val event = FinderContainer("", 24, emptyList<Any?>())
                (secondary as MultiTypeDispatcher).onResult(
                    MultiImageHolder(
                        9, "app store search empty",
                        listOf(event)
                    )
                )
            } else {
                // If a SearchExtensionKey is registered, it gets the list through recordSortResult
                // before dispatch; without one, the results are sent on unchanged.
                val results = ArrayList<Any?>()
                val event = FinderContainer("", 24, appList)
                results.add(event)
                (ServiceRegistry.services[SearchExtensionKey::class.java] as SearchExtensionKey?)?.recordSortResult(results)
                (secondary as MultiTypeDispatcher).onResult(MultiImageHolder(9, "app store search success", results))
            }
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: MixedUiHelper? = null

        /**
         * Double-checked locking: the volatile field lets the unlocked first check see a fully
         * built instance, and the second check inside the lock stops two threads from each
         * creating one.
         */
        @JvmStatic
        fun getInstance(): MixedUiHelper {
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

/** The search layer's parts: first is the SearchSourceManager, third the DorriNiaAppManager. */
private val PendingActions.h: Any? get() = first
private val PendingActions.j_2: Any? get() = third

/** The component whose tag the params name (keyword carries it, e.g. "Mediation"), or null. */
private fun PendingActions.d(params: SearchParams): SearchSession? =
    (second as List<*>).firstOrNull { (it as SearchSession).tag == params.keyword } as SearchSession?

/** The observer that the search's results go to. */
private val SearchParams.requestConfig get() = callback
