package com.mi.appfinder.ui.globalsearch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.mi.appfinder.ui.drawer.FinderActivityTest;

import java.util.ArrayList;

import ads_mobile_sdk.zzjx;
import app.search.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Web page: the URL given in the intent is loaded into the page's WebView; once a page has
 * initialized the ads SDK, a later page registers its WebView with the SDK as it opens; the action
 * bar's Up arrow closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CommercialWebViewActivityTest {
    @Test
    public void loadsTheIntentUrl() {
        String url = "http://127.0.0.1:8080/offer.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommercialWebViewActivity.class)
                .putExtra("extra_url", url).putExtra("extra_title", "Offer");
        CommercialWebViewActivity activity = Robolectric.buildActivity(CommercialWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(activity.getResources().getIdentifier("webView", "id", activity.getPackageName()));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageAfterTheAdsInitRegistersItsWebViewAtOnce() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommercialWebViewActivity.class)
                .putExtra("extra_url", "http://127.0.0.1:8080/offer.html");
        Robolectric.buildActivity(CommercialWebViewActivity.class, intent).setup();
        // The first page initializes the ads SDK on the CPU pool.
        for (int i = 0; i < 100 && !CommonUtils.adsInitialized; i++) Thread.sleep(20);
        CommercialWebViewActivity second = Robolectric.buildActivity(CommercialWebViewActivity.class, intent).setup().get();
        assertTrue(zzjx.zza.zzd().registered.contains(second.webView));
    }

    @Test
    public void upClosesThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommercialWebViewActivity.class)
                .putExtra("extra_url", "http://127.0.0.1:8080/offer.html").putExtra("extra_title", "Offer");
        CommercialWebViewActivity activity = Robolectric.buildActivity(CommercialWebViewActivity.class, intent).setup().get();
        ArrayList<View> up = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        FinderActivityTest.tap(activity, up.get(0));
        assertTrue(activity.isFinishing());
    }
}
