/*
 * Four independent helpers share no state. One rewraps each component of a registrar so that its
 * sixth constructor argument becomes a MultiTaskHandler of kind 21. One writes a GIF drawable's
 * source bytes to a file. One builds a data source from its parameters. One builds a
 * SearchRemoteConfig with a schedule for each configured Priority. Each call stands alone and the
 * order of calls does not matter.
 */
package app.media

import app.dispatch.MultiTaskHandler
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.b_2
import app.gradient.DeferrableSurfaceCloser
import app.gradient.GradientStopsInterpolator
import connection.ConnectionListener
import feature.registry.Resource
import java.io.File
import java.io.IOException
import android.util.Log
import android.content.Context
import app.core.Priority
import app.search.config.ConfigFlag
import app.search.config.PriorityConfig
import app.search.config.SearchRemoteConfig
import java.util.Arrays
import java.util.Collections
import timing.ClockSource

/** Functions of MultiServiceProvider that nothing in the app calls, kept whole. */
class MultiServiceProviderLib {
    /**
     * Output keeps the input order. A component whose a is null is added as it is. Any other
     * component is copied with fields a to e and g unchanged, but its sixth argument becomes a
     * MultiTaskHandler that holds the class name and the original component, so the original is
     * still reachable through it.
     */
    fun wrapComponents(componentRegistrar: ComponentRegistrar): List<b_2> {
        val wrappedComponents = ArrayList<b_2>()
        for (component in componentRegistrar.components as List<b_2>) {
            var targetComponent = component
            val className = component.a
        
            if (className != null) {
                val error = MultiTaskHandler(21, className, targetComponent)
                targetComponent = b_2(
                    className, component.b, component.c, component.d, component.e, error, component.g
                )
            }
            wrappedComponents.add(targetComponent)
        }
        return wrappedComponents
    }

    /**
     * Writes the decoder's bytes to savePath as they are, without encoding frames again, and
     * options is not read. The read-only view has its own position, so the write leaves the
     * decoder buffer's position untouched. The result is false only when the write throws
     * IOException, and the warning is logged only if the GifEncoder tag is loggable at level 5,
     * Log.WARN.
     */
    fun encode(resource: Any?, savePath: File, options: encoder.EncodeOptions): Boolean {
        val file = (resource as Resource).get() as gif.GifDrawable
        var success = true
        try {
            buffer.ByteBufferCache.writeToFile((file.state.frameLoader as gif.GifFrameLoader).decoder.data.asReadOnlyBuffer(), savePath)
        } catch (ex: IOException) {
            success = false
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", ex)
            }
        }
        return success
    }

    fun createDataSource(dataSourceParams: storage.config.DataSourceParams): storage.DataSource = storage.impl.DataSourceImpl(
        dataSourceParams.context as Context, dataSourceParams.name as String, dataSourceParams.listener as ConnectionListener, dataSourceParams.cacheEnabled, dataSourceParams.retryEnabled
    )

    /**
     * Always 1, whatever the options hold.
     */
    fun getEncodeType(opts: encoder.EncodeOptions): Int = 1

    /**
     * DEFAULT gets 30000 ms and 86400000 ms (one day) with no flags. HIGHEST gets 1000 ms and one
     * day with no flags. VERY_LOW gets one day twice, with DEVICE_IDLE as its only flag.
     */
    fun get(): Any? {
        val clock = ClockSource(8)
        val configs = HashMap<Priority, PriorityConfig>()
        val defaultFlags = Collections.emptySet<ConfigFlag>()
        if (defaultFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[Priority.DEFAULT] = PriorityConfig(30000L, 86400000L, defaultFlags)
        val highestFlags = Collections.emptySet<ConfigFlag>()
        if (highestFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[Priority.HIGHEST] = PriorityConfig(1000L, 86400000L, highestFlags)
        if (Collections.emptySet<ConfigFlag>() == null) {
            throw NullPointerException("Null flags")
        }
        val idleFlags = Collections.unmodifiableSet(HashSet(Arrays.asList(ConfigFlag.DEVICE_IDLE)))
        if (idleFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[Priority.VERY_LOW] = PriorityConfig(86400000L, 86400000L, idleFlags)
        // Throws when fewer priorities have been configured than Priority declares, so a new
        // Priority value without a schedule fails here rather than later.
        if (configs.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any?, Any?>()
        return SearchRemoteConfig(clock, configs)
    }
}
