/*
 * One test goes from the web-source list to the web page. It starts AlteFenPreferenceActivity with
 * a one-entry JSON array, taps the first row, takes the intent that tap started and builds
 * AlteFenWebViewActivity from it. The page is checked by its activity title and by the last URL
 * its webView loaded, read through the WebView's shadow. Then the Up arrow is found by its content
 * description and tapped.
 */
package com.mi.ai.search.business.answers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mi.appfinder.ui.drawer.FinderActivityTest;

/**
 * A tapped web source of an answer opens in the answers' web page, which loads its address under
 * its title in the action bar; the bar's Up arrow closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AlteFenWebViewActivityTest {

    @Test
    public void opensTheTappedSource() {
        String json = "[{\"description\":\"Tides today\",\"icon\":\"\",\"name\":\"Sea\",\"title\":\"Tide table\",\"url\":\"http://127.0.0.1/tides\"}]";
        Intent sources = new Intent(RuntimeEnvironment.getApplication(), AlteFenPreferenceActivity.class)
                .putExtra("extra_webpage_info", json);
        AlteFenPreferenceActivity list = Robolectric.buildActivity(AlteFenPreferenceActivity.class, sources).setup().get();
        RecyclerView web = list.findViewById(R.id.rv_web);
        // The first child is the only row, since the array has one entry.
        FinderActivityTest.tap(list, web.getChildAt(0));

        Intent opened = shadowOf(list).getNextStartedActivity();
        AlteFenWebViewActivity page = Robolectric.buildActivity(AlteFenWebViewActivity.class, opened).setup().get();
        assertEquals("Tide table", page.getTitle().toString());
        // The page's webView field is read directly, so it has to stay visible to this package.
        assertEquals("http://127.0.0.1/tides", shadowOf(page.webView).getLastLoadedUrl());
        ArrayList<View> up = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches the action bar's Up button by its English
        // content description; up.get(0) throws if no Up arrow is shown.
        page.getWindow().getDecorView().findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        FinderActivityTest.tap(page, up.get(0));
        assertTrue(page.isFinishing());
    }
}
