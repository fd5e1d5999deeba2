package com.bumptech.glide

import android.content.Context

/** Glide's entry point under the name the feed's icon loads call: c(context) is Glide.with(context). */
object b_2 {
    @JvmStatic
    fun c(context: Context): RequestManager = Glide.with(context)
}
