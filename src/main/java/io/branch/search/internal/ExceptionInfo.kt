/*
 * Holds a parcelable, printable summary of a throwable: its class name, its message and an
 * optional chain of causes. fromThrowable keeps only the throwable's own class and message and
 * drops its cause, while create attaches one throwable as the cause of a given class and message.
 * Parceling writes each level as two strings and a 0/1 flag, followed by the nested cause when the
 * flag is 1, and the creator reads them back recursively in that same order.
 */
package io.branch.search.internal

import android.os.Parcel
import android.os.Parcelable

data class ExceptionInfo(
    val klass: String,
    val message: String?,
    val cause: ExceptionInfo? = null
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ExceptionInfo> = ExceptionInfoCreator()

        fun fromThrowable(t: Throwable) = ExceptionInfo(t.javaClass.name, t.message)

        fun create(klass: String, message: String?, t: Throwable?): ExceptionInfo {
            val cause = if (t != null) fromThrowable(t) else null
            return ExceptionInfo(klass, message, cause)
        }
    }

    class ExceptionInfoCreator : Parcelable.Creator<ExceptionInfo> {
        override fun createFromParcel(parcel: Parcel): ExceptionInfo {
            return ExceptionInfo(
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<out ExceptionInfo?> = arrayOfNulls(size)
    }

    fun toFullString(): String {
        return with(StringBuilder()) {
            // Example: klass "A" with message "m" and a cause "B" with no message gives "A:
            // m\nCaused by: B".
            append(if (message == null) klass else "$klass: $message")
            if (cause != null) {
                if (last() != '\n') {
                    append("\n")
                }
                append("Caused by: ${cause.toFullString()}")
            }
            toString()
        }
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return if (cause != null) {
            toFullString() + "\nPlease make sure logging is enabled, consult the logs to see complete stacktrace."
        } else toFullString()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(klass)
        out.writeString(message)
        if (cause == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            cause.writeToParcel(out, flags)
        }
    }
}
