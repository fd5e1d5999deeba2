/*
 * Controls the search screen for an ActivityHost, which it stores as themeWrapper and casts back
 * wherever host calls are needed. It also publishes itself as the static instance, so other
 * classes and the overlay can reach it. Once the agreement is accepted, initEngine sets up GAID
 * reporting, the JS engine view model, the NLP listener and the helper that onSearchStarted needs.
 * onNewIntent, onPauseSearch and onResumeSearch update the shared searchContainer and the tracker
 * clocks, and the pause flag they set gates the NLP settings dialog. handleClearOrBack and
 * handleDeleteKey drive the search bar, while showGuideDialogsIfNeeded shows at most one guide
 * dialog, in the priority order that shouldShowAnyGuide also checks.
 */
package app.search.ui

import app.cache.base.PlainSearchEvent
import app.listener.NLPInitListenerImpl
import android.annotation.SuppressLint
import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import app.activity.ActivityHost
import app.async.DispatchFunction
import app.cache.base.InstallationIds
import app.cache.base.SearchActionTracker
import app.cache.base.SearchEventTracker
import app.cache.base.HotLaunchGaptimeEvent
import app.cache.base.SearchSourceWharf
import app.permission2.PermissionResultListener
import app.callback2.IndexListener
import app.capability.NlpManager
import app.coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.delegate.TaggedDelegate
import app.event.HideOverlayEvent
import app.finder.startup.AppContext
import app.finder5.AppFinder
import app.finder5.FinderHolder
import app.history.HistoryDao
import app.imagesearch.DeferredTask
import app.jsengine.JsEngineInitializer
import app.jsengine.JsEngineViewModel
import app.fenvevik.DispatchingFunction
import app.overlay.OverlayManager
import app.overlay.OverlayState
import app.privacy.ConfirmClickListener
import app.privacy.MultiClickListener
import app.privacy.PrivacyDialogCloseSpan
import app.privacy.StartupTask
import app.privacy.ToggleCheckedListener
import app.report.ReportEvent
import app.search.animation.SearchBarAnimator
import app.search.animation.SearchInsetsCallback
import app.search.animation.SearchViewTask
import app.search.cleanup.ResourceCleaner
import app.search.config2.SearchPrefs
import app.extension.SearchExtensionKey
import app.search.score.SearchScoreManager
import app.search.settings.SettingsCallback
import app.search.util.CommonUtils as SearchUtils
import app.registry.ServiceRegistry
import app.tagged.TaggedWrapper
import app.thread2.ThreadPools
import app.tracking.ReporterRegistry
import app.tracking.SuggestionLoader
import app.ui.util.ImeMessageHandler
import starter.ActivityStarter
import app.util5.CommonUtils as ThrowableUtils
import app.util7.AppUtils
import app.utils.CommonUtils

import com.bumptech.glide.QueryRecorder
import com.mi.appfinder.FinderApplication
import com.mi.appfinder.R
import com.mi.appfinder.settings.UpdateSettingsWorker
import com.mi.appfinder.ui.drawer.ApiClients.HttpClient
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow
import com.mi.appfinder.ui.globalsearch.privacy.PrivacyGuideDialogUrlSpan
import com.xiaomi.debug.HintClickListener

import io.sentry.hints.PropertyHint

import java.util.Locale
import java.util.Objects
import java.util.concurrent.ThreadPoolExecutor

import miuix.appcompat.app.AlertDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import logging.Logger

/**
 * Subclasses supply onSetup. The lifecycle is borrowed from the host activity, and the touch
 * listener never consumes events.
 */
public abstract class UiController(activity: ActivityHost) : View.OnTouchListener, LifecycleOwner {
    /**
     * Holds the constructor's ActivityHost. Every `as ActivityHost` cast in this class relies on
     * that.
     */
    @JvmField
    val themeWrapper: ContextThemeWrapper
    fun getThemeWrapper(): ContextThemeWrapper = themeWrapper
    val context: Context
    /**
     * Its target holds the privacy guide dialog that showGuideDialogsIfNeeded builds, and
     * dismissPopups dismisses it.
     */
    var dialogHolder: TaggedWrapper? = null

    /**
     * Keyed by permission request code. A second request with the same code replaces the earlier
     * listener.
     */
    val callbacks: HashMap<Int, PermissionResultListener>
    var aiAnswerGuideDialog: AlertDialog? = null
    /**
     * onPauseSearch sets this to true, as do the paused and isPaused setters. While it is true,
     * showSettingSwitchDialogIfNeeded returns early.
     */
    var dismissed = false
    @JvmField
    var searchContainer: SearchContainerView? = null
    /**
     * Filled by initEngine from the host's view model store.
     */
    var viewModel: JsEngineViewModel? = null
    /**
     * Created and released by toggleImeAnimation. onResumeSearch only unhides it.
     */
    var imeAnimation: SearchBarAnimator? = null
    /**
     * Handed to NlpManager when registerNlpListener finds the manager not yet initialized.
     */
    val nlpListener: NLPInitListenerImpl

