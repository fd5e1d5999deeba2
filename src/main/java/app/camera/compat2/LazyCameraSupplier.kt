/*
 * Computes one of several camera-related values on demand, choosing the work by the id fixed at
 * construction and reading everything from the held CameraHolder. Id 0 finds an implementation
 * class named in the app's own manifest service metadata and loads it by reflection. It also
 * creates a framework one on API 35 and up, then wraps whichever exist. Id 1 asks the
 * CameraManager for a device setup object, and ids 2 and 3 fetch further per-camera values. Any
 * other id checks the manifest again. Nothing is cached, so each invoke repeats its work.
 */
package app.camera.compat2

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.os.Build

class LazyCameraSupplier(
    private val target: CameraHolder,
    private val id: Int
) : () -> Any? {
    /**
     * The runtime type of the result depends on the id, so callers must cast it themselves.
     */
    override fun invoke(): Any? {
        when (id) {
            0 -> {
                val context = target.context
                // Stays null unless exactly one manifest service names an implementation class.
                var playServicesImpl: Z.c_2? = null
                // Below API 35 no framework implementation is created, so only the manifest one
                // can be used.
                val frameworkImpl = if (Build.VERSION.SDK_INT >= 35) {
                    Z.c_2(context)
                } else {
                    null
                }
                // A missing package gives null here, which skips the manifest scan entirely.
                val packageInfo = try {
                    val flags = PackageManager.GET_SERVICES or PackageManager.GET_META_DATA
                    context.packageManager.getPackageInfo(context.packageName, flags)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                val services = packageInfo?.services
                if (services != null) {
                    // Every service is checked rather than stopping at the first match, so that
                    // duplicates are detected.
                    var implClassName: String? = null
                    for (serviceInfo in services) {
                        val value = serviceInfo.metaData
                            ?.getString("androidx.camera.featurecombinationquery.PLAY_SERVICES_IMPL_PROVIDER_KEY")
                        if (value != null) {
                            // For example, if two services both carry the key, the second one
                            // throws instead of one being chosen silently.
                            if (implClassName != null) {
                                throw IllegalStateException(
                                    "Multiple Play Services CameraDeviceSetupCompat implementations found in the manifest."
                                )
                            }
                            implClassName = value
                        }
                    }
                    if (implClassName != null) {
                        // The named class needs a public constructor taking a Context. A
                        // reflection failure or a wrong result type becomes an
                        // IllegalStateException that keeps the cause.
                        playServicesImpl = try {
                            Class.forName(implClassName).getConstructor(Context::class.java)
                                .newInstance(context) as Z.c_2
                        } catch (e: Exception) {
                            throw IllegalStateException(
                                "Failed to instantiate Play Services CameraDeviceSetupCompat implementation",
                                e
                            )
                        }
                    }
                }
                // The manifest implementation is added first and the framework one second, and the
                // list may end up empty.
                val impl = ArrayList<Z.a>()
                val cameraId = target.cameraId
                if (playServicesImpl != null) {
                    impl.add(Z.a(playServicesImpl.a, cameraId))
                }
                if (frameworkImpl != null) {
                    try {
                        impl.add(Z.a(frameworkImpl.a, cameraId))
                    } catch (e: UnsupportedOperationException) {
                        // The framework setup is left out when unsupported
                    }
                }
                return Z.a(impl)
            }
            1 -> {
                // The support check guards the call to getCameraDeviceSetup; an unsupported camera
                // id yields null instead.
                val isSupported = (target.cameraInfo.a.h as CameraManager)
                    .isCameraDeviceSetupSupported(target.cameraId)
                val cameraDeviceSetup = if (isSupported) {
                    (target.cameraInfo.a.h as CameraManager).getCameraDeviceSetup(target.cameraId)
                } else {
                    null
                }
                return cameraDeviceSetup
            }
            2 -> {
                try {
                    // A v.a thrown here is not passed on as is but rethrown wrapped in B.u_2.
                    return target.cameraInfo.a(target.cameraId)
                } catch (e: v.a) {
                    throw B.u_2(e)
                }
            }
            3 -> {
                val camera = kf.a.k(target.lazyCharacteristics.value)
                p7.a.k(
                    "DynamicRangesCompat can only be converted to DynamicRangeProfiles on API 33 or " + "higher.",
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                )
                val dynamicRangesSource = camera.g_3 as w.b_2
                val dynamicRangeProfiles = dynamicRangesSource.b()
                return dynamicRangeProfiles
            }
            else -> {
                // True only when the package info was read and no service declares a Play Services implementation
                val context = target.context
                // This has three states: null when the package can't be found, false when any
                // service has the key, and true otherwise. For example, a package with no services
                // gives null from services, the elvis turns it into false, and the method returns
                // true.
                val hasPlayServicesImpl: Boolean? = try {
                    val flags = PackageManager.GET_SERVICES or PackageManager.GET_META_DATA
                    val packageInfo = context.packageManager
                        .getPackageInfo(context.packageName, flags)
                    packageInfo.services?.any { serviceInfo ->
                        serviceInfo.metaData
                            ?.getString("androidx.camera.featurecombinationquery.PLAY_SERVICES_IMPL_PROVIDER_KEY") != null
                    } ?: false
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                return hasPlayServicesImpl == false
            }
        }
    }
}
