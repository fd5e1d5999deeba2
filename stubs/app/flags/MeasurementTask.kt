// Stand-in for the Google Measurement SDK's small tasks (the SDK's internals are not served): kind 3
// registers a trigger with the registrar that target holds; the stand-in's registrar records it.
package app.flags

class MeasurementTask(@JvmField val kind: Int) : Runnable {
    @JvmField var target: Any? = null

    override fun run() {
        if (kind == 3) {
            (target as AppMeasurement.TriggerRegistrar).register()
        }
    }
}
