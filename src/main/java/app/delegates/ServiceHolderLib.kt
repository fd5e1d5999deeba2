/*
 * Wraps one target object fixed at construction, and each method casts it to the type it needs, so
 * a method called on a holder built around another type throws ClassCastException. The Int
 * constructor picks the target by kind: quirk lookups for 16 and 17, and a CountDownLatch of count
 * 1 otherwise. d, onSuccess and p all count down that latch, so whichever runs first releases its
 * waiters. registerEventListener keeps a de-duplicated listener list and registers directly when
 * it can, falling back to a queued registration otherwise.
 */
package app.delegates

import android.os.BadParcelableException
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.util.Log
import com.google.android.gms.internal.measurement.c0_2
import com.google.android.gms.internal.measurement.MeasurementClient
import com.google.android.gms.internal.measurement.h0_2
import app.flags.a0_2
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.DynamicRangeProfiles
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import starter.ActivityStarter
import app.news.NewsListFragment
import app.news.RefreshListener
import com.google.common.util.concurrent.ListenableFuture
import java.io.IOException
import java.lang.reflect.Type
import java.nio.channels.FileChannel
import java.util.concurrent.CountDownLatch
import miuix.appcompat.internal.app.widget.ActionBarContainer
import miuix.appcompat.internal.app.widget.p_2
import miuix.view.i_2
import app.flags.Q_2
import app.flags.n1_2
import retrofit2.e_2
import retrofit2.g_2
import retrofit2.t_2
import t3.F_2
import t3.G_2
import t3.h_2

/** Functions of ServiceHolder that nothing in the app calls, kept whole. */
class ServiceHolderLib : RefreshListener {
    /**
     * Its runtime type depends on the constructor used.
     */
    private val target: Any?

    fun registerEventListener(b: n5.b_2?) {
        val eventBus = target as MeasurementClient
        val listenerWrapper: c0_2
        // The duplicate check and the add share the lock on e, so two threads registering the same
        // listener add it at most once. A duplicate is logged and returns before any wrapper is
        // made.
        synchronized(eventBus.e) {
            var index = 0
            while (index < eventBus.e.size) {
                if (b!! == (eventBus.e[index] as android.util.Pair<*, *>).first) {
                    Log.w(eventBus.a_4, "OnEventListener already registered.")
                    return
                }
                index++
            }
            listenerWrapper = c0_2(b)
            eventBus.e.add(android.util.Pair(b, listenerWrapper))
        }
        // When h is null, registration goes straight to the fallback. The listed exception types
        // are only logged and also end in the fallback, while any other exception is rethrown.
        if (eventBus.h != null) {
            try {
                eventBus.h.registerOnMeasurementEventListener(listenerWrapper)
                return
            } catch (exception: Exception) {
                when (exception) {
                    is RemoteException,
                    is BadParcelableException,
                    is IllegalArgumentException,
                    is IllegalStateException,
                    is NetworkOnMainThreadException,
                    is NullPointerException,
                    is SecurityException,
                    is UnsupportedOperationException -> Log.w(
                        eventBus.a_4,
                        "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                    )

                    else -> throw exception
                }
            }
        }
        // Falls back to registering on the dynamite thread.
        eventBus.e(h0_2(eventBus, listenerWrapper, 3))
    }

    /**
     * Picks the sink from the mapped level. For 2 and 3 it depends first on throwable and then on
     * isSystemFacility, 1 and 4 have fixed sinks, and anything else uses s.
     */
    fun logWithLevel(
        level: Int,
        message: String?,
        arguments: List<Any?>,
        throwable: Boolean,
        isSystemFacility: Boolean,
    ) {
        val mappedLevel = r4.c0_2.a[g.b_2.b(level)]
        val logger: Dd.o_2 = target as a0_2
        val sink: Ke.b_2 = when (mappedLevel) {
            1 -> logger.zzj().t
            2 -> if (throwable) {
                logger.zzj().n
            } else if (!isSystemFacility) {
                logger.zzj().o
            } else {
                logger.zzj().m
            }

            3 -> if (throwable) {
                logger.zzj().q
            } else if (!isSystemFacility) {
                logger.zzj().r
            } else {
                logger.zzj().p
            }

            4 -> logger.zzj().u
            else -> logger.zzj().s
        }
        // Chooses the call by argument count, so no arguments or more than three log only the
        // message. For example, four arguments reach sink.d(message) and are all dropped.
        when (arguments.size) {
            1 -> sink.b(arguments[0], message)
            2 -> sink.c(arguments[0], message, arguments[1])
            3 -> sink.e(message, arguments[0], arguments[1], arguments[2])
            else -> sink.d(message)
        }
    }

    constructor(target: Any?) {
        this.target = target
    }

    /**
     * The tag is not stored.
     */
    constructor(target: n1_2?, tag: String?) {
        this.target = target
    }

    constructor(kind: Int) {
        target = when (kind) {
            16 -> x.a.a.b(SmallDisplaySizeQuirk::class.java)
            17 -> x.a.a.b(ExtraCroppingQuirk::class.java)
            else -> CountDownLatch(1)
        }
    }

    /**
     * Always false.
     */
    override fun a(): Boolean {
        return false
    }

    /**
     * Clears the pending refresh flag and tells the adapter that no more items follow.
     */
    override fun onRefresh() {
        val newsListFragment = target as NewsListFragment
        newsListFragment.pendingRefresh = false
        val adapter = newsListFragment.adapter
        adapter.setHasMore(false)
    }

    @Throws(IOException::class)
    override fun c(): FileChannel {
        val parcelFileDescriptor = target as ParcelFileDescriptor
        // A stat size of -1 closes the descriptor before throwing, so the caller owns nothing on
        // that path. Otherwise the returned channel comes from an auto-closing stream and takes
        // over the descriptor.
        if (parcelFileDescriptor.statSize == -1L) {
            parcelFileDescriptor.close()
            throw IllegalArgumentException("Not a file: $parcelFileDescriptor")
        } else {
            return ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor).channel
        }
    }

