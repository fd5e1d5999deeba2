package app.delegates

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

/**
 * Each method casts target to the type its interface needs, so target must match how the holder is
 * used, or a ClassCastException follows.
 */
class ServiceHolder :
    kf.c_2,
    i_2,
    r1.b_2,
    Q_2,
    r5.a,
    e_2,
    F_2,
    v4.e_2,
    v4.d_2,
    v4.b_2,
    RefreshListener {
    @JvmField
    var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }

    constructor(target: n1_2?, tag: String?) {
        this.target = target
    }

    /**
     * Kinds 16 and 17 hold quirk lookups; any other kind holds a latch of count one.
     */
    constructor(kind: Int) {
        target = when (kind) {
            16 -> x.a.a.b(SmallDisplaySizeQuirk::class.java)
            17 -> x.a.a.b(ExtraCroppingQuirk::class.java)
            else -> CountDownLatch(1)
        }
    }

    constructor()

    override fun a(): Boolean {
        return false
    }

    override fun onRefresh() {
        val newsListFragment = target as NewsListFragment
        newsListFragment.pendingRefresh = false
        val adapter = newsListFragment.adapter
        adapter.setHasMore(false)
    }

    @Throws(IOException::class)
    override fun c(): FileChannel {
        val parcelFileDescriptor = target as ParcelFileDescriptor
        // A statSize of -1 means the descriptor is not a regular file; it is closed first because
        // the caller never receives it.
        if (parcelFileDescriptor.statSize == -1L) {
            parcelFileDescriptor.close()
            throw IllegalArgumentException("Not a file: $parcelFileDescriptor")
        } else {
            // The stream owns the descriptor from here, so closing the channel closes the
            // descriptor.
            return ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor).channel
        }
    }

    override fun close() {
    }

    /**
     * With a count of one, the first of d, onSuccess or p releases waiters, and later calls have
     * no effect.
     */
    override fun d() {
        (target as CountDownLatch).countDown()
    }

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

    override fun h(a8: String?): ListenableFuture<*> {
        return ActivityStarter.futureOf(
            com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.b_2(this, 24)
        )
    }

    override fun j(bundle: Bundle?) {
        (target as m5.c_2).a("clx", "_ae", bundle)
    }

    fun setSearchOffset(i: Int) {
        val searchController = target as p_2
        val container: ActionBarContainer? = searchController.c.h
        if (container != null) {
            container.setCoordinatedOffsetYInSearchModeAnimation(i)
            searchController.c.h.requestLayout()
        }
    }



    /**
     * The future is returned at once and is completed later through the callback given to call.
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
            // The profiles key exists only from API 33, so older devices and absent profiles
            // return the default w.d_2.a_4.
            if (sdkInt >= 33) {
                val profiles =
                    b!!.a(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES) as DynamicRangeProfiles?
                if (profiles != null) {
                    // This check always passes here because the branch already requires API 33.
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
