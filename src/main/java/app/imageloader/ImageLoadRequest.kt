/*
 * Starts loading an image URI into an ImageView, and must be called on the main thread. A missing
 * URI only shows the placeholder. A bitmap found under the request key is shown at once and
 * reports success. Otherwise the placeholder is shown and an ImageFetchAction carrying the
 * callback is handed off.
 */
package app.imageloader

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import app.dispatch2.AppUtils
import app.requests.RequestBuilder
import com.squareup.picasso3.Picasso
import java.util.concurrent.atomic.AtomicInteger

class ImageLoadRequest(val picasso: Picasso, uri: Uri) {

  val requestBuilder = RequestBuilder().apply {
    this.uri = uri
  }

  fun into(target: ImageView, callback: CompletionCallback?) {
    System.nanoTime()
    ImageUtils.checkMain()
    val uri: Uri? = requestBuilder.uri as Uri?
    if (uri == null) {
      picasso.c(target)

      // With no URI the callback is never invoked, so callers get neither success nor failure.
      AppUtils.setDrawableAndStart(
        target,
        if (placeholderResId != 0) picasso.g.getDrawable(placeholderResId) else placeholder
      )
      return
    }

    // The counter lives in the companion object, so it counts requests with a URI across every
    // instance, including those later served from memory.
    loadCount.getAndIncrement()
    var data = requestBuilder.build()

    val list = picasso.j_2
    // Each registered request transformer gets the request in turn
    for (transformer in list) {
      data = transformer.transformRequest(data)
    }

    // Serve from the memory cache when possible
    val bmp = picasso.b(data.key)

    if (bmp != null) {
      picasso.c(target)
      val loadResult = BitmapResult(bmp, LoadSource.MEMORY, 0)

      AppUtils.setImageResult(target, picasso.g, loadResult)

      callback?.onSuccess()
      return
    }

    AppUtils.setDrawableAndStart(
      target,
      if (placeholderResId != 0) picasso.g.getDrawable(placeholderResId) else placeholder
    )

    // Only the placeholder drawable, not the resource id, is passed to the action.
    picasso.a(
      ImageFetchAction(
        picasso = picasso,
        target = target,
        loadInput = data,
        placeholder = placeholder,
        callback = callback
      )
    )

  }

  /**
   * A nonzero resource id wins over the placeholder drawable, and both are read only when into()
   * runs, so set them first.
   */
  var placeholderResId: Int = 0
  var placeholder: Drawable? = null

  companion object {
    val loadCount = AtomicInteger()
  }
}
