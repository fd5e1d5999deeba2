package com.mi.ai.search.business.answers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/**
 * A question launched to the answers screen (as the search screen does) is sent to the answer server (the loopback stand-in);
 * the streamed answer shows under the question, with the related questions the server suggests.
 */
@RunWith(RobolectricTestRunner.class)
public class AlteFenActivityTest {

    @Test
    public void showsTheAnswerAndRelatedQuestions() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        RetrofitHelper.aiChatUrl = server.baseUrl() + "/chat";
        RetrofitHelper.aiChatCueUrl = server.baseUrl() + "/cue";
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        Application app = RuntimeEnvironment.getApplication();
        AiSearchManager.initialize(app, null);
        AiSearchManager.launchSearch(app, "why is the sea salty", SearchPage.RESULT, new Bundle());
        Intent intent = shadowOf(app).getNextStartedActivity();
        AlteFenActivity activity = Robolectric.buildActivity(AlteFenActivity.class, intent).setup().get();

        RecyclerView answers = activity.answersContainer.findViewById(R.id.rv_answers);
        RecyclerView related = null;
        for (int i = 0; i < 100 && (related == null || related.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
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
}
