// Stand-in for an ad SDK's advertising-id result (the ad SDK is not served): the id and the
// limit-ad-tracking flag found, and the listener told once the lookup is over.
package adid

class AdInfoCallback(@JvmField val listener: Runnable?) {
    @JvmField var advertisingId: String? = null
    @JvmField var limitAdTracking = false

    companion object {
        @JvmStatic
        fun onFetched(callback: AdInfoCallback) {
            callback.listener?.run()
        }
    }
}