    override fun close() {
    }

    /**
     * With the latch's count of 1, only the first of d, onSuccess or p changes anything, and later
     * calls have no effect.
     */
    override fun d() {
        (target as CountDownLatch).countDown()
    }

    /**
     * Passes true with the status, exception and body, while a8 and the headers are not forwarded.
     */
    override fun e(a8: String?, i8: Int, iOException: IOException?, value: ByteArray?, headers: Map<*, *>?) {
        (target as n1_2).y(true, i8, iOException, value)
    }

    override fun f(): Type {
        return target as Type
    }

    override fun g(request: h_2?): Any? {
        val requestHandler = target as G_2
        return requestHandler.j_2.K(request)
    }

    /**
     * Ignores a8 and wraps a MultiKindProgressListener of kind 24 around this holder.
     */
    override fun h(a8: String?): ListenableFuture<*> {
        return ActivityStarter.futureOf(
            com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.MultiKindProgressListener(this, 24)
        )
    }

    override fun j(bundle: Bundle?) {
        (target as m5.c_2).a("clx", "_ae", bundle)
    }

    /**
     * Nothing happens without a container. Otherwise the offset is set and c.h, read again, is
     * asked to lay out.
     */
    fun setSearchOffset(i: Int) {
        val searchController = target as p_2
        val container: ActionBarContainer? = searchController.c.h
        if (container != null) {
            container.setCoordinatedOffsetYInSearchModeAnimation(i)
            searchController.c.h.requestLayout()
        }
    }

    /**
     * Returns the future built from the call, after handing the call a callback made from that
     * same future.
     */
    override fun o(call: t_2): Any {
        val future = g_2(call)
        call.n(i0.f_2(future))
        return future
    }

    override fun onSuccess(adResult: Any?) {
        (target as CountDownLatch).countDown()
    }

    override fun p(exception: Exception?) {
        (target as CountDownLatch).countDown()
    }

    companion object {
        @JvmStatic
        fun fromCharacteristics(b: v.b_2?): ServiceHolder {
            val sdkInt = Build.VERSION.SDK_INT
            var holder: ServiceHolder? = null
            if (sdkInt >= 33) {
                val profiles =
                    b!!.a(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES) as DynamicRangeProfiles?
                if (profiles != null) {
                    p7.a.k(
                        "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.",
                        sdkInt >= 33
                    )
                    holder = ServiceHolder(w.c_2(profiles))
                }
            }
            return holder ?: w.d_2.a_4
        }
    }
}
