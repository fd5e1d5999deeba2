package app.delegates

import android.os.BadParcelableException
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.util.Log
import com.google.android.gms.internal.measurement.c0_2
import com.google.android.gms.internal.measurement.d0_2
import com.google.android.gms.internal.measurement.h0_2
import app.flags.a0_2

/** Functions of ServiceHolder that nothing in the app calls, kept whole. */
class ServiceHolderLib {
    fun registerEventListener(b: n5.b_2?) {
        val eventBus = target as d0_2
        val listenerWrapper: c0_2
        // The duplicate check and the add share the lock, so concurrent registrations of one
        // listener add one entry.
        synchronized(eventBus.e) {
            var index = 0
            while (index < eventBus.e.size) {
                // A null listener throws here before anything is added.
                if (b!! == (eventBus.e[index] as android.util.Pair<*, *>).first) {
                    Log.w(eventBus.a_4, "OnEventListener already registered.")
                    return
                }
                index++
            }
            listenerWrapper = c0_2(b)
            eventBus.e.add(android.util.Pair(b, listenerWrapper))
        }
        // Service registration runs outside the lock; the listener stays in the list whether this
        // succeeds or falls back.
        if (eventBus.h != null) {
            try {
                eventBus.h.registerOnMeasurementEventListener(listenerWrapper)
                // On success the fallback below is skipped.
                return
            } catch (exception: Exception) {
                // Only these exceptions lead to the fallback; any other propagates.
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

    fun logWithLevel(
        level: Int,
        message: String?,
        arguments: List<Any?>,
        throwable: Boolean,
        isSystemFacility: Boolean,
    ) {
        val mappedLevel = r4.c0_2.a[g.b_2.b(level)]
        val logger: Dd.o_2 = target as a0_2
        // For levels 2 and 3, throwable picks the sink first and isSystemFacility only matters
        // when it is false.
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
        // One to three arguments are passed individually; none or more than three log only the
        // message.
        when (arguments.size) {
            1 -> sink.b(arguments[0], message)
            2 -> sink.c(arguments[0], message, arguments[1])
            3 -> sink.e(message, arguments[0], arguments[1], arguments[2])
            else -> sink.d(message)
        }
    }
}
