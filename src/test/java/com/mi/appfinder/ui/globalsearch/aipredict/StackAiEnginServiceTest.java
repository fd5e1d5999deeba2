/*
 * Checks the filtering done by the singleton StackAiEnginService on AI predictions. Three packages
 * get launcher activities in the shadow package manager, and a stub cognition manager predicts
 * four packages. getTopStackWidgetPredict must return only the maps and mail packages, in
 * prediction order. The sync package has no launcher entry, while the first predicted package is
 * launchable yet still dropped, so the expected list pins both the launchability filter and the
 * exclusion. The test writes the service's aiEnabled and cognitionManager fields directly, so this
 * state lives on INSTANCE beyond the test.
 */
package com.mi.appfinder.ui.globalsearch.aipredict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.xiaomi.aicr.cognition.CognitionManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The stacked widget's predicted apps, as the device's AI cognition service answers them, leave out
 * the excluded packages and the apps that cannot be launched.
 */
@RunWith(RobolectricTestRunner.class)
public class StackAiEnginServiceTest {

    /** The device's cognition service, connected, predicting the given packages. */
    static class DeviceCognition extends CognitionManager {
        /**
         * Registers with the service's own listener and a one-element request array as given.
         */
        DeviceCognition(Context context) {
            super(context, StackAiEnginService.INSTANCE.listener, new int[] {4001});
        }
        /**
         * Always reports connected, so the connection state cannot keep the service from querying.
         */
        @Override public boolean isConnected() {
            return true;
        }
        /**
         * Ignores the request and answers status 0 with a JSON app_list of four package entries;
         * their order is the prediction order that the expected list keeps.
         */
        @Override public Bundle query(Bundle request) {
            Bundle answer = new Bundle();
            answer.putInt("Status", 0);
            answer.putString("data", "{\"app_list\":[{\"package_name\":\"com.miui.home\"},{\"package_name\":\"com.example.maps\"},"
                    + "{\"package_name\":\"com.example.sync\"},{\"package_name\":\"com.example.mail\"}]}");
            return answer;
        }
    }

    @Test
    public void predictsOnlyLaunchableAppsThatAreNotExcluded() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // Each entry resolves for MAIN with CATEGORY_LAUNCHER and has an icon, which makes the
        // package launchable as far as the shadow package manager reports.
        for (String pkg : new String[] {"com.miui.home", "com.example.maps", "com.example.mail"}) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = pkg;
            launcher.activityInfo.name = pkg + ".Main";
            launcher.activityInfo.applicationInfo = new ApplicationInfo();
            launcher.activityInfo.applicationInfo.packageName = pkg;
            launcher.activityInfo.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
        StackAiEnginService service = StackAiEnginService.INSTANCE;
        // Both fields are set before the call because the prediction reads them.
        service.aiEnabled = true;
        service.cognitionManager = new DeviceCognition(context);

        assertEquals(Arrays.asList("com.example.maps", "com.example.mail"), service.getTopStackWidgetPredict());
        // hasPredictApps is static, so it is checked as a side effect of the same call.
        assertTrue(StackAiEnginService.hasPredictApps);
    }
}
