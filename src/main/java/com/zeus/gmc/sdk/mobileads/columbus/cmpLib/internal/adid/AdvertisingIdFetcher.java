/*
 * Obtains the device advertising id by binding to the Play services advertising id service and
 * reading it through AdvertisingIdProxy, then starts the consent request with that id. Callers
 * must set context and consentConfig first: fetchAdvertisingId does nothing without a context, and
 * applySyncId does nothing without a config. The fetched flag limits each fetcher to one binding
 * attempt. A non-empty id that is read is kept in advertisingId and also saved through the
 * GoogleAdIdStore shared in AdIdStoreHolder. applySyncId clears consentConfig after sending, so
 * each config produces one consent request.
 */
package com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.adid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.consent.AdsConsentManager;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.consent.ConsentCallback;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.consent.ConsentConfig;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.util.GoogleAdIdStore;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.util.LogUtil;

public final class AdvertisingIdFetcher {
    public static AdvertisingIdFetcher instance;
    /**
     * Starts empty and stays empty when no id is read, so applySyncId may then be called with an
     * empty string.
     */
    public String advertisingId = "";

    public ConsentConfig consentConfig = null;

    public Context context = null;
    /**
     * Set after every attempt that had a context, including failed ones, so a failed bind is not
     * retried on the same fetcher.
     */
    public boolean fetched = false;

    public static void fetchAdvertisingId(AdvertisingIdFetcher fetcher) {
        if (!fetcher.fetched) {
            Context localContext = fetcher.context;
            // A null context returns without setting fetched, so a later call made after the
            // context is assigned still tries.
            if (localContext != null) {
                String advertisingId = null;
                AdIdServiceConnection connection = null;

                // The advertising id service is only bound when the Play Store is installed
                boolean playStoreInstalled;
                // getPackageInfo throws when the package is absent; that exception is logged and
                // treated as not installed.
                try {
                    localContext.getPackageManager().getPackageInfo(
                            "com.android.vending",
                            0
                    );
                    playStoreInstalled = true;
                } catch (Exception e) {
                    LogUtil.logException(e);
                    playStoreInstalled = false;
                }

                if (playStoreInstalled) {
                    try {

                        connection = new AdIdServiceConnection();
                        final Intent intent = new Intent(
                                "com.google.android.gms.ads.identifier.service.START"
                        );

                        intent.setPackage("com.google.android.gms");
                        // Flag 1 is Context.BIND_AUTO_CREATE.
                        boolean bound = localContext.bindService(
                                intent,
                                connection,
                                1
                        );

                        // A false return means no service will connect, so clearing the connection
                        // skips the binder read and the unbind.
                        if (!bound) {
                            connection = null;
                        }
                    } catch (Exception e) {
                        LogUtil.logException(e);
                        connection = null;
                    }
                }
                if (connection != null) {
                    try {

                        IBinder binder = connection.getBinder();

                        IInterface service = null;

                        if (binder != null) {

                            IInterface candidate =
                                    binder.queryLocalInterface(
                                            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
                                    );

                            // The binder's local interface is reused when it is already a proxy;
                            // otherwise the raw binder is wrapped.
                            if (candidate instanceof AdvertisingIdProxy) {

                                service = candidate;

                            } else {

                                service = new AdvertisingIdProxy(binder);

                            }
                        }

                        // With a null binder, service stays null and this call throws; the catch
                        // below logs it and advertisingId stays null.
                        advertisingId =
                                ((AdvertisingIdProxy) service).getAdvertisingId();

                    } catch (Exception e) {

                        LogUtil.logException(e);

                    } finally {
                        // Unbinding in finally releases the connection whether or not the read
                        // succeeded; an IllegalArgumentException is ignored without logging.
                        try {

                            localContext.unbindService(connection);

                        } catch (IllegalArgumentException ignored) {

                        } catch (Exception e) {

                            LogUtil.logException(e);
                        }
                    }
                    // Only a non-empty id replaces the field, so a value loaded earlier from the
                    // cache survives a failed read.
                    if (!TextUtils.isEmpty(advertisingId)) {
                        fetcher.advertisingId = advertisingId;
                        Context appContext = fetcher.context;
                        // The shared store is created lazily on first use and then reused by every
                        // fetcher.
                        if (AdIdStoreHolder.store == null) {
                            AdIdStoreHolder.store = new GoogleAdIdStore(appContext);
                        }
                        AdIdStoreHolder.store.saveAdvertisingId(advertisingId);
                    }
                }
                fetcher.fetched = true;
                // The request goes out after fetched is set; if a config was already sent, this
                // call finds it null and does nothing.
                fetcher.applySyncId(fetcher.advertisingId);
            }
        }
    }

    /**
     * Sends at most once per assigned config, because the config is cleared at the end; a second
     * call is a no-op until consentConfig is set again.
     */
    public final void applySyncId(String syncId) {
        ConsentConfig config = this.consentConfig;
        if (config != null) {
            if (LogUtil.level >= 3) {
                LogUtil.debug("CMPLib", "[consentSyncId]: " + syncId);
            }
            AdsConsentManager manager = AdsConsentManager.getInstance(config.activity);
            // The static enable flag is rewritten on every request and is later read by
            // showConsentForm.
            AdsConsentManager.enable = config.enabled;
            // getInstance throws IllegalArgumentException when config.activity is null, and that
            // exception propagates to the caller.
            AdsConsentManager.getInstance(config.activity).requestConsentWithSyncId(config.activity, syncId, new ConsentCallback(config));
            this.consentConfig = null;
        }
    }
}
