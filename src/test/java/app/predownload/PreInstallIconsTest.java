package app.predownload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import app.search.config2.SearchPrefs;

import com.mi.appfinder.ui.config.remote.RemoteConfigHolder;
import com.mi.appfinder.ui.config.remote.RemoteConfigResponseHandler;

import java.util.List;

import kotlin.Pair;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server config's pre-install icons are kept by the icon manager, and the search's
 * pre-download layer hands the recommended apps an installed app for its slot and a web icon's
 * slot for an app that is not installed; an item without a target is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class PreInstallIconsTest {
    @Test
    public void serverIconsFillTheirSlots() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.maps";
        launcher.activityInfo.name = "com.example.maps.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.maps"), launcher);
        ((SharedPreferences) SearchPrefs.getPrefs().payload).edit().putBoolean("Spredownload_sc_switch", true).commit();

        String config = "{\"icon_config\":{\"items\":["
                + "{\"packageName\":\"com.example.maps\",\"deeplink\":\"maps://open\",\"position\":2},"
                + "{\"packageName\":\"com.example.shop\",\"iconUrl\":\"https://shop.example/i.png\",\"name\":\"Shop\",\"url\":\"https://shop.example\",\"position\":4},"
                + "{\"name\":\"Nothing\",\"position\":5}]}}";
        new RemoteConfigResponseHandler(RemoteConfigHolder.manager, ResponseBody.create(config, null)).run();

        List<Pair> pending = new PreDownloadAppController(null).getPendingItems();
        assertEquals(List.of(new Pair<>("com.example.maps", 2), new Pair<>("", 4)), pending);
        PreInstallIconManager icons = PreInstallIconManager.Companion.getINSTANCE();
        assertEquals(2, icons.iconItems.size());
        assertEquals("com.example.maps", icons.findIconByKey("com.example.maps").pkg);
        assertEquals("Shop", icons.findIconByPosition(4).name);
    }
}
