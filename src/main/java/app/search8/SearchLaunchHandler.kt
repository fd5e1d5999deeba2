/*
 * Handles how the search screen is entered. onNewIntent first records the intent's "from" extra in
 * the shared launchSource code, then applies any query parameter to the search bar, then routes
 * /aiAnswer and /imageSearch paths to the search container. Because routing runs last, any URI
 * with a non-empty path ends with launchSource "3". handleQuery can instead park the query in
 * pendingAction, which recordPermissionState runs once and clears. onSetup may initialize CMP
 * without a dialog, and releaseResources hands a LoadTask to AiSearchManager.
 */
package app.search8

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.activity.ActivityHost
import app.ads2.MediationComponent
import app.bridge.CallbackBridge
import app.dispatch3.SystemEventReceiver
import app.finder.holder.TaskRunnable
import app.search2.SearchBarController
import app.finder5.AppFinder
import app.finder5.FinderHolder
import app.search.score.SearchScoreManager
import app.search.ui.UiController
import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.CMPLib
import starter.ActivityStarter
import search.ai.AiSearchManager
import logging.Logger
import java.util.Locale

class SearchLaunchHandler(host: ActivityHost) : UiController(host) {

    @JvmField
    var searchSession: SystemEventReceiver? = null

    /**
     * Query parked by a deferred handleQuery call; recordPermissionState runs it and then clears
     * it.
     */
    @JvmField
    var pendingAction: TaskRunnable? = null
    @JvmField
    var pendingFlag = false
    @JvmField
    var sessionHandle: CallbackBridge? = null

    /**
     * The parked query runs only after the superclass has recorded state, and clearing it
     * afterwards keeps it from running twice.
     */
    override fun recordPermissionState() {
        super.recordPermissionState()
        val run = pendingAction
        if (run != null) {
            run.run()
            pendingAction = null
        }
    }

    override fun releaseResources() {
        val ai = LoadTask(this)
        AiSearchManager.initialize(context, ai)
    }

    /**
     * CMP is initialized only when it is required and the current component is a
     * MediationComponent; context must then be an Activity or the cast throws.
     */
    override fun onSetup() {
        if (ActivityStarter.isCmpRequired()) {
            val fs=AppFinder.initialized
            val component = FinderHolder.instance.currentComponent()
            if (component is MediationComponent) {
                val activity = context as Activity
                Logger.i("MediationComponent", "CMP init")
                CMPLib.initCMPWithoutDialog(activity)
            }

        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        updateLaunchedFrom(intent)
        handleQuery(intent, false)
        handleDeepLink(intent)
    }

    /**
     * Paths match case-insensitively; input modes 1, 2 and 3 map to text, voice and the
     * multi-input menu, and each also sets inputRequested. searchContainer must be non-null here
     * or !! throws.
     */
    fun handleDeepLink(intent: Intent) {
        val data = intent.data ?: return
        val path = data.path
        if (TextUtils.isEmpty(path)) return
        val query = data.getQueryParameter("query")
        val widgetName = data.getQueryParameter("widget_name")
        when {
            path.equals("/aiAnswer", ignoreCase = true) -> {
                // query is null when the URI has no query parameter.
                searchContainer!!.launchSearch(query)
            }

            path.equals("/aiAnswer/textInput", ignoreCase = true) -> {
                searchContainer!!.launchInputMode(1, widgetName)
                inputRequested = true
            }

            path.equals("/aiAnswer/voiceInput", ignoreCase = true) -> {
                searchContainer!!.launchInputMode(2, widgetName)
                inputRequested = true
            }

            path.equals("/aiAnswer/showMultiInputMenu", ignoreCase = true) -> {
                searchContainer!!.launchInputMode(3, widgetName)
                inputRequested = true
            }

            path.equals("/imageSearch", ignoreCase = true) -> {
                searchContainer!!.openImageSearch()
            }

            else -> {
                // An unknown path is only logged, yet it still sets launchSource to "3" below.
                Logger.i("SearchActivity", "handleDeepLink: path=$path")
            }
        }
        launchSource = "3"
    }

    /**
     * Nothing happens without a URI, a non-empty path and a non-empty query; when deferred, a
     * TaskRunnable holding query, cp and 9 is stored instead of applying the query now.
     */
    fun handleQuery(intent: Intent, deferred: Boolean) {
        val data = intent.data ?: return
        val path = data.path
        val query = data.getQueryParameter("query")
        val cp = data.getQueryParameter("cp")

        if (TextUtils.isEmpty(path)) {
            return
        }
        if (!TextUtils.isEmpty(query)) {
            if (deferred) {
                pendingAction =  TaskRunnable(this, query, cp, 9)
            } else {
                applyQuery(query, cp)
            }
        }
    }

    /**
     * Puts the query in the input with the cursor at its end, then sets hint source "1" and launch
     * source "3".
     */
    fun applyQuery(query: String?, cp: String?) {
        val et = searchContainer!!.searchBar.input
        et.setText(query)
        et.setSelection(et.getText().length)
        SearchBarController.setSearchHintSource("1")
        launchSource = "3"
        // cp is upper-cased with the default locale, so "web" becomes "WEB", and is pinned as the
        // aim and given Double.MAX_VALUE as its preset first score.
        if (!TextUtils.isEmpty(cp)) {
            val aim=cp!!.uppercase(Locale.getDefault())
            SearchBarController.pinnedAim = aim
            SearchScoreManager.presetFirstScores.put(aim, java.lang.Double.MAX_VALUE)
            Logger.i("searchForDeepLink", "cp=$aim  query=$query")
        }
    }

    /**
     * Set when a deep link opened one of the input modes.
     */
    @JvmField
    var inputRequested = false

    companion object {
        /**
         * Shared by all instances: "4" at start, "1" from launcher, "2" from launcher_searchbox,
         * "3" after a routed deep link or an applied query.
         */
        @JvmField
        var launchSource = "4"

        @JvmStatic
        fun updateLaunchedFrom(intent: Intent?) {
            if (intent == null) return
            val from = intent.getStringExtra("from")
            Logger.debug("UiController", "updateLaunchedFrom: $from")
            // An absent, empty or unrecognized "from" value leaves launchSource unchanged.
            if (from != null && !from.isEmpty()) {
                if (from.equals("launcher")) {
                    launchSource = "1"
                } else if (from.equals("launcher_searchbox")) {
                    launchSource = "2"
                }
            }
        }
    }
}
