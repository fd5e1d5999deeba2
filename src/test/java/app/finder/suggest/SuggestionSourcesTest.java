/*
 * A local SuggestServer answers the hotel and video endpoints, and their static base URLs are
 * pointed at it before any source or screen makes a request. The test first builds cards directly
 * from each source and checks their elements. It then drives the real search screen: it types a
 * query and waits for the web-search card, hands the two cards to showResults, lays out the list
 * so rows exist, and finds rows by text and clicks them. Each click is checked through the next
 * activity started on the application. The server is stopped in finally whatever fails.
 */
package app.finder.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.finder.adapter.SearchCard;
import com.mi.appfinder.ui.globalsearch.SearchActivity;
import com.mi.appfinder.ui.globalsearch.SearchActivityTest;
import com.mi.appfinder.ui.globalsearch.SearchContainerView;
import model.AppFinderContainer;
import network.RetrofitHelper;
import result.ActionEntry;
import suggestserver.SuggestServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The Booking and YouTube sources ask their endpoints (the loopback stand-in) for the typed query
 * and build their cards: hotels without a price are left out, videos link to their watch page.
 * The hotel and video cards, delivered to the global search screen, show their rows: the hotel
 * row's click opens the hotel's deeplink in the Booking app, and the video row's (the card scrolled
 * into view) its watch page in the YouTube app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
public class SuggestionSourcesTest {
    @Test
    public void sourcesBuildCardsAndTheirRowsOpenTheirLinks() throws Exception {
        // The clicks below expect intents addressed to these two installed packages.
        SearchActivityTest.install("com.booking", "Booking");
        SearchActivityTest.install("com.google.android.youtube", "YouTube");
        SuggestServer server = new SuggestServer().start();
        try {
            // The static endpoint URLs must be set before the sources or the activity issue
            // requests.
            RetrofitHelper.bookingUrl = server.baseUrl() + "booking";
            RetrofitHelper.youtubeUrl = server.baseUrl() + "youtube";
            SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
            Application app = RuntimeEnvironment.getApplication();

            // The server's reply for "paris" yields a single hotel element, because hotels without
            // a price are dropped.
            AppFinderContainer hotels = new BookingSource(app).createIcon(app, 5, "paris");
            assertEquals(1, hotels.mElements.size());
            SuggestionItem hotel = (SuggestionItem) hotels.mElements.get(0);
            assertEquals("Hotel Lutetia", hotel.text1);
            assertEquals(320, hotel.position);

            AppFinderContainer videos = new YouTubeSource(app).createIcon(app, 5, "cat");
            assertEquals(2, videos.mElements.size());
            ActionEntry video = (ActionEntry) videos.mElements.get(0);
            assertEquals(90_000L, video.duration);
            // The watch link carries the app's package as utm_source, together with fixed medium
            // and campaign values.
            assertEquals("https://m.youtube.com/watch?v=vid-cat-1&utm_source=" + app.getPackageName()
                    + "&utm_medium=yticon&utm_campaign=mi_appfinder", video.data);

            SearchContainerView container = activity.controller.searchContainer;
            // Typing the query starts the screen's own search. Its results fill the adapter's
            // items list, and cards refers to that same list, so sources(cards) sees updates as
            // they happen.
            container.searchBar.getInput().setText("paris");
            List<?> cards = container.searchResultView.getAdapter().items;
            // Polls up to 60 rounds, advancing the main looper's clock by 300 ms and giving
            // background threads 100 ms each round, until the web-search card shows that the typed
            // search has delivered.
            for (int i = 0; i < 60 && !sources(cards).contains("WEB_SEARCH"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                Thread.sleep(100);
            }
            // The hotel and video cards, delivered as the search delivers its sources' results.
            container.showResults(new ArrayList<>(List.of(hotels, videos)), false);
            // Same polling with shorter steps, until both source cards are in the adapter.
            for (int i = 0; i < 30 && !sources(cards).containsAll(List.of("BOOKING", "YOUTUBE")); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // On failure, the message lists the sources actually present.
            assertTrue(sources(cards).toString(), sources(cards).containsAll(List.of("BOOKING", "YOUTUBE")));
            RecyclerView list = container.searchResultView.recyclerView;
            // Rows exist only after measure and layout, so the list is laid out before searching
            // it.
            layOut(list);
            View row = find(list, "Hotel Lutetia");
            // Checks that the text sits on a visible row with real height, not just on a bound
            // view that is not shown.
            assertTrue(row != null && row.isShown() && row.getHeight() > 0);
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            row.performClick();
            // The click starts an activity on the application, and Robolectric records it instead
            // of launching it.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals("booking://hotel/1001", opened.getDataString());
            assertEquals("com.booking", opened.getPackage());

            // A card's index in cards matches its adapter position, so scrolling there brings the
            // video card into the laid-out window.
            list.scrollToPosition(sources(cards).indexOf("YOUTUBE"));
            layOut(list);
            row = find(list, "Cat plays piano");
            assertTrue(row != null && row.isShown() && row.getHeight() > 0);
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            row.performClick();
            opened = shadowOf(app).getNextStartedActivity();
            // The video click opens exactly the watch link the source built.
            assertEquals(video.data, opened.getDataString());
            assertEquals("com.google.android.youtube", opened.getPackage());
        } finally {
            server.stop();
        }
    }

    // Runs measure, layout and a main-looper idle at a fixed 1080 by 2340 size, then repeats them
    // once so that changes the first pass queues on the main looper are laid out too.
    private static void layOut(RecyclerView list) {
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2340);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Maps each adapter card to its source tag, in adapter order, and throws a ClassCastException
    // if an item is not a SearchCard.
    private static List<String> sources(List<?> cards) {
        List<String> out = new ArrayList<>();
        for (Object card : cards) out.add(((SearchCard) card).source);
        return out;
    }

    // Depth-first search for the first TextView whose text equals the given string exactly.
    // Returns null when no view matches.
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
