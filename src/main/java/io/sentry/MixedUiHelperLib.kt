package io.sentry

import com.fasterxml.jackson.databind.JavaType
import com.google.android.gms.internal.measurement.o_2
import java.util.HashMap
import R.h_2

/** Functions of MixedUiHelper that nothing in the app calls, kept whole. */
class MixedUiHelperLib {
    fun computeDigest(key: D2.f_2): String {
        var digest: String?
        synchronized(primary!!) {
            digest = (primary as Y2.k_2).a(key) as String?
        }
        if (digest == null) {
            val container = (secondary as v6.d_2).b() as H2.h_2
            // The container taken from secondary is handed back in the finally block, so it is
            // returned even if hashing throws.
            try {
                key.b(container.g)
                val mdBytes = container.g.digest()
                // Every caller writes into the shared char buffer Y2.o_2.b. The String is built
                // inside this lock, which copies the chars before another thread can overwrite
                // them.
                synchronized(Y2.o_2.b) {
                    for (i in mdBytes.indices) {
                        val b = mdBytes[i].toInt()
                        val j = i * 2
                        val digits = Y2.o_2.a
                        // Infix calls bind left to right, so this is (b and 0xFF) ushr 4, the high
                        // nibble. A byte of -1 gives 255 ushr 4 = 15 here and 15 again for the low
                        // nibble.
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
        synchronized(primary!!) {
            (primary as Y2.k_2).f(key, digest)
        }
        return digest!!
    }

    fun getCachedDeserializer(type: JavaType?): l3.l_2? {
        // Lookups lock this instance, so writers must lock the same object.
        synchronized(this) {
            return (primary as HashMap<*, *>)[B3.H_2(type)] as l3.l_2?
        }
    }

    fun getCachedDeserializerForClass(cls: Class<*>?): l3.l_2? {
        synchronized(this) {
            return (primary as HashMap<*, *>)[B3.H_2(cls, false)] as l3.l_2?
        }
    }
}
