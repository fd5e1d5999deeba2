/*
 * Models the outcome of a request as a parcelable sealed hierarchy: Success, Rejected with a
 * WaitState, PushState with a ResultPushState, and Other with ExceptionInfo. fromThrowable maps
 * failures onto it, turning timeouts and cancellations into Rejected and anything else into a
 * logged Other, and the instance helpers let callers tell the cases apart without type checks.
 */
package io.branch.search.internal

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.ResultPushState
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import java.util.concurrent.CancellationException

internal sealed class RequestResult : Parcelable {

    class Success : RequestResult() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Success holds nothing, so one placeholder int is written and createFromParcel reads
            // it back to keep the stream aligned.
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success {
                parcel.readInt()
                return Success()
            }

            override fun newArray(size: Int): Array<Success?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Rejected(val reason: WaitState) : RequestResult() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The enum travels by name and is restored with valueOf, so writer and reader must
            // share the same constant names; an unknown name makes valueOf throw.
            dest.writeString(reason.name)
        }

        companion object CREATOR : Parcelable.Creator<Rejected> {
            override fun createFromParcel(parcel: Parcel): Rejected {
                return Rejected(WaitState.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Rejected?> {
                return arrayOfNulls(size)
            }
        }
    }

    class PushState(val resultPushState: ResultPushState) : RequestResult() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(resultPushState, flags)
        }

        companion object CREATOR : Parcelable.Creator<PushState> {
            override fun createFromParcel(parcel: Parcel): PushState {
                // Reads with this class's loader; a null parcelable fails the non-null assertion.
                return PushState(parcel.readParcelable(PushState::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<PushState?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Other(val exception: ExceptionInfo) : RequestResult() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // ExceptionInfo writes its own fields straight into this parcel with no marker, and
            // CREATOR reads them back with ExceptionInfo's creator.
            exception.writeToParcel(dest, flags)
        }

        companion object CREATOR : Parcelable.Creator<Other> {
            override fun createFromParcel(parcel: Parcel): Other {
                return Other(ExceptionInfo.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Other?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * True for any result that is not Success, Rejected or PushState, such as Other.
     */
    val isOther get() = this !is Success && this !is Rejected && this !is PushState

    /**
     * With no argument, any Rejected counts as cancelled, since the reason is compared with
     * itself; with an argument, the reasons must match. Example: Rejected(Timeout).wasCancelled()
     * is true, wasCancelled(Requested) is false.
     */
    fun wasCancelled(reason: WaitState? = null): Boolean {
        return this is Rejected && this.reason == (reason ?: this.reason)
    }

    /**
     * The exception info's text for Other, and null for every other case.
     */
    val detail: String?
        get() = (this as? Other)?.exception?.toString()

    companion object {
        /** The result that reports [throwable], as [fromThrowable] tells it. */
        fun failure(throwable: Throwable): RequestResult = fromThrowable(throwable)

        // The timeout branch must come before CancellationException because
        // TimeoutCancellationException is a subtype of it; in the other order, timeouts would map
        // to Rejected(Requested).
        fun fromThrowable(throwable: Throwable): RequestResult = when (throwable) {
            is kotlinx.coroutines.TimeoutCancellationException -> {
                Rejected(WaitState.Timeout).also {
                    BranchLogger.logWarn(LogCategory.ContentProviderRequests,
                        "Operation encountered timeout: ${throwable.message}"
                    )
                }
            }
            is CancellationException -> {
                Rejected(WaitState.Requested).also {
                    BranchLogger.logWarn(LogCategory.ContentProviderRequests,
                        "Operation was cancelled: ${throwable.message}"
                    )
                }
            }
            is io.branch.search.internal.multiprocess.IpcStateException -> {
                // Records the exception's own class name and message with its cause kept apart,
                // and logs the cause when there is one so the underlying error is what appears.
                val info = ExceptionInfo.create(
                    throwable::class.java.name,
                    throwable.message,
                    throwable.cause
                )
                BranchLogger.logError(LogCategory.ContentProviderRequests, throwable.cause ?: throwable)
                Other(info)
            }
            else -> {
                val info = ExceptionInfo.fromThrowable(throwable)
                BranchLogger.logError(LogCategory.ContentProviderRequests, throwable)
                Other(info)
            }
        }
    }
}