    /**
     * Created at the end of initEngine, so onSearchStarted does nothing until initEngine has
     * passed its agreement check.
     */
    var helper: TaggedDelegate? = null

    /** The listener this screen put in ListenerRegistry; onDestroy removes it. */
    var registryListener: Any? = null

    /** The hosts' names for dismissed, the pause flag: onPauseSearch sets it, a resume clears it. */
    var paused: Boolean
        get() = dismissed
        set(value) {
            dismissed = value
        }
    var isPaused: Boolean
        get() = dismissed
        /**
         * A Kotlin property named isPaused gets a setter called setPaused on the JVM, which would
         * clash with the paused setter. Renaming it avoids the duplicate signature.
         */
        @JvmName("setIsPaused")
        set(value) {
            dismissed = value
        }

    /** The hosts' names for the AI answer guide dialog and the keyboard bar animator. */
    var dialog: AlertDialog?
        get() = aiAnswerGuideDialog
        set(value) {
            aiAnswerGuideDialog = value
        }
    val barAnimator: SearchBarAnimator?
        get() = imeAnimation

    /**
     * Observers of this controller follow the host activity's lifecycle, because there is no
     * lifecycle of its own.
     */
    final override fun getLifecycle(): Lifecycle = (themeWrapper as ActivityHost).lifecycle

    init {
        // The host must also be a ContextThemeWrapper, or construction fails with a
        // ClassCastException.
        this.themeWrapper = activity as ContextThemeWrapper
        callbacks = HashMap(1)
        nlpListener = NLPInitListenerImpl(this)
        // Set during construction, so the companion always points at the most recently built
        // controller.
        instance = this
        context = activity.context
        WallpaperManager.getInstance(context)
    }

