/*
 * Robolectric tests of TranslateResultActivity against a local AnswerServer, reached through
 * RetrofitHelper's cue URL. The activity is started with TextInfo entries in the
 * "translate_content" extra and a "language" extra. The first test waits for the translations,
 * opens the target-language dialog, picks a row, confirms, and waits for the new translations. The
 * second points the URL at a path the server fails on and waits for the toast. Both wait by
 * sleeping 50 ms and idling the main looper, for up to 60 rounds.
 */
package com.mi.ai.search.business.imageSearch.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mi.ai.search.business.imageSearch.model.TextInfo;
import com.mi.appfinder.R;
import com.mi.appfinder.ui.drawer.FinderActivityTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import aiserver.AnswerServer;
import network.RetrofitHelper;
import search.ai.AiSearchManager;

/**
 * The recognised texts handed to the translation page are translated by the server (the loopback
 * stand-in) into the device's language; a target chosen in the language dialog (opened by a touch on its row)
 * translates them again. A failed translation closes the loading dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateResultActivityTest {

    @Test
    public void showsTheTranslationAndTranslatesAgainIntoTheChosenLanguage() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        RetrofitHelper.aiChatCueUrl = server.baseUrl() + "cue";
        Application app = RuntimeEnvironment.getApplication();
        AiSearchManager.initialize(app, null);
        ArrayList<TextInfo> texts = new ArrayList<>();
        texts.add(new TextInfo("Bonjour", "fr"));
        texts.add(new TextInfo("Au revoir", "fr"));
        Intent intent = new Intent(app, TranslateResultActivity.class)
                .putParcelableArrayListExtra("translate_content", texts).putExtra("language", "fr");
        TranslateResultActivity activity = Robolectric.buildActivity(TranslateResultActivity.class, intent).setup().get();
        // The server's reply puts the target language code in brackets before the text, so "[en]
        // Bonjour" is the first text translated into en.
        awaitTranslation(activity, "[en] Bonjour");
        TextView from = activity.findViewById(R.id.language_row).findViewById(R.id.name);
        // The source row shows the display name for the "fr" extra.
        assertEquals("French", from.getText().toString());
        // The second entry is translated in the same pass and keeps its place in the list.
        assertEquals("[en] Au revoir", activity.getResults().get(1).getTranslation());

        FinderActivityTest.tap(activity, activity.findViewById(R.id.language_row2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.findViewById(R.id.language_recyclerview);
        languages.measure(0, 0);
        // The dialog's list is measured and laid out by hand at 1080 by 4000 so that position 4
        // has a view holder; a list that is not laid out has none to click.
        languages.layout(0, 0, 1080, 4000);
        // Position 4 of the language list is German, as the final assertion shows.
        languages.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Posted work from the row click runs before confirm is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.confirm).performClick();
        // Confirming starts a second translation, now marked with de.
        awaitTranslation(activity, "[de] Bonjour");
        server.stop();

        TextView to = activity.findViewById(R.id.language_row2).findViewById(R.id.name);
        assertEquals("German", to.getText().toString());
    }

    @Test
    public void aFailedTranslationDismissesTheLoadingDialog() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        // A path the server answers with an error.
        RetrofitHelper.aiChatCueUrl = server.baseUrl() + "missing";
        Application app = RuntimeEnvironment.getApplication();
        AiSearchManager.initialize(app, null);
        ArrayList<TextInfo> texts = new ArrayList<>();
        texts.add(new TextInfo("Bonjour", "fr"));
        Intent intent = new Intent(app, TranslateResultActivity.class)
                .putParcelableArrayListExtra("translate_content", texts).putExtra("language", "fr");
        TranslateResultActivity activity = Robolectric.buildActivity(TranslateResultActivity.class, intent).setup().get();
        // The loop ends on the first toast or after 60 rounds, about three seconds.
        for (int i = 0; i < 60 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        assertEquals(app.getString(R.string.et_internet_is_weak_and_try), ShadowToast.getTextOfLatestToast());
        // mLoadingDialog is read straight off the activity.
        assertFalse(activity.mLoadingDialog.isShowing());
    }

    private static void awaitTranslation(TranslateResultActivity activity, String first) throws InterruptedException {
        // isEmpty is checked first, so get(0) is never called on an empty list; the wait goes by
        // text, not count, because the earlier translation is already in the list when the second
        // one is awaited.
        for (int i = 0; i < 60 && (activity.getResults().isEmpty() || !first.equals(activity.getResults().get(0).getTranslation())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserting after the loop reports the last translation seen instead of waiting forever.
        assertEquals(first, activity.getResults().get(0).getTranslation());
    }
}
