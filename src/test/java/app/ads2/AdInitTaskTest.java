package app.ads2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ads.columbus.ColumbusAdComponent;
import app.finder.startup.FinderInitTask;
import app.finder5.FinderHolder;
import app.search.config2.SearchPrefs;
import com.mi.appfinder.FinderApplication;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start initialises both ad components with the app's keys (the mediation SDK once its
 * offline DSP config is loaded); the zero page's ad preload of the next start, switched on by the
 * stored server config, then reaches the ad SDK, which has no fill.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInitTaskTest {
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startInitialisesAdsAndZeroPagePreloadGetsNoFill() throws Exception {
        FinderApplication app = (FinderApplication) RuntimeEnvironment.getApplication();
        MediationComponent mediation = (MediationComponent) FinderHolder.instance.components.stream()
                .filter(c -> c instanceof MediationComponent).findFirst().get();
        ColumbusAdComponent columbus = (ColumbusAdComponent) FinderHolder.instance.components.stream()
                .filter(c -> c instanceof ColumbusAdComponent).findFirst().get();
        until(() -> mediation.initDone.get() && columbus.initialized.get());

        SearchPrefs.getPrefs().getSharedPreferences().edit().putBoolean("s_desktop_Pre_load", true).putInt("s_merge_time", 2)
                .putLong("last_search_behavior_time", System.currentTimeMillis()).commit();
        new FinderInitTask(app.getSdkManager(), 1).run();
        String noFill = " - adFailedToLoad: " + NativeAdManager.ERROR_NO_FILL;
        until(() -> ShadowLog.getLogsForTag("MediationQuery").stream().anyMatch(l -> l.msg.endsWith(noFill)));
    }
}
