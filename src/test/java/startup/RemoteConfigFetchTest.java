/*
 * Starts a local RemoteConfigServer and points FirebaseRemoteConfig.fetchUrl at it before the
 * lazily created application starts. The test then waits until the startup fetch has written the
 * served values into the search preferences. The static url and the server are reset in finally.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import app.search.config2.SearchPrefs;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import remoteconfigserver.RemoteConfigServer;

/**
 * The app's start fetches Firebase Remote Config; the values the server gives this device reach
 * the search settings (the search jitter and the best-match switch) through the remote-config updaters.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RemoteConfigFetchTest {
    @Test
    public void fetchedValuesReachTheSearchSettings() throws Exception {
        RemoteConfigServer server = new RemoteConfigServer().start();
        // Must be set before the application is created, so that the startup fetch goes to the
        // local server.
        FirebaseRemoteConfig.fetchUrl = server.fetchUrl();
        try {
            // With LazyApplication ON, the application and its startup fetch begin on this first
            // getApplication call.
            RuntimeEnvironment.getApplication();
            SharedPreferences prefs = (SharedPreferences) SearchPrefs.getPrefs().payload;
            // Up to 100 rounds of idling the main looper and sleeping 50 ms (about 5 s), stopping
            // as soon as search_jitter leaves its default of 200.
            for (int i = 0; i < 100 && prefs.getInt("search_jitter", 200) == 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(350, prefs.getInt("search_jitter", 200));
            assertTrue(prefs.getBoolean("best_match_switch", false));
        } finally {
            // Clearing the static url and stopping the server even on failure keeps later tests
            // from fetching against a stopped server.
            FirebaseRemoteConfig.fetchUrl = null;
            server.stop();
        }
    }
}
