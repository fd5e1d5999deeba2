package launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.mi.appfinder.FinderApplication;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.layout.ViewportLayoutHelper;
import app.search.config2.SearchPrefs;
import app.util2.CommonUtils;
import startup.StartupCallback;
import startup.StartupListener;

/**
 * The main process's start task: it returns at once and hands the remote config task to the CPU
 * pool, which records the device's region for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class DelegateStartTaskTest {
    @Test
    public void startHandsTheRegionTaskToTheCpuPool() throws Exception {
        FinderApplication app = (FinderApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = (SharedPreferences) SearchPrefs.getPrefs().payload;
        prefs.edit().remove("last_miui_region").commit();

        assertTrue(new DelegateStartTask(app.sdkManager, new ViewportLayoutHelper(11), new StartupListener(), new StartupCallback(), 1).invoke());
        String region = CommonUtils.getRegion().toUpperCase(Locale.getDefault());
        for (int i = 0; i < 100 && prefs.getString("last_miui_region", null) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(region, prefs.getString("last_miui_region", null));
    }
}
