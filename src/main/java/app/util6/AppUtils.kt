/*
 * Standalone helpers called directly elsewhere: converting plain values to Expression trees, View
 * visibility diagnosis, focus-search geometry over rectangles, SQLite argument binding, character
 * and number checks, protocol parsing, permission checks, URI memory mapping and event reporting.
 * The focus functions share the View.FOCUS_* direction codes and throw IllegalArgumentException
 * for anything else. isBetterFocusCandidate builds on isOverlappingInDirection and
 * getGapInDirection. No state is shared between calls.
 */
@file:JvmName("AppUtils")

package app.util6

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Process
import android.view.Surface
import android.view.View
import app.cache.base.ResultPageContactClickEvent
import app.camera.compat.CompatHelper
import app.coroutine.StrategyCombineCoroutine
import app.expression.BooleanExpression
import app.expression.DoubleExpression
import app.expression.EmptyExpression
import app.expression.Expression
import app.expression.ExpressionMetadata
import app.expression.ListExpression
import app.expression.LongExpression
import app.expression.MapLiteralExpression
import app.expression.StringExpression
import checks.Preconditions
import kotlin.coroutines.EmptyCoroutineContext
import app.coroutines.CoroutineLauncher
import okhttp3.Protocol
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import kotlin.math.abs
import kotlin.math.max
import androidx.sqlite.db.SupportSQLiteProgram

/**
 * Recurses through lists and maps, giving each node empty metadata, and null becomes
 * EmptyExpression. Only Long, Boolean, Double and String scalars are accepted, so an Int reaches
 * error() and throws IllegalStateException.
 */
fun Any?.toJsonElement(): Expression = when (this) {
    null -> EmptyExpression
    is Long -> LongExpression(ExpressionMetadata(null, null), this)
    is Boolean -> BooleanExpression(ExpressionMetadata(null, null), this)
    is Double -> DoubleExpression(ExpressionMetadata(null, null), this)
    is String -> StringExpression(ExpressionMetadata(null, null), this)
    is List<*> -> ListExpression(ExpressionMetadata(null, null), map { it.toJsonElement() })
    is Map<*, *> -> MapLiteralExpression(ExpressionMetadata(null, null), map {
        // Keys are stringified into a LinkedHashMap, which keeps source order. Keys with the same
        // string form collapse into one, and the later entry wins.
        it.key.toString() to it.value
    }.associateTo(LinkedHashMap()) { (k, v) -> k to v.toJsonElement() })
    else -> error("Got $this as ${this::class.simpleName}")
}

/**
 * Returns null only for an attached, VISIBLE view with non-zero alpha. Attachment is checked
 * first, so a detached view always reports notAttached.
 */
fun View.getNotVisibleReason(): String? {
    if (!isAttachedToWindow) return "notAttached"
    return when (visibility) {
        View.GONE -> "viewGone"
        View.INVISIBLE -> "viewInvisible"
        View.VISIBLE -> {
            if (alpha == 0.0f) "viewAlphaZero" else null // view is all good
        }
        else -> "viewNotVisible"
    }
}

/**
 * candidate must overlap focused's beam and otherCandidate must not, or the result is false; past
 * that, left and right moves always return true. For up and down, true also follows when
 * otherCandidate reaches past focused's edge. Otherwise the gap is compared with otherCandidate's
 * far-edge distance. FOCUS_UP example: focused.top 200 and candidate.bottom 150 give a gap of 50,
 * otherCandidate.top 100 gives 100, so true.
 */
