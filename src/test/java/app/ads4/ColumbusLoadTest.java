package app.ads4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mi.appfinder.common.bean.FinderContainer;

import java.util.ArrayList;
import java.util.List;

import ads.columbus.ColumbusAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shopping goods and the search ads load through the Columbus stand-in, which has no
 * fill; the goods listener hears the error, and the search ad loader hands its callback no container.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumbusLoadTest {
    @Test
    public void columbusLoadsReportNoFill() {
        List<String> heard = new ArrayList<>();
        AdAppManager.INSTANCE.loadGoods("1.386.1.24", 10, 0, new AdEventListener() {
            @Override public void onLoaded(String placementId, List ads) { heard.add("loaded " + placementId); }
            @Override public void onError(int errorCode, String message) { heard.add(errorCode + " " + message); }
        });
        List<FinderContainer> results = new ArrayList<>();
        new ColumbusAdLoader(RuntimeEnvironment.getApplication(), "1.386.1.24", 3, "maps", 11, 0, null, 0, false).loadAds(results::add);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("1001 No fill."), heard);
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }
}
