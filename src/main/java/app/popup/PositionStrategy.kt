package app.popup

/**
 * Measures a popup and places it by its anchor: [present] gives the top, [computeHorizontalOffset]
 * the left edge; both may shrink the popup to fit.
 */
interface PositionStrategy {
    fun present(state: PositionState): Int

    fun needsScroll(needsScroll: Int, state: PositionState): Boolean

    fun computeHorizontalOffset(state: PositionState): Int

    fun measureContent(state: PositionState)
}
