// Stand-in for Play services' advertising-id service proxy (the ad SDK's copy is not served): asks
// the bound service for the id and the limit-ad-tracking flag over its binder.
package adid

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

class AdIdInterface : IInterface {
    @JvmField
    var binder: IBinder? = null

    override fun asBinder(): IBinder? = binder

    fun getId(): String? = call(1) { readString() }

    fun isLimitAdTrackingEnabled(): Boolean = call(2, { writeInt(1) }) { readInt() != 0 }

    private fun <T> call(code: Int, args: Parcel.() -> Unit = {}, read: Parcel.() -> T): T {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
            data.args()
            binder!!.transact(code, data, reply, 0)
            reply.readException()
            return reply.read()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
