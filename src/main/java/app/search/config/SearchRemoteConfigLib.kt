/*
 * Computes per-corner data for a smoothly rounded rectangle from its bounds and up to eight radius
 * values. The radii are copied into a zero-filled array. Each side's pair of radii is then shrunk
 * in proportion so that together they fit that side's length. Each corner's builder receives the
 * smaller of its x and y radius, the bounds, the offsets and a fixed smoothness.
 */
package app.search.config

import android.graphics.RectF
import miuix.smooth.c_2
import miuix.smooth.d_2

/**
 * The smooth rounded-corner geometry of the UI library, as a part of
 * SearchRemoteConfig's companion; nothing in the project calls it. Kept here whole, left out of the build.
 */
class SearchRemoteConfigLib {
    companion object {
        // Clamps the corner radii so opposite corners never exceed the bounds, then builds one corner per side pair
        @JvmStatic
        fun buildSmoothData(bounds: RectF, radii: FloatArray?, offsetX: Float, offsetY: Float): d_2? {
            // Callers must handle a null result whenever no radii array is given.
            if (radii == null) {
                return null
            }
            val width = bounds.width()
            val height = bounds.height()
            // Smoothness is the float 0.8 widened to double, so the stored value is about
            // 0.800000011920929 rather than exactly 0.8.
            val smoothness = 0.8F.toDouble()
            val data = d_2()
            data.a = width
            data.b = height
            data.c = smoothness
            data.d = 0.46F
            // The four corner slots start null on this new object, so the null checks further down
            // always create fresh corner objects.
            data.e = null
            data.f = null
            data.g = null
            data.h = null
            // Radii are laid out as x,y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. NaN entries, and any entries beyond the given length, stay 0.
            val corners = floatArrayOf(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)
            // Values past the eighth are ignored.
            for (index in 0 until Math.min(8, radii.size)) {
                if (!radii[index].isNaN()) {
                    corners[index] = radii[index]
                }
            }
            var topLeftX = corners[0]
            var topLeftY = corners[1]
            var topRightX = corners[2]
            var topRightY = corners[3]
            var bottomRightX = corners[4]
            var bottomRightY = corners[5]
            var bottomLeftX = corners[6]
            var bottomLeftY = corners[7]
            // Example: width 100 with top-left x 80 and top-right x 60 sums to 140. Both are
            // scaled by 100/140 to about 57.1 and 42.9, which keeps their ratio and fills the
            // width exactly.
            val topSum = topLeftX + topRightX
            if (topSum > width) {
                topLeftX = topLeftX * width / topSum
                topRightX = topRightX * width / topSum
            }
            // The right side scales the y radii of the two right corners against the height in the
            // same way.
            val rightSum = topRightY + bottomRightY
            if (rightSum > height) {
                topRightY = topRightY * height / rightSum
                bottomRightY = bottomRightY * height / rightSum
            }
            val bottomSum = bottomRightX + bottomLeftX
            if (bottomSum > width) {
                bottomRightX = bottomRightX * width / bottomSum
                bottomLeftX = width * bottomLeftX / bottomSum
            }
            // The left side scales the y radii of the two left corners against the height.
            val leftSum = bottomLeftY + topLeftY
            if (leftSum > height) {
                bottomLeftY = bottomLeftY * height / leftSum
                topLeftY = height * topLeftY / leftSum
            }
            if (data.e == null) {
                data.e = c_2()
            }
            if (data.f == null) {
                data.f = c_2()
            }
            if (data.g == null) {
                data.g = c_2()
            }
            if (data.h == null) {
                data.h = c_2()
            }
            // Each corner uses the smaller of its x and y radius. The last argument passes the
            // corner's position, 0 to 3, in the same clockwise order starting at top-left.
            data.e.a(Math.min(topLeftX, topLeftY), bounds, offsetX, offsetY, smoothness, 0)
            data.f.a(Math.min(topRightX, topRightY), bounds, offsetX, offsetY, smoothness, 1)
            data.g.a(Math.min(bottomRightX, bottomRightY), bounds, offsetX, offsetY, smoothness, 2)
            data.h.a(Math.min(bottomLeftX, bottomLeftY), bounds, offsetX, offsetY, smoothness, 3)
            return data
        }
    }
}
