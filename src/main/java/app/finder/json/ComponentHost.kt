/*
 * Drives a search overlay between states when built with a window, and otherwise just stores seven
 * untyped fields for callers that read them by position. The overlay setup puts a transition
 * tracker in primary, a main-thread Handler in target, the window in source and HIDDEN in both
 * scheduler and value. goToState either moves every pane at once or asks buildTransition for an
 * AnimatorSet and posts its start. The settings array of pane listeners is built from the window's
 * controller the first time either path needs it, and both paths then share it.
 */
package app.finder.json

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.view.animation.BaseInterpolator
import android.view.animation.Interpolator
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow
import app.dispatch5.PendingActions as AnimatorBundle
import app.overlay.AnimationCanceler as TransitionState
import app.overlay.AnimationUpdateListener
import app.overlay.EndActionListener
import app.overlay.Interpolators
import app.overlay.OverlayController
import app.overlay.OverlayListener
import app.overlay.OverlayState
import app.overlay.OverlayStateAnimatorListener

/**
 * Holds state for several unrelated roles; [kind] selects which role the
 * general-purpose fields serve.
 */
class ComponentHost {
    /**
     * Chooses which role the untyped fields play; the window constructor sets 4 and the
     * no-argument constructor sets 0.
     */
    @JvmField
    val kind: Int

    @JvmField
    var primary: Any? = null

    @JvmField
    var target: Any? = null

    @JvmField
    var source: Any? = null

    @JvmField
    var cache: Any? = null

    @JvmField
    var settings: Any? = null

    @JvmField
    var scheduler: Any? = null

    @JvmField
    var value: Any? = null

    /** Kind 4: the state the overlay is in or heading to (scheduler). */
    val currentState: OverlayState?
        get() = scheduler as OverlayState?

    /** Kind 4: the transition in flight (primary). */
    val animator: Any?
        get() = primary

    /** Kind 4: the search screen of the overlay window (source). */
    val searchContainer: com.mi.appfinder.ui.globalsearch.SearchContainerView?
        get() = (source as SearchOverlayWindow).m_searchContainer

    constructor() {
        kind = 0
    }

    constructor(
        primary: Any?,
        target: Any?,
        source: Any?,
        cache: Any?,
        settings: Any?,
        scheduler: Any?,
        value: Any?,
        kind: Int,
    ) {
        this.kind = kind
        this.primary = primary
        this.target = target
        this.source = source
        this.cache = cache
        this.settings = settings
        this.scheduler = scheduler
        this.value = value
    }

    /**
     * scheduler holds the state being moved to, and value holds the state last fully applied by a
     * direct transition; both start as HIDDEN.
     */
    constructor(
        window: SearchOverlayWindow?,
    ) {
        kind = 4
        primary = TransitionState()
        cache = ArrayList<Any?>()
        value = OverlayState.HIDDEN
        scheduler = value
        // Bound to the main looper, so posted animation starts run on the UI thread.
        target = Handler(Looper.getMainLooper())
        source = window
    }

