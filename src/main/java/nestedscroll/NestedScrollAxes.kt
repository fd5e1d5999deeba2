package nestedscroll

/**
 * The axes of the nested scroll a parent has accepted, kept apart for touch and non-touch (fling)
 * scrolls.
 */
class NestedScrollAxes {
    var touchAxes = 0
    var nonTouchAxes = 0
}
