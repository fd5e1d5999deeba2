/*
 * Turns MeasurementManager's callback-style calls into suspend functions. Each platform call runs
 * inside suspendCancellableCoroutine, with ActionClickListener2(0) in the executor slot and a
 * CallbackBridge wrapping the continuation in the outcome-receiver slot. The caller stays
 * suspended until the manager reports back through that bridge.
 */
package app.measurement

import android.adservices.measurement.MeasurementManager
import android.net.Uri
import android.view.InputEvent
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresPermission
import androidx.privacysandbox.ads.adservices.common.ExperimentalFeatures.RegisterSourceOptIn
import app.bridge.CallbackBridge
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class MeasurementSource(val measurementManager: MeasurementManager) :
    CarouselItem() {

    /**
     * Constructs a source registration for the given event with the [MeasurementManager]
     */
    @DoNotInline
    @RequiresPermission
    override suspend fun registerSource(uri: Uri, inputEvent: InputEvent?) {
        // The coroutine resumes only when CallbackBridge receives the manager's outcome, and no
        // cancellation handler is attached here.
        suspendCancellableCoroutine<Unit> { continuation ->
            measurementManager.registerSource(
                uri, inputEvent, ActionClickListener2(0), CallbackBridge(continuation)
            )
        }
    }

    @DoNotInline
    @RequiresPermission
    override suspend fun registerTriggerImpl(uri: Uri) {
        // Trigger registration takes no input event, unlike source registration.
        suspendCancellableCoroutine<Unit> { continuation ->
            measurementManager.registerTrigger(uri, ActionClickListener2(0), CallbackBridge(continuation))
        }
    }

    // The request conversion fails, so this always throws.
    @DoNotInline
    @RequiresPermission
    open suspend fun insertTrigger(trigger: ShowCallbackTask) {
        suspendCancellableCoroutine<Unit> {
            measurementManager
            RequestConverters.prepareWebSource()
            throw NullPointerException()
        }
    }

    // The request conversion fails, so this always throws.
    @DoNotInline
    @RequiresPermission
    open suspend fun registerWebTriggers(webTriggerRegistrationRequest: CallbackTask) {
        suspendCancellableCoroutine<Unit> {
            measurementManager
            RequestConverters.prepareWebTrigger()
            throw NullPointerException()
        }
    }

    // The request conversion fails, so this always throws.
    @DoNotInline
    open suspend fun deleteRegistrations(deletionRequest: ContactHashes) {
        suspendCancellableCoroutine<Unit> {
            measurementManager
            RequestConverters.prepareDeletion()
            throw NullPointerException()
        }
    }

    @RegisterSourceOptIn
    @DoNotInline
    @RequiresPermission
    open suspend fun registerWebSources(webSourceRegistrationRequest: AdResultListener) {
        // coroutineScope returns only after every child coroutine started by BeanTaskCallable
        // finishes, and the request argument is not forwarded to it.
        coroutineScope(BeanTaskCallable(this, null))
    }

    /**
     * The Int status the manager delivers through CallbackBridge becomes the return value.
     */
    @DoNotInline
    @RequiresPermission
    override suspend fun fetchApiStatus(): Int = suspendCancellableCoroutine { continuation ->
        measurementManager.getMeasurementApiStatus(ActionClickListener2(0), CallbackBridge(continuation))
    }
}
