package app.popup

import android.graphics.Rect

/**
 * A popup's placement: the anchor and display bounds with the margins kept from the display's
 * edges, the gravity, the size limits, and the sizes a [PositionStrategy] measures and fits.
 * [rowSizes] holds each row's width and height, or is null when [contentBounds] gives the size.
 */
class PositionState {
    @JvmField var gravity = 0
    @JvmField var layoutDirection = 0
    @JvmField var anchorBounds = Rect()
    @JvmField var displayBounds = Rect()
    @JvmField var margins = Rect()
    @JvmField var contentBounds = Rect()
    @JvmField var rowSizes: Array<IntArray>? = null
    @JvmField var minWidth = 0
    @JvmField var maxWidth = 0
    @JvmField var minHeight = 0
    @JvmField var maxHeight = 0
    @JvmField var contentWidth = 0
    @JvmField var contentHeight = 0
    @JvmField var popupWidth = 0
    @JvmField var popupHeight = 0
}
