package io.branch.search.internal.image

import android.content.res.Resources
import android.util.TypedValue
import kotlin.math.roundToInt

/**
 * Converts [dp] density-independent pixels to whole pixels on this display.
 */
fun Resources.dpToPx(dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics).roundToInt()
