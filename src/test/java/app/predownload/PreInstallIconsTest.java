/*
 * Fetches a server config from a loopback server, then checks what the pre-download controller and
 * the icon manager keep from its icon_config items. The config has three items: an installed
 * package with a deeplink at position 2, a web icon with a name and link at position 4, and a name
 * alone at position 5. The pending list pairs the installed package and an empty package with
 * their positions, and the third item appears in neither list. The icon manager keeps two items,
 * found by package key and by position.
 */
package app.predownload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import app.search.config2.SearchPrefs;

import com.mi.appfinder.ui.config.remote.ServerConfigFetcher;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import loopback.LoopbackServer;
import network.RetrofitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The fetched server config's pre-install icons are kept by the icon manager, and the search's
 * pre-download layer hands the recommended apps an installed app for its slot and a web icon's
 * slot for an app that is not installed; an item without a target is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class PreInstallIconsTest {
    @Test
    public void serverIconsFillTheirSlots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher activity registered for com.example.maps makes the package resolve as
        // installed, so its item keeps its package in the pending list.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.maps";
        launcher.activityInfo.name = "com.example.maps.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.maps"), launcher);
        ((SharedPreferences) SearchPrefs.getPrefs().payload).edit().putBoolean("Spredownload_sc_switch", true)
                .putBoolean("global_search_server_config_switch", true).commit();

        String config = "{\"search\":{\"finder_force_server_config\":\"false\"},\"drawer\":{\"drawer_rows\":\"4\"},"
                + "\"icon_config\":{\"items\":["
                + "{\"packageName\":\"com.example.maps\",\"deeplink\":\"maps://open\",\"position\":2},"
                + "{\"packageName\":\"com.example.shop\",\"iconUrl\":\"https://shop.example/i.png\",\"name\":\"Shop\",\"url\":\"https://shop.example\",\"position\":4},"
                + "{\"name\":\"Nothing\",\"position\":5}]}}";
        // The app server's config endpoint, answering this config.
        LoopbackServer server = new LoopbackServer() {
            {
                bind();
            }

            @Override
            protected void handle(HttpExchange exchange) throws IOException {
                // Only the /server/config path answers 200; every other path gets a 404 with the
                // same body.
                reply(exchange, "/server/config".equals(exchange.getRequestURI().getPath()) ? 200 : 404, config);
            }
        };
        RetrofitHelper.baseUrl = server.baseUrl();
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        // The callback's Boolean stays null until the fetch reports. The loop below waits for it
        // with up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s in all.
        new ServerConfigFetcher().fetchConfig(fetched::set, true);
        for (int i = 0; i < 100 && fetched.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The server is stopped before the assertions, so it is already down if they fail.
        server.stop();
        assertEquals(Boolean.TRUE, fetched.get());

        List<Pair> pending = new PreDownloadAppController(null).getPendingItems();
        // The installed app's slot keeps its package, while the web-icon item at position 4 has an
        // empty package. The item at position 5 has neither package nor url and is dropped.
        assertEquals(List.of(new Pair<>("com.example.maps", 2), new Pair<>("", 4)), pending);
        PreInstallIconManager icons = PreInstallIconManager.Companion.getINSTANCE();
        assertEquals(2, icons.iconItems.size());
        assertEquals("com.example.maps", icons.findIconByKey("com.example.maps").pkg);
        assertEquals("Shop", icons.findIconByPosition(4).name);
    }
}
