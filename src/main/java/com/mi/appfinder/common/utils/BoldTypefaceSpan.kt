package com.mi.appfinder.common.utils

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Draws and measures the spanned text in the bold style of its current typeface. */
class BoldTypefaceSpan(context: Context) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) = bold(paint)

    override fun updateMeasureState(paint: TextPaint) = bold(paint)

    private fun bold(paint: TextPaint) {
        paint.typeface = Typeface.create(paint.typeface, Typeface.BOLD)
    }
}
