/*
 * A general-purpose holder whose three slots, primary, secondary and value, mean different things
 * depending on which constructor filled them, with kind recording that choice. Image-loading
 * callbacks read an ImageView from primary and a Context or drawable id from the other slots, then
 * hand a URL, shortcut key or activity icon key to Glide or ImageUtils. The companion parser turns
 * a color resource into either a Shader (in primary) or a ColorStateList (in secondary), which
 * hasStatefulTint later inspects. Other roles build a JSON path string, compare arrays element by
 * element in equals, format an HTTP status line in toString, and open a clicked entity. Each
 * method casts the slots to the types its own constructor stored, so calling it on a holder built
 * for another role fails with a ClassCastException.
 */
package app.finder.json

import viewcompat.ViewCompatHolder
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.graphics.LinearGradient
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.os.UserHandle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Xml
import android.view.View
import android.widget.ImageView
import app.dispatch3.DispatchHolder
import app.finder.SearchEngine
import app.finder5.AppLaunchResultHandler
import app.icons.ActivityIconKey
import app.icons.ShortcutKey
import app.search.ImageUtils
import app.search.base.AdClickListener
import app.search.base.PackageLaunchHandler
import app.tracking.FinderExposureTracker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import androidx.core.content.res.TypedArrayUtils
import androidx.core.content.res.ColorStateListInflaterCompat
import com.mi.appfinder.common.bean.FinderEntity
import okhttp3.Protocol
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.request.RequestOptions
import androidx.appcompat.widget.TintTypedArray
import androidx.appcompat.widget.DrawableUtils
import androidx.core.view.ViewCompat
import jobs.JobSource
import jsonpath.PathMarkers
import kotlinx.serialization.descriptors.SerialDescriptor
import pools.PoolFactory
import kotlinx.serialization.descriptors.StructureKind
import app.config2.SystemUtil
import logging.Logger
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Array as ReflectArray
import java.util.WeakHashMap
import org.xmlpull.v1.XmlPullParserException

/**
 * equals branches only on kind 0, and toString only on kinds 4 and 6; every other kind falls back
 * to the inherited behavior.
 */
open class MultiImageHolder : AdClickListener, PackageLaunchHandler {
    /**
     * Holds an ImageView, Shader, FinderEntity, descriptor array, Protocol or Class, depending on
     * the constructor.
     */
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    /**
     * Holds a drawable id, an array length, a path depth, a status code or a location type,
     * depending on the constructor.
     */
    @JvmField
    var value: Int = 0
    @JvmField
    val kind: Int

    /**
     * n is ignored. secondary keeps the view's Context for the light/dark check and for
     * SearchEngine, and value becomes the default drawable id passed to ImageUtils.
     */
    constructor(imageView: ImageView, n: Int) {
        this.kind = 14
        this.primary = imageView
        this.secondary = imageView.context
        this.value = 2131231219
    }

    constructor(secondary: Any?, value: Int, primary: MultiImageHolder?) {
        this.kind = 12
        this.secondary = secondary
        this.value = value
        this.primary = primary
    }

    /**
     * The arguments are crossed on purpose: the entity goes into primary and the View into
     * secondary, which is the layout onAdClicked casts them back from.
     */
    constructor(value: Int, primary: View?, secondary: FinderEntity?) {
        this.kind = 9
        this.value = value
        this.primary = secondary
        this.secondary = primary
    }

    constructor(primary: Serializable?, value: Int, secondary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.value = value
        this.secondary = secondary
    }

    /**
     * parseColorResource uses this form with kind 5, storing either (shader, null) or (null,
     * ColorStateList).
     */
    constructor(primary: Any?, secondary: Any?, value: Int, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.value = value
    }

    constructor(secondary: Any?, value: Int) {
        this.kind = 1
        this.secondary = secondary
        this.value = value
    }

    /**
     * primary is assigned only after the pool is created, so anything reading primary while
     * PoolFactory.create runs sees null.
     */
    constructor(primary: JobSource?) {
        this.kind = 2
        this.secondary = PoolFactory.create(150, DispatchHolder(this, 5))
        this.primary = primary
    }

    constructor(value: Int, s: String?, list: List<*>?) {
        this.kind = 7
        this.primary = list
        this.value = value
        this.secondary = s
    }

    /**
     * b only separates this signature from the (ImageView, Int) one. Kinds other than 14 leave
     * secondary null.
     */
    constructor(imageView: ImageView, kind: Int, b: Byte) {
        this.kind = kind
        when (kind) {
            14 -> {
                this.primary = imageView
                this.secondary = imageView.context
                this.value = 2131230943
            }

            else -> {
                this.value = 0
                this.primary = imageView
            }
        }
    }

