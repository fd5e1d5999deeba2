package tint

import android.content.res.ColorStateList

/** One tinted layer: its tint list (u) and the drawable state (y) the tint is picked for. */
class TintItem(@JvmField val state: State) {
    class State {
        @JvmField var u: ColorStateList? = null
        @JvmField var y: IntArray = IntArray(0)
    }
}
