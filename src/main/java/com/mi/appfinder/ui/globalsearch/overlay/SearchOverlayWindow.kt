/*
 * Runs the search overlay as a window that behaves like an activity without being one: it takes
 * the window of a Dialog, binds it to the launcher's window token and adds its decor view to the
 * window manager itself. attach builds everything in a fixed order (window attributes, lifecycle
 * registry, fragment controller, content controller, listeners) and then adds the view; detach
 * hides the overlay, clears the lifecycle bits, removes the view and dismisses the dialogs it
 * tracked. The launcher's start and resume bits arrive through updateLifecycleState, which passes
 * start, resume, pause and stop on to the fragments, the registry and the content controller only
 * after showOverlay(1) has marked the window started. showOverlay, hideWindow and hideOverlay move
 * the state machine m_sm, while setTouchable, setFocusable and setWindowAlpha set the window flags
 * each state needs. Activity launches and permission requests are handed to DelegateActivity
 * through its static fields.
 */
package com.mi.appfinder.ui.globalsearch.overlay

import app.activity.ActivityHost
import android.app.Activity
import android.app.Dialog
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ActionMode
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.fragment.app.FragmentController
import androidx.fragment.app.FragmentHostCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.bridge.CallbackBridge
import delegate.ActivityResultListener
import delegate.PermissionCallback
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.view.animation.OS3AnimationStrategy
import com.xiaomi.onetrack.MiscHelpers
import app.overlay2.DelegateLauncher
import event.DisplayHub
import app.finder5.AppFinder
import app.finder5.FinderHolder
import app.permission.PermissionHelper
import host.DarkModeChangeEvent
import launcher.callback.LauncherOverlayCallback
import logging.Logger
import app.overlay.OverlayManager
import miuix.animation.Folme
import app.overlay.OverlayController
import app.overlay.OverlayListener
import app.overlay.OverlayState
import app.overlay.AnimationCanceler
import app.overlay.SearchOverlayContainer
import app.searchpage.SearchPage
import app.perf.PerformanceTracker
import app.permission2.PermissionHandler
import app.permission2.PermissionHost
import app.permission2.PermissionResultListener
import app.finder.json.ComponentHost
import app.finder2.MiuiSdkUtil
import task.HostAction
import app.search.ui.LoadTask
import app.search.ui.UiController
import app.util7.AppUtils
import app.util7.DelayConfig
import app.util7.SystemUiUtils

/**
 * Serves at once as context, lifecycle owner, view-model store owner and callback of the popped
 * window; attach replaces the theme given to the wrapper here by calling setTheme.
 */
