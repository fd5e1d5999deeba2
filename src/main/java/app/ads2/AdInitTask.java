/*
 * Runs one setup job chosen by mode when run is called, as a Runnable. The constructors decide
 * what target, payload and context hold: the Context, String and StatusEntry one gives mode 3, the
 * ColumbusAdComponent and Auth one gives mode 2, and the general one takes any mode. Both SDK
 * branches check that the Auth key and secret are not empty and set GDPR consent before they
 * initialize, and mode 2 then marks its component's initialized flag.
 */
package app.ads2;

import app.recorder.AdHost;

import app.dispatch2.AdHandle;
import app.status.StatusEntry;
import app.dispatch2.MultiTypeDispatcher;

import app.listeners.AdListener2;

import ads.columbus.ColumbusAdComponent;

import android.content.Context;
import android.text.TextUtils;

import com.mi.appfinder.common.bean.Auth;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.mobileads.admob.AdmobAdapterConfiguration;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

public final class AdInitTask implements Runnable
{
    public final int mode;
    public final Object target;
    public final Object payload;
    /**
     * Holds a Context in modes 2 and 3 and in the mediation branch, but an AdListener2 in mode 1,
     * so the name does not fix its type.
     */
    public final Object context;
    /**
     * Passed to the SDKs in modes 0, 2 and the default branch; stored on the host in mode 1.
     */
    public final boolean gdprConsent;

    /**
     * The string becomes target and the entry payload, and both go straight to initAdmob.
     */
    public AdInitTask(Context context, boolean gdprConsent, String str, StatusEntry entry)
    {
        this.mode = 3;
        this.context = context;
        this.gdprConsent = gdprConsent;
        this.target = str;
        this.payload = entry;
    }

    public AdInitTask(ColumbusAdComponent component, boolean gdpr, Auth auth, Context context)
    {
        this.mode = 2;
        this.target = component;
        this.gdprConsent = gdpr;
        this.payload = auth;
        this.context = context;
    }

    public AdInitTask(int mode, Object target, Object payload, Object context, boolean gdprConsent)
    {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.context = context;
        this.gdprConsent = gdprConsent;
    }

    // mode 0: mediation SDK init, 1: rebind the host's handle and listener, 2: Columbus SDK init, otherwise AdMob init.
    @Override
    public final void run()
    {
        switch (mode)
        {
        case 0:
            mediation: {
                MediationComponent mediation = (MediationComponent)target;
                Auth auth = (Auth)payload;
                // The credentials are checked before the initDone flag, so an empty key or secret
                // throws even when init has already finished.
                if (TextUtils.isEmpty(auth.key))
                    throw new RuntimeException("app_key of Columbus can not be empty!");
                if (TextUtils.isEmpty(auth.secret))
                    throw new RuntimeException("app_secret of Columbus can not be empty!");
                // A later run returns early once this flag is set, without touching the SDK again.
                AtomicBoolean bool = mediation.initDone;
                if (bool.get())
                {
                    Logger.debug("MediationComponent", "Mediation init finish");
                    break mediation;
                }
                // When the SDK is already up, the flag is recorded and no second applicationInit
                // takes place.
                if (MiAdManager.isInitialized())
                {
                    bool.set(true);
                    Logger.debug("MediationComponent", "Mediation isInitialized");
                    break mediation;
                }
                Logger.info("MediationComponent", "Mediation init...");
                MiAdManager.setGDPRConsent(gdprConsent);
                // Assets are read through the component's context, while applicationInit gets this
                // task's context; the two may differ.
                Context context = mediation.context;
                StringBuilder stringbuilder = new StringBuilder();
                try
                {
                    // Each line is followed by a newline, so lines "a" and "b" become "a\nb\n"; on
                    // IOException the trace is printed and whatever was read, possibly nothing, is
                    // still passed to setDefaultConfig.
                    try (BufferedReader buffer = new BufferedReader(new InputStreamReader(context.getAssets().open("appfinder_ad_default_config.txt"), "UTF-8"))) {
                        String line;
                        do
                        {
                            if ((line = buffer.readLine()) == null) break;
                            stringbuilder.append(line);
                            stringbuilder.append("\n");
                        } while (true);
                    }
                }
                catch (IOException exception)
                {
                    exception.printStackTrace();
                }
                MiAdManager.setDefaultConfig(stringbuilder.toString(), false);
                String key = auth.key;
                MultiTypeDispatcher typeDispatcher = new MultiTypeDispatcher(mediation, 7);
                // This path does not set initDone.
                MiAdManager.applicationInit((Context)this.context, key, "miglobaladsdk_commonapp", typeDispatcher);
                return;
            }
            break;

        case 1:
            AdHost adHost = (AdHost)target;
            AdHandle adhandle;
            // A previous handle is finished only if it exists and is not already finished, and
            // this happens before it is replaced.
            if ((adhandle = adHost.currentHandle) != null && !adhandle.isFinished())
            {
                adHost.currentHandle.finish();
            }
            adHost.gdprConsent = gdprConsent;
            adHost.currentHandle = (AdHandle)payload;
            adHost.currentListener = (AdListener2)this.context;
            // Binds the same handle and listener just stored on the host, passing true.
            adHost.bind((AdHandle)payload, (AdListener2)this.context, true);
            break;

        case 2:
            ColumbusAdComponent columbusadcomponent = (ColumbusAdComponent)target;
            // Debug, consent and staging are all set before initialize.
            AdGlobalSdk.setDebugOn(false);
            AdGlobalSdk.setGDPRConsent(gdprConsent);
            AdGlobalSdk.setStaging(false);
            if (TextUtils.isEmpty(((Auth)payload).key))
                throw new RuntimeException("app_key of Columbus can not be empty!");
            if (TextUtils.isEmpty(((Auth)payload).secret))
                throw new RuntimeException("app_secret of Columbus can not be empty!");
            AdGlobalSdk.initialize((Context)context, ((Auth)payload).key, ((Auth)payload).secret, ((Auth)payload).mediationName);
            boolean deleteAfterShow = false;
            AdGlobalSdk.setDeleteLocalAdAfterShow(deleteAfterShow);
            // Set only after initialize returns, so if a credential check throws, the flag stays
            // false.
            columbusadcomponent.initialized.set(true);
            break;

        default:
            // Handles mode 3 and any mode value not matched above.
            AdmobAdapterConfiguration.initAdmob((Context)context, gdprConsent, (String)target, (StatusEntry)payload);
            break;
        }
    }
}
