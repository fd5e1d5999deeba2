package app.blur

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.ViewGroup
import java.lang.reflect.Method

/** Blurs a container behind the search UI. */
object BlurUtils {
    /** View.setPassWindowBlurEnabled, looked up once. */
    @JvmField var passWindowBlurMethod: Method? = null

    /** Blurs [group] by [radius] and lays the first blend colour over it. */
    @JvmStatic
    fun applyBlur(group: ViewGroup?, radius: Int, colors: IntArray) {
        if (group == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && radius > 0) {
            group.setRenderEffect(RenderEffect.createBlurEffect(radius.toFloat(), radius.toFloat(), Shader.TileMode.CLAMP))
        }
        if (colors.isNotEmpty()) {
            group.setBackgroundColor(colors[0])
        }
    }
}
