package com.mi.ai.search.business.answers.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.mi.ai.search.R
import app.coroutine2.UnsafeLazyImpl
import render.TextRenderer
import app.util4.ViewUtils
import app.tasks.AlphaSpan
import app.tasks.LazyServiceProvider
import app.tasks.TaskRunnable
import app.tasks.WindowLayoutListener

/**
 * A [TextView] that renders markdown with a lazily created [TextRenderer] and
 * reveals the rendered text over time. Once finished, the full text is shown
 * without [AlphaSpan]s and links become clickable.
 */
class TimedGradientMarkdownTypewriter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs, 0) {


    var charsPerTick = 4

    val fadeLength = 40

    // --- Font gradient alpha ---

    private val textColor = getResources().getColor(R.color.stylus_direction)
    init {
        setTextColor(textColor)
    }

    // --- Timing params for per-char life/morph ---

    /** Delay between new char batches appended */
    val revealDelayMs: Long = 20


    // --- Text state ---

    /** Full final text (rendered markdown) */
    var markdownText: CharSequence? = null

    var textLength = 0

    // number of chars revealed so far
    var revealedCount = 0

    /** Whether the animation has finished and we are fully static. */
    var finished = false

    /**
     * The index in the text before which everything should be visible
     */
    var lastRevealed = -1

    // --- Animation ticker ---

    private val handler = Handler(Looper.getMainLooper())
    val typingHandler: Handler get() = handler

    private val revealRunnable = TaskRunnable(this, 0)

    private val markwonLazy: UnsafeLazyImpl<Any?> = ViewUtils.newLazyInitializer<Any?>(
        LazyServiceProvider(context, 0)
    )

    init {
        viewTreeObserver.addOnGlobalLayoutListener(WindowLayoutListener(this, 0))
    }

    /**
     * The renderer is created on first access, not at construction.
     */
    private fun getMarkwon(): TextRenderer = markwonLazy.value as TextRenderer

    // --------------------------------------------------------------------
    // Public API
    // --------------------------------------------------------------------

    fun startTyping(fullMarkdown: String) {
        isLongClickable = false
        // Any reveal still pending from an earlier call is cancelled before the text is replaced.
        handler.removeCallbacks(revealRunnable)

        finished = false

        // If rendering fails for any reason, the raw markdown string is shown instead.
        val markdown = try {
            getMarkwon().render(fullMarkdown)
        } catch (e: Throwable) {
            fullMarkdown
        }

        markdownText = markdown
        textLength = markdown?.length ?: 0

        // revealedCount is never reset here. If it already covers the new length, the text is
        // shown at once; otherwise the reveal is posted with lastRevealed reset.
        if (revealedCount >= textLength) {
            revealedCount = textLength
            finished = true
            showFullText()
            enableInteraction()
        } else {
            lastRevealed = -1
            // The first tick runs on the main looper after this call returns, not synchronously.
            handler.post(revealRunnable)
        }
    }

    fun enableInteraction() {
        isLongClickable = true
        isFocusable = true
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Jump immediately to full text in stable mode.
     * Any AlphaSpan is removed.
     */
    fun showFullText() {
        val src = markdownText ?: SpannableStringBuilder("")
        // A new builder lets AlphaSpans be removed without modifying markdownText.
        val spannable = SpannableStringBuilder(src)

        val oldStaticSpans = spannable.getSpans(
            0,
            spannable.length,
            AlphaSpan::class.java,
        )
        for (s in oldStaticSpans) {
            spannable.removeSpan(s)
        }


        setTextColor(textColor)

        setText(spannable, TextView.BufferType.SPANNABLE)

        // Everything is marked visible so the reveal state matches the full text.
        lastRevealed = spannable.length
    }

    fun setTextInstant(fullMarkdown: String) {
        handler.removeCallbacks(revealRunnable)

        enableInteraction()

        val md = try {
            getMarkwon().render(fullMarkdown)
        } catch (e: Throwable) {
            fullMarkdown
        }

        markdownText = md
        textLength = md?.length ?: 0
        // The reveal is marked complete, so a later startTyping with text no longer than this
        // shows it instantly.
        revealedCount = textLength
        finished = true
        showFullText()

        enableInteraction()
    }

    // --------------------------------------------------------------------
    // Lifecycle cleanup
    // --------------------------------------------------------------------

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing the pending reveal stops further ticks once the view is detached.
        handler.removeCallbacks(revealRunnable)
    }

    companion object {
        const val DEFAULT_REVEAL_COUNT = 0
    }
}
