package sheets

/** A bottom sheet whose drag state is reset once a drag ends. */
fun interface SheetHolder {
    fun setDragState(state: Int)
}
