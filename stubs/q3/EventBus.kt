// A nested entry of the annotation-value builder (app.camera.compat.CompatHelper's (Class, Map) role):
// while one is pending, putValue writes into its params instead of the builder's own map.
package q3

class EventBus {
    @JvmField
    val params = HashMap<Any?, Any?>()
}