public class SearchOverlayWindow(context: Context) : ContextThemeWrapper(context, 2132017794), LifecycleOwner, ViewModelStoreOwner, ActivityHost, PermissionHost, Window.Callback, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    /**
     * Created in attach; calling getViewModelStore before attach throws because the lateinit is
     * still unset.
     */
    private lateinit var viewModelStore: ViewModelStore
    // The overlay's Java classes (SearchOverlayHandler, OverlayController, the touch trackers) read
    // the window's parts as fields under these names; the m_ properties below are the same values.
    @JvmField
    var lifecycleRegistry: LifecycleRegistry? = null
    /**
     * Null until attach; getLifecycle, pause, resume, stop and updateLifecycleState dereference it
     * with !!, so none of them may run before attach.
     */
    var m_fragmentManager: LifecycleRegistry?
        get() = lifecycleRegistry
        set(value) { lifecycleRegistry = value }

    /**
     * The fragment controller built in attach. pause and stop wrap its dispatch calls in
     * try/catch; resume and the start branch of updateLifecycleState do not.
     */
    lateinit var m_controller: FragmentController
    /** The window's fragment host as the overlay controller and the zero page reach it. */
    @JvmField
    val lifecycleDelegate = app.lifecycle.LifecycleDelegate(this)
    /**
     * The content controller, created in attach. Key handling, applyConfiguration and the resume
     * branch of updateLifecycleState dereference it with !!, while pause, stop, resume and detach
     * skip it when it is null.
     */
    @JvmField
    var callbackBridge: DelegateLauncher? = null
    var m_contentView: DelegateLauncher?
        get() = callbackBridge
        set(value) { callbackBridge = value }

    /**
     * Returned by getPermissionHandler; lateinit, assigned in attach.
     */
    lateinit var m_root: PermissionHelper
    /**
     * Assigned by getContentView from the inflated layout; attach builds the hide animator only if
     * this is already set by then.
     */
    @JvmField
    var searchContainer: SearchContainerView? = null
    var m_searchContainer: SearchContainerView?
        get() = searchContainer
        set(value) { searchContainer = value }
    var m_hideWindowAnimator: CallbackBridge?
        get() = shiftAnimator
        set(value) { shiftAnimator = value }
    /** The window's hide animator as the overlay's fade frames and touch trackers name it (its target is the blur strategy). */
    @JvmField
    var shiftAnimator: CallbackBridge? = null
    /**
     * Dialogs currently showing, kept up to date by onShow and onDismiss; detach dismisses
     * whatever is left.
     */
    val m_dialogs: HashSet<DialogInterface?> = HashSet()
    @JvmField
    var attachCallback: LauncherOverlayCallback? = null
    var m_callback: LauncherOverlayCallback?
        get() = attachCallback
        set(value) { attachCallback = value }
    /**
     * The popped window's manager once attach has bound the launcher token. getSystemService
     * returns it for WINDOW_SERVICE, so views added through this context use the same token.
     */
    var m_windowManager: WindowManager? = null
    @JvmField
    var decorView: View? = null
    /**
     * The popped window's decor view while it is added to the window manager. detach sets it to
     * null, and after that onWindowAttributesChanged stops pushing layout updates.
     */
    var m_windowView: View?
        get() = decorView
        set(value) { decorView = value }
    /**
     * The container built by getContentView; dispatchSyntheticTouch sends its events here and does
     * nothing while this is null.
     */
    @JvmField
    var rootLayout: SearchOverlayContainer? = null
    var m_decorView: SearchOverlayContainer?
        get() = rootLayout
        set(value) { rootLayout = value }

    /**
     * A copy of the shift controller's range, taken and logged in attach.
     */
    var m_shiftRange  = 0.0F
    var m_usePeekProgress  = false

    /**
     * The lifecycle bits last applied by updateLifecycleState. It starts at DEFAULT_STATE, which
     * means neither started nor resumed.
     */
    @JvmField
    var windowState = DEFAULT_STATE
    var m_windowState: Int
        get() = windowState
        set(value) { windowState = value }
    var m_isInLauncher = true
    var m_ignoreConfigChange = false

    /**
     * The field and its accessors are kept under code shrinking, so the property can still be
     * reached by name at run time; the setter logs each value before storing it.
     */
    @field:Keep
    @get:Keep
    @set:Keep
    var blurRadius = 0
        set(blur) {
            MiscHelpers.logValue(blur, "setBlurRadius: ", "GlobalSearchOverlayWindow")
            field = blur
        }

    /**
     * A window taken from a Dialog that is not kept. Every dispatch, attribute write and flag
     * change in this class goes to this window.
     */
    val m_poppedWindow: Window

    var m_isViewAttached: Boolean
    var m_isInitialized: Boolean

    /**
     * Down time of the latest gesture. dispatchSyntheticTouch uses it as the downTime of each
     * event it creates, so those events belong to the same gesture.
     */
    @JvmField
    var touchDownTime = 0L
    @JvmField
    var touchDownX = 0
    @JvmField
    var touchDownY = 0
    /** Set between the launcher's startScroll and endScroll, while moves are synthesized. */
    @JvmField
    var scrolling = false
    var m_lastDownEventTime: Long
        get() = touchDownTime
        set(value) { touchDownTime = value }
    var m_lastDownX: Int
        get() = touchDownX
        set(value) { touchDownX = value }
    var m_lastDownY: Int
        get() = touchDownY
        set(value) { touchDownY = value }
    var m_performingSyntheticTouch: Boolean
        get() = scrolling
        set(value) { scrolling = value }

    val flags: Int
    /**
     * State machine holding HIDDEN, PEEKING or SHOWN. isShowing compares against its currentState,
     * and showOverlay and hideWindow move it.
     */
    val m_sm: ComponentHost
    val overlayController: ComponentHost
        get() = m_sm
    /**
     * Shifts the content by its shift range; applyConfiguration also feeds it the state machine's
     * progress when the range changes.
     */
    val m_controller1: OverlayController
    /**
     * The last configuration seen, seeded from the application's resources. applyConfiguration
     * diffs each new configuration against it and then overwrites it.
     */
    val m_lastConfiguration: Configuration
    /**
     * A main-looper handler given to the fragment host, so fragment work is posted to the main
     * thread.
     */
    val m_handler: Handler

    /**
     * Within this class it is set only by showOverlay(1) and cleared by hideWindow.
     * updateLifecycleState forwards lifecycle changes only while it is true.
     */
    @JvmField
    var started = false
    @JvmField
    var created = false
    var m_activityStarted: Boolean
        get() = started
        set(value) { started = value }
    var m_activityCreated: Boolean
        get() = created
        set(value) { created = value }
    /**
     * Set by resume; cleared by pause and hideWindow.
     */
    var m_activityResumed: Boolean

    /**
     * The popped window's context. It is used to build the DelegateActivity intents, the wallpaper
     * manager and the content frame.
     */
    val m_poppedWindowContext: Context
    @JvmField
    var displayState = 0
    var m_displayState: Int
        get() = displayState
        set(value) { displayState = value }

    /**
     * Order matters here: the dialog window must exist before its callback is set and before
     * m_poppedWindowContext reads its context.
     */
    init {
        this.m_poppedWindow = Dialog(context, 2132017794).window!!
        // Sends the window's key, touch, focus and attribute callbacks to this class.
        m_poppedWindow.setCallback(this)

        m_isViewAttached = true
        m_isInitialized = false

        m_lastDownEventTime = 0
        m_lastDownX = 0
        m_lastDownY = 0
        m_performingSyntheticTouch = false

        flags = 16
        m_sm = ComponentHost(this)
        m_controller1 = OverlayController(this)
        // Copied, so later changes to the application's configuration do not move the baseline
        // that applyConfiguration diffs against.
        m_lastConfiguration = Configuration(context.applicationContext.resources.configuration)
        m_handler = Handler(Looper.getMainLooper())

        m_activityStarted = false
        m_activityCreated = false
        m_activityResumed = false

        m_poppedWindowContext = m_poppedWindow.context

        m_displayState = 1
        m_isViewAttached = false
        m_isInitialized = true
        m_isInLauncher = false
    }

    // The names the overlay's Java classes read as fields: the gravity flags, the state machine and
    // the controller that shifts the content.
    @JvmField
    val stateFlags = flags
    @JvmField
    val overlayStateMachine = m_sm
    @JvmField
    val shiftController = m_controller1
    /** The window whose manager measures the display for the shift range. */
    @JvmField
    val activity: Window = m_poppedWindow

    // Flags of one opening, set by the touch trackers and the controller: visible while a drag
    // runs, opened once the pane has settled shown, intentHandled once that opening's new intent
    // reached the content. Nothing sets the others, which keep their defaults.
    @JvmField
    var visible = false
    @JvmField
    var opened = false
    @JvmField
    var intentHandled = false
    @JvmField
    var openPending = false
    @JvmField
    var openWithAnimation = false
    @JvmField
    var startHidden = false
    @JvmField
    var touchable = false
    @JvmField
    var alphaVisible = false
    @JvmField
    var shiftEnabled = false

    /** Entering SHOWN makes the window visible and focusable (for the keyboard); HIDDEN undoes both. */
    fun setShowing(showing: Boolean) = setWindowAlpha(showing)

    /**
     * Active means focusable; setFocusable skips the write when the flag already matches.
     */
    fun setActive(active: Boolean) = setFocusable(active)

    /** The start that startScroll runs on a window that was not created: it counts as created now. */
    fun onWindowStart() {
        created = true
    }

    /** Each opening delivers a new intent to the content once, as an activity's onNewIntent does. */
    fun handleNewIntent() {
        // The intent delivered is empty. intentHandled is set before delivery and is cleared only
        // by resetState.
        intentHandled = true
        m_contentView?.onNewIntent(Intent())
    }

    /**
     * Clears intentHandled and nothing else, so the next opening delivers an intent again.
     */
    fun resetState() {
        intentHandled = false
    }

    /** A closed pane pauses the search content, as the window's pause does. */
    fun onWindowClosed() {
        m_contentView?.onPauseSearch()
    }

    /**
     * Returns the content controller, which is null before attach.
     */
    override fun getPermissionHelper(): UiController? {
        return m_contentView
    }

    /**
     * Search key requests are refused in both overloads.
     */
    override fun onSearchRequested(): Boolean {
        return false
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return false
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return null
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        return null
    }

    /**
     * Ignored unless the overlay is SHOWN. Otherwise the target intent is stored in
     * DelegateActivity's static fields and DelegateActivity is started so that it launches the
     * target. Its result goes to a listener that drops it.
     */
    override fun startActivity(intent: Intent) {
        if (!isShowing(OverlayState.SHOWN)) {
            return
        }
        // A plain launch has no caller waiting: its result is dropped.
        val launcher = ActivityResultListener { _, _, _ -> }

        // All launch paths share these static fields, so only one request can be pending at a
        // time: a second request made before DelegateActivity reads them overwrites the first. The
        // permission fields are cleared so an older permission request is not replayed.
        DelegateActivity.initialized = false
        DelegateActivity.permissionCallback = null
        DelegateActivity.pendingPermissions = null
        DelegateActivity.pendingIntent = intent
        DelegateActivity.requestCode = -73746
        DelegateActivity.pendingAction = "for_activity_result"
        DelegateActivity.resultListener = launcher

        val overlayIntent = Intent(m_poppedWindowContext, DelegateActivity::class.java)
        // CLEAR_TASK only takes effect together with the NEW_TASK that startActivityInternal adds;
        // the two together clear any task DelegateActivity already has.
        overlayIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivityInternal(overlayIntent)
    }

    /**
     * This overload launches directly, with no SHOWN check and no DelegateActivity; the !! throws
     * on a null intent.
     */
    override fun startActivity(intent: Intent?, options: Bundle?) {
        val newTaskIntent = intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        super.startActivity(newTaskIntent, options)
    }

    /**
     * Picks dark or light status bar content from the system wallpaper's color hints. Dark is
     * chosen only when bit 0 of the hints is set and the window has FLAG_TRANSLUCENT_STATUS; every
     * other case gets light. Below Android S, or when the wallpaper reports no colors, nothing
     * changes. Errors are logged and swallowed.
     */
    fun updateStatusBarMode() {

        try {
            val wallpaperManager = WallpaperManager.getInstance(m_poppedWindowContext)
            val wallpaperColors = wallpaperManager.getWallpaperColors(1)
            if (wallpaperColors != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val supportsDarkText = (wallpaperColors.colorHints and 1) == 1
                val currentWindow = m_poppedWindow
                val translucentStatus: Boolean = (currentWindow.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                if (supportsDarkText && translucentStatus) {
                    MiuiSdkUtil.setStatusBarDarkMode(currentWindow)
                } else {
                    MiuiSdkUtil.setStatusBarLightMode(currentWindow)
                }
                return
            }
        } catch (e: Exception) {
            Logger.error("GlobalSearchOverlayWindow", "setStatusBarMode error, e=$e")
            return
        }
    }

    /**
     * Returns this window as the owner, so callers share the store created in attach.
     */
    override fun getViewModelStore2(): ViewModelStoreOwner {
        return this
    }

    /**
     * Must run on the main thread and once per window. It binds the window to the launcher token,
     * builds the lifecycle, the fragments and the content controller, registers listeners and adds
     * the decor view. The window starts transparent, untouchable and unfocusable, so nothing shows
     * until showOverlay is called.
     */
    fun attach(launcherOptions: Bundle, callback: LauncherOverlayCallback) {
        Log.d("LauncherOverlay.Window", "attach")
        
        m_callback = callback

        // The launcher must pass its layout params under "layout_params"; the !! throws if they
        // are missing.
        val layoutParams = launcherOptions.getParcelable<WindowManager.LayoutParams>("layout_params")!!
        val className = ComponentName(this, this.baseContext.javaClass).flattenToShortString()
        val token = layoutParams.token
        // Binds the window manager to the launcher's token. m_windowManager is read only after
        // this, so it adds views under that token.
        m_poppedWindow.setWindowManager(null, token, className, true)

        m_windowManager = m_poppedWindow.windowManager
        // Full screen, no dim behind, and the soft input resizes the content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        // Split touch and outside-touch watching on, fullscreen and blur-behind off
        layoutParams.flags = (layoutParams.flags or 0x840000) and 0x404.inv()
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        layoutParams.dimAmount = 0.0f
        layoutParams.gravity = Gravity.START
        layoutParams.type = WindowManager.LayoutParams.TYPE_DRAWN_APPLICATION
        layoutParams.title = "LauncherOverlayWindow:$packageName"
        m_poppedWindow.attributes = layoutParams
        m_poppedWindow.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
        Log.d("LauncherOverlay.Window", "onCreate")

        val point = Point()
        // Reads the real display size, which includes the system bars.
        m_windowManager!!.defaultDisplay.getRealSize(point)

        Math.max(point.x, point.y)
        // Starts hidden: zero alpha, no touch and no focus, until showOverlay and setShowing
        // change them.
        setWindowAlpha(false)
        setTouchable(false)
        setFocusable(false)
        m_activityCreated = true

        // Replaces the constructor's theme before any view is inflated through this context; the
        // content controller is created only after this.
        setTheme(2132018162)
        Log.d("LifecycleOverlayWindow", "Window --> onCreate")
        m_contentView = DelegateLauncher(this)
        viewModelStore = ViewModelStore()

        val registry = LifecycleRegistry(this)
        m_fragmentManager = registry
        var targetState = Lifecycle.State.CREATED
        // This must run on the main thread; the registry throws otherwise.
        registry.currentState = targetState

        // The window hosts its fragments the way an activity does, on the main handler, each
        // fragment with its own inflater (each sets its factory on it).
        val host = object : FragmentHostCallback<SearchOverlayWindow>(this, m_handler, 0) {
            override fun onGetHost(): SearchOverlayWindow = this@SearchOverlayWindow
            override fun onGetLayoutInflater(): LayoutInflater =
                LayoutInflater.from(this@SearchOverlayWindow).cloneInContext(this@SearchOverlayWindow)
        }

        m_controller = FragmentController.createController(host)

        m_controller.attachHost(null)

        // Moves the fragments to created.
        m_controller.dispatchCreate()

        m_root = PermissionHelper(this, HostAction(this, 4))

        val controller = m_contentView!!
        Logger.info("UiController", " onCreate")
        PerformanceTracker.measureColdStart("activity_create", "", LoadTask(controller, 1))
        // Records the dark mode in effect at creation. applyConfiguration compares against it to
        // detect a change.
        controller.launchRequested = AppUtils.isDarkMode

        val helper = AppUtils.dialogHelper
        // Both listeners are removed again in detach.
        DisplayHub.getInstance().addListener(helper)

        DisplayHub.getInstance().addListener(controller)


        val overlayManager = OverlayManager.getInstance()
        // Registers this window with OverlayManager; applyConfiguration reads it back from there.
        overlayManager.overlayWindow = this

        m_shiftRange = m_controller1.shiftRange
        Log.d("GlobalSearchOverlayWindow", "onCreate: setContentView mShiftRange: $m_shiftRange")
        val window = m_poppedWindow

        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.addFlags(536870912)

        // Acts only if getContentView has already built the container; when it has not, both this
        // step and the animator below are skipped.
        m_decorView?.let { it.dragHelper.noScroll = false }

        m_searchContainer?.let {
            // The hide animator exists only if the search container was already inflated.
            // hideOverlay and the resume branch of updateLifecycleState dereference it with !!.
            m_hideWindowAnimator = CallbackBridge(it, window, 2)
        }

        m_windowView = m_poppedWindow.decorView
        // A failing addView is logged and not rethrown, so attach still finishes and onSetup still
        // runs.
        try {
            m_windowManager!!.addView(m_windowView, m_poppedWindow.attributes)
        } catch (th: Throwable) {
            Log.d("LauncherOverlay.Window", "Throwable", th)
        }
        // As SearchActivity's onCreate ends: the controller's setup (the consent hand-off).
        controller.onSetup()
    }

    /**
     * Reverses attach. hideOverlay runs first and clears m_activityStarted, so the
     * updateLifecycleState(0) that follows only updates the bits and logs; pause and stop are not
     * forwarded from here. After that it removes the decor view, dismisses the tracked dialogs and
     * unregisters the DisplayHub listeners.
     */
    fun detach() {
        Log.d("LauncherOverlay.Window", "detach")
        hideOverlay(0)
        updateLifecycleState(0)
        try {
            m_windowManager!!.removeView(m_windowView)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        m_windowView = null

        val dialogs = m_dialogs
        if (dialogs.isNotEmpty()) {
            // The set is copied before it is cleared and the dialogs dismissed, so a dismissal
            // that calls back into onDismiss cannot change the set while it is being iterated.
            val dialogArr = dialogs.toTypedArray()
            dialogs.clear()
            for (dialogInterface in dialogArr) {
                dialogInterface!!.dismiss()
            }
        }
        DisplayHub.getInstance().removeListener(AppUtils.dialogHelper)
        m_contentView?.let { DisplayHub.getInstance().removeListener(it) }
        Log.d("LauncherOverlay.Window", "onDestroy")
    }

    /**
     * The dispatch methods hand events to the popped window's own view hierarchy; the !! throws on
     * a null event.
     */
    public override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return m_poppedWindow.superDispatchGenericMotionEvent(event!!)
    }

    public override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Every key release is offered to handleDeleteKey and then still
        // goes through back handling.
        if (event.action == KeyEvent.ACTION_UP) {
            m_contentView!!.handleDeleteKey(event.keyCode)
        }
       return handleBackKey(event)
    }

    public override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return m_poppedWindow.superDispatchKeyShortcutEvent(event!!)
    }

    public override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return false
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return m_poppedWindow.superDispatchTouchEvent(event)
    }

    public override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return m_poppedWindow.superDispatchTrackballEvent(event!!)
    }

    fun handleBackKey(event: KeyEvent): Boolean {
        // Only an uncanceled BACK release is consumed here. The matching key-down and
        // all other keys go to the window's normal dispatch.
        return if (event.keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_UP || event.isCanceled) {
            m_poppedWindow.superDispatchKeyEvent(event)
        } else {
            Log.d("LauncherOverlay.Window", "onBackPressed")
            // The content controller decides what BACK does; returning true marks the key as
            // consumed.
            m_contentView!!.handleClearOrBack()
            true
        }
    }

    /**
     * Pauses the fragments first, then the lifecycle registry, then the content. If either of the
     * first two fails, the error is printed, and the content is still paused and the resumed flag
     * still cleared.
     */
    fun pause() {
        Log.d("LifecycleOverlayWindow", "Window --> onPause")
        try {
            m_controller.dispatchPause()
            m_fragmentManager!!.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        m_contentView?.onPauseSearch()
        m_activityResumed = false
    }

    /**
     * Reports DelegateActivity as the component, so code that asks this host for its component
     * name sees that activity.
     */
    override fun getComponentName(): ComponentName {
        return ComponentName(packageName, DelegateActivity::class.java.name)
    }

    override fun getContext(): Context {
        return this
    }

    override fun getIntent(): Intent? {
        return null
    }

    override fun getLifecycle(): Lifecycle {
        return m_fragmentManager!!
    }

    /**
     * Before attach, when no window manager is set yet, the request falls back to the normal
     * service.
     */
    override fun getSystemService(str: String): Any? {
        if (Context.WINDOW_SERVICE == str) {
            val wm = m_windowManager
            if (wm != null) {
                return wm
            }
        }
        return super.getSystemService(str)
    }

    override fun getViewModelStore(): ViewModelStore {
        return viewModelStore
    }

    public override fun getWindow(): Window {
        return m_poppedWindow
    }

    /**
     * Runs in the reverse order of pause: first the content controller (unpaused, timed under
     * "activity_resume", then resumed), then the lifecycle registry, then the fragments.
     */
    fun resume() {
        Log.d("LifecycleOverlayWindow", "Window --> onResume")
        val controller = m_contentView
        if (controller != null) {
            controller.isPaused = false
            val task = LoadTask(controller, 0)
            PerformanceTracker.measureColdStart("activity_resume", SearchPage::class.java.simpleName, task)
            controller.onResumeSearch()
        }
        m_fragmentManager!!.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        m_controller.dispatchResume()
        m_activityResumed = true
    }

    /**
     * Uses the same guarded order as pause: fragments, then registry, then the content's stop,
     * which runs even if the first two fail.
     */
    fun stop() {
        Log.d("LifecycleOverlayWindow", "Window --> onStop")
        try {
            m_controller.dispatchStop()
            m_fragmentManager!!.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        m_contentView?.onStopSearch()
    }

    override fun isFinishing(): Boolean {
        return false
    }

    /**
     * Unlike startActivity, no CLEAR_TASK flag is set here, and the result comes back to
     * [listener].
     */
    override fun requestPermissions(permissions: Array<String?>?, requestCode: Int, listener: PermissionResultListener?) {
        if (!isShowing(OverlayState.SHOWN)) {
            return
        }
        // The grant results go to the caller's listener.
        val callback = PermissionCallback { _, requested, grantedPermissions, grantResults ->
            listener?.onRequestPermissionsResult(grantedPermissions, grantResults, requested)
        }

        // Clears the activity-result fields so that DelegateActivity only takes the permission
        // path.
        DelegateActivity.initialized = false
        DelegateActivity.resultListener = null
        DelegateActivity.pendingIntent = null
        DelegateActivity.pendingPermissions = permissions
        DelegateActivity.requestCode = requestCode
        DelegateActivity.pendingAction = "for_permission_result"
        DelegateActivity.permissionCallback = callback

        val overlayIntent = Intent(m_poppedWindowContext, DelegateActivity::class.java)
        startActivityInternal(overlayIntent)
    }

    override fun getPermissionHandler(): PermissionHandler {
        return m_root
    }

    /**
     * Both branches hide the overlay. Allowing swipes calls hideWindow(0), which only moves to
     * HIDDEN; refusing them calls hideOverlay(1), which also closes the animator, dismisses popups
     * and releases the touch exit.
     */
    override fun setAllowSwipe(allow: Boolean) {
        if (allow) {
            hideWindow(0)
        } else {
            hideOverlay(1)
        }
    }

    /**
     * Sends one created touch event straight to the overlay container, bypassing the window's
     * dispatch. Each event carries the last real down time, so the container sees one continuous
     * gesture. The event is recycled after dispatch, and nothing happens before getContentView has
     * built the container.
     */
    fun dispatchSyntheticTouch(action: Int, eventTime: Long, x: Int, y: Int) {
        m_decorView?.let { container ->
            val event = MotionEvent.obtain(m_lastDownEventTime, eventTime, action, x.toFloat(), y.toFloat(), 0)
            event.source = InputDevice.SOURCE_TOUCHSCREEN
            container.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /**
     * Builds the view tree: the inflated SearchContainerView goes inside a FrameLayout, which goes
     * inside a SearchOverlayContainer set as the window's content. The frame is handed to the
     * shift controller before computeShiftRange runs. Returns the search container, not the root
     * view.
     */
    override fun getContentView(): View {
        val searchContainer = LayoutInflater.from(this).inflate(2131623973, null) as SearchContainerView
        m_searchContainer = searchContainer

        val frameLayout = FrameLayout(m_poppedWindowContext)
        frameLayout.addView(searchContainer)

        val decorView = SearchOverlayContainer(this)
        decorView.systemUiVisibility = 1792
        m_decorView = decorView

        decorView.content = frameLayout
        decorView.addView(frameLayout)

        val controller = m_controller1
        controller.contentLayout = frameLayout
        val range = controller.computeShiftRange()
        controller.shiftRange = range.toFloat()


        m_poppedWindow.setContentView(decorView)
        m_decorView?.let { it.dragHelper.noScroll = false }

        return searchContainer
    }

    /**
     * Mode 1 also releases the touch exit on the animator; other modes skip that step. Requires
     * m_hideWindowAnimator, which attach creates only when the search container already existed.
     */
    fun hideOverlay(mode: Int) {
        val message = StringBuilder()
        message.append("hideOverlay: ")
        message.append(mode)
        Log.d("GlobalSearchOverlayWindow", message.toString())
        this.hideWindow(mode)
        val overlayManager = OverlayManager.getInstance()
        overlayManager.overlayVisible = false

        m_hideWindowAnimator!!.onClosed()
        m_contentView?.dismissPopups()

        if (mode == 1) {
            m_hideWindowAnimator?.releaseTouchExit()
        }
    }

    override fun onActionModeFinished(actionMode: ActionMode?) {}

    override fun onActionModeStarted(actionMode: ActionMode?) {}

    override fun onAttachedToWindow() {}

    override fun onContentChanged() {}

    override fun onCreatePanelMenu(featureId: Int, menu: Menu?): Boolean {
        return false
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return null
    }

    override fun onDetachedFromWindow() {}

    /**
     * Together with onShow, keeps m_dialogs up to date; a dialog is tracked only if this window is
     * registered as its show and dismiss listener.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        m_dialogs.remove(dialog)
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return false
    }

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        return true
    }

    override fun onPanelClosed(featureId: Int, menu: Menu?) {}

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return true
    }

    override fun onShow(dialog: DialogInterface?) {
        m_dialogs.add(dialog)
    }

    /**
     * The window calls this whenever its attributes are set, for example by setFocusable,
     * setTouchable, setWindowAlpha or attach. While the decor view is added, the attributes are
     * pushed to the window manager, so each flag change takes effect at once.
     */
    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        m_windowView?.let {
            m_windowManager?.updateViewLayout(it, attrs)
        }
    }

    /**
     * When the window gains focus while fully transparent and not SHOWN, it is made invisible and
     * untouchable again, so a hidden overlay stops taking touches. Losing focus does nothing.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            val window = m_poppedWindow
            if (window.attributes != null) {
                val winAlpha = window.attributes.alpha
                Log.i("GlobalSearchOverlayWindow", "window alpha = $winAlpha,isShowing = ${isShowing(OverlayState.SHOWN)}")
                Log.i("GlobalSearchOverlayWindow", "window attributes = ${window.attributes}")
                val wm = m_windowManager
                val view = m_windowView
                if (winAlpha == 0.0f && !isShowing(OverlayState.SHOWN) && wm != null && view != null) {
                    setWindowAlpha(false)
                    setTouchable(false)

                    // Pushed explicitly because both setters return early when the flags already
                    // match, and in that case write nothing.
                    wm.updateViewLayout(view, window.attributes)
                    Log.i("GlobalSearchOverlayWindow", "setTouchable,window attributes = ${window.attributes}")
                }
            }
        }
    }

    /**
     * Clears the started and resumed flags and touch first, then moves the state machine: mode 2
     * goes to PEEKING and any other mode to HIDDEN, with the mode passed along. Because started is
     * cleared, lifecycle changes are not forwarded again until showOverlay(1).
     */
    fun hideWindow(mode: Int) {
        m_activityStarted = false
        m_activityResumed = false

        Log.d("LauncherOverlay.SlidingWindow", "hideOverlay:$mode")

        setTouchable(false)
        val targetState: OverlayState

        val stateMachine = m_sm
        if (mode == 2) {
            targetState = OverlayState.PEEKING
        } else {
            targetState = OverlayState.HIDDEN
        }

        stateMachine.goToState(targetState, mode)
    }

    fun isShowing(state: OverlayState?): Boolean {
        return m_sm.currentState == state
    }

    /**
     * Steps run in this order: resources, the view tree, the shift range on an orientation or size
     * change, the baseline update, the finder release, the dark-mode refresh of the search UI, and
     * then the status bar and navigation bar colors.
     */
    fun applyConfiguration(configuration: Configuration) {
        resources.updateConfiguration(configuration, resources.displayMetrics)

        m_windowView?.dispatchConfigurationChanged(configuration)
        // Orientation or screen size changed: recompute the shift range and re-apply the current state
        if ((configuration.diff(m_lastConfiguration) and 0x480) != 0) {
            m_controller1.calculateShiftRange()

            val stateMachine = m_sm
            // Skipped while the state machine's animator still has an animation set.
            if ((stateMachine.animator as AnimationCanceler).animatorSet == null) {
                // When the state machine has no listeners, the shift controller is installed as
                // its only one.
                if ((stateMachine.settings as Array<OverlayListener>?) == null) {
                    stateMachine.settings = arrayOf<OverlayListener>((stateMachine.source as SearchOverlayWindow).m_controller1)
                }
                for (listener in stateMachine.settings as Array<OverlayListener>) {
                    val state = stateMachine.currentState as OverlayState
                    val controller = listener as OverlayController
                    // Moves the controller to the current state's target progress under the new
                    // range, then ends the scroll.
                    controller.onScroll(state.targetProgress())
                    controller.onScrollEnd()
                }
            }
        }

        m_lastConfiguration.setTo(configuration)

        val previousDelay = DelayConfig.delayMs
        val finderInitialized = AppFinder.initialized

        val holder = FinderHolder.instance
        holder.release()

        // Sets the shared delay value to 150; the resume branch of updateLifecycleState later
        // passes this value to the blur animation.
        DelayConfig.delayMs = 150

        Log.d("GlobalSearchOverlayWindow", "onConfigurationChanged: $configuration")
        val netUtil = m_contentView!!
        netUtil.toggleImeAnimation()

        val ctx = netUtil.context
        AppUtils.updateDarkMode(ctx)

        var needShowGuide = false
        // A dark-mode change is handled only when the controller's context is not an Activity.
        if (netUtil.launchRequested != AppUtils.isDarkMode &&
            ctx !is Activity
        ) {
            Logger.debug("UiController", "onConfigurationChanged: darkmode changed")
            netUtil.launchRequested = AppUtils.isDarkMode
            DisplayHub.getInstance().dispatch(DarkModeChangeEvent())


            // This cast throws if OverlayManager holds no window; the registered window's
            // lifecycle registry is then moved to STARTED.
            val current = OverlayManager.getInstance().overlayWindow as SearchOverlayWindow
            val fm  = current.m_fragmentManager
            if (fm != null) {
                fm.currentState = Lifecycle.State.STARTED
            }


            // Without a search container the method returns here, so the status bar and navigation
            // bar updates below are skipped on this path.
            val container = netUtil.searchContainer ?: return
            // While results are visible, input is disabled and the clear button's description is
            // reset.
            if (container.searchResultView.visibility == View.VISIBLE) {
                container.searchBar.setInputEnabled(false)
                container.setClearButtonDescription(container.searchBar.clear, false)
            }

            val adapter = container.zeroPageView.adapter
            if (adapter != null) {
                adapter.notifyDataSetChanged()
            }

            container.searchBar.resetState()
            // A content popup is dismissed if it is showing and is then dropped.
            val popup = container.contentHelper
            if (popup != null) {
                if (popup.isShowing) {
                    popup.dismiss()
                }
                container.contentHelper = null
            }

            // Guides are shown again only when the overlay is SHOWN, and only after its popups are
            // dismissed.
            val overlay = OverlayManager.getInstance().overlayWindow as SearchOverlayWindow?
            if (overlay != null && overlay.isShowing(OverlayState.SHOWN)) {
                netUtil.dismissPopups()
                needShowGuide = UiController.shouldShowAnyGuide()
            }

            if (needShowGuide) {
                netUtil.showGuideDialogsIfNeeded()
            }
        }

        this.updateStatusBarMode()

        val gestureNav = SystemUiUtils.isGestureNavEnabled(this)
        val targetWindow = m_poppedWindow
        // Gesture navigation gets an opaque bar: black in dark mode, white otherwise. Button
        // navigation gets a fully transparent bar.
        if (gestureNav) {
            if (AppUtils.isDarkMode) {
                targetWindow.navigationBarColor = Color.BLACK
            } else {
                targetWindow.navigationBarColor = Color.WHITE
            }
        } else {
            targetWindow.navigationBarColor = Color.TRANSPARENT
        }
    }

    // Bit 0 of the state means started, bit 1 means resumed
    fun updateLifecycleState(state: Int) {
        // A resume request implies started, so a requested state of 2 is stored as 3. From 0 to 2:
        // 3 is stored and the start branch runs, then the resume branch. From 3 to 1: only the
        // pause branch runs. From 3 to 0: pause, then stop. An equal state returns at once. Each
        // branch forwards to the fragments and the controller only while m_activityStarted is
        // true.
        val previous = m_windowState
        if (previous != state) {
            val wasStarted = (previous and 1) != 0
            val wasResumed = (previous and 2) != 0
            val startRequested = (state and 1) != 0
            val resumed = (state and 2) != 0
            val started = startRequested || resumed

            m_windowState = (if (resumed) 2 else 0) or (if (started) 1 else 0)

            if (!wasStarted && started) {
                Log.d("LauncherOverlay.Window", "onStart")
                Log.d("LifecycleOverlayWindow", "MiuiHome onStart: $m_activityStarted")
                if (m_activityStarted) {
                    Log.d("LifecycleOverlayWindow", "Window --> onStart")
                    m_controller.dispatchStart()
                    m_fragmentManager!!.handleLifecycleEvent(Lifecycle.Event.ON_START)

                    // On each start, this content controller becomes the active delegate in
                    // OverlayManager.
                    this.m_contentView?.let { OverlayManager.getInstance().activeDelegate = it }
                }
            }

            if (!wasResumed && resumed) {
                Log.d("GlobalSearchOverlayWindow", "onResume")
                val container: View? = m_contentView!!.searchContainer
                // The blur is restored only when the overlay is SHOWN and its search container
                // visible. The animator's target must be an OS3AnimationStrategy, or the cast
                // throws.
                if (container != null && isShowing(OverlayState.SHOWN) && container.visibility == View.VISIBLE) {
                    val targets = arrayOf<Any?>(m_hideWindowAnimator!!.target as OS3AnimationStrategy)
                    Log.d("OS3AnimationStrategy", "onResume:")
                    Folme.useValue(*targets).setTo("blurRadius", DelayConfig.delayMs)

                    val overlayManager = OverlayManager.getInstance()
                    overlayManager.overlayVisible = true
                    this.updateStatusBarMode()
                }

                Log.d("LauncherOverlay.Window", "onResume")
                Log.d("LifecycleOverlayWindow", "MiuiHome onResume: $m_activityStarted")
                if (m_activityStarted) {
                    this.resume()
                }
            }

            if (wasResumed && !resumed) {
                Log.d("LauncherOverlay.Window", "onPause")
                Log.d("LifecycleOverlayWindow", "MiuiHome onPause: $m_activityStarted")

                if (m_activityStarted) {
                    this.pause()
                }
            }

            if (wasStarted && !started) {
                Log.d("LauncherOverlay.Window", "onStop")
                Log.d("LifecycleOverlayWindow", "MiuiHome onStop: $m_activityStarted")
                if (m_activityStarted) {
                    this.stop()
                }
            }
        }
    }

    /**
     * Works like startActivity but keeps the caller's request code and sends the result to the
     * content controller. It sets no CLEAR_TASK, only the NEW_TASK added by startActivityInternal.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        if (!isShowing(OverlayState.SHOWN)) {
            return
        }

        // The result goes to this window's controller, as an activity's result goes to its own.
        val callback = ActivityResultListener { code, resultCode, data ->
            m_contentView?.handleActivityResult(code, resultCode, data)
        }

        DelegateActivity.initialized = false
        DelegateActivity.permissionCallback = null
        DelegateActivity.pendingPermissions = null
        DelegateActivity.pendingIntent = intent
        DelegateActivity.requestCode = requestCode
        DelegateActivity.pendingAction = "for_activity_result"
        DelegateActivity.resultListener = callback

        val overlayIntent = Intent(m_poppedWindowContext, DelegateActivity::class.java)
        startActivityInternal(overlayIntent)
    }

    /**
     * Unlike the other launch paths it has no SHOWN check, and it always returns true whether or
     * not DelegateActivity goes on to start the target.
     */
    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int): Boolean {
        DelegateActivity.initialized = false
        DelegateActivity.permissionCallback = null
        DelegateActivity.pendingPermissions = null
        DelegateActivity.pendingIntent = intent
        DelegateActivity.requestCode = -73746
        DelegateActivity.pendingAction = "for_activity_if_need"
        DelegateActivity.resultListener = null

        val overlayIntent = Intent(m_poppedWindowContext, DelegateActivity::class.java)
        overlayIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivityInternal(overlayIntent)
        return true
    }

    /**
     * Focusable means FLAG_NOT_FOCUSABLE is clear. The early return skips a
     * redundant attribute write, since each write calls back into onWindowAttributesChanged.
     */
    fun setFocusable(focusable: Boolean) {
        val window = m_poppedWindow
        if (focusable == ((window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0)) {
            return
        }
        if (focusable) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * While FLAG_NOT_TOUCHABLE is set, touches go to the windows behind. Returns
     * early when the window is already in the requested state.
     */
    fun setTouchable(touchable: Boolean) {
        val window = m_poppedWindow
        if (touchable == ((window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0)) {
            return
        }
        if (touchable) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * The window is only ever fully opaque or fully transparent. The attributes are written back
     * only on a change, and that write triggers onWindowAttributesChanged.
     */
    fun setWindowAlpha(visible: Boolean) {
        val window = m_poppedWindow
        val attributes = window.attributes
        val alpha: Float
        if (visible) {
            alpha = 1.0f
        } else {
            alpha = 0.0f
        }

        if (attributes.alpha != alpha) {
            attributes.alpha = alpha
            window.attributes = attributes
        }
    }

    /**
     * Makes the window touchable before moving to SHOWN. Only mode 1 marks the window started,
     * which is what lets updateLifecycleState forward start and resume; other modes show the
     * overlay without starting the lifecycle.
     */
    fun showOverlay(mode: Int) {
        Log.d("LauncherOverlay.SlidingWindow", "showOverlay:$mode")

        setTouchable(true)
        val sm = m_sm
        sm.goToState(OverlayState.SHOWN, mode)
        if (mode == 1) {
            m_activityStarted = true
        }
    }

    /**
     * Adds Intent.FLAG_ACTIVITY_NEW_TASK: this context is not an Activity, and starting an
     * activity from a non-Activity context without that flag throws.
     */
    fun startActivityInternal(intent: Intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        /**
         * In updateLifecycleState's bits, 0 means neither started nor resumed.
         */
        const val DEFAULT_STATE = 0
    }
}
