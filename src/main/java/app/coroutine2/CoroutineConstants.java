/*
 * Exposes Kotlin's coroutine-suspended marker as one shared static constant.
 */
package app.coroutine2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public abstract class CoroutineConstants {
    public static final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
}
