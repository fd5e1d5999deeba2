/*
 * Settings observer whose observerType picks the reaction to a change. Type 0 reloads the cached
 * upload_log_pref status, type 1 re-reads the device-provisioned flag into ProvisionState, and any
 * other type calls incrementAndGet on K1_2.i. isUserExperienceEnabled reads the secure setting
 * lazily and keeps it in ueStatus until a type 0 change clears it.
 */
package app.finder2;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import common.AdLog;
import app.finder.startup.AppContext;
import app.sdk.ProvisionState;
import app.sdkflags.SdkFlags;

import com.google.android.gms.internal.measurement.K1_2;

import logging.Logger;

public final class UserExperienceObserver extends ContentObserver {
    /**
     * -1 means not yet read; otherwise it holds the stored setting, with a read failure stored as
     * 0.
     */
    public static int ueStatus = -1;

    public final int observerType;

    public UserExperienceObserver(Handler handler, int observerType) {
        super(handler);
        this.observerType = observerType;
    }

    /**
     * A missing setting defaults to 0, so only an explicit 1 counts as enabled; the value is not
     * reread until ueStatus is reset to -1.
     */
    public static boolean isUserExperienceEnabled(Application application) {
        if (ueStatus == -1) {
            try {
                ueStatus = Settings.Secure.getInt(
                        application.getContentResolver(),
                        "upload_log_pref",
                        0
                );
            } catch (Exception e) {
                Logger.v("UserExperienceObserver", "get ue status failed: " + e);
                ueStatus = 0;
            }
        }
        return ueStatus == 1;
    }

    /**
     * The observer type selects which setting change is handled.
     */
    @Override
    public final void onChange(boolean selfChange) {
        switch (this.observerType) {
            case 0: {
                super.onChange(selfChange);
                // Clearing the cache first forces the call below to read the setting again.
                ueStatus = -1;
                isUserExperienceEnabled(AppContext.application);
                Logger.log("UserExperienceObserver", "ue status changed " + selfChange);
                return;
            }
            case 1: {
                super.onChange(selfChange);
                AdLog.i("MIUI", "onChange: " + selfChange);
                Context appContext = AppContext.getContext();
                int sdkFlags = SdkFlags.value;
                // With no app context the flag stays false, so ProvisionState reports the device
                // as not provisioned.
                boolean isDeviceProvisioned = false;
                if (appContext != null) {
                    try {
                        isDeviceProvisioned = Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
                        if (!isDeviceProvisioned) {
                            AdLog.print("AndroidUtils", "Provisioned: " + isDeviceProvisioned);
                        }
                    } catch (Exception e) {
                        AdLog.printException("AndroidUtils", "isDeviceProvisioned exception", e);
                        // A read error counts as provisioned, unlike a missing context.
                        isDeviceProvisioned = true;
                    }
                }
                ProvisionState.provisioned = isDeviceProvisioned;
                return;
            }
            default: {
                K1_2.i.incrementAndGet();
            }
        }
    }
}
