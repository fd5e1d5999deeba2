package app.theme

import android.os.Parcel
import android.os.Parcelable

/** The window blur in use: its radius and the blend colours (i) laid over it. */
class WindowBlurConfig(@JvmField val radius: Int, @JvmField val i: IntArray) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(radius)
        dest.writeIntArray(i)
    }

    override fun describeContents(): Int = 0

    companion object {
        /** The config the window shows now, if any. */
        @JvmField var current: WindowBlurConfig? = null

        @JvmField
        val CREATOR = object : Parcelable.Creator<WindowBlurConfig> {
            override fun createFromParcel(source: Parcel) = WindowBlurConfig(source.readInt(), source.createIntArray() ?: IntArray(0))
            override fun newArray(size: Int) = arrayOfNulls<WindowBlurConfig>(size)
        }
    }
}