    /**
     * Only grants are recorded, as true switches. A revoked permission never writes false here, so
     * a switch set once stays set.
     */
    public open fun recordPermissionState() {
        val themeWrapper = this.themeWrapper
        if (ActivityCompat.checkSelfPermission(
                (themeWrapper as ActivityHost).context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
            SearchPrefs.putSwitch("contact_is_open_or_not", true)
        }
        if (ActivityCompat.checkSelfPermission(
                (themeWrapper as ActivityHost).context, "android.permission.READ_SMS") == PackageManager.PERMISSION_GRANTED) {
            SearchPrefs.putSwitch("sms_is_open_or_not", true)
        }
    }

    /**
     * Dismisses up to four popups: the container's content helper, the privacy dialog, the AI
     * guide and the shared CommonUtils dialog. Only the AI guide reference is cleared, and only
     * when it was showing. searchContainer must be non-null.
     */
    public fun dismissPopups() {
        val container = this.searchContainer!!
        if (container.contentHelper?.isShowing == true) {
            container.contentHelper?.dismiss()
        }
        val holder = dialogHolder
        if (holder != null) {
            (holder.target as AlertDialog?)?.dismiss()
        }
        aiAnswerGuideDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
                this.aiAnswerGuideDialog = null
            }
        }
        CommonUtils.dialog?.let { dialog ->
            if (dialog.isShowing) {
                CommonUtils.dialog?.dismiss()
            }
        }
    }

    public abstract fun onSetup()

    /**
     * Picks the page by priority. An active user search returns the zero page, even when a
     * directed tag is visible. Otherwise a visible directed tag returns the directed result page,
     * and any other case returns the normal result view.
     */
    fun getActivePage(): ViewGroup {
        val container = searchContainer!!
        return if (container.userSearchActive) {
            container.zeroPageView
        } else if (container.searchBar.isDirectedTypeVisible) {
            searchContainer!!.directedBranchSearchResultPage!!
        } else {
            searchContainer!!.searchResultView
        }
    }

    /**
     * EventBus calls this on the main thread for each HideOverlayEvent, such as the one
     * onPauseSearch posts. The base version ignores it and subclasses may override it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public open fun onHideOverlay(event: HideOverlayEvent?) {
    }

    public open fun releaseResources() {
        ResourceCleaner.release(context, null)
    }

    /**
     * Returning false lets every touch continue to the view's own handling.
     */
    final override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }

    // 初始化 JS 引擎与个性化排序，并上报隐私同意信息
    public fun initEngine() {
        val activityHost = this.themeWrapper as ActivityHost
        val acceptedAgreementTime = SearchPrefs.isAgreementAccepted()
        // Without the agreement nothing below runs: no GAID, view model, NLP listener or helper.
        if (!acceptedAgreementTime) {
            return
        }
        val appFinderHolder = FinderHolder.instance
        if (appFinderHolder != null) {
            // This flag is only read here. While it stays false and no guide page is pending, each
            // call sends the report again.
            val shelf = SearchPrefs.getPrefs().sharedPreferences.getBoolean("privacy_shelf_reported", false)
            if (!shelf && !SearchPrefs.isNeedShowGuidePage()) {
                // 优先使用本地保存的同意时间，否则读取系统设置中的同意时间
                var agreedTimestamp = SearchPrefs.getPrefs().sharedPreferences
                    .getLong("timestamp_agree_global_search", -1L)
                // Example: with no local timestamp (-1), the system setting is read once into
                // cachedAgreeTime. If that is also absent, -1 is reported.
                if (agreedTimestamp == -1L) {
                    if (cachedAgreeTime == -1L) {
                        cachedAgreeTime = Settings.Global.getLong(
                            FinderApplication.instance.contentResolver, "miui_terms_agreed_time", -1L
                        )
                    }
                    agreedTimestamp = cachedAgreeTime
                }
                val notificationStyle = "3_0"
                val reportEvent = ReportEvent(notificationStyle, app.config2.CommonUtils.getGaid(), agreedTimestamp, false)
                // The report is sent asynchronously, and its outcome does not affect the rest of
                // initEngine.
                HttpClient.getClient().report(reportEvent.url).enqueue(
                    PropertyHint(8)
                )
            }
            // GAID is enabled whenever FinderHolder has a finder, whether or not the report above
            // was sent.
            app.config2.CommonUtils.gaidEnabled = true
            app.config2.CommonUtils.initGaid(null)
        }
        val ioExecutor: ThreadPoolExecutor = ThreadPools.ioExecutor
        // Queued on the IO pool, so it may run alongside the view model setup below.
        ioExecutor.execute(TaskRunnable(this, 1))

        // 引擎预加载
        val viewModel = ViewModelProvider(activityHost.getViewModelStore2()).get(
            JsEngineViewModel::class.java
        )
        this.viewModel = viewModel
        // Evaluating the object reference forces SearchScoreManager to initialize even when the
        // switch below is off.
        SearchScoreManager
        if (!SearchPrefs.isPersonalizedSortSwitchOn()) {
            Logger.info("JsEngineViewModel", "initEngine: personalized sort switch is off")
        } else {
            // Registered as the SearchExtensionKey service only when personalized sort is on. The
            // engine then starts on the IO dispatcher in viewModelScope, which is cancelled when
            // the view model is cleared.
            ServiceRegistry.services.put(SearchExtensionKey::class.java, SearchScoreManager)
            val jsEngineInitializer = JsEngineInitializer(viewModel)
            viewModel.viewModelScope.launch(Dispatchers.IO) { jsEngineInitializer.initialize() }
        }
        ioExecutor.execute(TaskRunnable(this, 2))

        // Defaults to false. When the flag is true, reporting is enabled and the flag is cleared,
        // so this happens once per flag set.
        if ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("pf_is_first_open", false)) {
            ReporterRegistry.reportEnabled = true
            SearchPrefs.getPrefs().putBoolean("pf_is_first_open", false)
        }

        // Runs after the engine setup. The helper is assigned last, so onSearchStarted only works
        // after a full initEngine.
        registerNlpListener()
        helper = TaggedDelegate(this)
    }

    /**
     * The box location "2" selects the keyboard animation, giving four cases. An existing animator
     * with "2" is hidden, and an existing one with another location is torn down. With no
     * animator, "2" creates one and any other value does nothing.
     */
    public fun toggleImeAnimation() {
        val location = SearchPrefs.getRealSearchboxLocation()
        val useImeAnimation = "2" == location
        if (imeAnimation != null) {
            if (useImeAnimation) {
                imeAnimation!!.isHidden = true
            } else {
                // 释放输入法动画控制器
                imeAnimation!!.reset()
                imeAnimation = null
                searchContainer!!.setImeiAnimation(null)
                val container = searchContainer!!
                // Below Android 12 the page callbacks are left in place. Only the animator
                // reference is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val zero = container.zeroPageView
                    if (zero != null) {
                        ViewCompat.setWindowInsetsAnimationCallback(zero, null)
                    }
                    val sr = container.searchResultView
                    if (sr != null) {
                        ViewCompat.setWindowInsetsAnimationCallback(sr, null)
                    }
                    val directedSr = container.directedBranchSearchResultPage
                    if (directedSr != null) {
                        ViewCompat.setWindowInsetsAnimationCallback(directedSr, null)
                    }
                }
            }
        } else {
            if (useImeAnimation) {
                val searchBar = searchContainer!!.searchBar
                val animator = SearchBarAnimator(searchBar, this)
                imeAnimation = animator
                // The insets animation callback and the insets listener both go on the search bar,
                // and both are driven by the same animator.
                val cb = SearchInsetsCallback(animator)
                ViewCompat.setWindowInsetsAnimationCallback(searchBar, cb)
                val delegate = TaggedDelegate(animator, 11)
                ViewCompat.setOnApplyWindowInsetsListener(searchBar, delegate)
                searchContainer!!.setImeiAnimation(imeAnimation)
            }
        }
    }

    /**
     * If NLP is not initialized, the listener is queued and a startup task is put on the CPU pool.
     * If it is already initialized, the settings dialog check runs directly.
     */
    public fun registerNlpListener() {
        val nlpManager = NlpManager.instance
        if (!nlpManager.initialized.get()) {
            nlpManager.initListeners.add(nlpListener)
            ThreadPools.cpuExecutor.execute(StartupTask(11))
        } else {
            showSettingSwitchDialogIfNeeded()
        }
    }

    /**
     * resultCode and data are ignored. Request 100 sets mode "3" and refreshes the zero page only
     * if it is visible. Request 200 sets mode "4", and any other code changes nothing.
     */
    public fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val container = searchContainer ?: return
        when (requestCode) {
            100 -> {
                container.searchMode = "3"
                if (container.zeroPageView?.visibility == View.VISIBLE) {
                    container.zeroPageView.refresh()
                }
            }

            200 -> {
                container.searchMode = "4"
            }
        }
    }

    public fun handleClearOrBack() {
        val container = searchContainer!!
        val isDirectedSearch = container.searchBar.isDirectedTypeVisible
        val currentSearchInput = container.searchBar.input.text.toString()
        // In directed search the input is kept and the matching page is shown: the zero page for
        // empty text, otherwise the results.
        if (isDirectedSearch) {
            // 定向搜索状态，恢复控件状态并按需重新搜索
            container.updateDirectedSearchInput(currentSearchInput)
            if (currentSearchInput.isEmpty()) {
                container.zeroPageView.visibility = View.VISIBLE
            } else {
                container.searchResultView.visibility = View.VISIBLE
            }
            container.searchBarController.inputState = -1
            // Example: if the pending query is "cat" and the input is "cats", the query is
            // resubmitted. If both are "cat", or the input is empty, it is not.
            if (container.pendingQuery != currentSearchInput
                && !TextUtils.isEmpty(currentSearchInput)
            ) {
                container.searchBarController.resubmitQuery()
            }
        } else {
            // 非定向搜索，清空输入并收起输入框
            if (!TextUtils.isEmpty(currentSearchInput)) {
                if (isDirectedSearch) {
                    container.updateSearchInput(currentSearchInput)
                    container.searchBarController.resubmitQuery()
                    return
                }
                // Any non-empty input forces the results visible, so the check below can only stop
                // at empty input with results hidden.
                container.searchResultView.visibility = View.VISIBLE
            }
            // With nothing to clear, the host may swipe again and the input is left untouched.
            if (container.searchResultView.visibility != View.VISIBLE) {
                (themeWrapper as ActivityHost).setAllowSwipe(true)
                return
            }
            val controller = container.searchBarController
            val input = controller.input
            if (!TextUtils.isEmpty(input.text)) {
                input.setText("")
            }
            if (input.isFocused) {
                // 130 is View.FOCUS_DOWN. Focus moves to the next view below, or is simply dropped
                // when there is none.
                val nextFocusable = input.focusSearch(130)
                if (nextFocusable != null) {
                    nextFocusable.requestFocus()
                } else {
                    input.clearFocus()
                }
            }
            val context = input.context
            val token = input.windowToken
            // The shared main-looper handler is created lazily, once, and later calls reuse it.
            if (AppUtils.handler == null) {
                val looper = Looper.getMainLooper()
                val cb = ImeMessageHandler(context.applicationContext, 1)
                AppUtils.handler = Handler(looper, cb)
            }
            // Sends message 1 carrying the input's window token to ImeMessageHandler on the main
            // thread.
            val msg = Message.obtain(AppUtils.handler, 1, token)
            msg.sendToTarget()
            controller.query = null
            if (SearchPrefs.isAiAnswerFunctionEnabled() && SearchPrefs.isAiAnswerSwitchOn()) {
                controller.setAiButtonVisible(true)
            }
            controller.updateImageSearchVisibility(true)
            container.searchBarController.hideInputMethod()
            // Uses the text captured before the input was cleared, so the cleared query is still
            // recorded.
            if (!TextUtils.isEmpty(currentSearchInput)) {
                QueryRecorder.record(currentSearchInput)
            }
        }
    }

    /**
     * Only the delete key is handled. On empty input, a visible directed tag that is not yet
     * selected is toggled. A tag that is already selected leaves directed search, but only if the
     * directed page is visible.
     */
    public fun handleDeleteKey(keyCode: Int) {
        if (keyCode != KeyEvent.KEYCODE_DEL) return
        // 处理退格键事件
        val container = searchContainer!!
        val searchBar = container.searchBar
        if (searchBar != null) {
            if (TextUtils.isEmpty(searchBar.input.text) && container.searchBar.isDirectedTypeVisible
                && !container.searchBar.directedType.tagSelected
            ) {
                container.searchBar.directedType.toggle()
            } else if (container.searchBar.directedType != null && container.searchBar.directedType.tagSelected) {
                var shouldResubmitSearch = false
                val directedSearchResultView = container.directedBranchSearchResultPage
                if (directedSearchResultView != null && directedSearchResultView.visibility == View.VISIBLE) {
                    directedSearchResultView.visibility = View.GONE
                    container.searchBarController.inputState = -1
                    val directedTypeView = container.searchBar.directedTypeView
                    directedTypeView?.visibility = View.GONE
                    shouldResubmitSearch = true

                    val directedPage = directedSearchResultView
                    // Drops any refresh still queued for the directed page, so it cannot show the
                    // page again after it is hidden.
                    ThreadPools.mainHandler.handler.removeCallbacks(directedPage.refreshRunnable)
                    container.searchResultView.restoreSelection()
                }

                // 退出定向搜索，则更新关键字
                val input = container.searchBar.input.text.toString()
                if (shouldResubmitSearch) {
                    if (TextUtils.isEmpty(input)) {
                        // Empty input goes back to the zero state. Otherwise the input is
                        // resubmitted when it differs from the pending query.
                        container.resetToZeroState()
                    } else {
                        container.updateSearchInput(input)
                        if (container.pendingQuery != input) {
                            container.searchBarController.resubmitQuery()
                        }
                    }
                }
            }
        }
    }

    public open fun onNewIntent(intent: Intent) {
        val controller = this
        val ioExecutor: ThreadPoolExecutor = ThreadPools.ioExecutor
        ioExecutor.execute(TaskRunnable(controller, 0))
        // Clears the cached install id so the next line computes it again.
        InstallationIds.globalInstallId = null
        InstallationIds.getGlobalInstallId(AppContext.application)
        // Points the overlay at this controller, which the hint guide later uses when it has no
        // Activity.
        OverlayManager.current().uiController = controller
        val container = controller.searchContainer
        if (container != null) {
            val query = container.searchBar.getInput().getText()
            if (query != null && query.length > 0 && container.searchResultView.visibility == View.VISIBLE) {
                // 距上次离开超过一分钟则清空输入，否则全选旧关键字
                if (System.currentTimeMillis() - container.sentinelTime > 60000L) {
                    container.searchBar.getInput().setText("")
                } else {
                    container.searchBar.getInput().selectAll()
                }
            }

            // Every new intent sets mode "1" and refreshes the zero page, whatever state came
            // before.
            container.searchMode = "1"
            container.zeroPageView.refresh()
        }

        val nlpManager = NlpManager.instance
        val scope = nlpManager.supportScope
        ThreadPools.cpuExecutor.execute(
            DeferredTask(
                scope,
                2,
                nlpManager
            )
        )
    }

    public fun onPauseSearch() {
        // Set before the null check, so the pause flag holds even when there is no container.
        dismissed = true
        val container = searchContainer ?: return
        if (container.contentHelper?.isShowing == true) {
            container.contentHelper?.dismiss()
        }
        if (container.searchBar != null) {
            val searchResultPage = container.searchResultView
            val directedSearchResultPage = container.directedBranchSearchResultPage
            if ((searchResultPage != null && searchResultPage.visibility == View.VISIBLE) || (directedSearchResultPage != null && directedSearchResultPage.visibility == View.VISIBLE)) {
                // 停留在结果页时记录当前关键字
                val query = container.searchBar.input.text.toString()
                if (!TextUtils.isEmpty(query)) {
                    QueryRecorder.record(query)
                }
            }
        }

        val finder = FinderHolder.instance
        AppFinder.reset()
        // Each ad component is told of index change 4 after the finder is reset.
        for (listener in finder.adComponents) {
            listener.onIndexChanged(4)
        }

        // Posted to the default EventBus, where main-thread subscribers such as onHideOverlay
        // receive it.
        EventBus.getDefault().post(HideOverlayEvent())
        container.searchBarController.hideInputMethod()
        // The time and the refresh flag are left for the next resume or new intent. Mode "5" marks
        // the pause.
        container.lastUpdateTime = System.currentTimeMillis()
        container.needsAdRefresh = true
        container.searchMode = "5"
    }

    /** The overlay's name for onResumeSearch, which its stop runs as the activity's onStop does. */
    public fun onStopSearch() {
        onResumeSearch()
    }

    public open fun onResumeSearch() {
        if (imeAnimation != null) {
            imeAnimation!!.isHidden = false
        }
        val container: SearchContainerView = this.searchContainer!!
        // onNewIntent compares against this to decide between clearing and selecting the old
        // query.
        container.sentinelTime = System.currentTimeMillis()
        SearchUtils.clearCaches()
        // Three tracker clocks are zeroed, while HotLaunchGaptimeEvent starts timing from this resume.
        SearchEventTracker.timestamp = 0L
        SearchSourceWharf.timestamp = 0L
        SearchActionTracker.timestamp = 0L
        HotLaunchGaptimeEvent.lastTime = System.currentTimeMillis()
    }

    public fun requestPermissionsWithCallback(
        permissions: Array<String?>?,
        requestCode: Int,
        callback: PermissionResultListener
    ) {
        // The listener is stored under its request code after the host is asked, so a result can
        // be matched back to it.
        val g = themeWrapper as ActivityHost
        g.requestPermissions(permissions, requestCode, callback)
        callbacks[requestCode] = callback
    }

    /**
     * Tries four dialogs in order and shows at most one: the privacy guide, the AI answer guide,
     * the local RAG confirm and the hint guide.
     */
    public fun showGuideDialogsIfNeeded() {
        val shouldShowPrivacy = SearchPrefs.isNeedShowGuidePage()
        val host = themeWrapper as ActivityHost
        if (shouldShowPrivacy) {
            val holder = TaggedWrapper(2, false)
            dialogHolder = holder
            val startupHelper = DispatchFunction(21)

            // When the holder already carries a dialog, it is reshown unless the host is
            // finishing. Otherwise a new dialog is built.
            if ((holder.target as AlertDialog?) != null) {
                if (!host.isFinishing) {
                    (holder.target as AlertDialog?)?.show()
                }
            } else {
                val context = host.context
                val isActivity = context is Activity
                val activity = if (isActivity) context as Activity else null
                if (activity == null || !activity.isFinishing) {
                    val windowManager =
                        OverlayManager.current().overlayWindow as SearchOverlayWindow?
                    if (isActivity || windowManager == null || windowManager.isShowing(OverlayState.SHOWN)) {
                        val placeholder = context.getString(
                            R.string.shortcut_launch_dialog_content,
                            "https://privacy.vendor.example/all/${Locale.getDefault()}",
                            "https://terms.vendor.example/doc/eula/${Locale.getDefault()}.html"
                        )
                        var textContent: CharSequence = ""
                        // If parsing fails, the prompt stays empty but the dialog is still built
                        // and shown.
                        try {
                            val parsedContent = Html.fromHtml(placeholder)
                            val spannableContent = SpannableStringBuilder(parsedContent)

                            // 将超链接替换为自定义的链接 span
                            val urlSpans = spannableContent.getSpans(
                                0, parsedContent.length, URLSpan::class.java
                            )
                            // Each link keeps its range but is handled by
                            // PrivacyGuideDialogUrlSpan instead of the default URLSpan.
                            for (urlSpan in urlSpans) {
                                val start = spannableContent.getSpanStart(urlSpan)
                                val end = spannableContent.getSpanEnd(urlSpan)
                                spannableContent.removeSpan(urlSpan)
                                val fileSpan = PrivacyGuideDialogUrlSpan(urlSpan.url)
                                spannableContent.setSpan(fileSpan,
                                    start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            }

                            // 为第一个下划线文本设置关闭 span
                            val underlineSpans = spannableContent.getSpans(
                                0, spannableContent.length, UnderlineSpan::class.java
                            )
                            // Only the first underlined range gets the close span. Any later ones
                            // keep plain underlines.
                            if (!underlineSpans.isNullOrEmpty()) {
                                val underlineSpan = underlineSpans[0]
                                val start = spannableContent.getSpanStart(underlineSpan)
                                val end = spannableContent.getSpanEnd(underlineSpan)
                                spannableContent.setSpan(PrivacyDialogCloseSpan(), start, end,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                            textContent = spannableContent
                        } catch (exception: Exception) {
                            textContent = ""
                        }

                        val dialogView = LayoutInflater.from(context).inflate(R.layout.global_search_appfinder_privacy_dialog, null)
                        val pfPrompt = dialogView.findViewById<TextView>(R.id.pf_prompt)
                        if (pfPrompt != null) {
                            pfPrompt.text = textContent
                            pfPrompt.highlightColor = pfPrompt.resources.getColor(2131102296)
                            pfPrompt.movementMethod = LinkMovementMethod.getInstance()
                            pfPrompt.isLongClickable = false
                        }

                        // The GAID checkbox is read by the positive button's listener. The opt-out
                        // box reports its changes through the holder.
                        val checkBox = dialogView.findViewById<CheckBox>(R.id.checkbox_suggest_gaid)
                        val checkBoxOptOut = dialogView.findViewById<CheckBox>(R.id.checkbox_opt_out_params)
                        if (checkBoxOptOut != null) {
                            checkBoxOptOut.setOnCheckedChangeListener(ToggleCheckedListener(holder, 1))
                        }

                        // On Android 14 and above a message theme is used. Below that, 0 leaves
                        // the builder's default theme.
                        val theme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) R.style.Theme_Global_Search_Dialog_Msg else 0
                        val builder = AlertDialog.Builder(context, theme)
                        builder.setTitle(R.string.shortcut_launch_dialog_title)
                        builder.setView(dialogView)
                        // The dialog cannot be cancelled, so one of the two buttons must close it.
                        builder.setCancelable(false)
                        builder.setNegativeButton(R.string.mpd_already_know, MultiClickListener(startupHelper, this))
                        builder.setPositiveButton(R.string.pixalate_dialog_positive_btn_name, ConfirmClickListener(checkBox, this, startupHelper))

                        val dialog = builder.create()
                        holder.target = dialog
                        // show can throw if the window is gone. The failure is passed on to
                        // wrapFailure instead of crashing here.
                        try {
                            dialog.show()
                        } catch (exception: Throwable) {
                            ThrowableUtils.wrapFailure(exception)
                        }
                    }
                }
            }
        } else if (shouldShowAiAnswerGuide()) {
            if (!host.isFinishing) {
                val windowManager =
                    OverlayManager.current().overlayWindow as SearchOverlayWindow?
                if (host.context is Activity || windowManager == null || windowManager.isShowing(OverlayState.SHOWN)) {
                    // A showing guide is dismissed and the same instance is then shown again. A
                    // new dialog is only built when none exists.
                    if (aiAnswerGuideDialog != null && aiAnswerGuideDialog!!.isShowing) {
                        aiAnswerGuideDialog!!.dismiss()
                    }
                    if (aiAnswerGuideDialog == null) {
                        val context = host.context
                        val view = LayoutInflater.from(context).inflate(
                            R.layout.global_search_ai_answer_guide_dialog, null)
                        view.findViewById<View>(R.id.dialog_no_btn)
                            .setOnClickListener(CarouselItem(this, 0))
                        view.findViewById<View>(R.id.dialog_yes_btn)
                            .setOnClickListener(CarouselItem(this, 1))
                        val builder = AlertDialog.Builder(context)
                        builder.setTitle(context.getString(R.string.ai_answer_guide_dialog_title))
                        builder.setView(view)
                        builder.setCancelable(false)
                        aiAnswerGuideDialog = builder.create()
                    }
                    try {
                        aiAnswerGuideDialog!!.show()
                    } catch (exception: Exception) {
                        Logger.debug("UiController", "showAiAnswerGuideDialogIfNeed: ${exception.message}")
                    }
                    // The log and the show event are sent even if show threw.
                    Logger.warn("Guide", "showAiAnswerGuideDialogIfNeed: show")
                    PlainSearchEvent("ai_answer_window_show").report()
                }
            }
        } else if (CommonUtils.isLocalRagEnabled()) {
            Logger.warn("Guide", "showFeatureOrPermissionDialogIfNeed: show rag dialog")
            // The RAG confirm has no finishing or overlay check and goes straight to the shared
            // confirm helper.
            val recentDialog = DispatchingFunction(this, 17)
            CommonUtils.showConfirmDialog(host.context, recentDialog)
        } else if (shouldShowHintGuide()) {
            // This check uses the static instance's host, which may not be this controller's host.
            val current = instance
            if (current != null && !(current.themeWrapper as ActivityHost).isFinishing) {
                val windowManager = OverlayManager.current().overlayWindow as SearchOverlayWindow?
                if (host.context is Activity || windowManager == null || windowManager.isShowing(OverlayState.SHOWN)) {
                    val dialogHelper = AppUtils.dialogHelper
                    var promptContext = host.context
                    val message = host.context.getString(R.string.spring_tips)
                    val positiveLabel = host.context.getString(R.string.msb_cancel)
                    val positiveListener = HintClickListener(1)
                    val dismissListener = SettingsCallback(1)
                    // Any dialog still held by the shared helper is dismissed before it is
                    // replaced.
                    val previousDialog = dialogHelper.dialog
                    if (previousDialog != null) {
                        previousDialog.dismiss()
                    }
                    // A non-Activity context borrows the overlay controller's host context.
                    // requireNonNull throws if the overlay has no controller.
                    if (promptContext !is Activity) {
                        val controller = OverlayManager.current().uiController as UiController?
                        Objects.requireNonNull(controller)
                        promptContext = (controller!!.themeWrapper as ActivityHost).context
                    }
                    val builder = AlertDialog.Builder(promptContext, 2132017170)
                    builder.setTitle(message)
                    builder.setCancelable(true)
                    builder.setPositiveButton(positiveLabel, positiveListener)
                    builder.e()
                    builder.t()
                    builder.setOnDismissListener(dismissListener)
                    val dialog = builder.create()
                    dialogHelper.dialog = dialog
                    // Stored in the shared helper before it is shown, so the next hint dialog can
                    // dismiss it.
                    dialog.show()
                }
            }
        }
    }

    /**
     * Checks each condition in turn and logs why it stops: finishing or paused, cloud control off,
     * no NLP support, no application, settings switch not 1, or permission not agreed. If all
     * pass, it posts the task to the container.
     */
    public fun showSettingSwitchDialogIfNeeded() {
        val controller = UiController.instance ?: return
        // Finishing is checked on the static instance's host, but the pause flag on this
        // controller.
        if ((controller.themeWrapper as ActivityHost).isFinishing || (this.dismissed)) {
            return
        }
        val nlpManager = NlpManager.instance
        val nlpEnabled = nlpManager.isEnabled()
        if (!nlpEnabled) {
            Logger.info("qsb.NLPManager", "needShowSettingSwitchDialog 不弹出: 云控关闭")
            return
        }
        val nlpSupported = nlpManager.supportScope
        // Example: a scope of 0 or below means NLP is unsupported, so no dialog is shown.
        if (nlpSupported <= 0) {
            Logger.info("qsb.NLPManager", "needShowSettingSwitchDialog 不弹出: NLP unsupport")
            return
        }
        val hasApplication = nlpManager.application != null
        if (!hasApplication) {
            Logger.info("qsb.NLPManager", "needShowSettingSwitchDialog 不弹出: application is null")
            return
        }
        val needsSetting = nlpManager.getSettingSwitch() == 1
        if (!needsSetting) {
            Logger.info("qsb.NLPManager", "needShowSettingSwitchDialog 不弹出: 有全搜设置但是没打开")
            return
        }
        // Defaults to true, so a missing key counts as agreed.
        val permissionAccepted = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
            .getBoolean("nlp_permission_dialog_agree", true)
        if (!permissionAccepted) {
            Logger.info("qsb.NLPManager", "needShowSettingSwitchDialog 不弹出: 全搜权限弹窗未同意")
            return
        }
        val container = searchContainer ?: return
        // Posting runs the task on the container's UI thread after the current work finishes.
        container.post(SearchViewTask(container, 2))
    }

    public fun scheduleSettingsUpdate() {
        val acceptedAgreementTime = SearchPrefs.isAgreementAccepted()
        if (acceptedAgreementTime) {
            val context = this.context
            val workManager = WorkManager.getInstance(context)
            val oneTimeWorkRequest = OneTimeWorkRequest.Builder(UpdateSettingsWorker::class.java).build()
            val list = listOf(oneTimeWorkRequest)
            // With KEEP, a second call while "update_settings_worker" is still pending or running
            // is dropped. Two quick calls therefore start one worker.
            workManager.beginUniqueWork("update_settings_worker", ExistingWorkPolicy.KEEP, list).enqueue()
        }
    }

    /**
     * The deferred work that opening the screen skips until the agreement is accepted, run once
     * it is: the NLP import on the CPU pool, skipped when there is no helper.
     */
    public fun onSearchStarted() {
        val helper = this.helper ?: return
        ThreadPools.cpuExecutor.execute(app.search.SsmlImportTask(16, NlpManager.instance, helper))
    }

    public companion object {
        /**
         * Holds a controller, and so an activity context, in a static field, which is why the lint
         * warning is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var instance: UiController? = null

        /**
         * The system's terms agreement time, read once; -1 until read.
         */
        @JvmField
        var cachedAgreeTime = -1L

        @JvmStatic
        public fun fromContext(context: Context): UiController? {
            if (context is ActivityHost) {
                return context.getPermissionHelper()
            }
            return instance
        }

        @JvmStatic
        public fun shouldShowAnyGuide(): Boolean {
            if (SearchPrefs.isNeedShowGuidePage()) {
                return true
            }
            if (shouldShowAiAnswerGuide()) {
                return true
            }
            if (CommonUtils.isLocalRagEnabled()) {
                return true
            }
            return shouldShowHintGuide()
        }

        @JvmStatic
        public fun shouldShowAiAnswerGuide(): Boolean {
            if (!SearchPrefs.isAiAnswerFunctionEnabled()) {
                Logger.warn("UiController", "AI guide show returned false: ShowAiAnswer")
                return false
            }
            if (!(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("ai_answer_guide_dialog_need_show_5", true)) {
                Logger.warn("UiController", "AI guide show returned false: NeedShow")
                return false
            }
            if (!SearchPrefs.isAiAnswerSwitchOn()) {
                Logger.warn("UiController", "AI guide show returned false: ServiceAiAnswerFunctionOn")
                return false
            }
            val hasManualChoice = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).contains("switch_service_ai_answer")
            if (hasManualChoice) {
                Logger.warn("UiController", "AI guide show returned false: manual")
                return false
            }
            Logger.debug("UiController", "AI guide show returned true")
            return true
        }

        @JvmStatic
        public fun shouldShowHintGuide(): Boolean {
            val prefs = SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
            val isHintDialogNeedShow = prefs.getBoolean("hint_guide_dialog_need_show", true)
            val isGotHintConfig = prefs.getBoolean("hint_config_got", false)
            if (!isHintDialogNeedShow || !isGotHintConfig) {
                Logger.warn("MLOG", "Hint Guide show return false: isHintDialogNeedShow = $isHintDialogNeedShow" +
                        "isGotHintConfig = $isGotHintConfig")
                return false
            }
            if (!SearchPrefs.getSwitch("home_search_hint", true)) {
                Logger.warn("MLOG", "Hint Guide show return false: isSwitchOn")
                return false
            }
            return true
        }
    }
}
