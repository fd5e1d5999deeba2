package app.feed

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestListener

// Glide 4.12's request calls under the names the feed's icon loads use.

fun RequestManager.o(url: String?): RequestBuilder<Drawable> = load(url)

fun <T> RequestBuilder<T>.M_3(options: BaseRequestOptions<*>): RequestBuilder<T> = apply(options)

fun <T> RequestBuilder<T>.R(requestListener: RequestListener<T>?): RequestBuilder<T> = listener(requestListener)

fun <T> RequestBuilder<T>.F(transformation: Transformation<Bitmap>): RequestBuilder<T> = transform(transformation)

fun <T> RequestBuilder<T>.Q(view: ImageView) = into(view)
