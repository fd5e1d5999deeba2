package app.settings

import N1.a
import androidx.room.J_2

/**
 * Both branches call the base Room callback, so callbackKind changes no behaviour.
 */
class SettingsDbCallback(val callbackKind: Int) : J_2() {
    override fun onOpen(db: a) {
        when (callbackKind) {
            0 -> super.onOpen(db)
            else -> super.onOpen(db)
        }
    }

    override fun onCreate(db: a) {
        when (callbackKind) {
            0 -> super.onCreate(db)
            else -> super.onCreate(db)
        }
    }
}
