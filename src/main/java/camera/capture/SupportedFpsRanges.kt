/*
 * Reports which frame-rate ranges the camera characteristics support, chiefly the high-speed video
 * ranges for a given output size. The fixed-range lookup accepts one or two surfaces of the same
 * size. With two surfaces it keeps only the ranges whose lower and upper bounds are equal.
 */
package camera.capture

import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Range
import android.util.Size
import app.bridge.DelegateWrapper
import camera.compat.CharacteristicsHolder

class SupportedFpsRanges(val characteristics: CharacteristicsHolder) {
    companion object {
        @JvmField
        val FIXED_FPS_RANGE = Range(120, 120)

        @JvmStatic
        fun List<List<Range<Int>>>.intersectAll() = this.takeIf { it.isNotEmpty() }?.first()
            ?.toMutableList()
            ?.apply {
                // Intersect occurrences of all FPS range.
                this@intersectAll.drop(1).forEach {
                    this.retainAll(it)
                }
            }.orEmpty()
    }

    val fullFpsRanges = lazy(FpsRangeSupplier(this, 0))
    val highSpeedRanges = lazy(FpsRangeSupplier(this, 1))
    val constrainedRanges = lazy(FpsRangeSupplier(this, 2))

    fun getFixedFpsRanges(surfaceSizes: List<Size>): Array<Range<Int>>? {
        // For example, two 1920x1080 sizes qualify, while [1920x1080, 1280x720] or any three sizes
        // return null.
        return if (surfaceSizes.size in 1..2 && surfaceSizes.distinct().size == 1) {
            // An empty high-speed list becomes null rather than an empty array.
            val highSpeedRanges = getHighSpeedFpsRanges(surfaceSizes[0])
                .takeIf { it.isNotEmpty() }

            highSpeedRanges
                ?.let {
                    if (surfaceSizes.size == 2) {
                        highSpeedRanges.filter { range -> range.lower == range.upper }
                    } else {
                        it
                    }
                }?.toTypedArray()
        } else {
            null
        }
    }

    fun getHighSpeedFpsRanges(size: Size): List<Range<Int>> {
        // Any failure, whether a failed cast or a size the map rejects, yields an empty list.
        return runCatching {
            ((characteristics.getDelegateWrapper().delegate as DelegateWrapper).delegate as StreamConfigurationMap)
                .getHighSpeedVideoFpsRangesFor(size)
        }.getOrNull()?.toList().orEmpty()
    }

}
