package com.mi.appfinder.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.view.WindowManager;

import com.mi.appfinder.ui.globalsearch.SearchActivityTest;
import com.mi.appfinder.ui.globalsearch.overlay.DelegateActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launcher binds the search overlay and attaches its window: the search handler tells the
 * launcher the overlay is attached (status 1) and, with the consent form still to gather, opens
 * DelegateActivity, which runs the consent hand-off once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
public class GlobalSearchOverlayServiceTest {
    @Test
    public void launcherAttachShowsOverlayAndOpensDelegate() throws Exception {
        IBinder overlay = Robolectric.buildService(GlobalSearchOverlayService.class).create().get()
                .onBind(new Intent().setData(Uri.parse("app://com.miui.home:" + Process.myUid() + "?v=0&cv=1")));
        List<Integer> statuses = new ArrayList<>();
        Binder launcher = new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
                statuses.add(data.readInt());
                return true;
            }
        };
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

        assertEquals(List.of(1), statuses);
        Intent delegate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DelegateActivity.class.getName(), delegate.getComponent().getClassName());
        Robolectric.buildActivity(DelegateActivity.class, delegate).setup();
        assertFalse(DelegateActivity.cmpInitPending);
    }
}