    /**
     * The slots keep their defaults, null, null and 0, until they are assigned directly.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseColorResource(resourceId: Int, theme: Resources.Theme?, resources: Resources): MultiImageHolder {
            val parser: XmlResourceParser = resources.getXml(resourceId)
            val attrs = Xml.asAttributeSet(parser)

            // XmlPullParser codes: 2 is START_TAG and 1 is END_DOCUMENT, so the loop stops at the
            // first element or at the end of the file.
            var type: Int
            do {
                type = parser.next()
            } while (type != 2 && type != 1)

            if (type != 2) {
                throw XmlPullParserException("No start tag found")
            }

            val tagName: String = parser.name
            if (tagName != "gradient") {
                if (tagName != "selector") {
                    val description = parser.positionDescription + ": unsupported complex color tag " + tagName
                    throw XmlPullParserException(description)
                }
                val colorStateList = ColorStateListInflaterCompat.createFromXmlInner(resources, parser, attrs, theme)
                val defaultColor = colorStateList.defaultColor
                return MultiImageHolder(null, colorStateList, defaultColor, 5)
            }

            val gradientTag: String = parser.name
            if (gradientTag != "gradient") {
                val description = parser.positionDescription + ": invalid gradient color tag " + gradientTag
                throw XmlPullParserException(description)
            }

            // Each attribute is read only when the tag declares it, otherwise it stays 0. An
            // absent gradientRadius therefore reads as 0.0 and trips the radial check below.
            val array = TypedArrayUtils.obtainAttributes(resources, theme, attrs, androidx.core.R.styleable.GradientColor)
            val startX = if (!TypedArrayUtils.hasAttribute(parser, "startX")) 0.0f else array.getFloat(8, 0.0f)
            val startY = if (!TypedArrayUtils.hasAttribute(parser, "startY")) 0.0f else array.getFloat(9, 0.0f)
            val endX = if (!TypedArrayUtils.hasAttribute(parser, "endX")) 0.0f else array.getFloat(10, 0.0f)
            val endY = if (!TypedArrayUtils.hasAttribute(parser, "endY")) 0.0f else array.getFloat(11, 0.0f)
            val centerX = if (!TypedArrayUtils.hasAttribute(parser, "centerX")) 0.0f else array.getFloat(3, 0.0f)
            val centerY = if (!TypedArrayUtils.hasAttribute(parser, "centerY")) 0.0f else array.getFloat(4, 0.0f)
            val gradientType = if (!TypedArrayUtils.hasAttribute(parser, "type")) 0 else array.getInt(2, 0)
            val startColor = if (!TypedArrayUtils.hasAttribute(parser, "startColor")) 0 else array.getColor(0, 0)
            // Used only when there are no item children, to choose between three fallback stops
            // and two.
            val hasCenterColor = TypedArrayUtils.hasAttribute(parser, "centerColor")
            val centerColor = if (!TypedArrayUtils.hasAttribute(parser, "centerColor")) 0 else array.getColor(7, 0)
            val endColor = if (!TypedArrayUtils.hasAttribute(parser, "endColor")) 0 else array.getColor(1, 0)
            var tileMode = 0
            if (TypedArrayUtils.hasAttribute(parser, "tileMode")) {
                tileMode = array.getInt(6, 0)
            }
            val gradientRadius = if (!TypedArrayUtils.hasAttribute(parser, "gradientRadius")) 0.0f else array.getFloat(5, 0.0f)
            array.recycle()

            // Collect the <item> children directly below the <gradient> tag.
            val innerDepth = parser.depth + 1
            val offsets = ArrayList<Float>(20)
            val colors = ArrayList<Int>(20)
            while (true) {
                val next = parser.next()
                if (next == 1) {
                    break
                }
                val depth = parser.depth
                if (depth < innerDepth && next == 3) {
                    break
                }
                if (next == 2 && depth <= innerDepth && parser.name == "item") {
                    val itemArray = TypedArrayUtils.obtainAttributes(resources, theme, attrs, androidx.core.R.styleable.GradientColorItem)
                    val hasColor = itemArray.hasValue(0)
                    val hasOffset = itemArray.hasValue(1)
                    // Each item must set both attributes, so colors and offsets always grow
                    // together and stay the same length.
                    if (!hasColor || !hasOffset) {
                        val description = parser.positionDescription +
                                ": <item> tag requires a 'color' attribute and a 'offset' attribute!"
                        throw XmlPullParserException(description)
                    }
                    val color = itemArray.getColor(0, 0)
                    val offset = itemArray.getFloat(1, 0.0f)
                    itemArray.recycle()
                    colors.add(color)
                    offsets.add(offset)
                }
            }

            // Explicit items win. Otherwise the stops come from the tag's own colors. For example,
            // startColor A and endColor B with no centerColor give colors [A, B] at offsets [0.0,
            // 1.0], while adding centerColor C gives [A, C, B] at [0.0, 0.5, 1.0].
            val colorStops: Pair<IntArray, FloatArray> = if (colors.size > 0) {
                Pair(colors.toIntArray(), offsets.toFloatArray())
            } else if (hasCenterColor) {
                Pair(intArrayOf(startColor, centerColor, endColor), floatArrayOf(0.0f, 0.5f, 1.0f))
            } else {
                Pair(intArrayOf(startColor, endColor), floatArrayOf(0.0f, 1.0f))
            }

            val shader: Shader
            // gradientType 1 builds a radial shader, 2 a sweep shader, and any other value a
            // linear one. tileMode 1 maps to REPEAT, 2 to MIRROR, and anything else to CLAMP.
            if (gradientType != 1) {
                if (gradientType != 2) {
                    val mode = if (tileMode != 1) {
                        if (tileMode != 2) Shader.TileMode.CLAMP else Shader.TileMode.MIRROR
                    } else {
                        Shader.TileMode.REPEAT
                    }
                    val stopColors = colorStops.first
                    val stopOffsets = colorStops.second
                    shader = LinearGradient(startX, startY, endX, endY, stopColors, stopOffsets, mode)
                } else {
                    val stopColors = colorStops.first
                    val stopOffsets = colorStops.second
                    // The sweep shader takes neither tileMode nor gradientRadius.
                    shader = SweepGradient(centerX, centerY, stopColors, stopOffsets)
                }
            } else {
                // A radial gradient needs a positive radius, so an absent or zero gradientRadius
                // is rejected here instead of reaching RadialGradient.
                if (gradientRadius <= 0.0f) {
                    throw XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type")
                }
                val mode = if (tileMode != 1) {
                    if (tileMode != 2) Shader.TileMode.CLAMP else Shader.TileMode.MIRROR
                } else {
                    Shader.TileMode.REPEAT
                }
                val stopColors = colorStops.first
                val stopOffsets = colorStops.second
                shader = RadialGradient(centerX, centerY, gradientRadius, stopColors, stopOffsets, mode)
            }
            // value stays 0 because a shader has no single default color.
            return MultiImageHolder(shader, null, 0, 5)
        }
    }

    /**
     * primary is an array of descriptors or keys and secondary an IntArray of indices, both
     * indexed by depth; value is the deepest used index, so value + 1 entries are walked. For
     * example, value 1, primary [classDesc, listDesc] and secondary [2, 0] give "$." plus element
     * 2's name, then "[0]".
     */
    fun buildJsonPath(): String {
        val result = StringBuilder("\$")
        var i = 0
        val size = this.value + 1
        while (i < size) {
            val descriptor = (this.primary as Array<*>)[i]
            if (descriptor is SerialDescriptor) {
                if (descriptor.kind == StructureKind.LIST) {
                    // A list index of -1 adds nothing for that list level.
                    if ((this.secondary as IntArray)[i] != -1) {
                        result.append("[")
                                .append((this.secondary as IntArray)[i])
                                .append("]")
                    }
                } else {
                    val elementIndex = (this.secondary as IntArray)[i]
                    if (elementIndex >= 0) {
                        result.append(".")
                                .append(descriptor.getElementName(elementIndex))
                    }
                }
            } else if (descriptor !== PathMarkers.tombstone) {
                result.append("['").append(descriptor).append("']")
            }
            i++
        }

        return result.toString()
    }

