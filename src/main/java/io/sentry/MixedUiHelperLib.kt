/*
 * Keeps two untyped slots, primary and secondary, whose meaning depends on the method called and,
 * for the future callbacks, on kind. Each method casts them to the types it needs, so a slot
 * holding anything else fails with ClassCastException. The secondary constructor and initKind are
 * the only code here that fills the slots after construction. The methods cover several separate
 * tasks: caching key digests and deserializers, loading the debug-meta properties, clamping window
 * insets, handling future results, routing analytics messages and building a preference dialog.
 */
package io.sentry

import com.fasterxml.jackson.databind.JavaType
import com.google.android.gms.internal.measurement.o_2
import java.util.HashMap
import java.util.TreeMap
import R.h_2
import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import com.google.android.gms.internal.measurement.K2_2
import com.google.android.gms.internal.measurement.O_2
import com.google.android.gms.internal.measurement.c_2
import com.google.android.gms.internal.measurement.g_2
import io.sentry.internal.debugmeta.IDebugMetaLoader
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Properties
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.View
import java.util.Collections
import android.util.Log
import androidx.preference.DialogPreference
import android.content.Context
import android.os.Bundle

/** Functions of MixedUiHelper that nothing in the app calls, kept whole. */
class MixedUiHelperLib(val kind: Int, primary: Any?, secondary: Any?, flag: Boolean) {
    /**
     * The secondary constructor and initKind reassign these slots, so a slot's type is only known
     * from the path that set it.
     */
    private var primary: Any? = primary
    private var secondary: Any? = secondary

    /**
     * On a cache miss the key is fed into the digest held by a container that secondary lends out,
     * and each digest byte becomes two chars of the digits table. The value is written back to
     * primary's cache on a hit as well, re-storing the same value.
     */
    fun computeDigest(key: D2.f_2): String {
        var digest: String?
        synchronized(primary!!) {
            digest = (primary as Y2.k_2).a(key) as String?
        }
        if (digest == null) {
            val container = (secondary as v6.d_2).b() as H2.h_2
            // The finally block hands the container back to secondary even when hashing throws, so
            // a failed digest does not keep it.
            try {
                key.b(container.g)
                val mdBytes = container.g.digest()
                // The char buffer Y2.o_2.b is shared, so it is filled and copied under its own
                // lock. For example, byte 0xA7 arrives as -89: (b and 0xFF) ushr 4 = 10 picks
                // digits[10] and b and 0x0F = 7 picks digits[7].
                synchronized(Y2.o_2.b) {
                    for (i in mdBytes.indices) {
                        val b = mdBytes[i].toInt()
                        val j = i * 2
                        val digits = Y2.o_2.a
                        Y2.o_2.b[j] = digits[b and 0xFF ushr 4]
                        Y2.o_2.b[j + 1] =
                            digits[b and 0x0F]
                    }
                    digest = String(Y2.o_2.b)
                }
            } finally {
                (secondary as v6.d_2).m(container)
            }
        }
        // This lock is taken separately from the lookup lock, so two threads that miss on the same
        // key can both compute the digest before either stores it.
        synchronized(primary!!) {
            (primary as Y2.k_2).f(key, digest)
        }
        return digest!!
    }

    fun getCachedDeserializer(type: JavaType?): l3.l_2? {
        synchronized(this) {
            // primary is expected to be a HashMap keyed by B3.H_2 of the type; the lookup locks on
            // this object rather than on the map.
            return (primary as HashMap<*, *>)[B3.H_2(type)] as l3.l_2?
        }
    }

    fun getCachedDeserializerForClass(cls: Class<*>?): l3.l_2? {
        synchronized(this) {
            return (primary as HashMap<*, *>)[B3.H_2(cls, false)] as l3.l_2?
        }
    }

    /**
     * Kind 9 puts the pager in secondary and a fresh Rect in primary, which onApplyWindowInsets
     * reuses as scratch.
     */
    constructor(pager: V1.h_2) : this(
        9, null, pager, false
    ) {
        primary = Rect()
    }

