// Stand-in for CameraX's encoder session states (CameraX is not served): a state's number is its ordinal.
package app.states

object StateOrdinals {
    @JvmStatic
    fun ordinal(state: Int): Int = state
}