    /**
     * Despite its name, this loads value as an image source into the ImageView in primary, showing
     * the placeholder while loading and center-cropping the result. It returns true for every
     * input.
     */
    override fun isAllowedPackage(value: String?): Boolean {
        Logger.log("DefaultIImageHandler", "onUrl: " + value)
        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(2131230943)
                .centerCrop()
        val imageView = this.primary as ImageView
        Glide.with(imageView.context)
                .asDrawable()
                .load(value)
                .apply(options)
                .into(imageView)

        return true
    }

    /**
     * Does nothing for any kind.
     */
    override fun refresh() {
    }

    /**
     * Builds a ShortcutKey from package s and shortcut id s2, tagged "light" or "dark" by the
     * theme of the Context in secondary. It then loads into primary at the view's current size,
     * passing value in both default-drawable positions.
     */
    override fun launchComponent(s: String?, s2: String?, s3: String?): Boolean {
        val lightMode = SystemUtil.isLightMode(this.secondary as Context?)
        val key = ShortcutKey()
        key.packageName = s
        key.shortcutId = s2
        key.userKey = if (lightMode) "light" else "dark"
        val imageView = this.primary as ImageView
        val width = imageView.width
        val height = imageView.height
        val context = imageView.context
        val value = this.value
        ImageUtils.loadImageWithDefaults(context, key, imageView, width, height, value, null, value, null, -1, null, null)
        return true
    }