    /**
     * Reads sentry-debug-meta.properties from primary's assets; use closes the stream even on
     * early return. A missing file is logged at INFO, and an IO or runtime failure at ERROR; each
     * of these returns null.
     */
    override fun loadDebugMeta(): Properties? {
        val logger = secondary as ILogger
        val assetsManager = (primary as Context).assets
        try {
            BufferedInputStream(assetsManager.open("sentry-debug-meta.properties"))
                .use { bis ->
                    val p = Properties()
                    p.load(bis)
                    return p
                }
        } catch (e1: FileNotFoundException) {
            logger.log(
                SentryLevel.INFO, e1, "%s file was not found.",
                "sentry-debug-meta.properties"
            )
        } catch (e2: IOException) {
            logger.log(SentryLevel.ERROR, "Error getting Proguard UUIDs.", e2)
        } catch (e3: RuntimeException) {
            logger.log(
                SentryLevel.ERROR, e3,
                "%s file is malformed.", "sentry-debug-meta.properties"
            )
        }
        return null
    }

    /**
     * primary's entries run in ascending key order against the target, then secondary's entries
     * run and their results are discarded.
     */
    fun applyMutations(
        scope: j2.i_2,
        target: j2.m_2
    ) {
        val wrapper = K2_2(target)
        val first = primary as TreeMap<Int, Any?>
        for (num in first.keys) {
            // target.i is snapshotted before each entry so that entry's changes can be undone.
            val copy = (target.i as c_2).clone() as c_2
            val b = (first[num] as o_2).b(scope, Collections.singletonList(wrapper))
            val v = if (b is g_2) O_2.k(b.g) else -1

            // A result that is not g_2 gives v = -1, as does O_2.k returning -1; either case rolls
            // target.i back to the snapshot.
            if (v == 2 || v == -1) {
                target.i = copy
            }
        }
        val i = secondary as TreeMap<Int, Any?>
        for (num in i.keys) {
            val b = (i[num] as o_2).b(scope, Collections.singletonList(wrapper))
            if (b is g_2) O_2.k(b.g)
        }
    }

    /**
     * Unless g.a.k() holds, the four sides start from the insets and each side is lowered to the
     * smallest value any child reports. For example, a left of 24 with children reporting 0 and 24
     * becomes 0.
     */
    override fun onApplyWindowInsets(
        view: View,
        insets: Z0.n0_2
    ): Z0.n0_2 {
        val g = Z0.S_2.g(view, insets)
        if (g.a.k()) {
            return g
        } else {
            val b = g.b()
            val rect = primary as Rect
            rect.left = b
            rect.top = g.d()
            rect.right = g.c()
            rect.bottom = g.a()
            val frameLayout = secondary as V1.h_2
            val childCount = frameLayout.childCount
            for (i in 0 until childCount) {
                val state = Z0.S_2.c(frameLayout.getChildAt(i), g)
                rect.left = Math.min(state.b(), rect.left)
                rect.top =
                    Math.min(state.d(), rect.top)
                rect.right = Math.min(state.c(), rect.right)
                rect.bottom =
                    Math.min(state.a(), rect.bottom)
            }
            return g.e(rect.left, rect.top, rect.right, rect.bottom)
        }
    }

    /**
     * Kind 3 reports only while request.i's g flag is false. The error carries the capture id of
     * the first item of request.h: a B.Z_2 is passed on as is and any other throwable is wrapped
     * in one. Kind 11 only logs, and every other kind throws.
     */
    override fun onFailure(th: Throwable) {
        when (kind) {
            3 -> {
                val request = primary as j2.l_2
                if (!(request.i as G.q_2).g) {
                    val captureId = ((request.h as ArrayList<*>)[0] as H.Z_2)
                        .b()
                    val i = secondary as G.s_2
                    if (th is B.Z_2) {
                        val listener = i.i
                        val error = G.e_2(captureId, th)
                        V6.a.d()
                        (listener.k as G.a).k.accept(error)
                    } else {
                        val listener = i.i
                        val error = G.e_2(
                            captureId,
                            B.Z_2("Failed to submit capture request", th)
                        )
                        V6.a.d()
                        (listener.k as G.a).k.accept(error)
                    }
                    // This runs after either branch, matching what onSuccess does for kind 3.
                    i.h.G()
                }
            }

            11 -> W.e_2.j("Recorder", "Error in ReadyToReleaseFuture: $th")
            else -> throw IllegalStateException(
                "Future should never fail. Did it get completed by GC?",
                th
            )
        }
    }

