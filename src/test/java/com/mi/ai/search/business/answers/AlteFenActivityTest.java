/*
 * Drives the answers screen end to end under Robolectric. Most tests start an AnswerServer and
 * open AlteFenActivity through ask, then poll with await until the wanted rows are drawn. After
 * that they tap controls and check text, the clipboard, started intents or requested permissions.
 * The RetrofitHelper fields are static and shared by every test, so each test sets the URLs it
 * needs before the screen opens. idle sleeps briefly and then drains the main looper, so work done
 * on network threads can post its results back.
 */
package com.mi.ai.search.business.answers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.airbnb.lottie.LottieAnimationView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import aiserver.AnswerServer;
import app.searchpage.SearchPage;
import config.AnswerConfig;
import config.AnswerSettings;
import com.mi.appfinder.ui.drawer.FinderActivityTest;
import network.RetrofitHelper;
import prefs.AnswerPrefs;
import search.ai.AiSearchManager;
import ui.spans.AnswerClickSpan;
import ui.spans.RoundedTagSpan;

/**
 * A question launched to the answers screen (as the search screen does) is sent to the answer
 * server (the loopback stand-in); the streamed answer shows under the question, with the related
 * questions the server suggests, a tapped one is asked next, and the loading animation shows while
 * no answer has come. The answer's like and copy take a touch. The answer's media open on the
 * detail screen, its Source tab lists its pages on a sheet that its close button closes, and the
 * list's footer opens them all on their own page. A picture picked for a question is uploaded
 * first and the answer is about it. An answer's citation tag shows as a rounded tag that opens the
 * sources sheet. Typed text shows at most five suggestions, and a tapped one is asked. Controls
 * are touched at their centres on a phone-sized window. After questions sent from the input box,
 * the box still takes a touch, and the last answer's copy can be scrolled clear of the box. After a
 * Send, the hidden add menu takes no touch just above the navigation bar, and the shown keyboard
 * lifts the box above it. Send with an empty box asks the hint shown from the suggestion history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AlteFenActivityTest {

    @Test
    public void showsTheAnswerAndRelatedQuestions() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        AlteFenActivity activity = ask(server, "why is the sea salty");
        RecyclerView answers = answers(activity);
        // drawn returns null until the answer at position 0 has a related list with at least one
        // row, so await keeps polling until the server's reply has been laid out.
        RecyclerView related = await(() -> drawn(answers, 0, R.id.rv_scs_item_recycler_view));
        View item = answers.getLayoutManager().findViewByPosition(0);
        assertEquals("why is the sea salty", ((TextView) item.findViewById(R.id.question)).getText().toString());
        // trim removes whitespace around the streamed text, so only the answer body is compared.
        assertEquals("You asked: why is the sea salty. Your question has 5 words, the longest is salty.",
                ((TextView) item.findViewById(R.id.mdtv_answer)).getText().toString().trim());
        assertEquals(3, related.getChildCount());
        assertEquals(View.VISIBLE, related.getVisibility());

        // A tap on layout_load leaves that view selected, which the next line checks.
        FinderActivityTest.tap(activity, item.findViewById(R.id.layout_load));
        assertTrue(item.findViewById(R.id.layout_load).isSelected());
        FinderActivityTest.tap(activity, item.findViewById(R.id.layout_like_inner));
        // The clip holds the question, three newlines, then the answer, so the copy control joins
        // both in that order.
        assertTrue(activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString()
                .startsWith("why is the sea salty\n\n\nYou asked"));

        // Tapping the first related row sends it as a new question. Its answer takes position 1,
        // and the test waits for that row's own related list before stopping the server.
        FinderActivityTest.tap(activity, related.getChildAt(0));
        RecyclerView relatedNext = await(() -> drawn(answers, 1, R.id.rv_scs_item_recycler_view));
        server.stop();
        View next = answers.getLayoutManager().findViewByPosition(1);
        // The follow-up question is the first related suggestion exactly as the server returned
        // it.
        assertEquals("What is why is the sea salty?", ((TextView) next.findViewById(R.id.question)).getText().toString());
        assertEquals(3, relatedNext.getChildCount());
    }

    @Test
    public void theInputPanelStaysOnScreenAndTheLastAnswersCopyTakesATouch() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        AlteFenActivity activity = ask(server, "why is the sea salty");
        // A phone's status and navigation bars, as a device sends them to the window, with the
        // keyboard shown and then hidden.
        int dp = Math.round(activity.getResources().getDisplayMetrics().density);
        WindowInsets bars = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24 * dp, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48 * dp)).build();
        // The insets are dispatched twice, first with a 300 dp keyboard visible and then with the
        // bars alone. The screen therefore sees the keyboard open and close before anything is
        // typed.
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder(bars)
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300 * dp)).setVisible(WindowInsets.Type.ime(), true).build());
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(bars);
        RecyclerView answers = answers(activity);
        EditText box = activity.findViewById(R.id.ai_answer_input);
        String[] questions = {"what is rain", "what is snow"};
        // Each round focuses the box, types, lets 100 ms pass, sends, lets 400 ms pass, then waits
        // for the answer at i + 1. The launch question holds position 0, so two rounds leave
        // answers at 0, 1 and 2.
        for (int i = 0; i < questions.length; i++) {
            FinderActivityTest.tap(activity, box);
            box.setText(questions[i]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            FinderActivityTest.tap(activity, activity.findViewById(R.id.btn_input_send));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // position copies i because a lambda cannot capture the changing loop counter.
            int position = i + 1;
            await(() -> drawn(answers, position, R.id.rv_scs_item_recycler_view));
        }
        server.stop();
        FinderActivityTest.tap(activity, box);
        // The tap still gives the box focus after three answers, so no other view has come to lie
        // over it.
        assertTrue(box.hasFocus());

        // A very large scroll stops at the end of the list and brings answer 2 on screen. The
        // clipboard then starting with "what is snow" shows that its copy control got the tap
        // rather than the input panel.
        answers.scrollBy(0, 100000);
        idle();
        FinderActivityTest.tap(activity, answers.getLayoutManager().findViewByPosition(2).findViewById(R.id.layout_like_inner));
        assertTrue(activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString()
                .startsWith("what is snow\n\n\nYou asked"));
    }

    @Test
    public void afterASendTheHiddenAddMenuTakesNoTouchAndTheKeyboardLiftsTheBox() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        AlteFenActivity activity = ask(server, "why is the sea salty");
        // With the photo and voice buttons switched off, no control of the panel asks for a
        // permission; the add menu's camera button does.
        AnswerSettings settings = ((AnswerConfig) activity.sessionProvider).getConfig();
        // Both switches are set before the send, so the panel the send leaves behind has no photo
        // or voice control.
        settings.setPhotoSwitch(0);
        settings.setVoiceInputSwitch(0);
        View decor = activity.getWindow().getDecorView();
        int dp = Math.round(activity.getResources().getDisplayMetrics().density);
        WindowInsets bars = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24 * dp, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48 * dp)).build();
        decor.dispatchApplyWindowInsets(bars);
        EditText box = activity.findViewById(R.id.ai_answer_input);
        FinderActivityTest.tap(activity, box);
        box.setText("what is rain");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        FinderActivityTest.tap(activity, activity.findViewById(R.id.btn_input_send));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        await(() -> drawn(answers(activity), 1, R.id.rv_scs_item_recycler_view));
        server.stop();

        // A touch just above the navigation bar, where the hidden menu's camera button would be.
        View camera = activity.findViewById(R.id.btn_input_camera);
        int[] at = new int[2];
        camera.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // x is the camera button's horizontal centre. y is one pixel above the 48 dp navigation
        // bar, at decor height minus 144 px at xxhdpi.
        int x = at[0] + camera.getWidth() / 2, y = decor.getHeight() - 48 * dp - 1;
        // The events go to the decor, so whichever view lies at that point receives them, not the
        // camera button directly.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // A null last request means the touch reached no control that asks for a permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // keyboardTop is the screen y of a 300 dp keyboard's top edge: decor height minus 900 px
        // at xxhdpi.
        int keyboardTop = decor.getHeight() - 300 * dp;
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder(bars).setInsets(WindowInsets.Type.ime(),
                Insets.of(0, 0, 0, 300 * dp)).setVisible(WindowInsets.Type.ime(), true).build());
        // 400 ms of looper time lets the panel's layout respond to the new insets before it is
        // measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        box.getLocationOnScreen(at);
        // The box's bottom edge, its screen top plus its height, must lie at or above the
        // keyboard's top.
        assertTrue(at[1] + box.getHeight() <= keyboardTop);
    }

    @Test
    public void opensTheAnswersPicturesAndVideosOnTheDetailScreen() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        AlteFenActivity activity = ask(server, "why is the sea salty");
        // list_view holds the first answer's media, and its first drawn row shows the media have
        // arrived.
        RecyclerView media = await(() -> drawn(answers(activity), 0, R.id.list_view));
        server.stop();

        FinderActivityTest.tap(activity, media.getLayoutManager().findViewByPosition(0));
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlteFenMixoutDetailActivity.class.getName(), image.getComponent().getClassName());
        // The picture intent carries all five URLs and the tapped index 0, so the detail screen
        // can page from the tapped picture through the rest.
        assertEquals(5, image.getStringArrayListExtra("image_urls").size());
        assertEquals(0, image.getIntExtra("initial_position", -1));

        // Position 5 is the first item after the five pictures. Scrolling lays it out, so
        // findViewByPosition can return it, and it opens as a video of type 1.
        media.scrollToPosition(5);
        idle();
        FinderActivityTest.tap(activity, media.getLayoutManager().findViewByPosition(5));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlteFenMixoutDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("why", video.getStringExtra("video_id"));
        assertEquals(1, video.getIntExtra("type", 0));
    }

    @Test
    public void theSourceListsFooterOpensAllTheSources() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        AlteFenActivity activity = ask(server, "why is the sea salty when the rivers that run into it carry fresh water from rain and snow");
        RecyclerView tabs = await(() -> drawn(answers(activity), 0, R.id.rv_source));
        server.stop();
        // The first tab opens the sources sheet in the window's decor, which is why the list is
        // looked up from the decor rather than the activity content.
        FinderActivityTest.tap(activity, tabs.getChildAt(0));
        RecyclerView sources = activity.getWindow().getDecorView().findViewById(R.id.search_result_recyclerview);
        // The footer is the adapter's last item. It is scrolled to and awaited until it is laid
        // out and visible, because a tap on a missing or hidden view would prove nothing.
        int footer = sources.getAdapter().getItemCount() - 1;
        sources.scrollToPosition(footer);
        View footerView = await(() -> {
            View view = sources.getLayoutManager().findViewByPosition(footer);
            return view != null && view.getVisibility() == View.VISIBLE ? view : null;
        });

        FinderActivityTest.tap(activity, footerView);
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlteFenPreferenceActivity.class.getName(), all.getComponent().getClassName());
        // extra_webpage_info is a JSON array. Parsing it as Object[] counts its entries without a
        // model class, and 19 is every source page.
        assertEquals(19, new Gson().fromJson(all.getStringExtra("extra_webpage_info"), Object[].class).length);
        FinderActivityTest.tap(activity, activity.getWindow().getDecorView().findViewById(R.id.close_button));
        // await treats null as "not yet", so this lambda returns true only once the list has left
        // the decor. A close that leaves the sheet attached fails after 200 rounds.
        await(() -> activity.getWindow().getDecorView().findViewById(R.id.search_result_recyclerview) == null ? true : null);
    }

    @Test
    public void uploadsAPickedPictureAndAnswersAboutIt() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        // The upload URL is pointed at the server before the screen opens, so the picture goes
        // there rather than to the default address.
        RetrofitHelper.aiChatUploadUrl = server.baseUrl() + "upload";
        AlteFenActivity activity = ask(server, "why is the sea salty");
        File picture = new File(activity.getCacheDir(), "red.jpg");
        // A 64×48 image filled with one colour is written as a JPEG to the cache directory. The
        // expected answer names these dimensions.
        BufferedImage red = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) red.setRGB(x, y, 0xE01010);
        ImageIO.write(red, "jpg", picture);

        // Calling onActivityResult with request code 2, RESULT_OK and the file's URI delivers the
        // picture as a picker result would.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) activity.findViewById(R.id.ai_answer_input)).setText("what colour is it");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        FinderActivityTest.tap(activity, activity.findViewById(R.id.btn_input_send));
        // The answer arrives in pieces, so polling continues until the text ends with a full stop,
        // taken as the end of the answer.
        String answer = await(() -> {
            View item = answers(activity).getLayoutManager().findViewByPosition(1);
            String text = item == null ? "" : ((TextView) item.findViewById(R.id.mdtv_answer)).getText().toString().trim();
            return text.endsWith(".") ? text : null;
        });
        server.stop();
        assertEquals("You asked: what colour is it. It is about a 64x48 picture, mostly red.", answer);
    }

    @Test
    public void showsTheLoadingAnimationWhileWaiting() throws Exception {
        // With no accept call, connections wait in the socket's backlog and never get a reply. The
        // chat request stays open and the screen keeps waiting.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/chat";
            RecyclerView answers = answers(ask(url, url, "why is the sea salty"));
            // Twenty idle rounds, about a second of sleeps, give the screen time to show its
            // loading view while no answer comes.
            for (int i = 0; i < 20; i++) {
                idle();
            }
            View item = answers.getChildAt(0);
            assertEquals(View.VISIBLE, item.findViewById(R.id.i_answers_lottie_container).getVisibility());
            // A non-null composition shows the loading animation's data was loaded into the view,
            // not only that its container is visible.
            assertNotNull(((LottieAnimationView) item.findViewById(R.id.lottie_answers_loading)).getComposition());
        }
    }

    @Test
    public void citationTagShowsAsTagAndOpensTheSources() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        RecyclerView answers = answers(ask(server, "why is the sea salty"));
        View item = await(() -> answers.getLayoutManager().findViewByPosition(0));
        server.stop();

        AiAnswerAdapter adapter = (AiAnswerAdapter) answers.getAdapter();
        TextView answer = item.findViewById(R.id.mdtv_answer);
        // The circle tag with position 1 should become one RoundedTagSpan and one AnswerClickSpan
        // covering just the text "1".
        adapter.getImageLoader().setMarkdown(answer, "Salt comes from rocks <circle position=\"1\">1</circle>");
        Spanned text = (Spanned) answer.getText();
        assertEquals(1, text.getSpans(0, text.length(), RoundedTagSpan.class).length);
        AnswerClickSpan citation = text.getSpans(0, text.length(), AnswerClickSpan.class)[0];
        assertEquals("1", text.subSequence(text.getSpanStart(citation), text.getSpanEnd(citation)).toString());
        // onClick is called directly, without a touch. The adapter's getImageCache().shown flag
        // then records that the sheet was opened.
        citation.onClick(answer);
        assertTrue(adapter.getImageCache().shown);
    }

    @Test
    public void typedTextShowsSuggestionsAndATappedOneIsAsked() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        RetrofitHelper.aiChatUrl = server.baseUrl() + "chat";
        RetrofitHelper.aiChatCueUrl = server.baseUrl() + "cue";
        // The suggestions' outside host (the code's fixed address) answers through the app's client
        // with eight completions of the typed text; other requests go on to the loopback server.
        ReflectionHelpers.setStaticField(RetrofitHelper.class, "client", new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // Requests to any other host, including the server's base URL, pass through unchanged.
            // Only the suggestions host is answered here.
            if (!request.url().host().equals("google.com")) {
                return chain.proceed(request);
            }
            // Each completion is the q parameter, a space and one ending, inside
            // CompleteSuggestion elements under one toplevel root. With q set to "weather", the
            // first completion is "weather today".
            StringBuilder xml = new StringBuilder("<toplevel>");
            for (String end : new String[]{"today", "news", "map", "time", "near me", "meaning", "radar", "week"}) {
                xml.append("<CompleteSuggestion><suggestion data=\"").append(request.url().queryParameter("q")).append(' ').append(end).append("\"/></CompleteSuggestion>");
            }
            // The response is built in place with code 200 and an XML body, so no request leaves
            // the process for suggestions.
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(xml.append("</toplevel>").toString(), MediaType.get("text/xml"))).build();
        }).build());
        Application app = RuntimeEnvironment.getApplication();
        AiSearchManager.initialize(app, null);
        // This launch carries no question, so the list starts empty and the first answer comes
        // from the tapped suggestion.
        AlteFenActivity activity = Robolectric.buildActivity(AlteFenActivity.class, new Intent(app, AlteFenActivity.class)).setup().get();

        ((EditText) activity.findViewById(R.id.ai_answer_input)).setText("weather");
        RecyclerView suggestions = activity.findViewById(R.id.ai_answers_suggest_list);
        // Each round also idles 100 ms of main-looper time. The await stops only at exactly five
        // rows although eight completions came back.
        View first = await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return suggestions.getChildCount() == 5 ? suggestions.getChildAt(0) : null;
        });
        assertEquals("weather today", ((TextView) first.findViewById(R.id.suggest_text)).getText().toString());
        FinderActivityTest.tap(activity, first);
        View asked = await(() -> answers(activity).getLayoutManager().findViewByPosition(0));
        // The client is cleared before the assertion, so later tests in the same process do not
        // get this interceptor even if the check fails.
        ReflectionHelpers.setStaticField(RetrofitHelper.class, "client", null);
        server.stop();
        assertEquals("weather today", ((TextView) asked.findViewById(R.id.question)).getText().toString());
    }

    @Test
    public void sendWithAnEmptyBoxAsksTheShownHint() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        RetrofitHelper.aiChatUrl = server.baseUrl() + "chat";
        RetrofitHelper.aiChatCueUrl = server.baseUrl() + "cue";
        Application app = RuntimeEnvironment.getApplication();
        AiSearchManager.initialize(app, null);
        // The suggestion history as SugWordFetcher stores it.
        AnswerPrefs.putPreferenceString("ai_answer_sug", new Gson().toJson(List.of("a", "b")));
        // A question asked from the home page, then Back to the home page's input.
        AiSearchManager.launchSearch(app, "hello", SearchPage.HOME, new Bundle());
        // The screen is built from the intent launchSearch started for the home page, so Back
        // leads to the home-page input.
        AlteFenActivity activity = Robolectric.buildActivity(AlteFenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> answers(activity).getLayoutManager().findViewByPosition(0));
        activity.onBackPressed();
        // The box touched and left empty: the hint shows the history's first entry 5 s later
        // ("b": opening the screen rotated the history once).
        AlteFenInputController input = activity.answerPresenter;
        // Tapping the box and then the root view focuses the box and leaves it while it is still
        // empty.
        FinderActivityTest.tap(activity, input.inputBox);
        FinderActivityTest.tap(activity, input.getRootView());
        // Five seconds of main-looper time passes without real waiting, which is the delay before
        // the hint shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(input.inputHintView.isShown());
        assertEquals("b", input.inputHintView.getText().toString());

        // Send is tapped while the box is empty, so the question asked is the hint's text "b".
        FinderActivityTest.tap(activity, activity.findViewById(R.id.btn_input_send));
        View asked = await(() -> answers(activity).getLayoutManager().findViewByPosition(0));
        server.stop();
        assertEquals("b", ((TextView) asked.findViewById(R.id.question)).getText().toString());
    }

    private static AlteFenActivity ask(AnswerServer server, String question) {
        // Both URLs come from the server's base: "chat" for answers and "cue" for the other
        // request path.
        return ask(server.baseUrl() + "chat", server.baseUrl() + "cue", question);
    }

    /** Opens the answers screen online with the question, as AiSearchManager launches it. */
    private static AlteFenActivity ask(String chatUrl, String cueUrl, String question) {
        // These static fields keep their values after the test, so every test that opens the
        // screen sets them again first.
        RetrofitHelper.aiChatUrl = chatUrl;
        RetrofitHelper.aiChatCueUrl = cueUrl;
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network is given the internet capability, so the screen treats the device as
        // online.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        AiSearchManager.initialize(app, null);
        AiSearchManager.launchSearch(app, question, SearchPage.RESULT, new Bundle());
        // launchSearch only records the start on the application. The recorded intent is taken and
        // used to build and set up the real activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AlteFenActivity.class, intent).setup().get();
    }

    private static RecyclerView answers(AlteFenActivity activity) {
        return activity.answersContainer.findViewById(R.id.rv_answers);
    }

    /** The list with the given id in the answer at position, once it has drawn rows; else null. */
    private static RecyclerView drawn(RecyclerView answers, int position, int id) {
        // A null row, a missing list or a list with no children all give null, which await reads
        // as "not yet".
        View item = answers.getLayoutManager().findViewByPosition(position);
        RecyclerView list = item == null ? null : item.findViewById(id);
        return list != null && list.getChildCount() > 0 ? list : null;
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T found = null;
        // At most 200 rounds of 50 ms sleeps, about 10 seconds, each followed by a looper drain.
        // The first non-null value ends the loop.
        for (int i = 0; i < 200 && found == null; i++) {
            idle();
            found = value.get();
        }
        // When every round returned null, the assertion fails and names no cause, so a slow server
        // and a missing view look alike.
        assertNotNull(found);
        return found;
    }

    private static void idle() throws InterruptedException {
        // The real sleep lets network threads make progress. idle then runs whatever they posted
        // to the main looper.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