    /**
     * Adds one ObjectAnimator per pane to the bundle, plays them all together, and records the set
     * and its target state in the shared tracker so goToState can compare later requests against
     * it.
     */
    fun buildTransition(searchState: OverlayState, spec: AnimatorBundle): AnimatorSet? {
        if (settings as Array<OverlayListener?>? == null) {
            settings = arrayOf<OverlayListener?>((source as SearchOverlayWindow).m_controller1)
        }
        val panes = settings as Array<OverlayListener?>
        val length = panes.size
        var index = 0
        while (index < length) {
            val stepAnimators = spec.animators as ArrayList<Animator>
            val stepTransition = primary as TransitionState
            val pane = panes[index] as OverlayController
            val progress = searchState.targetProgress()
            // An exact float comparison: a pane already at 0.5 with a target of 0.5 gets only
            // onScrollEnd and no animator.
            if (java.lang.Float.compare(pane.progress, progress) == 0) {
                pane.onScrollEnd()
            } else {
                val animator = ObjectAnimator.ofFloat(pane, "paneProgress", pane.progress, progress)
                animator.addUpdateListener(AnimationUpdateListener(0, pane, stepTransition))
                // A user-controlled (pending) transition uses the linear curve, any other the
                // standard one. An interpolator stored under key 0 in the bundle overrides either.
                val interpolator: BaseInterpolator =
                    if (!stepTransition.hasPending) Interpolators.STANDARD else Interpolators.LINEAR
                // This duration was copied from the target state by goToState just before this
                // call.
                animator.duration = stepTransition.durationMillis
                animator.interpolator = (spec.interpolators as SparseArray<Interpolator>).get(0, interpolator)
                animator.addListener(EndActionListener(pane, 2))
                stepAnimators.add(animator)
            }
            index++
        }
        val animators = spec.animators as ArrayList<Animator>
        val transition = primary as TransitionState
        val set = AnimatorSet()
        set.playTogether(animators)
        // The end-action listener is attached only when the bundle queued actions.
        if (!(spec.actions as ArrayList<*>).isEmpty()) {
            set.addListener(EndActionListener(spec, 1))
        }
        set.addListener(OverlayStateAnimatorListener(this, searchState))
        transition.animatorSet = set
        transition.targetState = searchState
        set.addListener(transition)
        return transition.animatorSet
    }

    fun show(searchState: OverlayState, animFlag: Int) = goToState(searchState, animFlag)

    fun goToState(
        searchState: OverlayState,
        animFlag: Int,
    ) {
        Log.d(
            "SlidingPaneStateManager",
            "goToState:$searchState from ${scheduler}(${value}) animFlag=${animFlag}"
        )
        // A zero animFlag means the move is applied without animation.
        val useAnimation = animFlag != 0
        val window = source as SearchOverlayWindow
        val clearHistory = window.isShowing(searchState)
        val stateManager = primary as TransitionState

        // Nothing happens only if the window already shows the state, value already equals it, and
        // no conflicting transition is running. Example: HIDDEN is shown, value is HIDDEN and
        // animatorSet is null, so the call returns.
        if (!clearHistory || value !== searchState ||
            stateManager.animatorSet != null &&
            (stateManager.hasPending || !useAnimation || stateManager.targetState !== searchState)
        ) {
            stateManager.reset()
            // Bit 4 of animFlag sets finishing: a flag of 5 gives true, and 1 gives false.
            stateManager.finishing = (animFlag and 4) != 0

            if (!useAnimation) {
                // --- DIRECT TRANSITION ---
                scheduler = searchState
                // scheduler is set before applyEnter, and applyExit runs only after every pane has
                // been moved.
                searchState.applyEnter(window)
                if (settings as Array<OverlayListener?>? == null) {
                    settings = arrayOf<OverlayListener?>(window.m_controller1)
                }
                val panes = settings as Array<OverlayListener?>
                for (pane in panes) {
                    val slidingPane = pane as OverlayController
                    // Each pane jumps straight to the target progress and then ends its scroll.
                    slidingPane.onScroll(searchState.targetProgress())
                    slidingPane.onScrollEnd()
                }
                val navigationStack = cache as ArrayList<*>
                val backStackInnerCount = navigationStack.size - 1
                if (backStackInnerCount >= 0) {
                    navigationStack[backStackInnerCount]!!
                    throw ClassCastException()
                }

                if (searchState !== value) {
                    value = searchState
                }
                searchState.applyExit(window)
            } else {
                // --- ANIMATED TRANSITION ---
                stateManager.durationMillis = searchState.durationMillis
                // The start is deferred to the main thread. The identity check stops this set from
                // starting if a later goToState has already replaced the tracker's animatorSet.
                val set = buildTransition(searchState, AnimatorBundle())
                (target as Handler).post { if (stateManager.animatorSet === set) set?.start() }
            }
        }
    }

}
