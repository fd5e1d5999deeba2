/*
 * Static helpers for the search screen live in the companion object below. Image loads pass from
 * loadImage through loadImageWithDefaults into loadImageInternal, which builds one Glide request
 * from the cache, placeholder, error, transform, listener and size options. The other helpers
 * cover tap debouncing, blocking on futures, Optional access, workflow identifiers, closing
 * resources, index checks, impression reporting, a main-thread Handler, input sources and aspect
 * ratios. The only shared mutable state is mainHandler and lastTapTime.
 */
package app.search

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.MotionEvent
import android.widget.ImageView
import app.cache.base.SearchPageImpEvent
import app.finder.adapter.IconLoadListener
import app.search.config2.SearchPrefs
import app.tracking.SuggestionLoader
import app.workflow.dto.WorkflowDefinition
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.io.Closeable
import java.util.Optional
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

abstract class ImageUtils {

    companion object {
        /**
         * Created lazily by the mHandler getter. It is volatile so the getter's unlocked fast-path
         * read sees a fully published Handler.
         */
        @JvmField
        @Volatile
        var mainHandler: Handler? = null

        /**
         * Epoch milliseconds of the last tap that isRapidRepeat accepted. It is written only when
         * that call returns false.
         */
        @JvmField
        var lastTapTime: Long = 0
        private const val DOUBLE_TAP_TIMEOUT: Long = 600

        @JvmStatic
        fun loadImage(model: Any?, imageView: ImageView, placeholderRes: Int, cornerRadius: Int) {
            // The -1 values for width, height and errorRes count as unset, because
            // loadImageInternal only uses them when they are greater than 0.
            loadImageWithDefaults(
                imageView.context, model, imageView,
                -1, -1, placeholderRes,
                null, -1, null,
                cornerRadius, null, null
            )
        }

        @JvmStatic
        fun loadImageWithDefaults(
            context: Context?,
            model: Any?,
            imageView: ImageView,
            width: Int,
            height: Int,
            placeholderRes: Int,
            placeholder: Drawable?,
            errorRes: Int,
            errorDrawable: Drawable?,
            cornerRadius: Int,
            imageLoadListener: IconLoadListener?,
            transformation: Transformation<Bitmap>?
        ) {
            // Passing true selects DiskCacheStrategy.AUTOMATIC and leaves the memory cache on.
            loadImageInternal(
                context,
                model,
                imageView,
                width,
                height,
                placeholderRes,
                placeholder,
                errorRes,
                errorDrawable,
                cornerRadius,
                imageLoadListener,
                transformation,
                true
            )
        }

        @JvmStatic
        fun loadImageInternal(
            context: Context?,
            model: Any?,
            imageView: ImageView,
            width: Int,
            height: Int,
            placeholderRes: Int,
            placeholder: Drawable?,
            errorRes: Int,
            errorDrawable: Drawable?,
            cornerRadius: Int,
            imageLoadListener: IconLoadListener?,
            transformation: Transformation<Bitmap>?,
            useCache: Boolean?
        ) {
            if (context != null) {
                // The Activity check runs only on the main thread. A destroyed or finishing
                // Activity returns before any request is built, because Glide rejects loads for a
                // destroyed Activity.
                if (Looper.myLooper() == Looper.getMainLooper() && context is Activity) {
                    if (context.isDestroyed || context.isFinishing) {
                        return
                    }
                }
                val baseRequest =
                    Glide.with(
                        context
                    )
                        .load(model).dontAnimate()

                // useCache must be non-null, or the !! throws. False turns off both the disk cache
                // and the memory cache.
                var requestBuilder = if (useCache!!) {
                    baseRequest.diskCacheStrategy(
                        DiskCacheStrategy.AUTOMATIC
                    )
                } else {
                    baseRequest
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                }

                // A positive resource id wins over the Drawable, and an id of 0 or less falls
                // through to it. The error image below follows the same rule.
                requestBuilder = if (placeholderRes > 0) {
                    requestBuilder.placeholder(placeholderRes)
                } else if (placeholder != null) {
                    requestBuilder.placeholder(placeholder)
                } else {
                    requestBuilder
                }

                requestBuilder = if (errorRes > 0) {
                    requestBuilder.error(errorRes)
                } else if (errorDrawable != null) {
                    requestBuilder.error(errorDrawable)
                } else {
                    requestBuilder
                }

                // An explicit transformation overrides cornerRadius completely. For example, a
                // transformation plus radius 8 gives no rounding. A radius alone applies
                // CenterCrop first, then rounds the corners of the cropped bitmap.
                if (transformation != null) {
                    requestBuilder = requestBuilder.transform(transformation)
                } else if (cornerRadius > 0) {
                    val corner = RoundedCorners(cornerRadius)
                    requestBuilder = requestBuilder.transform(
                        MultiTransformation(
                            CenterCrop(), corner
                        )
                    )
                }

                // The listener and the size override, which needs both dimensions positive, are
                // applied last, just before into starts the load.
                if (imageLoadListener != null) {
                    requestBuilder = requestBuilder.listener(imageLoadListener)
                }

                (if (width > 0 && height > 0) requestBuilder.override(
                    width,
                    height
                ) else requestBuilder).into(
                    imageView
                )
            }
        }

        @JvmStatic
        fun isJpegFormat(format: Int): Boolean =
            format == ImageFormat.JPEG || format == ImageFormat.JPEG_R

        @JvmStatic
        fun isRapidRepeat(): Boolean {
            val now = System.currentTimeMillis()
            val diff = now - lastTapTime
            // A call 1 to 599 ms after the last accepted tap counts as a repeat and leaves
            // lastTapTime unchanged. For example, with taps at 1000, 1300 and 1700, the tap at
            // 1300 is a repeat, and 1700 (diff 700) is accepted and stored. A diff of 0 or less is
            // accepted too.
            return if (diff in 1 until DOUBLE_TAP_TIMEOUT) {
                true
            } else {
                lastTapTime = now
                false
            }
        }

        @JvmStatic
        @Throws(ExecutionException::class)
        fun getUninterruptibly(future: Future<Any?>?): Any? {
            // An interrupt does not end the wait: get is retried until the future completes. An
            // ExecutionException propagates, and a null future throws at the !!.
            var interrupted = false
            try {
                while (true) {
                    try {
                        return future!!.get()
                    } catch (err: InterruptedException) {
                        // Retry waiting
                        interrupted = true
                    }
                }
            } finally {
                // The interrupt flag is restored on the way out, whether a value was returned or
                // get threw, so callers higher up still see the interrupt.
                if (interrupted) {
                    // Restore interrupt status without swallowing
                    Thread.currentThread().interrupt()
                }
            }
        }

        @JvmStatic
        fun getOptionalOr(optional: Optional<Any?>, default: Any?): Any? {
            return if (optional.isPresent) optional.get() else default
        }

        @JvmStatic
        fun getOrNull(optional: Optional<Any?>): Any? {
            return optional.orElse(null)
        }

        @JvmStatic
        fun collectIdentifiers(source: WorkflowDefinition): LinkedHashSet<Any?> {
            // LinkedHashSet keeps the first-insertion order, imports first and then each job's use
            // value. Repeated identifiers are kept only once.
            val identifiers = LinkedHashSet<Any?>()
            val imports = source.imports
            if (imports != null) {
                identifiers.addAll(imports)
            }
            for (entry in source.jobs.values) {
                identifiers.add(entry.use)
            }
            return identifiers
        }

        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (closeException: Throwable) {
                        cause.addSuppressed(closeException)
                    }
                }
            }
        }

        @JvmStatic
        fun checkToIndex(toIndex: Int, size: Int) {
            // Only the upper bound is checked. toIndex equal to size is allowed, since it works as
            // an exclusive end.
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        @JvmStatic
        fun reportSearchPageImpression(from: String) {
            // String values go through putParam. The game tab switch value is placed directly into
            // the params map as it is.
            val source = SearchPageImpEvent("search_page_imp")
            source.putParam("from", from)
            val showGameTab = SearchPrefs.getGameTabSwitch()
            source.params.put("s_game_tab_switch", showGameTab)
            source.putParam("searchbox_location", SearchPrefs.getSearchboxLocation().toString())
            source.putParam("real_searchbox_location", SearchPrefs.getRealSearchboxLocation().toString())
            SuggestionLoader.updateOnMainThread(source, false, false, 3)
        }

        @JvmStatic
        val mHandler: Handler
            get() {
                // Double-checked locking: the fast path skips the lock, and the null check
                // repeated inside the lock ensures only one Handler is ever created.
                if (mainHandler != null) {
                    return mainHandler!!
                }
                synchronized(
                    ImageUtils::class.java,
                    block = {
                        if (mainHandler == null) {
                            // An async Handler's messages are not held back by the Looper's
                            // synchronization barriers.
                            mainHandler = Handler.createAsync(Looper.getMainLooper())
                        }
                    })
                return mainHandler!!
            }

        @JvmStatic
        fun isFromSource(event: MotionEvent, source: Int): Boolean {
            // Every bit of the requested source mask must be present in the event's source, not
            // just any one of them.
            return (event.source and source) == source
        }

        @JvmStatic
        fun rotateAspectRatio(rotationDegree: Int, ratio: Rational?): Rational? =
            if (rotationDegree == 90 || rotationDegree == 270) {
                ratio?.let { Rational(it.denominator, it.numerator) }
            } else {
                Rational(ratio!!.numerator, ratio.denominator)
            }
    }
}
