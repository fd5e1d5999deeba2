package constraints

/**
 * The state fed by battery and storage broadcasts; eventType 0 is charging, 1 battery not low,
 * anything else storage not low. publish() keeps the latest value.
 */
open class BatteryEventHandler(@JvmField val eventType: Int) {
    @JvmField
    var state: Boolean? = null

    open fun publish(value: Boolean) {
        state = value
    }
}

object PowerEventKind {
    const val TAG = "BatteryChrgTracker"
}

object LowBatteryEventKind {
    const val TAG = "BatteryNotLowTracker"
}

object StorageEventKind {
    const val TAG = "StorageNotLowTracker"
}
