/*
 * Acts as one broadcast receiver whose behaviour is fixed by the type passed at construction, with
 * onReceive switching on it. Type 0 handles a region change: it clears cached region and loader
 * parameters, resets LocaleState, schedules a remote-config refresh, stores the new region and
 * reconfigures the network client. Types 1 and 3 map HDMI audio plug states to codes in two
 * different places. Type 2 forwards screen on and off to DeviceLockNotifier, and type 4 and all
 * other values reset LocaleState. Each branch checks the action itself, so an instance ignores
 * broadcasts it does not handle.
 */
package app.dispatch3;

import app.task2.TaskDispatcher;

import ads_mobile_sdk.zzcwb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util4.ViewUtils;

import app.util2.CommonUtils;

import app.finder.startup.AppContext;


import com.mi.appfinder.ui.config.remote.RemoteConfig;

import app.thread2.ThreadPools;

import app.search.config2.SearchPrefs;

import com.mi.appfinder.ui.config.apihost.ApiHostResolver;

import network.RetrofitHelper;

import ad.omid.DeviceLockNotifier;

import logging.Logger;

import loader.LoaderUtils;

import locale.LocaleState;

import java.util.HashMap;

/**
 * Handler for various broadcast actions.
 * Uses type field to determine which action to handle.
 */
public final class ActionReceiver extends BroadcastReceiver {

    /**
     * Chooses the branch in onReceive; any value outside 0 to 4 takes the default branch, which
     * does the same as type 4.
     */
    public final int type;

    public ActionReceiver(int type) {
        this.type = type;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (type) {
            // First variant: Region/Locale change handler
            // Handles MIUI_REGION_CHANGED and LOCALE_CHANGED broadcasts
            case 0: {
                if ("miui.intent.action.MIUI_REGION_CHANGED".equals(intent.getAction())) {
                    // regionCode is cleared here and getRegion() is called only near the end, so
                    // the value saved under last_locale_region is read after every reset in this
                    // block.
                    CommonUtils.regionCode = null;
                    HashMap params = LoaderUtils.params;
                    params.clear();
                    Logger.info("LoaderUtils", "params cleared:" + params.size());
                    LocaleState.reset();
                    RemoteConfig refresher = RemoteConfig.instance;
                    // The refresh is scheduled only when a RemoteConfig instance exists, and it
                    // runs on the shared executor rather than on the receiver's thread.
                    if (refresher != null) {
                        ThreadPools.executor.execute(new TaskDispatcher(refresher, 16));
                    }
                    String region = CommonUtils.getRegion();
                    SearchPrefs.getPrefs().putString("last_locale_region", region);
                    // The use_mock_mode flag defaults to false; when set, the fixed mock host is
                    // used with the debug flag off, and otherwise the resolved host is used with
                    // the sandbox setting.
                    if (((SharedPreferences) SearchPrefs.getPrefs().payload).getBoolean("use_mock_mode", false)) {
                        RetrofitHelper.configure("mock-api.example/mock/4011", false);
                    } else {
                        boolean debugMode = SearchPrefs.isSandboxMode();
                        RetrofitHelper.configure(ApiHostResolver.resolveHost(null), debugMode);
                    }
                    Logger.warn("FinderAppDelegate", "onRegionChanged");
                }
                // This check is separate from the region check above; in type 0 a locale change is
                // only logged and resets nothing.
                if ("android.intent.action.LOCALE_CHANGED".equals(intent.getAction())) {
                    Logger.debug("LocaleChangedReceiver", " ACTION_LOCALE_CHANGED ");
                }
                break;
            }

            // Second variant: Audio plug handler
            // Handles HDMI_AUDIO_PLUG broadcasts
            case 1: {
                if ("android.media.action.HDMI_AUDIO_PLUG".equals(intent.getAction())) {
                    // A missing extra yields -1, so only 0 (unplugged) and 1 (plugged) pass a
                    // value to zzcwb.zzc (1 and 2); any other state does nothing.
                    int plugState = intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", -1);
                    if (plugState == 0) {
                        zzcwb.zzc(1);
                    } else if (plugState == 1) {
                        zzcwb.zzc(2);
                    }
                }
                break;
            }

            // Third variant: Screen lock state handler
            // Handles SCREEN_OFF and SCREEN_ON broadcasts
            case 2: {
                // Only SCREEN_OFF and SCREEN_ON go further; any other action leaves through the
                // break inside the else branch without touching the notifier.
                boolean screenOff = intent.getAction().equals("android.intent.action.SCREEN_OFF");
                DeviceLockNotifier notifier = DeviceLockNotifier.INSTANCE;
                boolean enabled;
                boolean locked;
                // Both paths read keyguardLocked for the enabled flag and differ only in locked,
                // which is true for screen off and false for screen on.
                if (screenOff) {
                    enabled = notifier.keyguardLocked;
                    locked = true;
                } else {
                    if (!intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                        break;
                    }
                    enabled = notifier.keyguardLocked;
                    locked = false;
                }
                // notifyLockState runs before the field is updated, so during the call
                // notifier.screenLocked still holds the previous state.
                notifier.notifyLockState(locked, enabled);
                notifier.screenLocked = locked;
                break;
            }

            // Fourth variant: Audio plug handler
            // Similar to type 1, handles HDMI audio plug state
            case 3: {
                if ("android.media.action.HDMI_AUDIO_PLUG".equals(intent.getAction())) {
                    // Uses the same mapping as type 1 but stores it in ViewUtils.hdmiAudioState,
                    // so unplugged becomes 1 and plugged becomes 2; other states keep the previous
                    // value.
                    int plugState = intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", -1);
                    if (plugState == 0) {
                        ViewUtils.hdmiAudioState = 1;
                    } else if (plugState == 1) {
                        ViewUtils.hdmiAudioState = 2;
                    }
                }
                break;
            }

            // Fifth variant: Locale change handler
            // Handles LOCALE_CHANGED and MIUI_REGION_CHANGED broadcasts
            case 4: {
                // Either a locale change or a region change resets LocaleState, and every other
                // action is ignored.
                if ("android.intent.action.LOCALE_CHANGED".equals(intent.getAction())
                        || "miui.intent.action.MIUI_REGION_CHANGED".equals(intent.getAction())) {
                    LocaleState.reset();
                }
                break;
            }

            // Sixth variant: Locale/Region change handler
            default: {
                // Behaves exactly like type 4, so any unlisted type still resets LocaleState on
                // these two actions.
                if ("android.intent.action.LOCALE_CHANGED".equals(intent.getAction())
                        || "miui.intent.action.MIUI_REGION_CHANGED".equals(intent.getAction())) {
                    LocaleState.reset();
                }
                break;
            }
        }
    }
}
