package io.branch.search.internal.image.reshape

/**
 * The results of icon normalization.
 * @see IconNormalizer
 */
internal data class IconNormalizationResult(
    /**
     * The scale factor to apply on the icon.
     */
    val scale: Float,

    /**
     * The horizontal offset to apply on the icon.
     */
    val horizontalOffset: Int,

    /**
     * The vertical offset to apply on the icon.
     */
    val verticalOffset: Int,

    /**
     * The shape of the icon.
     */
    val shape: IconShape
) {
    companion object {
        /**
         * Identity result with no scaling, no offset and an unknown shape. normalize returns it
         * when no pixel is opaque enough to bound an icon.
         */
        val DEFAULT = IconNormalizationResult(1f, 0, 0, IconShape.UNKNOWN)
    }
}
