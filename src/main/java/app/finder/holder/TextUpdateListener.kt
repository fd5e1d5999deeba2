/*
 * Writes an animated int into a TextView. Type 0 shows the first n characters of finalText. Any
 * other type shows finalText followed by n dots.
 */
package app.finder.holder

import android.animation.ValueAnimator
import android.widget.TextView

class TextUpdateListener(
    private val textView: TextView,
    private val finalText: String,
    private val type: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                val progress = animation.animatedValue as Int
                // For example, 3 on "abcdef" gives "abc". The value must stay within 0 and the
                // text length.
                val substring = finalText.substring(0, progress)
                textView.text = substring
            }

            else -> {
                val count = animation.animatedValue as Int
                val base = finalText
                val n = count
                // For example, 2 gives finalText followed by "..".
                val dots = ".".repeat(n)
                val str = base + dots
                textView.text = str
            }
        }

    }
}
