package app.finder.suggest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import app.finder.adapter.BookingResultAdapter;
import app.finder.adapter.SearchClickListener;
import app.finder.model.ListItem;
import model.AppFinderContainer;
import network.RetrofitHelper;
import result.ActionEntry;
import suggestserver.SuggestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Booking and YouTube sources ask their endpoints (the loopback stand-in) for the typed query
 * and build their cards: hotels without a price are left out, videos link to their watch page;
 * a hotel row's click opens its deeplink in the Booking app.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionSourcesTest {
    @Test
    public void sourcesBuildCardsAndAHotelClickOpensTheBookingApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SuggestServer server = new SuggestServer().start();
        try {
            RetrofitHelper.bookingUrl = server.baseUrl() + "booking";
            RetrofitHelper.youtubeUrl = server.baseUrl() + "youtube";

            AppFinderContainer hotels = new BookingSource(app).createIcon(app, 5, "paris");
            assertEquals(1, hotels.mElements.size());
            SuggestionItem hotel = (SuggestionItem) hotels.mElements.get(0);
            assertEquals("Hotel Lutetia", hotel.text1);
            assertEquals(320, hotel.position);

            AppFinderContainer videos = new YouTubeSource(app).createIcon(app, 5, "cat");
            assertEquals(2, videos.mElements.size());
            ActionEntry video = (ActionEntry) videos.mElements.get(0);
            assertEquals(90_000L, video.duration);
            assertEquals("https://m.youtube.com/watch?v=vid-cat-1&utm_source=" + app.getPackageName()
                    + "&utm_medium=yticon&utm_campaign=mi_appfinder", video.data);

            new SearchClickListener(new BookingResultAdapter(app), hotel, new ListItem(0, hotel), 0).onClick(new View(app));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals("booking://hotel/1001", opened.getDataString());
            assertEquals("com.booking", opened.getPackage());
        } finally {
            server.stop();
        }
    }
}
