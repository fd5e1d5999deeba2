package app.tracking;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.search.config2.SearchPrefs;
import app.thread2.ThreadPools;

import com.mi.appfinder.common.bean.FinderEntity;
import com.xiaomi.onetrack.OneTrack;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Once the user has agreed and joins the user experience program, an app's exposure on
 * the finder page is built into a "finder_new_page" event with its card, page, ad and action types
 * and recorded by OneTrack.
 */
@RunWith(RobolectricTestRunner.class)
public class ExposureEventTest {
    private static void setUserExperience(int on) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "upload_log_pref", on);
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("upload_log_pref"), null);
        ShadowLooper.idleMainLooper();
    }

    /** The process's tracker state outlives the test: leave it as a fresh start has it. */
    @After
    public void leaveTrackingUnstarted() {
        setUserExperience(0);
        OneTrackState.initialized = false;
        OneTrackState.track = null;
    }

    @Test
    public void exposureIsBuiltAndRecorded() throws Exception {
        ((SharedPreferences) SearchPrefs.getPrefs().payload).edit().putBoolean("need_show_guide_page", false).commit();
        OneTrackReportHelper.initOneTrack();
        setUserExperience(1);

        FinderExposureTracker.trackExposure(101, new FinderEntity(1L, "com.example.maps", "Maps", null, 1, 1), 1);
        ThreadPools.serialExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);

        OneTrack track = OneTrackState.track;
        Map<String, Object> event = track.events.get(track.eventNames.lastIndexOf("finder_new_page"));
        assertEquals(1, event.get("card_type"));
        assertEquals(1, event.get("page_type"));
        assertEquals(2, event.get("ads_type"));
        assertEquals(1, event.get("action_type"));
    }
}
