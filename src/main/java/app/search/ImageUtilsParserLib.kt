/*
 * Turns a camera image proxy into a Bitmap and rebuilds an expression tree from its encoded proto
 * form, and declares abstract members that subclasses fill in. toBitmap picks a conversion by
 * comparing image.N() with pixel and image format constants. RGBA_8888 gets a direct copy into a
 * new bitmap, YUV_420_888 is handed to a library conversion, and JPEG is fully decoded from its
 * bytes. convertNode walks the proto by recursion, matches each node's type ordinal to one
 * expression class, and converts the children before it builds their parent. The two conversions
 * share no state.
 */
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
import app.cache.base.SearchPageImpEvent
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
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import expression.codec.ExpressionProto
import java.io.Closeable
import java.util.Optional
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * Left out of the build (README): what ImageUtils held of Guava's future
 * helper (the abstract compare-and-swap members), CameraX's image-to-bitmap conversion and the
 * workflow expression proto reader; nothing in the project calls or subclasses them. Moved here unchanged.
 */
abstract class ImageUtilsParserLib {

    /**
     * This member is declared abstract with no body, and the companion methods below never call it
     * or the other abstract members, so each subclass alone decides what they do.
     */
    abstract fun canSwapPair(list: F0.h_2?, fromSlot: F0.d_2?, toSlot: F0.d_2?): Boolean

    abstract fun canSwapValues(list: F0.h_2?, slotA: Any?, slotB: Any?): Boolean

    abstract fun canSwapRange(list: F0.h_2?, start: F0.g_2?, end: F0.g_2?): Boolean

    abstract fun onDragDelta(delegate: DragTarget?, floatValue: Float, newValue: Float)

    abstract fun swapItems(slotA: F0.g_2?, slotB: F0.g_2?)

    abstract fun setOwnerThread(slot: F0.g_2?, thread: Thread?)

    companion object {
        // The result comes from one of three branches chosen by image.N(). Any other value throws
        // IllegalArgumentException, and no bitmap is allocated first.
        @JvmStatic
        fun toBitmap(image: B.b0_2): Bitmap {
            return when (image.N()) {
                PixelFormat.RGBA_8888 -> {
                    // The bitmap takes the image's width and height before anything is copied into
                    // it.
                    val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
                    // The buffer is rewound first because it may have been read before, and the
                    // copy starts from its current position.
                    image.e()[0].L().rewind()
                    ImageProcessingUtil.e(bitmap, image.e()[0].L(), image.e()[0].R())
                    bitmap
                }
                // The YUV branch returns whatever ImageProcessingUtil.b gives back, with no extra
                // check here.
                ImageFormat.YUV_420_888 -> ImageProcessingUtil.b(image)
                // JPEG and JPEG_R share a single branch.
                ImageFormat.JPEG,
                ImageFormat.JPEG_R -> {
                    // require throws IllegalArgumentException, with the offending value in its
                    // message, whenever isJpegFormat rejects it.
                    require(isJpegFormat(image.N())) {
                        "Incorrect image format of the input image proxy: ${image.N()}"
                    }
                    val buffer = image.e()[0].L()
                    // The array is sized by capacity, not remaining, so the full buffer is decoded
                    // after rewinding.
                    val buffer2 = ByteArray(buffer.capacity())
                    buffer.rewind()
                    buffer.get(buffer2)
                    // decodeByteArray returns null when the bytes cannot be decoded, and that null
                    // becomes an UnsupportedOperationException instead of a null bitmap. Passing
                    // null options decodes with default settings.
                    BitmapFactory.decodeByteArray(buffer2, 0, buffer2.size, null)
                        ?: throw UnsupportedOperationException("Decode jpeg byte array failed")
                }
                else -> throw IllegalArgumentException(
                    "Incorrect image format of the input image proxy: ${image.N()}, only " +
                        "ImageFormat.YUV_420_888 and PixelFormat.RGBA_8888 are supported"
                )
            }
        }

        // Used by almost every node type. EmptyExpression, ElvisExpression, StatementExpression
        // and the statements inside it never read the proto's position.
        @JvmStatic
        fun metadata(proto: ExpressionProto): ExpressionMetadata =
            ExpressionMetadata(proto.lineNumber, proto.columnNumber)

        // The node type is matched by enum ordinal, not by constant name, so reordering the
        // proto's type enum would silently map nodes to different classes. Recursion depth equals
        // tree depth. Children are converted before their parent's constructor runs, so a failure
        // deep in the tree aborts the whole conversion. Ordinals outside 0 to 32 end in a throw.
        @JvmStatic
        fun convertNode(proto: ExpressionProto): Expression = when (proto.type.ordinal) {
            // A single shared object is returned, and no field of the proto is read.
            0 -> EmptyExpression

            // Each value is converted recursively while its key is kept as given. mapValues keeps
            // the source's iteration order, and an empty map yields an empty MapExpression.
            1 -> MapExpression(
                metadata(proto),
                proto.map.mapValues { (_, node) -> convertNode(node) }
            )

            // Element order is kept, and an empty list gives an empty ListExpression.
            2 -> ListExpression(
                metadata(proto),
                proto.list.map { convertNode(it) }
            )

            // Literal payloads are asserted with !!. A type-3 node whose longValue is null throws
            // NullPointerException, and types 4 to 6 behave the same for their own field.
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

            // The identifier's name is read from stringValue, the same field a string literal
            // uses, so only the ordinal tells the two apart.
            7 -> IdentifierExpression(
                metadata(proto),
                proto.stringValue!!
            )

            // The arguments are evaluated in order, so left is converted before right, and a
            // failure in left stops before right is read.
            8 -> ArrayAccessExpression(
                metadata(proto),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            // The member name comes from stringValue as plain text. Only left is converted as a
            // child node.
            9 -> MemberAccessExpression(
                metadata(proto),
                convertNode(proto.left!!),
                proto.stringValue!!
            )

            // Ordinals 10 to 20 and 25 to 29 share one shape. The node gets metadata, left and
            // right, both children are required, and the ordinal alone selects the class.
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

            // Three children are required here: condition, left and right, converted in that
            // order.
            22 -> TernaryExpression(
                metadata(proto),
                convertNode(proto.condition!!),
                convertNode(proto.left!!),
                convertNode(proto.right!!)
            )

            // Unary nodes read only left, and any right set on the proto is ignored. The same
            // holds for 24 and 28.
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

            // The identifiers are passed through unconverted, and left becomes the lambda's body.
            30 -> LambdaExpression(
                metadata(proto),
                proto.identifiers,
                convertNode(proto.left!!)
            )

            // All sub-statements are converted first, then left. An empty sub-statement list gives
            // a StatementExpression with no statements but still requires left.
            31 -> StatementExpression(
                proto.subStatements.map { statementProto ->
                    when (statementProto.type.ordinal) {
                        // Each sub-statement is matched by its own type ordinal. An assignment
                        // needs both identifier and expression, and any ordinal other than 0 or 1
                        // throws just like the outer match.
                        0 -> Assignment(
                            statementProto.identifier!!,
                            convertNode(statementProto.expression!!)
                        )

                        // An expression statement reads only expression, so any identifier on it
                        // is ignored.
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

    }
}
