/*
 * Holds standalone helpers: wrapping a codec, format and stream use case into an ImageCodecEntry,
 * choosing that format from a requested size against a SurfaceSizeDefinition, building a MarkGroup
 * tree from views by their template marks, logging a failed cast, and checking that a
 * serialization encoder or decoder is the JSON kind. selectSurfaceConfig finishes through
 * createSurfaceConfig, and groupViewsByMark recurses into itself for each deeper mark. None of
 * them keeps state between calls.
 */
package app.overlay

import android.util.Size
import android.view.View
import app.camera.ConfigSource
import app.camera.ImageCodec
import app.camera.ImageCodecEntry
import app.camera.ImageFormat
import app.camera.StreamUseCase
import app.camera.SurfaceSizeDefinition
import app.flexible.MarkGroup
import app.flexible.MarkItem
import app.sizes.SizeUtils
import app.json.decoding.ContentJsonDecoder
import app.json.encoding.ContentJsonEncoder
import io.sentry.ILogger
import io.sentry.SentryLevel
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import miuix.flexible.template.AbstractMarkTemplate

/**
 * The functions of SearchUtils that nothing calls (CameraX's surface-config choice, the flexible
 * layout's mark grouping, kotlinx serialization's JSON decoder checks, Sentry's cast log), moved
 * whole; left out of the build (README).
 */