    /**
     * An empty package returns false. A null intent hands the work to the search engine's executor
     * and returns true before that work finishes. Otherwise the caller's intent is modified in
     * place, gaining a profile extra and a package, before it keys the icon load.
     */
    override fun startActivityAsUser(s: String?, intent: Intent?, s2: String?, userHandle: UserHandle?): Boolean {
        if (TextUtils.isEmpty(s)) {
            return false
        } else if (intent == null) {
            SearchEngine.getInstance(this.secondary as Context?).engine.submit(AppLaunchResultHandler(this, s, s2, userHandle))
            return true
        } else {
            // update_count defaults to 0 when the extra is absent and becomes part of the
            // ActivityIconKey.
            val intExtra = intent.getIntExtra("update_count", 0)
            intent.putExtra("profile", userHandle)
            intent.setPackage(s)
            val key = ActivityIconKey(intExtra, intent)
            val imageView = this.primary as ImageView
            val width = imageView.width
            val height = imageView.height
            val context = imageView.context
            val value = this.value
            ImageUtils.loadImageWithDefaults(context, key, imageView, width, height, value, null, value, null, -1, null, null)
            return true
        }
    }

    /**
     * True only for a selector result from parseColorResource whose ColorStateList varies by
     * state. A holder with a shader always returns false.
     */
    fun hasStatefulTint(): Boolean {
        val primary = this.primary as Shader?
        if (primary == null) {
            val secondary = this.secondary as ColorStateList?
            if (secondary != null && secondary.isStateful) {
                return true
            }
        }

        return false
    }

    /**
     * The exposure is tracked with value as the location type before the entity is opened with the
     * View's Context.
     */
    override fun onAdClicked() {
        val locationType = this.value
        val entity = this.primary as FinderEntity
        FinderExposureTracker.trackExposure(locationType, entity, 2)
        entity.open((this.secondary as View).context)
    }

    /**
     * For kind 0, primary is the expected array Class, secondary the array, and value the expected
     * length. The length is compared against value, not against secondary's own length.
     */
    override fun equals(other: Any?): Boolean {
        when (this.kind) {
            0 -> {
                if (other === this) {
                    return true
                }

                if (!(this.primary as Class<*>).isInstance(other)) {
                    return false
                }

                val length = ReflectArray.getLength(other)
                val size = this.value
                if (length != size) {
                    return false
                }

                var result = false
                var index = 0
                do {
                    if (index >= size) {
                        result = true
                        break
                    }

                    // Elements match when they are the same reference or mine.equals(theirs). A
                    // null element therefore matches only another null. For example, value 2 with
                    // secondary ["a", null] equals ["a", null] but not [null, "a"].
                    val mine = ReflectArray.get(this.secondary, index)
                    val theirs = ReflectArray.get(other, index)
                    if (mine === theirs) {
                        ++index
                    } else {
                        if (mine == null || !mine.equals(theirs)) {
                            break
                        }
                        ++index
                    }
                } while (true)

                return result
            }

            else -> return super.equals(other)
        }
    }

    /**
     * Kind 4 prints a status line. For example, HTTP_1_0, 404 and "Not Found" give "HTTP/1.0 404
     * Not Found"; any other protocol, including null, prints as HTTP/1.1.
     */
    override fun toString(): String {
        when (this.kind) {
            4 -> {
                val sb = StringBuilder()
                if ((this.primary as Protocol?) == Protocol.HTTP_1_0) {
                    sb.append("HTTP/1.0")
                } else {
                    sb.append("HTTP/1.1")
                }
                return sb.append(' ')
                        .append(this.value)
                        .append(' ')
                        .append(this.secondary as String?)
                        .toString()
            }

            6 -> return buildJsonPath()
        }
        return super.toString()
    }
}
