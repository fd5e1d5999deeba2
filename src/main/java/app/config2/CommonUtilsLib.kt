/*
 * The companion's simulateAddUseCases2 checks whether a camera could take sessionConfig's use
 * cases on top of those it already has. It gets the camera from the shared cameraUseCaseProvider
 * and builds a new CameraAdapter with default settings. It copies the session's viewport, effects
 * and frame rate range onto that adapter, then merges the use cases and runs the simulation under
 * the adapter's lock. A feature group is applied only for the length of that simulation and is
 * restored afterwards. resolveSerializer maps a serial descriptor to its classifier, and concrete
 * subclasses supply the seven abstract hooks over p_2, d_2 and o_2 values.
 */
package app.config2

import app.dispatch2.CardComparator
import app.dispatch2.FilterHolder
import app.utils.CommonUtils as UtilsCommon
import app.dispatch5.TaskDispatcher
import app.camera.ActionPrefs
import app.camera.CameraAdapterProvider
import app.camera.CameraConfig
import app.camera.CameraSettings
import app.outline.OutlineProvider
import app.holder.Holder
import app.camera.adapter.CameraAdapter
import app.camera.adapter.CameraException
import app.camera.feature.FeatureGroup
import app.serialization.internal.ElementDescriptor
import app.serialization.SerialDescriptorImpl
import app.reflect.ReflectClassifierMember
import java.util.LinkedHashSet
import kotlinx.serialization.descriptors.SerialDescriptor
import app.tasks.TaskScheduler
import app.tasks.TaskRecord
import app.tasks.TaskEntry
import app.tracking.TrackEvent
import app.hermes.ProcessPictureCoroutine
import com.google.common.util.concurrent.o_2
import com.google.common.util.concurrent.d_2
import com.google.common.util.concurrent.p_2

/** Functions of CommonUtils that nothing in the app calls, kept whole. */
abstract class CommonUtilsLib {
    /**
     * The first of seven abstract hooks that every concrete subclass must implement: the three cas
     * methods return a Boolean, the two getters return d_2 or o_2, and the two setters return
     * nothing.
     */
    abstract fun casListeners(future: p_2, expect: d_2, update: d_2): Boolean

    abstract fun casWaiters(future: p_2, expect: o_2, update: o_2): Boolean

    abstract fun casValue(future: p_2, expect: Any?, update: Any?): Boolean

    abstract fun getListeners(future: p_2): d_2

    abstract fun getWaiters(future: p_2): o_2

    abstract fun setNextWaiter(waiter: o_2, next: o_2)

    abstract fun setWaiterThread(waiter: o_2, thread: Thread)

    companion object {
        // Mutable and null until a caller assigns it; simulateAddUseCases2 throws
        // IllegalStateException while it is still null.
        @JvmField
        var cameraUseCaseProvider: ProcessPictureCoroutine? = null

        /**
         * Builds a local adapter for the camera and checks whether its current use cases plus
         * sessionConfig's could be added. An IllegalArgumentException is rethrown as
         * CameraException.
         */
        @JvmStatic
        @Throws(CameraException::class)
        fun simulateAddUseCases2(
            cameraInfo: ActionPrefs,
            sessionConfig: FilterHolder,
            featureGroup: FeatureGroup?
        ) {
            // Precondition: cameraUseCaseProvider must be set before this is called.
            val provider = cameraUseCaseProvider
                ?: throw IllegalStateException("mCameraUseCaseAdapterProvider must be initialized first!")
            // The camera id picks the camera from the provider's adapterProvider; the cast throws
            // ClassCastException if that field holds another type.
            val cameraId = cameraInfo.cameraId
            val camera = (provider.adapterProvider as CameraAdapterProvider).get(cameraId)
            val internalCameraInfo = camera.cameraInfo
            val defaultConfig = CameraSettings.defaultConfig
            // The adapter's config pairs the camera's own info with the shared default settings;
            // nothing in it comes from sessionConfig.
            val adapterCameraConfig = CameraConfig(internalCameraInfo, defaultConfig)
            val layoutSettings = CardComparator.DEFAULT
            val outlineProvider = provider.outlineProvider as OutlineProvider
            val cameraHolder = provider.cameraHolder as Holder
            val taskDispatcher = provider.taskDispatcher as TaskDispatcher
            // A fresh adapter is built on every call and kept only in this local, so one
            // simulation's viewport, effects and use cases do not carry over to the next.
            val adapter = CameraAdapter(
                camera,
                null,
                adapterCameraConfig,
                null,
                layoutSettings,
                layoutSettings,
                cameraHolder,
                taskDispatcher,
                outlineProvider
            )
            val viewPort = sessionConfig.viewPort
            // Each adapter field is written under adapter.lock.
            synchronized(adapter.lock) {
                adapter.viewPort = viewPort
            }

            val effects = sessionConfig.effects
            synchronized(adapter.lock) {
                adapter.effects = effects
            }

            synchronized(adapter.lock) {}

            val frameRateRange = sessionConfig.frameRateRange
            synchronized(adapter.lock) {
                adapter.frameRateRange = frameRateRange
            }

            // The cast throws if useCases is null or not a Collection, before any config is
            // updated or any use case is simulated.
            val useCases = sessionConfig.useCases as Collection<*>
            UtilsCommon.debug(
                "CameraUseCaseAdapter",
                "simulateAddUseCases: appUseCasesToAdd = $useCases, featureGroup = $featureGroup"
            )
            // Updating the config, merging and simulating all happen under one hold of
            // adapter.lock, so other code synchronizing on that lock cannot run between applying
            // and restoring the feature group.
            synchronized(adapter.lock) {
                val config = adapter.cameraConfig
                // The camera and, when present, the secondary camera receive the same config
                // before the use cases are checked.
                adapter.camera.updateConfig(config)
                adapter.secondaryCamera?.updateConfig(config)

                // The LinkedHashSet drops duplicates and keeps order, with the adapter's existing
                // use cases first.
                val uniqueUseCases = LinkedHashSet<Any?>(adapter.appUseCases)
                // For example, existing [preview, capture] plus new [capture, video] gives
                // [preview, capture, video]; the repeated capture stays in its first place.
                uniqueUseCases.addAll(useCases)
                // The returned state is restored in the finally block, whether the simulation
                // succeeds or throws.
                val featureGroupState =
                    CameraAdapter.applyFeatureGroup(
                        uniqueUseCases,
                        featureGroup
                    )
                try {
                    // The second argument is true only when the adapter has a secondary camera.
                    adapter.simulateAddUseCases(
                        uniqueUseCases,
                        adapter.secondaryCamera != null
                    )
                } catch (e: IllegalArgumentException) {
                    // Only IllegalArgumentException is wrapped; any other exception propagates
                    // unchanged after the finally block restores the feature group.
                    throw CameraException(e)
                } finally {
                    CameraAdapter.restoreFeatureGroup(featureGroupState)
                }
            }
        }

        // Returns the classifier of a SerialDescriptorImpl, unwraps an ElementDescriptor to its
        // original and recurses on it, and returns null for any other descriptor, so a chain of
        // ElementDescriptors is followed until it ends in one of the other two cases.
        @JvmStatic
        fun SerialDescriptor.resolveSerializer(): ReflectClassifierMember? {
            return when (this) {
                is SerialDescriptorImpl -> this.classifier
                is ElementDescriptor -> this.original.resolveSerializer()
                else -> null
            }
        }
    }
}