class SearchUtilsLib {
companion object {
    fun createSurfaceConfig(
        cameraId: ImageCodec,
        size: ImageFormat,
        streamUseCase: StreamUseCase,
    ): ImageCodecEntry {
        return ImageCodecEntry(cameraId, size, streamUseCase)
    }

    /**
     * A null hint is logged under the word "Hint"; otherwise the hint's class name comes first,
     * giving a DEBUG line such as "X is not Y".
     */
    fun logCastFailure(varargs: Class<*>, hint: Any?, logger: ILogger) {
        var str: String
        if (hint != null) {
            str = hint.javaClass.canonicalName
        } else {
            str = "Hint"
        }
        logger.log(SentryLevel.DEBUG, "%s is not %s", *arrayOf(str, varargs.canonicalName))
    }

    // Builds the mark-group tree from views starting at idx; returns the index where this group ends.
    fun groupViewsByMark(
        views: Array<View>,
        idx: Int,
        group: MarkGroup,
        template: AbstractMarkTemplate
    ): Int {
        // Trace with a group of mark 1 and view marks [1,2,2,1,0]: view 0 becomes an item, view 1
        // opens a mark-2 child that takes views 1 and 2 and returns 3, view 3 joins this group
        // again, and view 4 (mark 0) is skipped; the call returns 5.
        var currentIndex = idx
        val mark1 = group.mark
        while (currentIndex < views.size) {
            var view = views[currentIndex]
            val mark = template.getMark(view)
            // Parity is 0 for even marks and 1 for odd ones; a negative odd mark gives -1 from the
            // remainder and still lands on 1.
            val even = if (mark % 2 == 0) 0 else 1
            val calculatedWeight = template.getWeight(view)
            val weight = template.getGroupWeight(view)
            val children = group.children
            if (mark == mark1) {
                children.add(MarkItem().apply {
                    this.mark = mark
                    this.view = view
                    this.weight = calculatedWeight
                })
            } else if (mark > mark1) {
                val childGroup = MarkGroup().apply {
                    this.mark = mark
                    this.parity = even
                    this.weight = weight
                }
                children.add(childGroup)
                // The recursive call returns the first index its child group did not take, so the
                // loop continues without incrementing and this level re-examines that view.
                currentIndex = groupViewsByMark(views, currentIndex, childGroup, template)
                continue
            } else if (mark > 0) {
                // A smaller positive mark ends this group, and the caller resumes at this view; a
                // mark of zero or below is skipped instead.
                return currentIndex
            }
            currentIndex += 1
        }
        return currentIndex
    }

    fun selectSurfaceConfig(
        cameraId: Int,
        size: Size,
        surfaceSizeDefinition: SurfaceSizeDefinition,
        useCase: Int,
        configSource: ConfigSource,
        streamUseCase: StreamUseCase
    ): ImageCodecEntry {
        // A camera id missing from codecMap falls back to PRIV.
        val surfaceId = ImageCodecEntry.codecMap[cameraId] ?: ImageCodec.PRIV
        var chosenResolution = ImageFormat.NOT_SUPPORT
        val emptySize = SizeUtils.EMPTY
        val previewArea = size.width * size.height
        // For use case 1 only the 720p and 1440p bounds apply, and the first whose area is at
        // least the requested area wins; a larger size stays NOT_SUPPORT.
        if (useCase == 1) {
            if (previewArea <= SizeUtils.area(surfaceSizeDefinition.sizes720p[cameraId])) {
                chosenResolution = ImageFormat.S720P_16_9
            } else if (previewArea <= SizeUtils.area(surfaceSizeDefinition.sizes1440p[cameraId])) {
                chosenResolution = ImageFormat.S1440P_4_3
            }
        } else {
            val featureSizes = surfaceSizeDefinition.featureSizes
            // The feature table needs an exact size match with a listed format's resolution, and
            // then an exact match with the camera's feature size for MAXIMUM; area is not compared
            // here.
            if (configSource == ConfigSource.FEATURE_COMBINATION_TABLE) {
                val maxFeatureSize = featureSizes[cameraId]
                for (format in ImageCodecEntry.formats) {
                    if (size == format.resolution) {
                        chosenResolution = format
                        break
                    }
                }
                if (chosenResolution == ImageFormat.NOT_SUPPORT && size == maxFeatureSize) {
                    chosenResolution = ImageFormat.MAXIMUM
                }
            } else if (previewArea <= SizeUtils.area(surfaceSizeDefinition.vgaSize)) {
                chosenResolution = ImageFormat.VGA
            } else if (previewArea <= SizeUtils.area(surfaceSizeDefinition.previewSize)) {
                chosenResolution = ImageFormat.PREVIEW
            } else if (previewArea <= SizeUtils.area(surfaceSizeDefinition.recordSize)) {
                chosenResolution = ImageFormat.RECORD
            } else {
                val maxFeatureSize = featureSizes[cameraId]
                val maximumSize = surfaceSizeDefinition.maximumSizes[cameraId]
                // MAXIMUM applies when the camera has no feature size or the area fits under it,
                // except for use case 2; otherwise ULTRA_MAXIMUM needs a maximum size entry large
                // enough, and failing both leaves NOT_SUPPORT.
                if ((maxFeatureSize == null || previewArea <= maxFeatureSize.width * maxFeatureSize.height) && useCase != 2) {
                    chosenResolution = ImageFormat.MAXIMUM
                } else if (maximumSize != null && previewArea <= maximumSize.width * maximumSize.height) {
                    chosenResolution = ImageFormat.ULTRA_MAXIMUM
                }
            }
        }
        return createSurfaceConfig(surfaceId, chosenResolution, streamUseCase)
    }

    /**
     * The end is exclusive, so (0, 5) gives 0..4; for last equal to Int.MIN_VALUE, last - 1 would
     * wrap to Int.MAX_VALUE, so an empty range is returned instead.
     */
    fun toExclusiveRange(first: Int, last: Int): IntProgression =
        if (last <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(first, last - 1)

fun IntProgression.withStep(step: Int): IntProgression {
    if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
    // The direction is taken from the receiver, so 10 downTo 0 with step 3 becomes step -3 and
    // yields 10, 7, 4, 1.
    val signedStep = if (this.step > 0) step else -step
    return IntProgression.fromClosedRange(first, last, signedStep)
}

/**
 * Any decoder other than ContentJsonDecoder throws IllegalStateException through error, naming the
 * class that was received.
 */
fun Decoder.requireJsonDecoder(): ContentJsonDecoder =
    this as? ContentJsonDecoder ?: error("This serializer can be used only with Json format." +
            "Expected Decoder to be JsonDecoder, got ${this::class}")

fun Encoder.requireJsonEncoder() {
    if (this !is ContentJsonEncoder) error("This serializer can be used only with Json format." +
            "Expected Encoder to be JsonEncoder, got ${this::class}")
}

}
}
