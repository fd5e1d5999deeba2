package app.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.TetheringManager;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;

import app.search.config2.SearchPrefs;
import app.search7.SettingType;
import com.mi.appfinder.R;
import config.SearchConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** The search result page's quick settings report the Wi-Fi state, and each change, to the page's config. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkStateListenersTest.NoTethering.class)
public class NetworkStateListenersTest {
    /** The tethering service never starts under Robolectric, so its reads would wait forever. */
    @Implements(TetheringManager.class)
    public static class NoTethering {
        @Implementation
        protected String[] getTetheredIfaces() { return new String[0]; }
    }

    @Test
    public void wifiStateAndChangesReachTheConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The remote service-card switch turns the Wi-Fi card on.
        SearchPrefs.getPrefs().putString("s_service_card_switch", "[{\"service\":\"wifi\",\"enable\":1}]");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The search screen's layout, as SearchActivity sets it: its result pages start the quick settings.
        LayoutInflater.from(app).inflate(R.layout.activity_searchcontroller, null);
        ShadowLooper.idleMainLooper();
        SearchConfig config = SearchConfig.getInstance(app);
        assertEquals(Boolean.TRUE, config.states.get(SettingType.WIFI));

        wifi.setWifiEnabled(false);
        // The Wi-Fi receivers are registered on the IO pool.
        for (int i = 0; i < 50 && shadowOf(app).getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).isEmpty(); i++) Thread.sleep(100);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, config.states.get(SettingType.WIFI));
    }
}
