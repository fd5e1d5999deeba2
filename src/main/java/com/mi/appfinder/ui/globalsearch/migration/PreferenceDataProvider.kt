/*
 * Content provider that exposes one device-protected SharedPreferences file as rows of type, name
 * and value, only to callers that CallerVerifier accepts. Each row's type is the Java class name
 * of the stored value. A string set is encoded as a JSON array, and other values use toString.
 * With an empty selection it returns every entry. Otherwise it returns only the keys listed in
 * selectionArgs, and the selection text itself is not parsed. Insert, update, delete and getType
 * return 0 or null.
 */
package com.mi.appfinder.ui.globalsearch.migration

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.text.TextUtils
import logging.Logger
import org.json.JSONArray
import app.verify.CallerVerifier

class PreferenceDataProvider : ContentProvider() {

    val logTag = "PreferenceDataProvider"

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun onCreate(): Boolean {
        return false
    }


    override fun query(uri: Uri, projection: Array<String?>?, selection: String?, selectionArgs: Array<String?>?, sortOrder: String?): Cursor? {
        // Reject callers that are not allowed to query
        if (!CallerVerifier.isTrustedCaller(context)) {
            Logger.i(logTag, "no permission to query")
            return null
        }
        // Returns null if the provider has no context or the preferences cannot be opened.
        val sharedPref = context?.createDeviceProtectedStorageContext()?.getSharedPreferences("brower_branch_pref", Context.MODE_PRIVATE)
                ?: return null
        // The 3 is only the cursor's initial row capacity, so more rows can be added.
        val resultCursor = MatrixCursor(arrayOf("type", "name", "value"), 3)
        val prefs = sharedPref.all
        if (TextUtils.isEmpty(selection)) {
            prefs.forEach {
                val key = it.key
                // Entries with null values are skipped and produce no row.
                val value = it.value ?: return@forEach
                val type = value.javaClass.name
                // For example, a stored set {"a","b"} becomes ["a","b"] in some order, and an Int
                // 5 has type java.lang.Integer and value 5.
                val data: String = if (value is Set<*>) {
                    JSONArray(value).toString()
                } else {
                    value.toString()
                }
                resultCursor.addRow(arrayOf(type, key, data))
            }
        } else {
            if (selectionArgs != null && selectionArgs.isNotEmpty()) {
                selectionArgs.forEach {
                    // Empty names and names not in the file are skipped. A name listed twice
                    // yields two identical rows.
                    if (!TextUtils.isEmpty(it) && prefs.containsKey(it)) {
                        val value = prefs[it] ?: return@forEach
                        val type = value.javaClass.name
                        val data: String = if (value is Set<*>) {
                            JSONArray(value).toString()
                        } else {
                            value.toString()
                        }
                        resultCursor.addRow(arrayOf(type, it, data))
                    }
                }
            }
        }
        return resultCursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }
}
