package com.mi.appfinder.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mi.appfinder.R;
import com.mi.appfinder.ui.globalsearch.SearchActivityTest;
import com.mi.appfinder.ui.globalsearch.overlay.DelegateActivity;
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPageTest;
import com.mi.appfinder.ui.globalsearch.zeroPage.news.SlidingTabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import launcher.callback.LauncherOverlayCallback;
import launcher.overlay.LauncherOverlayStub;
import launcher.overlay.SearchOverlayHandler;
import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launcher binds the search overlay and attaches its window: the search handler tells the
 * launcher the overlay is attached (status 1) and, with the consent form still to gather, opens
 * DelegateActivity, which runs the consent hand-off once. With the overlay open, the launcher's
 * pause and resume keep its news rows, and a touch on the second news tab shows that channel's rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
public class GlobalSearchOverlayServiceTest {
    /** The launcher binds the overlay and attaches its window; its callback records the statuses. */
    private static IBinder attach(List<Integer> statuses) throws Exception {
        return attach(new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
                statuses.add(data.readInt());
                return true;
            }
        });
    }

    /** A launcher callback in the overlay's own process: the binder is its local interface. */
    private static final class LocalCallback extends Binder implements LauncherOverlayCallback {
        final List<Integer> statuses = new ArrayList<>();
        LocalCallback() { attachInterface(this, "com.miui.launcher.overlay.ILauncherOverlayCallback"); }
        @Override public IBinder asBinder() { return this; }
        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
            statuses.add(data.readInt());
            return true;
        }
    }

    private static IBinder attach(IBinder launcher) throws Exception {
        IBinder overlay = Robolectric.buildService(GlobalSearchOverlayService.class).create().get()
                .onBind(new Intent().setData(Uri.parse("app://com.miui.home:" + Process.myUid() + "?v=0&cv=1")));
        Bundle options = new Bundle();
        options.putParcelable("layout_params", new WindowManager.LayoutParams());
        options.putInt("client_options", 1);
        Parcel attach = Parcel.obtain();
        attach.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlay");
        attach.writeInt(1);
        options.writeToParcel(attach, 0);
        attach.writeStrongBinder(launcher);
        attach.setDataPosition(0);

        overlay.transact(5, attach, null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return overlay;
    }

    /** A launcher call with one int: 8 openOverlay, 9 setActivityState. */
    private static void call(IBinder overlay, int code, int value) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlay");
        data.writeInt(value);
        data.setDataPosition(0);
        overlay.transact(code, data, null, 0);
        idle();
    }

    /** Runs the main looper's work and the pools' for 6 s. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    @Test
    public void launcherAttachShowsOverlayAndOpensDelegate() throws Exception {
        List<Integer> statuses = new ArrayList<>();
        attach(statuses);

        assertEquals(List.of(1), statuses);
        Intent delegate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DelegateActivity.class.getName(), delegate.getComponent().getClassName());
        Robolectric.buildActivity(DelegateActivity.class, delegate).setup();
        assertFalse(DelegateActivity.cmpInitPending);
    }

    @Test
    public void launcherInTheSameProcessIsToldTheOverlayIsAttached() throws Exception {
        LocalCallback launcher = new LocalCallback();
        attach(launcher);

        assertEquals(List.of(1), launcher.statuses);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void openOverlaySurvivesLauncherPauseAndResumeAndSwitchesNewsTabs() throws Exception {
        NewsServer server = SearchZeroPageTest.newsServer();
        // the app's start providers, created with its process
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.mi.appfinder.androidx-startup").close();
        IBinder overlay = attach(new ArrayList<>());
        call(overlay, 8, 1); // the launcher opens the overlay: shown
        call(overlay, 8, 1); // and again, now shown: the window's fragments may start
        call(overlay, 9, 1); // the launcher pauses
        call(overlay, 9, 3); // and resumes
        View decor = ((SearchOverlayHandler) ((LauncherOverlayStub) overlay).handlerCallback).window.getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        SearchActivityTest.texts(decor, shown);
        assertTrue(shown.toString(), shown.contains("City opens new park"));

        View sports = ((SlidingTabLayout) decor.findViewById(R.id.tabLayout)).tabStrip.getChildAt(1);
        int[] at = new int[2];
        sports.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + sports.getWidth() / 2f, at[1] + sports.getHeight() / 2f, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + sports.getWidth() / 2f, at[1] + sports.getHeight() / 2f, 0));
        idle();
        shown.clear();
        SearchActivityTest.texts(decor, shown);
        assertTrue(shown.toString(), shown.contains("Marathon route announced"));
        server.stop();
    }
}
