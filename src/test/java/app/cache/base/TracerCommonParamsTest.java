package app.cache.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tracers' common parameters: built once by the config task (strategy defaults), then kept for every tracer. */
@RunWith(RobolectricTestRunner.class)
public class TracerCommonParamsTest {
    @Test
    public void buildsTheStrategyParamsOnceForEveryTracer() {
        Map params = new SearchSourceHaven("finder_issue_track").commonParams();
        assertEquals("1", params.get("order_strategy"));
        assertEquals("2", params.get("similarity_threshold"));
        assertSame(params, new SearchSourceHaven("other_event").commonParams());
    }
}