fun isBetterFocusCandidate(
    direction: Int,
    focused: Rect,
    candidate: Rect,
    otherCandidate: Rect
): Boolean {
    val candidateInDirection = isOverlappingInDirection(direction, focused, candidate)
    val otherInDirection = isOverlappingInDirection(direction, focused, otherCandidate)
    if (otherInDirection || !candidateInDirection) {
        return false
    }
    // If `otherCandidate` does not lie in the direction of `focused`, `candidate` wins.
    when (direction) {
        View.FOCUS_LEFT ->
            if (focused.left < otherCandidate.right) {
                return true
            }

        View.FOCUS_UP ->
            if (focused.top < otherCandidate.bottom) {
                return true
            }

        View.FOCUS_RIGHT ->
            if (focused.right > otherCandidate.left) {
                return true
            }

        View.FOCUS_DOWN ->
            if (focused.bottom > otherCandidate.top) {
                return true
            }

        else -> throw IllegalArgumentException(
            "direction must be one of " +
                    "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
    // For horizontal moves the candidate overlapping the beam always wins.
    if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
        return true
    }
    // Otherwise `candidate` wins when its gap is smaller than the distance
    // to the far edge of `otherCandidate`.
    val gap = getGapInDirection(direction, focused, candidate)
    val farEdgeDistance = when (direction) {
        View.FOCUS_LEFT -> focused.left - otherCandidate.left
        View.FOCUS_UP -> focused.top - otherCandidate.top
        View.FOCUS_RIGHT -> otherCandidate.right - focused.right
        View.FOCUS_DOWN -> otherCandidate.bottom - focused.bottom
        else -> throw IllegalArgumentException(
            "direction must be one of " +
                    "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
    // max(1, …) lets a zero gap win even when the far-edge distance is zero or negative.
    return gap < max(1, farEdgeDistance)
}

/**
 * Overlap gives a negative raw value, which is clamped to 0. FOCUS_RIGHT: focused.right 100 and
 * candidate.left 130 give 30, while candidate.left 90 gives 0.
 */
fun getGapInDirection(direction: Int, focused: Rect, candidate: Rect): Int = when (direction) {
    View.FOCUS_UP -> focused.top - candidate.bottom
    View.FOCUS_DOWN -> candidate.top - focused.bottom
    View.FOCUS_LEFT -> focused.left - candidate.right
    View.FOCUS_RIGHT -> candidate.left - focused.right
    else -> throw IllegalArgumentException(
        "direction must be one of " +
                "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
    )
}.coerceAtLeast(0)

/**
 * Measures the centre offset across the movement axis, using integer division: top 0 with height
 * 10 centres at 5, top 20 with height 11 centres at 25, giving 20.
 */
fun getCenterDistance(direction: Int, focused: Rect, candidate: Rect): Int {
    return when (direction) {
        View.FOCUS_LEFT, View.FOCUS_RIGHT ->
            // 左右切换：比较“垂直中心”到 candidate 垂直中心的距离
            abs(focused.top + focused.height() / 2 - (candidate.top + candidate.height() / 2))

        View.FOCUS_UP, View.FOCUS_DOWN ->
            // 上下切换：比较“水平中心”到 candidate 水平中心的距离
            abs(focused.left + focused.width() / 2 - (candidate.left + candidate.width() / 2))

        else -> throw IllegalArgumentException(
            "direction must be one of " +
                    "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
}

/**
 * Comparisons are inclusive, so rectangles that only touch count as overlapping. For FOCUS_LEFT,
 * focused spanning top 100 to bottom 200 and candidate spanning 200 to 250 returns true.
 */
fun isOverlappingInDirection(direction: Int, focused: Rect, candidate: Rect): Boolean {
    return when (direction) {
        View.FOCUS_LEFT, View.FOCUS_RIGHT ->
            candidate.bottom >= focused.top &&
                    candidate.top <= focused.bottom

        View.FOCUS_UP, View.FOCUS_DOWN ->
            candidate.right >= focused.left &&
                    candidate.left <= focused.right

        else -> throw IllegalArgumentException(
            "direction must be one of " +
                    "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
        )
    }
}
/**
 * SQLite parameters are 1-based, so args[0] binds to index 1. A null array binds nothing, Boolean
 * is stored as 1 or 0, and narrower numbers are widened.
 */
fun bindArgs(statement: SupportSQLiteProgram, args: Array<Any?>?) {
    if (args == null) return
    for ((index, arg) in args.withIndex()) {
        val bindIndex = index + 1
        when (arg) {
            null -> statement.bindNull(bindIndex)
            is ByteArray -> statement.bindBlob(bindIndex, arg)
            is Float -> statement.bindDouble(bindIndex, arg.toDouble())
            is Double -> statement.bindDouble(bindIndex, arg)
            is Long -> statement.bindLong(bindIndex, arg)
            is Int -> statement.bindLong(bindIndex, arg.toLong())
            is Short -> statement.bindLong(bindIndex, arg.toLong())
            is Byte -> statement.bindLong(bindIndex, arg.toLong())
            is String -> statement.bindString(bindIndex, arg)
            is Boolean -> statement.bindLong(bindIndex, if (arg) 1L else 0L)
            else -> throw IllegalArgumentException(
                "Cannot bind $arg at index $bindIndex " +
                        "Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
            )
        }
    }
}

fun checkRadix(radix: Int) {
    // Character.MAX_RADIX is 36, so radixes from 2 to 36 inclusive pass.
    if (radix !in 2..Character.MAX_RADIX) {
        throw IllegalArgumentException(
            "radix $radix was not in valid range ${2..Character.MAX_RADIX}"
        )
    }
}

/**
 * Either check suffices, so no-break spaces, which Character.isWhitespace rejects, also count.
 */
fun Char.isWhitespace(): Boolean =
    Character.isWhitespace(this) || Character.isSpaceChar(this)

/**
 * Comparing the lowercase forms of the uppercased characters also matches characters whose
 * uppercase forms differ.
 */
fun Char.equals(other: Char, ignoreCase: Boolean): Boolean {
    if (this == other) return true
    if (!ignoreCase) return false

    val thisUpper = this.uppercaseChar()
    val otherUpper = other.uppercaseChar()

    return thisUpper == otherUpper || thisUpper.lowercaseChar() == otherUpper.lowercaseChar()
}

/**
 * Returns whatever CoroutineLauncher.runBlocking yields for a StrategyCombineCoroutine built from
 * the arguments, with null as its last parameter.
 */
fun runStrategyCombine(
    query: String,
    strategyCombine: CompatHelper,
    completionTokens: List<String>?
): List<*> {
    return CoroutineLauncher.runBlocking(
        EmptyCoroutineContext,
        StrategyCombineCoroutine(strategyCombine, query, completionTokens, null)
    )
}

/**
 * Matching is exact and case-sensitive, and unknown text throws IOException.
 */
@Throws(IOException::class)
fun String.toProtocol(): Protocol {
    return when (this) {
        "http/1.0" -> Protocol.HTTP_1_0
        "http/1.1" -> Protocol.HTTP_1_1
        "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
        "h2" -> Protocol.HTTP_2
        "spdy/3.1" -> Protocol.SPDY_3
        "quic" -> Protocol.QUIC
        else -> throw IOException("Unexpected protocol: $this")
    }
}
/**
 * Math.getExponent returns MAX_EXPONENT + 1 only for NaN and infinities, so this returns true for
 * every finite value, including zero and subnormals.
 */
fun Double.isNormal(): Boolean {
    return Math.getExponent(this) <= java.lang.Double.MAX_EXPONENT
}

fun Context.hasPermission(permission: String): Boolean {
    Preconditions.notNull(this, "The application context is required.")
    // Checks against this process's own pid and uid.
    val perm = checkPermission(permission, Process.myPid(), Process.myUid())
    return perm == PackageManager.PERMISSION_GRANTED
}
/**
 * For each direction, candidate's far edge must lie strictly beyond focused's leading edge. Its
 * near edge must also stop short of focused's trailing edge or clear the leading edge. FOCUS_LEFT:
 * focused spanning 100 to 200 and candidate spanning 40 to 150 give 200 > 150 and 100 > 40, so
 * true.
 */
fun isFartherInDirection(direction: Int, focused: Rect, candidate: Rect): Boolean {
    return when (direction) {
        View.FOCUS_LEFT ->
            (focused.right > candidate.right || focused.left >= candidate.right) && focused.left > candidate.left

        View.FOCUS_RIGHT ->
            (focused.left < candidate.left || focused.right <= candidate.left) && focused.right < candidate.right

        View.FOCUS_UP ->
            (focused.bottom > candidate.bottom || focused.top >= candidate.bottom) && focused.top > candidate.top

        View.FOCUS_DOWN ->
            (focused.top < candidate.top || focused.bottom <= candidate.top) && focused.bottom < candidate.bottom

        else -> {
            throw IllegalArgumentException(
                "direction must be one of " +
                        "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
            )
        }
    }
}
/**
 * 从 ContentUri 映射 ByteBuffer
 */
fun Context.mapUriToBuffer(uri: Uri): MappedByteBuffer? = try {
    // Maps the whole file read-only, and the mapping stays usable after use closes the stream. The
    // result is null when no descriptor is returned or any IOException is thrown.
    contentResolver.openFileDescriptor(uri, "r", null)?.use {
        FileInputStream(it.fileDescriptor).use { inputStream ->
            inputStream.channel.let { channel ->
                // 获取文件大小
                val size = channel.size()
                // 文件映射
                channel.map(FileChannel.MapMode.READ_ONLY, 0, size)
            }
        }
    }
} catch (e: IOException) {
    null
}
/**
 * 上报结果页联系人点击事件
 */
fun logContactClick(type: Int) {
    // Stores type under the "type" parameter before reporting.
    ResultPageContactClickEvent("result_page_contact_click").apply {
        params["type"] = type
    }.report()
}
/**
 * 将 display rotation 转换为 degree。
 */
fun getDisplayRotationDegrees(surfaceRotation: Int): Int {
    return when (surfaceRotation) {
        Surface.ROTATION_0 -> 0
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> throw IllegalArgumentException("Unsupported surface rotation: $surfaceRotation")
    }
}
/**
 * Returns a String because uppercasing can expand one character into several. The first is kept
 * and the rest lowercased, except for the character the check excludes. Single-character results
 * use titlecaseChar instead.
 */
fun Char.toTitleCaseChar(): String {
    var result = toString().uppercase()
    if (result.length > 1) {
        if (this != '\u0149') {
            result = result[0] + result.substring(1).lowercase()
        }
    } else {
        result = titlecaseChar().toString()
    }
    return result
}
