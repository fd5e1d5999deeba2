package com.mi.ai.search.business.answers.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.min

/**
 * TextView that collapses to a small number of lines and fades the last line,
 * while supporting full expand/collapse.
 *
 * Properties:
 *  - [collapsedLines]: number of lines when collapsed (default: 5)
 *  - [enableFadeWhenCollapsed]: fade-out last line when collapsed (default: true)
 *  - [expanded]: whether text is expanded (no maxLines) (default: false)
 */
class FadeLastLineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs, android.R.attr.textViewStyle) {

    // Backing value of [collapsedLines]; setMaxLines writes it without invalidating or relayouting.
    private var collapsedLineCount: Int = 5

    /**
     * Number of lines displayed when collapsed.
     */
    var collapsedLines: Int
        get() = collapsedLineCount
        set(value) {
            // Values below 1 are raised to 1, so collapsed text always keeps at least one line.
            collapsedLineCount = if (value < 1) 1 else value
            updateMaxLines()
            invalidate()
            requestLayout()
        }

    /**
     * Whether to apply the fade effect on the last line when collapsed.
     */
    var enableFadeWhenCollapsed: Boolean = true

    /**
     * Whether the text is currently expanded.
     * When true, the text can be fully displayed without the line limit.
     */
    var expanded: Boolean = false
        set(value) {
            field = value
            updateMaxLines()
            invalidate()
            // Layout changes may be needed when toggling expand/collapse.
            requestLayout()
        }

    init {
        updateMaxLines()
    }

    /**
     * Sync the underlying TextView max lines configuration with
     * either "unlimited" or the configured [collapsedLines].
     */
    fun updateMaxLines() {
        // Calls super.setMaxLines directly, because the override below would store Int.MAX_VALUE
        // into collapsedLineCount.
        if (expanded) {
            // When expanded, do not limit the number of lines.
            super.setMaxLines(Int.MAX_VALUE)
        } else {
            // When collapsed, limit the number of lines.
            super.setMaxLines(collapsedLines)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Before the first layout pass there is no Layout to take line positions from, so draw
        // normally.
        val layout = layout ?: run {
            super.onDraw(canvas)
            return
        }

        if (!enableFadeWhenCollapsed) {
            super.onDraw(canvas)
            return
        }

        val lineCount = layout.lineCount
        if (expanded || lineCount <= collapsedLines) {
            // No fade in two cases:
            // 1) expanded → show full content
            // 2) actual line count is not larger than collapsed lines
            super.onDraw(canvas)
            return
        }

        // Here lineCount exceeds collapsedLines, so target is collapsedLines. For example, 8 lines
        // collapsed to 5 gives last visible index 4.
        val target = min(lineCount, collapsedLines)
        if (target <= 0) {
            super.onDraw(canvas)
            return
        }

        // Use the last visible line index when collapsed.
        val lastLineIndex = target - 1

        val paddingLeft = totalPaddingLeft
        val paddingTop = totalPaddingTop
        val paddingRight = totalPaddingRight

        val lineTopWithoutPadding = layout.getLineTop(lastLineIndex)
        val lineBottomWithoutPadding = layout.getLineBottom(lastLineIndex)

        // Layout coordinates start below the top padding, so add totalPaddingTop to get view
        // coordinates.
        val lineTop = paddingTop + lineTopWithoutPadding
        val lineBottom = paddingTop + lineBottomWithoutPadding

        // Clip to draw "upper part" (all lines before the last one) normally.
        val clipSave = canvas.save()
        // Everything above the last visible line goes through the normal TextView draw. The last
        // line is left out here and redrawn faded below.
        canvas.clipRect(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            lineTop.toFloat()
        )
        super.onDraw(canvas)
        canvas.restoreToCount(clipSave)

        // Compute the text shown on the last line (plus an ellipsis if the line was cut), so we can redraw it with fade.
        val lineStart = layout.getLineStart(lastLineIndex)
        val lineEnd = layout.getLineEnd(lastLineIndex)
        val ellipsisCount = layout.getEllipsisCount(lastLineIndex)

        // Ellipsized characters stay inside the line's range, so subtract them. For example, a
        // line 100..140 with 6 ellipsized characters shows 100..134.
        val visibleEnd = lineEnd - ellipsisCount
        val fullText = text ?: ""

        val lineText: String = if (visibleEnd > lineStart) {
            // A single ellipsis character stands in for all of the cut characters.
            fullText.subSequence(lineStart, visibleEnd).toString() + if (ellipsisCount > 0) "…" else ""
        } else if (ellipsisCount > 0) {
            // Edge case: no visible characters, only ellipsis.
            "…"
        } else {
            ""
        }

        val lineLeftInView = paddingLeft + layout.getLineLeft(lastLineIndex)
        val baselineInView = paddingTop + layout.getLineBaseline(lastLineIndex)

        // Build vertical gradient: current text color → transparent.
        val baseColor = currentTextColor
        // Masking off the top byte keeps RGB and sets alpha to 0. For example, 0xFF333333 fades to
        // 0x00333333.
        val colors = intArrayOf(
            baseColor,
            baseColor and 0x00FFFFFF // same color, alpha = 0
        )
        val positions = floatArrayOf(0f, 1f)

        // The gradient spans only the last line, with full color at its top and transparent at its
        // bottom. CLAMP holds the end colors outside that band.
        val shader = LinearGradient(
            0f,
            lineTop.toFloat(),
            0f,
            lineBottom.toFloat(),
            colors,
            positions,
            Shader.TileMode.CLAMP
        )

        val basePaint = paint
        // Copying the paint keeps size, typeface and color, and leaves the view's own paint
        // without the shader.
        val fadePaint = TextPaint(basePaint).apply {
            this.shader = shader
        }

        // Clip to draw only the last line, with gradient fade.
        val fadeSave = canvas.save()
        // Clipping to the last line's band keeps the faded redraw from spilling into neighbouring
        // lines.
        canvas.clipRect(
            lineLeftInView.toFloat(),
            lineTop.toFloat(),
            (width - paddingRight).toFloat(),
            lineBottom.toFloat()
        )

        // The line is drawn as a plain string, so spans on it are not reproduced in the faded
        // copy.
        canvas.drawText(
            lineText,
            0,
            lineText.length,
            lineLeftInView.toFloat(),
            baselineInView.toFloat(),
            fadePaint
        )

        canvas.restoreToCount(fadeSave)
    }

    /**
     * Override setMaxLines so that our [collapsedLines] configuration
     * stays in sync if someone calls a standard maxLines API.
     *
     * When NOT expanded, we still enforce the limit via maxLines.
     */
    override fun setMaxLines(maxlines: Int) {
        collapsedLineCount = if (maxlines < 1) 1 else maxlines
        // updateMaxLines will then either (a) apply collapsedLines if collapsed,
        // or (b) leave expanded state unchanged.
        updateMaxLines()
    }
}
