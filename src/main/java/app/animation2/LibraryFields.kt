package app.animation2

import androidx.appcompat.widget.ActionBarOverlayLayout
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior

// The animator callbacks reset fields that appcompat and material keep to themselves; they are
// reached by name.

private fun libField(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

/** The behavior's running animator. */
var HideBottomViewOnScrollBehavior<*>.h: Any?
    get() = libField(HideBottomViewOnScrollBehavior::class.java, "currentAnimator").get(this)
    set(value) = libField(HideBottomViewOnScrollBehavior::class.java, "currentAnimator").set(this, value)

/** The layout's running action bar animator. */
var ActionBarOverlayLayout.C: Any?
    get() = libField(ActionBarOverlayLayout::class.java, "mCurrentActionBarTopAnimator").get(this)
    set(value) = libField(ActionBarOverlayLayout::class.java, "mCurrentActionBarTopAnimator").set(this, value)

/** Whether the layout is animating for a fling. */
var ActionBarOverlayLayout.p: Boolean
    get() = libField(ActionBarOverlayLayout::class.java, "mAnimatingForFling").getBoolean(this)
    set(value) = libField(ActionBarOverlayLayout::class.java, "mAnimatingForFling").setBoolean(this, value)
