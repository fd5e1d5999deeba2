/*
 * Serves debug data through a content provider to the adb shell user only; queries from any other
 * calling package get null. The only path answered is "/apiKey", which returns the current search
 * instance's API key. Every write, type and call entry point does nothing and returns null or 0.
 */
package io.branch.search.internal.control

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import io.branch.search.internal.BranchSearchCore

@Suppress("unused")
internal class BranchAdbProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // we only support adb shell user.
        if (callingPackage != "com.android.shell") return null

        return when (uri.path) {
            "/apiKey" -> {
                val cursor = MatrixCursor(arrayOf("value"))
                // Builds a cursor with one column and one row. The cell holds null when
                // getInstance() or getBranchConfig() returns null.
                cursor.addRow(arrayOf(BranchSearchCore.getInstance()?.getBranchConfig()?.getApiKey()))
                cursor
            }
            else -> null
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = null
}
