// Left out of the build (README, ads-analytics): the roles of JsEngine that copy CameraX zoom control,
// Jackson type refining and the play-services sign-in callback (nothing in the tree calls them). Moved whole.
package app.js.engine

import L.RunnableWrapper
import a0.appendAll
import androidx.lifecycle.MutableLiveData
import app.dispatch2.CameraNotActiveException
import app.fenvevik.DispatchingFunction
import app.parcel.ConnectionListener
import app.parcel.Preconditions
import app.settings.AutoSuggestCache
import app.utils.CommonUtils
import android.hardware.camera2.CameraCharacteristics
import android.util.Range
import camera.capture.BitUtils
import camera.capture.CameraParams
import camera.capture.CameraZoomControl
import camera.capture.ZoomControl
import com.fasterxml.jackson.databind.JavaType
import com.google.android.gms.common.ConnectionResult
import concurrent.callbacks.Completer

/* Moved whole, byte-identical (kept out of the build):
class JsEngine: PluginHost, ConnectionListener {
    companion object {
        /**
         * Uses CameraZoomControl only when the camera reports a zoom-ratio range, otherwise
         * AutoSuggestCache. An AssertionError while reading the characteristic is logged and
         * treated as no range.
         */
        @JvmStatic
        fun createZoomControl(cameraInfo: v.b_2): ZoomControl {
            val t: Range<Float>? =
                try {
                    cameraInfo.a(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) as Range<Float>?
                } catch (expection: AssertionError) {
                    CommonUtils.logWarnWithThrowable(
                        "ZoomControl",
                        "AssertionError, fail to get camera characteristic.",
                        expection
                    )
                    null
                }

            return if (null != t) {
                CameraZoomControl(cameraInfo)
            } else {
                AutoSuggestCache(null, null, cameraInfo)
            }
        }
    }

    override val isAvailable: Boolean
        get() = false
    fun refineType(
        member: t3.h_2,
        forceConcrete: Boolean,
        baseType: JavaType
    ): JavaType? {
        val sandbox = sandbox as l3.t_2
        val type: JavaType = sandbox.q0(host as l3.u_2?, member, baseType)
        var r: Boolean?
        if (type !== baseType) {
            // 사실 상 구체 유형 주석을 제공하면, 기본 유형과의 관계를 확인 할 수 있다.
            val base = type.g
            val declared = baseType.g
            // Throws only when neither class is assignable from the other, so a narrower or wider
            // annotated type is accepted.
            if (!base.isAssignableFrom(declared) && !declared.isAssignableFrom(base)) {
                throw IllegalArgumentException(
                    "Illegal concrete-type annotation for method '"
                            + member.c()
                            + "': class "
                            + base.name
                            + " not a super-type of ("
                            + "declared) class "
                            + declared.name
                )
            }
            // A type that differs from the base type counts as concrete regardless of
            // forceConcrete.
            r = true
        } else { // keep as is
            r = forceConcrete
        }

        // 정적 타이핑이 활성화된경우에 해당하는 유형 설정을 적용한다.
        val typing: m3.b_2? = sandbox.V(member)
        // An explicit typing other than DEFAULT decides the result: STATIC gives true and any
        // other value false. Without one, r decides.
        val useStatic =
            if (typing != null && typing != m3.b_2.DEFAULT_TYPING) {
                typing === m3.b_2.STATIC
            } else {
                r
            }

        // 결과가 정적인 경우라면 정적 유형을 고려해야 참조를 반환한다.
        return if (useStatic!!) {
            type.L()
        } else null
    }

    fun setZoomRatio(completer: Completer<*>, state: M.a) {
        if (released.not()) {
            val state =
                synchronized(sandbox as CameraParams) {
                    val sandbox = sandbox as CameraParams
                    sandbox.setZoom(1.0f)
                    M.a.e(sandbox)
                }
            cacheStateOnMainThread(state)
            completer.setException(CameraNotActiveException("Camera is not active."))
        } else {
            (receiver as ZoomControl).applyZoom(state.a, completer)
            (host as BitUtils).notifyChanged()
        }
    }

    fun cacheStateOnMainThread(state: M.a) {
        // myLooper() is null on threads without a looper, so those threads post the value too.
        val looper = Looper.myLooper()
        val mainLooper = Looper.getMainLooper()
        val liveData = isolate as MutableLiveData<M.a>
        // Set directly on the main thread, otherwise post it
        if (looper == mainLooper) {
            liveData.value = state
        } else {
            liveData.postValue(state)
        }
    }

    fun handleSignInFailure(result: ConnectionResult) {
        // The !! throws if receiver is null. When no callback is pending for this key, nothing
        // happens.
        val pending = (receiver as ContentLoader?)!!.pending
        val callback = pending[handler as ContactHashes]
        if (callback != null) {
            Preconditions.check(callback.owner.client)
            val client = callback.handle
            val name = client.javaClass.name
            val text = result.toString()
            client.disconnect(
                appendAll(
                    StringBuilder(name.length + 25 + text.length),
                    "onSignInFailed for ",
                    name,
                    " with ",
                    text
                )
            )
            callback.fail(result, null)
        }
    }

    /**
     * Handling is posted to the client's handler instead of running on the caller's thread.
     */
    override fun onConnectionFailed(result: ConnectionResult) {
        (receiver as ContentLoader).client.post(RunnableWrapper(12, this, result, false))
    }
*/
