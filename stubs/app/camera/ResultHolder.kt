// Stand-in for a CameraX request's result holder (CameraX is not served; a device): the callback that
// gets either the failure or the list of results.
package app.camera

class ResultHolder(@JvmField val callback: Callback) {
    interface Callback {
        fun onError(error: DiffCallback)
        fun onSuccess(results: List<*>)
    }
}
