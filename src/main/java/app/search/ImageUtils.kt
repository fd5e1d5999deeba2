package app.search

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.MotionEvent
import android.widget.ImageView
import androidx.camera.core.ImageProcessingUtil
import app.cache.base.SearchSourceHarbor
import app.drag.DragTarget
import app.expression.AndExpression
import app.expression.ArrayAccessExpression
import app.expression.Assignment
import app.expression.BooleanExpression
import app.expression.CallExpression
import app.expression.DivisionExpression
import app.expression.DoubleExpression
import app.expression.ElvisExpression
import app.expression.EmptyExpression
import app.expression.EqExpression
import app.expression.Expression
import app.expression.ExpressionMetadata
import app.expression.ExpressionStatement
import app.expression.GtExpression
import app.expression.GteExpression
import app.expression.IdentifierExpression
import app.expression.LambdaExpression
import app.expression.ListExpression
import app.expression.LongExpression
import app.expression.LtExpression
import app.expression.LteExpression
import app.expression.MapExpression
import app.expression.MemberAccessExpression
import app.expression.MinusExpression
import app.expression.ModularExpression
import app.expression.MultiExpression
import app.expression.NegativeUnaryExpression
import app.expression.NotEqExpression
import app.expression.NotExpression
import app.expression.OrExpression
import app.expression.PlusExpression
import app.expression.PositiveUnaryExpression
import app.expression.PowerExpression
import app.expression.StatementExpression
import app.expression.StringExpression
import app.expression.TernaryExpression
import app.expression.TryExpression
import app.finder.adapter.IconLoadListener
import app.search.config2.SearchPrefs
import app.tracking.SuggestionLoader
import app.workflow.dto.WorkflowDefinition
import expression.codec.ExpressionProto
import java.io.Closeable
import java.util.Optional
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

abstract class ImageUtils {

    abstract fun canSwapPair(list: F0.h_2?, fromSlot: F0.d_2?, toSlot: F0.d_2?): Boolean

    abstract fun canSwapValues(list: F0.h_2?, slotA: Any?, slotB: Any?): Boolean

    abstract fun canSwapRange(list: F0.h_2?, start: F0.g_2?, end: F0.g_2?): Boolean

    abstract fun onDragDelta(delegate: DragTarget?, floatValue: Float, newValue: Float)

    abstract fun swapItems(slotA: F0.g_2?, slotB: F0.g_2?)

    abstract fun setOwnerThread(slot: F0.g_2?, thread: Thread?)

