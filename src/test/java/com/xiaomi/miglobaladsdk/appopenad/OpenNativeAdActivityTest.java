/*
 * showAd registers with OpenAdManager an OpenAd that wraps a native ad with a fixed view and a
 * listener that writes each callback's name to a list. Each test then builds OpenNativeAdActivity,
 * which takes that waiting ad. The tests check that the ad view is placed in open_ad_container and
 * that skip finishes the page and reports one skip, even after an ad click. They also check that
 * resuming after a pause longer than SPLASH_TIMEOUT_MS does not close the page.
 */
package com.xiaomi.miglobaladsdk.appopenad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.internal.openad.OpenAd;
import com.xiaomi.miglobaladsdk.internal.openad.OpenAdListener;
import com.xiaomi.miglobaladsdk.internal.openad.OpenAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The open-ad screen shows the waiting app-open native ad; skip closes it and reports the skip. */
@RunWith(RobolectricTestRunner.class)
public class OpenNativeAdActivityTest {
    @Test
    public void showsTheOpenAdAndReportsSkip() {
        List<String> events = new ArrayList<>();
        View adView = showAd(events).getAdView();

        ActivityController<OpenNativeAdActivity> controller = Robolectric.buildActivity(OpenNativeAdActivity.class).setup();
        OpenNativeAdActivity activity = controller.get();
        // The container's first child is the very View instance the ad returns.
        assertSame(adView, ((ViewGroup) activity.findViewById(R.id.open_ad_container)).getChildAt(0));

        activity.findViewById(R.id.open_ad_skip).performClick();
        assertTrue(activity.isFinishing());
        // Driving the page to destroy adds no error or completed event, so the list holds only the
        // skip.
        controller.pause().stop().destroy();
        assertEquals(List.of("skipped"), events);
    }

    @Test
    public void skipAfterAClickOnThePageReportsTheSkip() {
        List<String> events = new ArrayList<>();
        BaseNativeAd ad = showAd(events);
        ActivityController<OpenNativeAdActivity> controller = Robolectric.buildActivity(OpenNativeAdActivity.class).setup();
        // This is a click on the ad itself. The expected list shows that it records no clicked
        // event and that the skip after it is still reported.
        ad.notifyNativeAdClick(ad);
        controller.get().findViewById(R.id.open_ad_skip).performClick();
        controller.pause().stop().destroy();
        assertEquals(List.of("skipped"), events);
    }

    @Test
    public void secondPauseAfterALongPauseKeepsTheSplashOpen() throws InterruptedException {
        showAd(new ArrayList<>());
        ActivityController<OpenNativeAdActivity> controller = Robolectric.buildActivity(OpenNativeAdActivity.class).setup();
        controller.pause();
        // The page measures the splash time with the wall clock.
        Thread.sleep(OpenNativeAdActivity.SPLASH_TIMEOUT_MS + 100);
        controller.resume().pause().resume();
        // Runs any task the resumes posted, so a queued finish would show up in the next check.
        ShadowLooper.idleMainLooper();
        assertFalse(controller.get().isFinishing());
    }

    private static BaseNativeAd showAd(List<String> events) {
        View adView = new View(RuntimeEnvironment.getApplication());
        BaseNativeAd ad = new BaseNativeAd() {
            @Override public View getAdView() { return adView; }
        };
        // The ad is registered before each activity is built, since the page picks up the waiting
        // ad during setup.
        OpenAdManager.getInstance().setOpenAd(new OpenAd(ad, new OpenAdListener() {
            @Override public void onAdShowError(String error) { events.add("error"); }
            @Override public void onAdSkipped() { events.add("skipped"); }
            @Override public void onAdClicked() { events.add("clicked"); }
            @Override public void onAdCompleted() { events.add("completed"); }
        }));
        return ad;
    }
}
