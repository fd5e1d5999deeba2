package com.mi.appfinder.ui.globalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.IWallpaperManager;
import android.app.WallpaperColors;
import android.app.SearchableInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.TetheringManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.GlobalSearchablesShadow;
import com.mi.appfinder.R;
import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.drawer.FinderActivityTest;
import com.mi.appfinder.ui.globalsearch.searchBar.SearchBar;
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.finder.adapter.SearchCard;
import app.finder.bean.AppCardData;
import app.finder.startup.AppContext;
import app.search.config2.SearchPrefs;
import app.tracking.CacheEvent;
import app.tracking.OneTrackState;
import model.AppFinderContainer;
import nlp.guide.LocalRagResult;

/**
 * A query typed in the global search screen runs through the engine to its sources and comes back
 * as ranked cards that the result list shows: the matching installed app first, the web search last;
 * each card in view is reported once; deep links, the first starting the screen and the next after it is closed, each show their query's results. With AI answers
 * on and image search off, a touch on the search box focuses it. Without the contacts permission a query shows the
 * permission card; after its Allow the next query lists the matching contacts (a touch on a row's Call dials its
 * number), and its close takes it away; a recorder card's rows show on its next result too; the zero
 * page shows its apps right after the privacy dialog's Agree, and a touch on the dialog's privacy policy link opens
 * the policy's page.
 * Test shadows: SDK 35's WallpaperManager and TetheringManager cannot run under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
public class SearchActivityTest {
    /** SDK 35's WallpaperManager names a class that Robolectric's SDK 35 jar lacks. */
    @Implements(WallpaperManager.class)
    public static class NoWallpaperInit {
        @Implementation
        protected static void __staticInitializer__() { }

        @Implementation
        protected void __constructor__(IWallpaperManager service, Context context, Handler handler) { }

        @Implementation
        protected WallpaperColors getWallpaperColors(int which) { return null; }
    }

    /** The tethering service never starts under Robolectric, so its reads would wait forever. */
    @Implements(TetheringManager.class)
    public static class NoTethering {
        @Implementation
        protected String[] getTetheredIfaces() { return new String[0]; }
    }

    /** An app installed before the finder starts (the application is created lazily, at the screen's start). */
    public static void install(String pkg, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.icon = android.R.drawable.sym_def_app_icon;
        appInfo.nonLocalizedLabel = label;
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        info.applicationInfo = appInfo;
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(info, new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        LauncherActivityInfo launcher = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, new ContextWrapper(null) {
                    @Override public PackageManager getPackageManager() { return null; }
                }), ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        new ShadowLauncherApps().addActivity(Process.myUserHandle(), launcher);
    }

    /** The device's contacts provider with two contacts, listed in global search: names that contain the query. */
    public static class ContactsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "suggest_text_1", "suggest_text_2"});
            for (String name : new String[] {"Ann Lee", "Annika Stone"}) {
                if (name.toLowerCase().contains(uri.getLastPathSegment())) cursor.addRow(new Object[] {cursor.getCount() + 1, name, "555010" + cursor.getCount()});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        static void install() {
            ProviderInfo provider = new ProviderInfo();
            provider.authority = "com.android.contacts";
            provider.packageName = "com.android.providers.contacts";
            provider.name = ContactsProvider.class.getName();
            provider.applicationInfo = new ApplicationInfo();
            provider.applicationInfo.packageName = provider.packageName;
            provider.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            PackageInfo pkg = new PackageInfo();
            pkg.packageName = provider.packageName;
            pkg.applicationInfo = provider.applicationInfo;
            pkg.providers = new ProviderInfo[] {provider};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
            Robolectric.buildContentProvider(ContactsProvider.class).create(provider);
            // Its searchable as the system parcels it: label, activity, 10 ints, authority, path, selection,
            // intent action and data, threshold, no action keys, provider package, 5 voice ints.
            Parcel p = Parcel.obtain();
            p.writeInt(0);
            ComponentName.writeToParcel(new ComponentName("com.android.contacts", "com.android.contacts.Search"), p);
            for (int i = 0; i < 10; i++) p.writeInt(0);
            p.writeString(provider.authority);
            for (int i = 0; i < 4; i++) p.writeString(null);
            p.writeInt(0);
            p.writeInt(0);
            p.writeString(provider.packageName);
            for (int i = 0; i < 5; i++) p.writeInt(0);
            p.setDataPosition(0);
            GlobalSearchablesShadow.searchables.add(SearchableInfo.CREATOR.createFromParcel(p));
        }
    }

    /** Runs the screen's loopers and pools until the apps and the web search are listed (or 6 s pass). */
    private static List<?> results(SearchContainerView container) throws InterruptedException {
        List<?> cards = container.searchResultView.getAdapter().items;
        for (int i = 0; i < 60 && !(has(cards, "APP") && has(cards, "WEB_SEARCH")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cards;
    }

    /** Runs the screen's loopers and pools until done holds (or 6 s pass). */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    /** The search screen as the launcher's search box opens it, the app's start providers created. */
    private static SearchActivity openFromSearchBox() {
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.mi.appfinder.androidx-startup").close();
        return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("from", "launcher_searchbox")).setup().get();
    }

    private static int position(List<?> cards, String source) {
        int position = 0;
        while (!source.equals(((SearchCard) cards.get(position)).source)) position++;
        return position;
    }

    private static boolean has(List<?> cards, String source) {
        for (Object card : cards) {
            if (source.equals(((SearchCard) card).source)) return true;
        }
        return false;
    }

    @Test
    public void typedQueryShowsRankedResults() throws Exception {
        install("com.example.maps", "Maps");
        install("com.example.calc", "Calculator");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchContainerView container = activity.controller.searchContainer;

        container.searchBar.getInput().setText("maps");
        List<?> cards = results(container);

        assertEquals(View.VISIBLE, container.searchResultView.getVisibility());
        assertEquals(View.INVISIBLE, container.zeroPageView.getVisibility());
        SearchCard first = (SearchCard) cards.get(0);
        assertEquals("APP", first.source);
        List<FinderEntity> apps = ((AppCardData) first.data).contents;
        assertEquals(1, apps.size());
        assertEquals("com.example.maps", apps.get(0).packageName);
        SearchCard last = (SearchCard) cards.get(cards.size() - 1);
        assertEquals("WEB_SEARCH", last.source);
        RecyclerView list = container.searchResultView.recyclerView;
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2340);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> shown = new ArrayList<>();
        texts(list, shown);
        assertTrue(shown.contains("Maps"));
        assertFalse(shown.contains("Calculator"));
        assertTrue(shown.contains("Search \"maps\" in browser"));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void searchBoxTakesItsTouchWithAiAnswersOnAndImageSearchOff() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        SearchPrefs.aiAnswerFunctionScene = 3; // AI answers on; image search is off by default
        try {
            SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
            SearchBar bar = activity.controller.searchContainer.searchBar;
            assertEquals(View.VISIBLE, bar.aiButton.getVisibility());
            assertTrue(bar.getInput().getWidth() > 0);

            FinderActivityTest.tap(activity, bar.getInput());
            assertTrue(bar.getInput().hasFocus());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // not the AI answers page
        } finally {
            SearchPrefs.aiAnswerFunctionScene = -1;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void permissionCardsCloseTakesItAway() throws Exception {
        SearchActivity activity = openFromSearchBox();
        SearchContainerView container = activity.controller.searchContainer;
        List<?> cards = container.searchResultView.getAdapter().items;
        container.searchBar.getInput().setText("ann");
        assertTrue(until(() -> has(cards, "CONTACT")));
        RecyclerView list = container.searchResultView.recyclerView;
        int card = position(cards, "CONTACT");
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(card) != null));

        FinderActivityTest.tap(activity, list.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.search_back_button));
        assertTrue(until(() -> !has(cards, "CONTACT")));
        SearchPrefs.putSwitch("pref_can_request_contacts_permission", true); // the prefs outlive the test (a static)
    }

    @Test
    public void visibleCardsAreReportedOncePerCard() throws Exception {
        install("com.example.maps", "Maps");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchContainerView container = activity.controller.searchContainer;
        container.searchBar.getInput().setText("maps");
        // On before the page's own report (2 s after the results), which marks the cards reported either way.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "upload_log_pref", 1);
        results(container);
        RecyclerView list = container.searchResultView.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2340);
        shadowOf(Looper.getMainLooper()).idle();

        // The list stops scrolling twice on the same results.
        container.searchResultView.reportVisibleCards();
        container.searchResultView.reportVisibleCards();
        // Each report is sent on the background pool, whose threads may finish in any order.
        List<String> cards = new ArrayList<>();
        until(() -> reportedCards(cards).size() >= 2);
        Collections.sort(cards);
        assertEquals(List.of("browser", "local_app"), cards);
    }

    private static List<String> reportedCards(List<String> cards) {
        cards.clear();
        for (CacheEvent event : new ArrayList<>(OneTrackState.pendingEvents)) {
            if ("result_page_card_imp_2".equals(event.eventName)) cards.add((String) event.properties.get("location"));
        }
        // Once an earlier Agree has started the tracker, the events go to it instead.
        for (int i = 0; OneTrackState.track != null && i < OneTrackState.track.eventNames.size(); i++) {
            if ("result_page_card_imp_2".equals(OneTrackState.track.eventNames.get(i))) cards.add((String) OneTrackState.track.events.get(i).get("location"));
        }
        return cards;
    }

    public static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void contactsPermissionCardAllowListsContacts() throws Exception {
        ContactsProvider.install();
        SearchActivity activity = openFromSearchBox();
        SearchContainerView container = activity.controller.searchContainer;
        List<?> cards = container.searchResultView.getAdapter().items;

        container.searchBar.getInput().setText("ann");
        assertTrue(until(() -> has(cards, "CONTACT")));
        RecyclerView list = container.searchResultView.recyclerView;
        List<String> shown = new ArrayList<>();
        shown(list, shown);
        assertTrue(shown.toString(), shown.contains("Allow access to contacts to find them in search"));
        assertFalse(shown.toString(), shown.contains("Ann Lee"));

        // Allow: the card asks for the permission, the user allows, the system answers the screen.
        int card = position(cards, "CONTACT");
        list.findViewHolderForAdapterPosition(card).itemView.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_CONTACTS), List.of(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        container.searchBar.getInput().setText("anni");
        assertTrue(until(() -> shown(list, shown).contains("Annika Stone")));
        assertFalse(shown.toString(), shown.contains("Allow access to contacts to find them in search") || shown.contains("Ann Lee"));

        // A touch on the contact row's Call dials its number.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the permission request's
        FinderActivityTest.tap(activity, shownView(list, R.id.btn_call));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
    }

    /** The first shown view with the id under view, or null. */
    private static View shownView(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownView(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The list laid out on a phone's screen, and its shown texts. */
    private static List<String> shown(RecyclerView list, List<String> out) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2340);
        out.clear();
        texts(list, out);
        return out;
    }

    @Test
    public void deepLinksInARowEachShowTheirQueryResults() throws Exception {
        install("com.example.calc", "Calculator");
        install("com.example.maps", "Maps");
        // The first starts the screen cold; the second comes after it is closed, in the same process.
        for (String link : new String[] {"search?query=calc&cp=app", "search?query=maps"}) {
            ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("global_search://com.mi.appfinder/" + link))).setup();
            SearchContainerView container = screen.get().controller.searchContainer;
            String query = Uri.parse(link).getQueryParameter("query");

            List<?> cards = results(container);
            assertEquals(query, container.searchBar.getInput().getText().toString());
            SearchCard first = (SearchCard) cards.get(0);
            assertEquals("APP", first.source);
            assertEquals("com.example." + query, ((AppCardData) first.data).contents.get(0).packageName);
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void recorderCardShowsItsRowsOnTheNextResultToo() throws Exception {
        SearchResultPage page = Robolectric.buildActivity(SearchActivity.class).setup().get().controller.searchContainer.searchResultView;
        page.setVisibility(View.VISIBLE);
        AppFinderContainer recorder = new AppFinderContainer();
        recorder.component = new ComponentName("com.android.soundrecorder", "Search");
        LocalRagResult row = new LocalRagResult();
        row.text1 = "Meeting notes";
        recorder.mElements.add(row);
        List<String> shown = new ArrayList<>();
        for (int result = 0; result < 2; result++) { // the recorder's in-app results, with row style 41, twice
            page.addAppEntry(recorder, 41, false);
            assertTrue(shown(page.recyclerView, shown).contains("Meeting notes"));
        }
    }

    @Test
    public void zeroPageShowsAppsRightAfterAgree() throws Exception {
        install("com.example.maps", "Maps");
        SearchContainerView container = openFromSearchBox().controller.searchContainer;

        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null)); // the privacy dialog, 500 ms after the start
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = container.zeroPageView.getRecyclerView();
        List<String> shown = new ArrayList<>();
        assertTrue(until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2340);
            shown.clear();
            texts(list, shown);
            return shown.contains("Maps");
        }));
    }

    @Test
    public void privacyDialogPolicyLinkOpensItsPage() throws Exception {
        SearchActivity activity = openFromSearchBox();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null)); // the privacy dialog, 500 ms after the start
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier("pf_prompt", "id", activity.getPackageName()));
        Spanned text = (Spanned) prompt.getText();
        ClickableSpan policy = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // A finger on the middle of the link's words.
        int middle = (text.getSpanStart(policy) + text.getSpanEnd(policy)) / 2;
        Layout layout = prompt.getLayout();
        int line = layout.getLineForOffset(middle);
        int[] at = new int[2];
        prompt.getLocationInWindow(at);
        float x = at[0] + prompt.getTotalPaddingLeft() + layout.getPrimaryHorizontal(middle);
        float y = at[1] + prompt.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = prompt.getRootView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://privacy."));
    }
}
