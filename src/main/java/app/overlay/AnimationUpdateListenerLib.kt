package app.overlay

import app.config.DelegatingAdapter
import app.finder.holder.AiRagViewHolder
import app.hermes.ShortcutAdapter
import app.fenvevik.DispatchingFunction
import android.animation.ValueAnimator
import android.view.View

/**
 * Kinds 1 and 2 of AnimationUpdateListener, which nothing creates (a shortcut list's redraw and an
 * AI answer row's height animation of another version). Kept whole and left out of the build.
 */
class AnimationUpdateListenerLib(private val kind: Int, private val target: Any, private val state: Any) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            1 -> {
                val adapter = target as DelegatingAdapter
                val strategy = adapter.delegate as ShortcutAdapter
                val topView = strategy.recyclerView.parent as View
                // Invalidating the RecyclerView's parent makes it redraw on every frame of the
                // animation.
                topView.invalidate()
            }

            2 -> {
                val value = animation.animatedValue as Float
                if (value > 0.0f) {
                    val holder = target as AiRagViewHolder
                    val lp = holder.layoutParams
                    // The height grows linearly from iconSize. For example, maxWidth 200, iconSize
                    // 48 and value 0.5 give 148. A value of 0 or below leaves the layout
                    // unchanged.
                    lp.height = (holder.maxWidth * value + holder.iconSize).toInt()
                    holder.itemView.layoutParams = lp
                }
                val callback = state as DispatchingFunction
                // The callback receives true only on a frame whose value is exactly 1.0, and false
                // on every other frame.
                callback(value == 1.0f)
            }

        }
    }
}
