/*
 * Robolectric tests of the image search flow, run with native graphics so real image files can be
 * decoded. The main test starts a local AnswerServer, points RetrofitHelper's chat, cue and upload
 * URLs at it and marks the active network as having internet. It writes a 64x48 JPEG to the cache
 * and hands it back as a gallery pick, then follows the started intents to
 * ImageSearchResultActivity and on to QuestionActivity, passing results back by hand through the
 * shadows. Work that finishes later is waited for with await, which polls while idling the main
 * looper. A second test picks nothing, and a third checks FetchConfig's JPEG compression on its
 * own.
 */
package com.mi.ai.search.business.imageSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mi.ai.search.business.imageSearch.searchresult.ImageSearchResultActivity;
import com.mi.ai.search.business.imageSearch.searchresult.QuestionActivity;
import com.mi.appfinder.R;
import com.mi.appfinder.ui.drawer.FinderActivityTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import aiserver.AnswerServer;
import imaging.FetchConfig;
import network.RetrofitHelper;
import search.ai.AiSearchManager;

/**
 * A picture picked from the gallery on the image search screen is uploaded and recognised by the
 * server (the loopback stand-in); the result page shows what it returned, and a question asked
 * about the picture is answered there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSearchCameraActivityTest {

    @Test
    public void picksAPictureShowsTheResultAndAnswersAQuestion() throws Exception {
        AnswerServer server = new AnswerServer();
        server.start();
        // All three endpoints are set under the local server's base URL before any activity is
        // created.
        RetrofitHelper.aiChatUrl = server.baseUrl() + "chat";
        RetrofitHelper.aiChatCueUrl = server.baseUrl() + "cue";
        RetrofitHelper.aiChatUploadUrl = server.baseUrl() + "upload";
        Application app = RuntimeEnvironment.getApplication();
        AiSearchManager.initialize(app, null);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network gets NET_CAPABILITY_INTERNET through its shadow, so a connectivity
        // check through ConnectivityManager sees the device as online.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        File picture = new File(app.getCacheDir(), "red.jpg");
        // A 64x48 picture filled pixel by pixel with one colour and written with javax.imageio;
        // the expected server answers below quote its size as "64x48".
        BufferedImage red = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) red.setRGB(x, y, 0xE01010);
        ImageIO.write(red, "jpg", picture);

        // openGalleryPick leaves a pick request, started for a result, on the camera's shadow.
        ImageSearchCameraActivity camera = openGalleryPick(app);
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        // receiveResult hands RESULT_OK and the file URI back to the camera as if the gallery had
        // returned them.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The result screen's intent is started later than the pick, so it is polled;
        // getNextStartedActivity removes each intent it returns, and one without a component gives
        // null and is dropped.
        Intent shown = await(() -> {
            Intent next = shadowOf(camera).getNextStartedActivity();
            return next != null && next.getComponent() != null ? next : null;
        });

        ImageSearchResultActivity result = Robolectric.buildActivity(ImageSearchResultActivity.class, shown).setup().get();
        assertEquals("Red picture", ((TextView) result.findViewById(R.id.resultTitleView)).getText().toString());
        // Title and content come from the server's recognition answer for the uploaded picture.
        assertEquals("A 64x48 picture, mostly red.", ((TextView) result.findViewById(R.id.resultContentView)).getText().toString());

        FinderActivityTest.tap(result, result.findViewById(R.id.editBtn));
        // The edit button starts QuestionActivity for a result.
        ShadowActivity.IntentForResult ask = shadowOf(result).getNextStartedActivityForResult();
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, ask.intent).setup().get();
        EditText input = question.findViewById(R.id.inputEditText);
        input.setText("what colour is it");
        // IME_ACTION_SEARCH submits the typed question as the keyboard's search key would, and the
        // question screen sets its result.
        question.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
        // The question's result code and intent are handed to the result screen through its
        // shadow, the path a finished activity's result would take.
        shadowOf(result).receiveResult(ask.intent, shadowOf(question).getResultCode(), shadowOf(question).getResultIntent());
        // The answer arrives after the request returns, so its text is polled until it is
        // non-empty.
        await(() -> result.getAnswerText().length() > 0 ? result.getAnswerText() : null);
        server.stop();
        // The expected answer repeats the question together with the picture description from the
        // earlier recognition.
        assertEquals("You asked: what colour is it. It is about a 64x48 picture, mostly red.", result.getAnswerText().toString());
    }

    @Test
    public void aPickWithoutAPictureClosesTheLoadingDialog() {
        Application app = RuntimeEnvironment.getApplication();
        ImageSearchCameraActivity camera = openGalleryPick(app);
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        // An OK result with no data URI gives the camera no picture to work on.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Once posted work has run, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void compressesAPickedPictureToJpeg() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "red.png");
        // The input is a PNG, so a JPEG result shows that compress re-encodes the picture.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        byte[] jpeg = new FetchConfig(2).compress(app, Uri.fromFile(picture));
        assertNotNull(jpeg);
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    /** Opens the image search screen, with a gallery installed, and touches its gallery button. */
    private static ImageSearchCameraActivity openGalleryPick(Application app) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.miui.gallery";
        gallery.activityInfo.name = "com.miui.gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType("image/*").setPackage("com.miui.gallery"), gallery);
        ImageSearchCameraActivity camera = Robolectric.buildActivity(ImageSearchCameraActivity.class).setup().get();
        FinderActivityTest.tap(camera, camera.findViewById(R.id.image_picker));
        return camera;
    }

    /**
     * Polls up to 100 times, 50 ms apart, so about five seconds in all, idling the main looper
     * before each read so posted callbacks run. A null from the supplier means not yet, and
     * assertNotNull fails the test on time-out.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            found = value.get();
        }
        assertNotNull(found);
        return found;
    }
}
