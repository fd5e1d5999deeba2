// Stand-in for the Google Measurement SDK's service connection (the SDK's internals are not
// served): there is no measurement service to bind, so disposing only marks it closed.
package app.flags

class ServiceDelegate {
    @Volatile
    var disposed = false
        private set

    fun dispose() {
        disposed = true
    }
}
