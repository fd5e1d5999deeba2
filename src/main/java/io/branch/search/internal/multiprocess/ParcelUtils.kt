package io.branch.search.internal.multiprocess

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

/**
 * Retrieves a query parameter from the URL.
 */
internal fun getQueryParam(url: Uri, key: String): String? = url.decodeQueryParam(key)

/**
 * The query parameters of a route's uri, in order; a null value leaves its key out.
 */
internal fun Collection<Pair<String, String?>>.mapQueryParams(): Array<Pair<String, String?>> = toTypedArray()

/**
 * The pool keeps 8 core threads. With an unbounded LinkedBlockingQueue, further tasks wait in the
 * queue, and any extra thread ends after 5 idle minutes.
 */
private val dispatcher = ThreadPoolExecutor(8, 64, 5L, TimeUnit.MINUTES, LinkedBlockingQueue()).asCoroutineDispatcher()

/**
 * The global and shared workflow scope.
 */
internal val workflowScope: CoroutineScope = CoroutineScope(
    CoroutineName("WORKFLOW-SCOPE") +
        dispatcher +
        SupervisorJob() +
        BranchScopes.errorHandler
)

/**
 * Converts the [Parcelable] into an array of bytes. For marshalling, it uses [Parcel] functions.
 */
internal val Parcelable.asBytes: ByteArray
    get() {
        val parcel = Parcel.obtain()
        // writeParcelable also writes the class name, which readParcelable needs to rebuild the
        // concrete type.
        parcel.writeParcelable(this, 0)
        val data = parcel.marshall()
        parcel.recycle()
        return data
    }

/**
 * Converts the bytes into a [Parcelable], loaded with the class loader of [type].
 */
internal fun ByteArray.toParcelable(type: KClass<*>): Parcelable {
    val parcel = Parcel.obtain()
    parcel.unmarshall(this, 0, size)
    // unmarshall leaves the position at the end of the data, so it is reset to 0 before reading.
    parcel.setDataPosition(0)
    // The class loader of [type] must be able to load the written class. The !! throws if the
    // parcel holds null.
    val parcelable = parcel.readParcelable<Parcelable>(type.java.classLoader)!!
    parcel.recycle()
    return parcelable
}

private fun Map<*, *>.mapToPairs(): Array<Pair<*, *>> {
    return entries.map { it.key to it.value }.toTypedArray()
}

private fun Uri.decodeQueryParam(key: String) = getQueryParameter(key)?.let {
    // URLDecoder turns '+' into a space and throws IllegalArgumentException on a '%' not followed
    // by two hex digits.
    URLDecoder.decode(it, StandardCharsets.UTF_8.name())
}
