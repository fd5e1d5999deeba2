/*
 * Serves a one-row, one-column cursor named user_agent whose value comes from a cache built on top
 * of an AppContextHelper. A delete call empties that cache, so the next query refills it.
 */
package io.branch.search.internal.multiprocess

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.Cache

/**
 * Exposes the user agent through a single-column cursor.
 * Deleting clears the cached value.
 */
class UserAgentProvider : ContentProvider() {

    /**
     * Both values are created on first use, after onCreate, because context is only available once
     * the provider is attached.
     */
    private val userAgentLazy = lazy { AppContextHelper(context!!) }
    private val deviceInfoLazy = lazy { Cache.localBuilder(userAgent).build() }

    private val userAgent get() = userAgentLazy.value
    private val deviceInfo get() = deviceInfoLazy.value

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Every uri and argument is ignored, and each query returns the same single row.
        return MatrixCursor(arrayOf("user_agent"), 1).apply {
            addRow(arrayOf(deviceInfo.get()))
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // Reports 0 deleted rows even though the cached value is cleared.
        deviceInfo.clear()
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun onCreate(): Boolean {
        return true
    }
}
