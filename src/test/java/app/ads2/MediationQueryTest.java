package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mi.appfinder.common.bean.FinderContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A native ad load for a tag id fails at the stand-in SDK (no fill), is retried as often as
 * the request item allows, and then hands the callback the item's default ads.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationQueryTest {
    @Test
    public void failedLoadRetriesThenGivesDefaultAds() {
        List defaults = Collections.singletonList("default app");
        List<FinderContainer> results = new ArrayList<>();
        MediationQuery query = new MediationQuery(RuntimeEnvironment.getApplication(), "1.386.1.24", 4, 2, 0, "", 11, 3, defaults, true);

        query.loadAds(false, results::add);
        ShadowLooper.idleMainLooper();

        assertTrue(query.adManager.getLoadConfig().isIconNative);
        assertEquals(2, query.retryCount);
        assertEquals(1, results.size());
        assertEquals(11, results.get(0).mContainerType);
        assertSame(defaults, results.get(0).mElements);
    }
}
