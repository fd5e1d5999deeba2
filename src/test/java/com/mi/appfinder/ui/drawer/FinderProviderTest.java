/*
 * Calls FinderProvider's config method through the content resolver twice with the alive flag set:
 * once with a bundle saying the caller supports the shelf, and once with no extras. The service
 * should be on only in the first call.
 */
package com.mi.appfinder.ui.drawer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import app.search.config2.SearchPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the launcher asks FinderProvider: the service is on with the remote flag and the caller's shelf support. */
@RunWith(RobolectricTestRunner.class)
public class FinderProviderTest {
    private static final Uri URI = Uri.parse("content://com.mi.appfinder.FinderProvider");

    @Test
    public void remoteConfigNeedsAliveFlagAndShelfSupport() {
        SearchPrefs.getPrefs().putBoolean("remote_miuihome_alive_service_0x10003", true);
        Bundle shelf = new Bundle();
        shelf.putBoolean("home_shelf_support", true);
        Bundle on = RuntimeEnvironment.getApplication().getContentResolver().call(URI, "get_finder_remote_config", null, shelf);
        // With null extras there is no shelf support, so the alive flag alone must leave the
        // service off.
        Bundle off = RuntimeEnvironment.getApplication().getContentResolver().call(URI, "get_finder_remote_config", null, null);
        assertTrue(on.getBoolean("service_enable"));
        assertFalse(off.getBoolean("service_enable"));
    }
}
