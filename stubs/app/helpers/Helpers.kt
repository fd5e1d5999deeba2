// Stand-in for CameraX's precondition helper (CameraX is not served): fails with the message when
// the state does not hold.
package app.helpers

object Helpers {
    @JvmStatic
    fun checkState(message: String, state: Boolean) {
        check(state) { message }
    }
}