    /**
     * Kind 3 shares its follow-up with onFailure, kind 11 handles encoder release, and every other
     * kind releases the Surface in primary and then the SurfaceTexture in secondary.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            3 -> {
                val i = secondary as G.s_2
                i.h.G()
            }

            11 -> {
                val released = result as f0.i_2?
                W.e_2.j("Recorder", "VideoEncoder can be released: $released")
                if (released != null) {
                    val i = secondary as a0.s_2
                    val future = i.x
                    // cancel(false) does not interrupt and returns false if the future has already
                    // finished, which skips the encoder step. The encoder is passed on only when
                    // it is the very instance that was reported as released.
                    if (future != null && future.cancel(false)) {
                        val encoder = i.t
                        if (encoder != null && encoder === released) {
                            a0.s_2.l(encoder)
                        }
                    }
                    i.z = primary as h_2?
                    i.p(null)
                    i.n()
                }
            }

            else -> {
                (primary as Surface).release()
                (secondary as SurfaceTexture).release()
            }
        }
    }

    /**
     * Level 2 is Log.VERBOSE. A message without "name" is dropped, and missing "params" become an
     * empty Bundle. An "_o" of "clx" routes the message to primary and any other value to
     * secondary; a null listener drops it.
     */
    fun dispatchAnalyticsEvent(i: Int, bundle: Bundle) {
        val str = "Analytics listener received message. ID: " + i + ", Extras: " + bundle
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", str, null)
        }
        val string = bundle.getString("name")
        if (string != null) {
            var bundle2 = bundle.getBundle("params")
            if (bundle2 == null) {
                bundle2 = Bundle()
            }
            val listener: r5.b_2? = if ("clx" == bundle2.getString("_o")) {
                (primary as j2.i_2?)
            } else {
                (secondary as i0.f_2?)
            }
            listener?.e(string, bundle2)
        }
    }

    /**
     * The argument, not the kind property, selects what to do, and kinds other than 4 and 7 leave
     * both slots unchanged.
     */
    fun initKind(kind: Int) {
        when (kind) {
            4 -> {
                primary = Y2.k_2(1000L)
                secondary = Z2.d_2.a(10, Wb.e_2(6))
            }

            7 -> {
                primary = O.a.a.b(ImageCaptureFailedForSpecificCombinationQuirk::class.java)
                secondary = O.a.a.b(PreviewGreenTintQuirk::class.java)
            }
        }
    }

    /**
     * A null preference only logs a warning, and the dialog is still built without title or
     * content. Otherwise the title comes from e1, the fragment is passed to two builder calls, and
     * the delegate's view is used, falling back to f1 when there is none.
     */
    fun createDialog(): miuix.appcompat.app.BaseAlertDialog {
        val fragment = secondary as x1.m_2
        val context: Context = fragment.context
        val preference: DialogPreference? = fragment.l()
        val builder = miuix.appcompat.app.AlertDialogBuilder(context)

        if (preference == null) {
            Log.w(
                "PreferenceDialogFragmentCompatDelegate",
                "Associated preference is null. Cannot create a valid dialog."
            )
        } else {
            val contentBuilder = ge.a(context, builder)
            contentBuilder.setTitle(preference.e1)
            contentBuilder.a(preference.g1)
            contentBuilder.e(preference.h1, fragment)
            contentBuilder.d(preference.i1, fragment)
            val delegate = primary as ge.k_2
            val view = delegate.n(context)
            if (view != null) {
                delegate.u(view)
                contentBuilder.setView(view)
            } else {
                contentBuilder.b(preference.f1)
            }
            delegate.e(builder)
        }
        val create = builder.a()
        // 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, applied whenever the delegate's f() is true, even
        // for the bare dialog.
        if ((primary as ge.k_2).f()) {
            create.window.setSoftInputMode(5)
        }
        return create
    }

    /**
     * Builds a new M3.h_2 on each call from fixed arguments, the value that primary provides and
     * secondary.
     */
    override fun get(): Any? =
        M3.h_2(
            Wb.b_2(8),
            J5.f_2(8),
            M3.a.f,
            (primary as R5.c_2).get() as M3.j,
            secondary as dc.a
        )
}
