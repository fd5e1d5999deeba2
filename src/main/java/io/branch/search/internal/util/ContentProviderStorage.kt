/*
 * Reads and deletes a user-agent value through an unstable content provider client, always
 * reporting PROXY as the source. Each call acquires and closes its own client, and after a read,
 * clear runs when the fallback-source check holds.
 */
package io.branch.search.internal.util

import android.content.ContentProviderClient
import android.os.DeadObjectException

internal class ContentProviderStorage(private val context: AppContextHelper) : Cache {

    override fun getData(): Pair<String?, Cache.Source> {
        val client = acquireClient() ?: return (null to Cache.Source.PROXY)

        return try {
            val cursor = client.query(context.createUserAgentContentUri(), null, null, null, null)

            cursor?.use {
                // Only the first column of the first row is read, so an empty or null cursor gives
                // null.
                return@use if (it.moveToFirst()) it.getString(0) else null
            } to Cache.Source.PROXY
        } catch (_: DeadObjectException) {
            // A provider process that died mid-query yields null instead of throwing.
            null to Cache.Source.PROXY
        } finally {
            client.close()
            if (Cache.isFallbackSource(context))
                clear()
        }
    }

    override fun clear() {
        val client = acquireClient() ?: return

        client.use {
            try {
                it.delete(context.createUserAgentContentUri(), null, null)
            } catch (_: DeadObjectException) {}
        }
    }

    private fun acquireClient(): ContentProviderClient? {
        return context.context.contentResolver.acquireUnstableContentProviderClient(context.createUserAgentContentUri())
    }
}
