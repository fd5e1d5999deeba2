package app.overlay

import android.content.Context
import android.content.res.Resources

// dp to px: in the given context's display metrics, or the system's.

@JvmName("floatDpToPx")
fun Float.dpToPx(context: Context): Int = SearchUtils.dpToPx(this, context)

fun Float.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun dpToPx(dp: Float, context: Context): Int = SearchUtils.dpToPx(dp, context)

fun dpToPx(dp: Int): Int = dp.toFloat().dpToPx()
