// Stand-in for Play services' sign-in coordinator (play-services-base is not served; sign-in is not
// rebuilt): the callback it reports the sign-in outcome to.
package gmsapi

import com.google.android.gms.common.ConnectionResult

class SignInCoordinator(@JvmField val callback: Callback) {
    fun interface Callback {
        fun reportSignInFailure(result: ConnectionResult)
    }
}
