/*
 * One test checks how FinderApplication reacts to configuration changes by counting calls to stop
 * on a probe component. The probe is a dynamic Proxy of SearchSession added to
 * FinderHolder.instance.components. It counts stop, answers getTag with "probe" and returns null
 * from every other method. The finally block removes it by identity, so the shared list is left as
 * it was even when an assertion fails.
 */
package com.mi.appfinder;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import app.finder5.FinderHolder;
import app.search.base.SearchSession;
import icon.IconThreads;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A night mode switch reaching the application clears the icon cache (each finder component is
 * stopped on the icon thread) once per switch; a repeat of the same night mode clears nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FinderApplicationConfigTest {
    @Test
    public void nightModeSwitchClearsIconCacheOncePerSwitch() throws Exception {
        FinderApplication app = (FinderApplication) RuntimeEnvironment.getApplication();
        AtomicInteger stops = new AtomicInteger();
        SearchSession probe = (SearchSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SearchSession.class}, (proxy, method, args) -> {
                    if (method.getName().equals("stop")) stops.incrementAndGet();
                    // A method with a primitive return type would throw NullPointerException on
                    // this null.
                    return method.getName().equals("getTag") ? "probe" : null;
                });
        FinderHolder.instance.components.add(probe);
        try {
            switchNightMode(app, stops);
        } finally {
            FinderHolder.instance.components.removeIf(component -> component == probe);
        }
    }

    private static void switchNightMode(FinderApplication app, AtomicInteger stops) throws Exception {
        // A copy of the current configuration, so only uiMode differs from what the app already
        // has.
        Configuration config = new Configuration(app.getResources().getConfiguration());

        config.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        app.onConfigurationChanged(config);
        // Waiting on an empty task submitted to IconThreads.executor gives the stop that the
        // change queued there time to run before counting.
        IconThreads.executor.submit(() -> { }).get();
        assertEquals(1, stops.get());

        // The same night mode again leaves the count at 1.
        app.onConfigurationChanged(config);
        IconThreads.executor.submit(() -> { }).get();
        assertEquals(1, stops.get());

        // Switching back to day counts as a new switch, so the count becomes 2.
        config.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_NO;
        app.onConfigurationChanged(config);
        IconThreads.executor.submit(() -> { }).get();
        assertEquals(2, stops.get());
    }
}
