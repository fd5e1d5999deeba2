package app.selection

/** Tells whether the item at a position is the selected one. */
interface SelectionChecker {
    fun isItemSelected(position: Int): Boolean
}
