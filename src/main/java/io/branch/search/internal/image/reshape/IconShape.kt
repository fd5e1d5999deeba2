package io.branch.search.internal.image.reshape

import android.graphics.Path
import androidx.core.graphics.PathParser

// Design spec has shapes denoted using 100x100 bounding box.
// The shapes are scaled to the icon bounds when compared with an icon.
@Suppress("unused")
internal enum class IconShape(pathData: String) {
    UNKNOWN(""),

    // circle
    CIRCLE("M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"),

    // squircle
    @Suppress("SpellCheckingInspection")
    SQUIRCLE("M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z"),

    // Rounded rectangle
    ROUNDED_SQUARE("M50 0h20a30 30 0 0 1 30 30v40a30 30 0 0 1-30 30H30A30 30 0 0 1 0 70V30A30 30 0 0 1 30 0z"),

    // Square
    SQUARE("M50,0L100,0 100,100 0,100 0,0z"),
    ;

    /**
     * Each path is parsed once, when the enum loads. It stays in 100x100 units and is scaled to
     * the icon bounds when compared.
     */
    val path: Path = PathParser.createPathFromPathData(pathData)

    val visualScale: Float
        get() = when (this) {
            // Every shape other than CIRCLE, UNKNOWN included, gets 0.95.
            CIRCLE -> 0.97f
            else -> 0.95f
        }
}
