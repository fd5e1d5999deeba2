package event

import org.greenrobot.eventbus.EventBus

/**
 * The display events of the search overlay (dark mode changes and the like), passed on through
 * the app's event bus to the subscribers the overlay adds.
 */
class DisplayHub private constructor() {
    private val bus: EventBus = EventBus.getDefault()

    fun addListener(listener: Any) {
        if (!bus.isRegistered(listener)) {
            bus.register(listener)
        }
    }

    fun removeListener(listener: Any) {
        bus.unregister(listener)
    }

    fun dispatch(event: Any) {
        bus.post(event)
    }

    companion object {
        private val instance = DisplayHub()

        @JvmStatic
        fun getInstance(): DisplayHub = instance
    }
}
