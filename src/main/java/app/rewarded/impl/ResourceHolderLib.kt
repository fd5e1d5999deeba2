// Left out of the build (README, ads-analytics): the kinds of ResourceHolder that copy the measurement SDK's
// component scope, codec, keyframe, loader and pool internals; nothing in the tree makes them (its subclasses,
// app.branch.ImageViewHolder and ads.rewarded.RewardedAdImpl, are kinds 4 and 1). Moved whole from ResourceHolder.kt.
package app.rewarded.impl

import app.codec.CodecConfigException
import app.contract.ResourceContract
import app.flags.ServiceDelegate
import app.flags.ServiceScope
import app.flags.SessionLogger
import app.keyframe.KeyframePoint
import app.launcher.KeyframeSource
import app.loader.DataOpener
import app.loader.Loader
import app.loader.LoaderFactory
import app.loader.MultiLoaderFactory
import app.loader.OpeningLoader
import app.parcel.NullChecks
import app.pool.PooledKey
import com.google.android.gms.common.util.Clock
import app.util.SizeValidator
import android.media.MediaCodecInfo
import com.xiaomi.onetrack.MathUtils
import io.sentry.hints.PropertyHint
import java.lang.ref.SoftReference
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Objects

/* Moved whole, byte-identical (kept out of the build):
abstract class ResourceHolder : LoaderFactory, KeyframeSource, ServiceScope, ResourceContract {
    /**
     * The null check runs before assignment, so a kind 7 holder never keeps a null runtime.
     */
    constructor(appMeasurement: MeasurementRuntime) : this(kindCode = 7, value = null) {
        NullChecks.checkNotNull(appMeasurement)
        handle = appMeasurement
    }

    constructor(kindCode: Int) : this(kindCode = kindCode, value = null) {
        // Only kind 2 gets a pending queue; any other code starts with a null handle.
        handle = if (kindCode != 2) {
            null
        } else {
            // reading the field makes sure SizeValidator is initialized before the pool is built
            val chars = SizeValidator.CHARS
            ArrayDeque<PooledKey>(20)
        }
    }

    @Throws(CodecConfigException::class)
    constructor(codecInfo: MediaCodecInfo, mime: String) : this(kindCode = 6, value = null) {
        // Any RuntimeException, including the one requireNonNull throws on a null result, is
        // rethrown as CodecConfigException naming the mime type.
        handle = try {
            val result = codecInfo.getCapabilitiesForType(mime)
            Objects.requireNonNull(result)
            result
        } catch (e: RuntimeException) {
            throw CodecConfigException(MathUtils.concat("Unable to get CodecCapabilities for mime: ", mime), e)
        }
    }

    override val items: List<KeyframePoint>?
        get() = handle as List<KeyframePoint>?

    override fun isIdle(): Boolean {
        val list = handle as List<KeyframePoint>
        // Idle means no points at all, or a single point that is static; two static points still
        // count as not idle.
        return list.isEmpty() || list.size == 1 && (list[0] as KeyframePoint).isStatic()
    }

    abstract fun createResource(baseContext: Context): Any?

    // Returns the softly cached resource, creating and caching a new one when it was cleared
    fun getOrCreate(receiver: Context): Any? {
        var value: Any? = null

        // Locking keeps two callers from each creating a resource after the soft reference was
        // cleared; onReuse also runs under this lock.
        synchronized(this) {
            val ref = handle as SoftReference<*>?
            value = ref?.get()
            if (value != null) {
                onReuse(value, receiver)
            } else {
                value = createResource(receiver)
                // A null result is still wrapped, so the next call sees null and creates again.
                handle = SoftReference(value)
            }
        }

        return value
    }

    override fun toString(): String {
        // Only kind 8 holds a keyframe list; other kinds use the default text.
        if (kind != 8) {
            return super.toString()
        }
        val sb = StringBuilder()
        val items = handle as List<KeyframePoint>
        // An empty list prints as an empty string.
        if (!items.isEmpty()) {
            sb.append("values=")
            sb.append(Arrays.toString(items.toTypedArray()))
        }
        return sb.toString()
    }

    abstract val isReady: Boolean

    abstract fun start()

    override fun createHandler(context: MultiLoaderFactory): Loader? {
        return OpeningLoader(handle as DataOpener, 2)
    }

    fun addToPendingQueue(connection: PooledKey) {
        val deque: ArrayDeque<PooledKey> = handle as ArrayDeque<PooledKey>
        // The queue holds at most 20 keys; further offers are dropped without notice.
        if (deque.size < 20) {
            deque.offer(connection)
        }
    }


    override val appContext: Context?
        get() = (handle as MeasurementRuntime).context

    override val taskRunner: Clock
        get() = (handle as MeasurementRuntime).timeSource

    override val hints: PropertyHint?
        get() = (handle as MeasurementRuntime).propertyHint

    override val monitor: SessionLogger
        get() {
            val appMeasurement = handle as MeasurementRuntime
            val monitor = appMeasurement.logger
            MeasurementRuntime.ensureActive(monitor)
            return monitor
        }

    override val delegate: ServiceDelegate
        get() {
            val appMeasurement = handle as MeasurementRuntime
            val delegate = appMeasurement.delegate
            MeasurementRuntime.ensureActive(delegate)
            return delegate
        }
*/
