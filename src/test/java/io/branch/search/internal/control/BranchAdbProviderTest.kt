/*
 * Starts the library against a loopback ApiServer so that a key is configured, then queries the
 * control provider. With no calling package set, the apiKey query returns null. Once the
 * provider's caller is the shell, the same query returns one row whose first column is the key,
 * while any other path still gives null.
 */
package io.branch.search.internal.control

import android.net.Uri
import apiserver.ApiServer
import io.branch.search.internal.startLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The manifest's control provider answers the adb shell user's apiKey query with the running
 * library's key, and nobody else's.
 */
@RunWith(RobolectricTestRunner::class)
class BranchAdbProviderTest {

    @Test
    fun shellUserReadsTheApiKey() {
        val server = ApiServer().start()
        startLibrary(server)
        server.stop()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val apiKey = Uri.parse("content://com.mi.appfinder.BranchAdbProvider/apiKey")
        assertNull(resolver.query(apiKey, null, null, null, null))

        // The calling package must be set on the provider instance itself, reached through the
        // client, for its queries to see it.
        val provider = resolver.acquireContentProviderClient(apiKey)!!.localContentProvider!!
        shadowOf(provider).setCallingPackage("com.android.shell")
        resolver.query(apiKey, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("key_test", it.getString(0))
        }
        assertNull(resolver.query(Uri.parse("content://com.mi.appfinder.BranchAdbProvider/other"), null, null, null, null))
    }
}
