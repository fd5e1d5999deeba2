/*
 * Applies image settings to a view held in an untyped field, and fills palette data into int
 * arrays held by a MultiImageHolder. fillPalette walks the holder's secondary array, storing one
 * offset per slot and passing that offset to PaletteFiller together with the holder's primary
 * array. applyImageTint and applyImageAttributes both cast primary to an ImageView.
 * applyImageAttributes reads AppCompatImageView attributes through a TintTypedArray, fixes and
 * tints the drawable, and recycles the helper on every exit.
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
import common.ImageTint
import okhttp3.Protocol
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.request.RequestOptions
import androidx.appcompat.widget.TintTypedArray
import androidx.appcompat.widget.DrawableUtils
import androidx.core.view.ViewCompat
import jobs.JobSource
import jsonpath.PathMarkers
import kotlinx.serialization.descriptors.SerialDescriptor
import palette.PaletteFiller
import palette.PaletteTarget
import pooling.ObjectPools
import kotlinx.serialization.descriptors.StructureKind
import app.config2.SystemUtil
import logging.Logger
import widgetsupport.DrawableFixes
import widgetsupport.ResourceCache
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Array as ReflectArray
import java.util.WeakHashMap
import org.xmlpull.v1.XmlPullParserException

/** Functions of MultiImageHolder that nothing in the app calls, kept whole. */
class MultiImageHolderLib {
    /**
     * The instance methods cast this to ImageView, so any other value throws ClassCastException.
     */
    @JvmField
    var primary: Any? = null
    /**
     * applyImageTint reads this as a nullable ImageTint.
     */
    @JvmField
    var secondary: Any? = null

    companion object {
        @JvmStatic
        fun fillPalette(holder: MultiImageHolder, palette: PaletteTarget?) {
            // Both holder arrays must be IntArray, or the casts throw; the length of secondary
            // sets the loop count.
            val length = (holder.secondary as IntArray).size
            var offset = 0
            for (i in 0 until length) {
                (holder.secondary as IntArray)[i] = offset
                PaletteFiller.fill(holder.value, holder.primary as IntArray, offset, palette)
                // Offsets grow by a fixed step, so a length of 3 stores 0, 1080 and 2160.
                offset += 1080
            }
        }
    }

    /**
     * The drawable is fixed even when no tint is stored; a tint is applied only when secondary
     * holds an ImageTint.
     */
    fun applyImageTint() {
        val imageView = this.primary as ImageView
        val drawable = imageView.drawable
        if (drawable != null) {
            DrawableFixes.fixDrawable(drawable)
        }

        if (drawable != null) {
            // Null skips tinting, but a non-null value of another type throws ClassCastException.
            val tint = this.secondary as ImageTint?
            if (tint != null) {
                ResourceCache.tintDrawable(drawable, tint, imageView.drawableState)
            }
        }
    }

    fun applyImageAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val imageView = this.primary as ImageView
        val context = imageView.context
        val styleable = androidx.appcompat.R.styleable.AppCompatImageView
        // The helper must be recycled exactly once, so each later exit, normal or thrown, calls
        // recycle.
        val helper = TintTypedArray.obtainStyledAttributes(context, attrs, styleable, defStyleAttr, 0)
        val viewContext = imageView.context
        val viewMap: WeakHashMap<*, *> = ViewCompatHolder.viewMap
        // Attribute data is saved before any drawable is read, using the typed array the helper
        // owns.
        ViewCompat.saveAttributeDataForStyleable(imageView, viewContext, styleable, attrs, helper.wrappedTypeArray, defStyleAttr, 0)

        var drawable: Drawable?
        try {
            // A failing getter still recycles the helper before the exception propagates.
            drawable = imageView.drawable
        } catch (e: Throwable) {
            helper.recycle()
            throw e
        }

        val typedArray = helper.wrappedTypeArray
        try {
            // The drawable from the attribute is loaded only when the view has none, so a drawable
            // set earlier is kept.
            if (drawable == null) {
                // Index 1 of the styleable is read with -1 as the default, so a missing attribute
                // loads nothing.
                val resourceId = typedArray.getResourceId(1, -1)
                if (resourceId != -1) {
                    drawable = AppCompatResources.getDrawable(imageView.context, resourceId)
                    if (drawable != null) {
                        // The view is changed only when the resource resolved to a drawable.
                        imageView.setImageDrawable(drawable)
                    }
                }
            }

            if (drawable != null) {
                // This runs on either the existing drawable or the newly loaded one.
                DrawableFixes.fixDrawable(drawable)
            }

            // The tint list and the tint mode are set only when their attributes are present, so
            // values already on the view stay otherwise.
            if (typedArray.hasValue(2)) {
                imageView.setImageTintList(helper.getColorStateList(2))
            }

            if (typedArray.hasValue(3)) {
                imageView.setImageTintMode(DrawableUtils.parseTintMode(typedArray.getInt(3, -1), null))
            }
        } catch (e: Throwable) {
            // Any failure in the block above recycles the helper and rethrows, so the final
            // recycle is reached only on success.
            helper.recycle()
            throw e
        }

        helper.recycle()
    }
}
