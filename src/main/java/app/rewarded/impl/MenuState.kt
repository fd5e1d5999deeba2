package app.rewarded.impl

import android.os.Parcel
import app.theme.WindowBlurConfig

/** A state read back from a parcel: the window blur config written into it. */
class MenuState(parcel: Parcel) {
    @JvmField val config: WindowBlurConfig? = WindowBlurConfig.CREATOR.createFromParcel(parcel)
}
