package com.mi.appfinder.ui.globalsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import apiserver.ApiServer;
import app.branch.BranchFinderEntity;
import app.finder.adapter.SearchCard;
import app.finder.bean.AppCardData;
import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.drawer.FinderActivityTest;
import io.branch.search.internal.BranchTestProcess;
import io.branch.search.internal.LibraryStartKt;
import io.branch.search.internal.rawsqlite.BundleUpdateService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/**
 * With the remote config selecting the Branch session and the library's bundle delivered (its
 * search workflow among it), a query typed in the global search screen lists the installed app
 * that the search library found; a query it finds nothing for, or only a contact for, clears that app. The zero page's
 * recommended row shows the library's suggested apps, and a tap opens one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
public class SearchActivityBranchTest {
    static ApiServer server;

    /**
     * The search screen of a start whose session is the library's, its bundle delivered (the
     * system runs the scheduled bundle job, which brings the library's workflows).
     */
    static SearchContainerView openWithLibrary() throws Exception {
        return openWithLibrary(new File("stubs/apiserver/catalog.json"));
    }

    /** The same, the library's server answering from catalog. */
    static SearchContainerView openWithLibrary(File catalog) throws Exception {
        server = BranchTestProcess.INSTANCE.selectBranchSession("org.example.notes", catalog);
        BundleUpdateService service = Robolectric.buildService(BundleUpdateService.class).create().get();
        service.onStartJob(LibraryStartKt.pendingJobParameters(BundleUpdateService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        BranchTestProcess.INSTANCE.await(() -> shadowOf(service).getIsJobFinished() ? true : null);
        // The process lifecycle's provider, as the device creates it (in the foreground the library
        // sends clicks); it holds the first Application of the JVM, so the click has its own class.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.mi.appfinder.lifecycle-process").close();
        return Robolectric.buildActivity(SearchActivity.class).setup().get().controller.searchContainer;
    }

    /** Types query and runs the screen until the library's apps on the list are expected (or 6 s pass). */
    static List<String> type(SearchContainerView container, String query, List<String> expected) throws Exception {
        container.searchBar.getInput().setText(query);
        List<?> cards = container.searchResultView.getAdapter().items;
        for (int i = 0; i < 60 && !libraryApps(cards).equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
        return libraryApps(cards);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void typedQueryListsTheLibrarysApp() throws Exception {
        SearchContainerView container = openWithLibrary();
        assertEquals(List.of("org.example.notes"), type(container, "notes", List.of("org.example.notes")));
    }

    @Test
    public void emptyAnswerClearsTheAppCard() throws Exception {
        SearchContainerView container = openWithLibrary();
        assertEquals(List.of("org.example.notes"), type(container, "notes", List.of("org.example.notes")));
        assertEquals(List.of(), type(container, "zzqx", List.of()));
    }

    @Test
    public void answerWithoutAppsClearsTheAppCard() throws Exception {
        // The server's search workflow also answers the contact Ann Lee to a query her name starts with.
        SearchContainerView container = openWithLibrary(new File("src/test/resources/apiserver/contact-catalog.json"));
        assertEquals(List.of("org.example.notes"), type(container, "notes", List.of("org.example.notes")));
        assertEquals(List.of(), type(container, "ann", List.of()));
    }

    @Test
    public void zeroPageShowsTheLibrarysAppsAndATapOpensOne() throws Exception {
        SearchContainerView container = openWithLibrary();
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.mi.appfinder.androidx-startup").close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the privacy dialog, 500 ms after the start
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View app = BranchTestProcess.INSTANCE.await(() -> SettingsCardTest.shown(container.zeroPageView.getRecyclerView(), "org.example.notes.Main"));
        FinderActivityTest.tap((Activity) container.getContext(), app);
        assertEquals("org.example.notes", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }

    /** The packages of the library's apps that the result list's cards hold. */
    private static List<String> libraryApps(List<?> cards) {
        List<String> found = new ArrayList<>();
        for (Object card : cards) {
            if (((SearchCard) card).data instanceof AppCardData) {
                for (FinderEntity app : ((AppCardData) ((SearchCard) card).data).contents) {
                    if (app instanceof BranchFinderEntity) found.add(app.packageName);
                }
            }
        }
        return found;
    }
}
