package com.mi.ai.search.business.answers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import aiserver.AnswerServer;
import app.searchpage.SearchPage;
import network.RetrofitHelper;
import search.ai.AiSearchManager;
import ui.spans.AnswerClickSpan;
import ui.spans.RoundedTagSpan;

/**
 * A question launched to the answers screen (as the search screen does) is sent to the answer
 * server (the loopback stand-in); the streamed answer shows under the question, with the related
 * questions the server suggests, and the loading animation shows while no answer has come. An
 * answer's citation tag shows as a rounded tag that opens the sources sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class AlteFenActivityTest {

    @Test
    public void showsTheAnswerAndRelatedQuestions() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        RecyclerView answers = ask(server.baseUrl() + "/chat", server.baseUrl() + "/cue");
        RecyclerView related = null;
        for (int i = 0; i < 100 && (related == null || related.getAdapter().getItemCount() == 0); i++) {
            idle();
            related = answers.getChildCount() > 0 ? answers.getChildAt(0).findViewById(R.id.rv_scs_item_recycler_view) : null;
        }
        server.stop();

        View item = answers.getChildAt(0);
        assertEquals("why is the sea salty", ((TextView) item.findViewById(R.id.question)).getText().toString());
        assertEquals("You asked: why is the sea salty. Your question has 5 words, the longest is salty.",
                ((TextView) item.findViewById(R.id.mdtv_answer)).getText().toString().trim());
        assertEquals(3, related.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, related.getVisibility());
    }

    @Test
    public void showsTheLoadingAnimationWhileWaiting() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/chat";
            RecyclerView answers = ask(url, url);
            for (int i = 0; i < 20; i++) {
                idle();
            }
            View item = answers.getChildAt(0);
            assertEquals(View.VISIBLE, item.findViewById(R.id.i_answers_lottie_container).getVisibility());
            assertNotNull(((LottieAnimationView) item.findViewById(R.id.lottie_answers_loading)).getComposition());
        }
    }

    @Test
    public void citationTagShowsAsTagAndOpensTheSources() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        RecyclerView answers = ask(server.baseUrl() + "/chat", server.baseUrl() + "/cue");
        for (int i = 0; i < 100 && answers.getChildCount() == 0; i++) {
            idle();
        }
        server.stop();

        AiAnswerAdapter adapter = (AiAnswerAdapter) answers.getAdapter();
        TextView answer = answers.getChildAt(0).findViewById(R.id.mdtv_answer);
        adapter.getImageLoader().setMarkdown(answer, "Salt comes from rocks <circle position=\"1\">1</circle>");
        Spanned text = (Spanned) answer.getText();
        assertEquals(1, text.getSpans(0, text.length(), RoundedTagSpan.class).length);
        AnswerClickSpan citation = text.getSpans(0, text.length(), AnswerClickSpan.class)[0];
        assertEquals("1", text.subSequence(text.getSpanStart(citation), text.getSpanEnd(citation)).toString());
        citation.onClick(answer);
        assertTrue(adapter.getImageCache().shown);
    }

    /** Opens the answers screen online, as AiSearchManager launches it, and returns its answer list. */
    private static RecyclerView ask(String chatUrl, String cueUrl) {
        RetrofitHelper.aiChatUrl = chatUrl;
        RetrofitHelper.aiChatCueUrl = cueUrl;
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        AiSearchManager.initialize(app, null);
        AiSearchManager.launchSearch(app, "why is the sea salty", SearchPage.RESULT, new Bundle());
        Intent intent = shadowOf(app).getNextStartedActivity();
        AlteFenActivity activity = Robolectric.buildActivity(AlteFenActivity.class, intent).setup().get();
        return activity.answersContainer.findViewById(R.id.rv_answers);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