    companion object {
        @JvmField
        @Volatile
        var mainHandler: Handler? = null

        @JvmField
        var lastTapTime: Long = 0
        private const val DOUBLE_TAP_TIMEOUT: Long = 600

        @JvmStatic
        fun loadImage(model: Any?, imageView: ImageView, placeholderRes: Int, cornerRadius: Int) {
            // -1 for width, height and errorRes means unset. Caching is left on.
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
            transformation: D2.n_2<Bitmap>?
        ) {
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
            transformation: D2.n_2<Bitmap>?,
            useCache: Boolean?
        ) {
            if (context != null) {
                // A destroyed or finishing Activity is only detected on the main thread. Calls
                // from other threads go ahead regardless.
                if (Looper.myLooper() == Looper.getMainLooper() && context is Activity) {
                    if (context.isDestroyed || context.isFinishing) {
                        return
                    }
                }
                val baseRequest =
                    com.bumptech.glide.b_2.c(
                        context
                    )
                        .n(model).E()

                // useCache must not be null; loadImageWithDefaults always passes true.
                var requestBuilder = if (useCache!!) {
                    baseRequest.f(
                        F2.l_2.e
                    )
                } else {
                    baseRequest
                        .f(F2.l_2.b)
                        .C()
                }

                // A positive resource id wins over the drawable. Callers pass -1 or 0 to mean
                // none.
                requestBuilder = if (placeholderRes > 0) {
                    requestBuilder.v(placeholderRes)
                } else if (placeholder != null) {
                    requestBuilder.w(placeholder)
                } else {
                    requestBuilder
                }

                requestBuilder = if (errorRes > 0) {
                    requestBuilder.h(errorRes)
                } else if (errorDrawable != null) {
                    requestBuilder.i(errorDrawable)
                } else {
                    requestBuilder
                }

                // An explicit transformation overrides cornerRadius, so the rounded-corner
                // transform is only built when none is given.
                if (transformation != null) {
                    requestBuilder = requestBuilder.F(transformation)
                } else if (cornerRadius > 0) {
                    val corner = M2.z_2(cornerRadius)
                    requestBuilder = requestBuilder.F(
                        D2.g_2(
                            M2.h_2(), corner
                        )
                    )
                }

                if (imageLoadListener != null) {
                    requestBuilder = requestBuilder.R(imageLoadListener)
                }

                (if (width > 0 && height > 0) requestBuilder.u(
                    width,
                    height
                ) else requestBuilder).Q(
                    imageView
                )
            }
        }

        @JvmStatic
        fun toBitmap(image: B.b0_2): Bitmap {
            return when (image.N()) {
                PixelFormat.RGBA_8888 -> {
                    val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
                    // The buffer is rewound first because it may have been read before, and the
                    // copy starts from its current position.
                    image.e()[0].L().rewind()
                    ImageProcessingUtil.e(bitmap, image.e()[0].L(), image.e()[0].R())
                    bitmap
                }
                ImageFormat.YUV_420_888 -> ImageProcessingUtil.b(image)
                ImageFormat.JPEG,
                ImageFormat.JPEG_R -> {
                    require(isJpegFormat(image.N())) {
                        "Incorrect image format of the input image proxy: ${image.N()}"
                    }
                    val buffer = image.e()[0].L()
                    // The array is sized by capacity, not remaining, so the full buffer is decoded
                    // after rewinding.
                    val buffer2 = ByteArray(buffer.capacity())
                    buffer.rewind()
                    buffer.get(buffer2)
                    BitmapFactory.decodeByteArray(buffer2, 0, buffer2.size, null)
                        ?: throw UnsupportedOperationException("Decode jpeg byte array failed")
                }
                else -> throw IllegalArgumentException(
                    "Incorrect image format of the input image proxy: ${image.N()}, only " +
                        "ImageFormat.YUV_420_888 and PixelFormat.RGBA_8888 are supported"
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
            // Only a gap of 1 to 599 ms counts as a repeat, and a repeat does not refresh
            // lastTapTime. The window is therefore measured from the last accepted tap. A zero or
            // negative gap is accepted and resets the time.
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
            var interrupted = false
            // ExecutionException from the future propagates unchanged. A null future throws.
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
            // Insertion order is kept: imports come first, then each job's use. Repeated
            // identifiers are kept once.
            val identifiers = LinkedHashSet<Any?>()
            val imports = source.imports
            if (imports != null) {
                identifiers += imports
            }
            for (entry in source.jobs.values) {
                identifiers.add(entry.use)
            }
            return identifiers
        }

        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                // Without a pending exception, a failure in close propagates. With one, it is
                // attached as suppressed so the original exception is the one that surfaces.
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
            // toIndex equal to size is allowed, since it is an exclusive end.
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        @JvmStatic
        fun metadata(proto: ExpressionProto): ExpressionMetadata =
            ExpressionMetadata(proto.lineNumber, proto.columnNumber)

        @JvmStatic
        fun convertNode(proto: ExpressionProto): Expression = when (proto.type.ordinal) {
            0 -> EmptyExpression

            1 -> MapExpression(
                metadata(proto),
                proto.map.mapValues { (_, node) -> convertNode(node) }
            )

            2 -> ListExpression(
                metadata(proto),
                proto.list.map { convertNode(it) }
            )

            3 -> LongExpression(
                metadata(proto),
                proto.longValue!!
            )

            4 -> StringExpression(
                metadata(proto),
                proto.stringValue!!
            )

            5 -> DoubleExpression(
                metadata(proto),
                proto.doubleValue!!
            )

            6 -> BooleanExpression(
                metadata(proto),
                proto.booleanValue!!
            )

            7 -> IdentifierExpression(
                metadata(proto),
                proto.stringValue!!
            )

            8 -> ArrayAccessExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            9 -> MemberAccessExpression(
                metadata(proto),
                convertNode(proto.left!!),
                proto.stringValue!!
            )

            10 -> EqExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            11 -> PlusExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            12 -> MinusExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            13 -> PowerExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            14 -> MultiExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            15 -> ModularExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            16 -> DivisionExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            17 -> GtExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            18 -> GteExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            19 -> LtExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            20 -> LteExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            // This node is built without line and column metadata, unlike its siblings.
            21 -> ElvisExpression(
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            22 -> TernaryExpression(
                metadata(proto),
                convertNode(proto.condition!!),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            23 -> PositiveUnaryExpression(
                metadata(proto),
                convertNode(proto.left!!)
            )

            24 -> NegativeUnaryExpression(
                metadata(proto),
                convertNode(proto.left!!)
            )

            25 -> NotEqExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            26 -> AndExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            27 -> OrExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            28 -> NotExpression(
                metadata(proto),
                convertNode(proto.left!!)
            )

            29 -> CallExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            30 -> LambdaExpression(
                metadata(proto),
                proto.identifiers,
                convertNode(proto.left!!)
            )

            31 -> StatementExpression(
                proto.subStatements.map { statementProto ->
                    when (statementProto.type.ordinal) {
                        0 -> Assignment(
                            statementProto.identifier!!,
                            convertNode(statementProto.expression!!)
                        )

                        1 -> ExpressionStatement(
                            convertNode(statementProto.expression!!)
                        )

                        else -> throw Fc.w_2('\u0000', 20)
                    }
                },
                convertNode(proto.left!!)
            )

            // The second operand is optional here. Every other required child is asserted with !!
            // and fails on null.
            32 -> TryExpression(
                metadata(proto),
                convertNode(proto.left!!),
                proto.right?.let { convertNode(it) }
            )

            else -> throw Fc.w_2('\u0000', 20)
        }

        @JvmStatic
        fun reportSearchPageImpression(from: String) {
            val source = SearchSourceHarbor("search_page_imp")
            source.putParam("from", from)
            val showGameTab = SearchPrefs.getGameTabSwitch()
            (source.params as HashMap<String, Any?>).put("s_game_tab_switch", showGameTab)
            source.putParam("searchbox_location", SearchPrefs.getSearchboxLocation().toString())
            source.putParam("real_searchbox_location", SearchPrefs.getRealSearchboxLocation().toString())
            SuggestionLoader.updateOnMainThread(source, false, false, 3)
        }

        @JvmStatic
        val mHandler: Handler
            get() {
                // Double-checked creation: the volatile field lets later reads skip the lock. The
                // second null check inside the lock stops two threads from each creating a
                // handler.
                if (mainHandler != null) {
                    return mainHandler!!
                }
                synchronized(
                    ImageUtils::class.java,
                    block = {
                        if (mainHandler == null) {
                            // An async handler's messages are not held back by synchronization
                            // barriers on the main looper.
                            mainHandler = Handler.createAsync(Looper.getMainLooper())
                        }
                    })
                return mainHandler!!
            }

        @JvmStatic
        fun isFromSource(event: MotionEvent, source: Int): Boolean {
            // True only when every bit of source is set in the event's source, not just any one of
            // them.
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
