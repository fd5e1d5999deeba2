/*
 * Drives the consent SDK from a single shared manager that getInstance creates from the
 * application context. requestConsentWithSyncId hashes the given id to MD5 and places it in the
 * request parameters when it passes the SDK's format check. It then records a timestamp and runs a
 * request task that carries the activity, the parameters, and two listeners built around the
 * ConsentCallback. showConsentForm is gated by the static enable flag. When the flag is false, the
 * callback completes at once with a null error. Otherwise the form is built and shown, and its
 * outcome goes to a ConsentFormListener wrapping the same callback.
 */
package com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.consent;

import app.dispatch2.MultiTypeDispatcher;

import callback.GlideImageCallback;

import app.search.expression.TaggedHolder;

import app.dispatch3.MultiRoleHolder;

import app.finder.json.ComponentHost;

import session.SessionState;

import form.ConsentFormListener;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.internal.consent_sdk.C_2;
import com.google.android.gms.internal.consent_sdk.G2_2;
import com.google.android.gms.internal.consent_sdk.G_2;
import com.google.android.gms.internal.consent_sdk.H_2;
import com.google.android.gms.internal.consent_sdk.c1_2;
import com.google.android.gms.internal.consent_sdk.i3_2;
import com.google.android.gms.internal.consent_sdk.k_2;
import com.google.android.gms.internal.consent_sdk.l3_2;
import com.google.android.gms.internal.consent_sdk.n_2;
import com.google.android.gms.internal.consent_sdk.o_2;
import com.google.android.gms.internal.consent_sdk.p_2;
import com.google.android.gms.internal.consent_sdk.q0_2;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.util.LogUtil;

import g5.e_2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Queue;

public final class AdsConsentManager {

    public static AdsConsentManager adsConsentManager;
    /**
     * Written from ConsentConfig on each request; when false, showConsentForm reports completion
     * without building a form.
     */
    public static boolean enable = true;
    public final g5.d_2 consentInformation;

    public AdsConsentManager(Context context) {
        // The consent information object is fetched once, when the singleton is created, and is
        // reused for every later request.
        this.consentInformation = (c1_2) ((i3_2) com.google.android.gms.internal.consent_sdk.b_2.d(context).h).zzb();
    }

    /**
     * Forwards the form error, which may be null, unchanged to the callback; dispatchCallback
     * below does the same.
     */
    public static void invokeCallback(ConsentCallback callback, e_2 formError) {
        callback.onConsentComplete(formError);
    }

    public final void requestConsentWithSyncId(final Activity activity, final String syncId, final ConsentCallback callback) {
        // The parameters object gets a payload only when a valid hash is produced; otherwise the
        // request is sent without a sync id.
        TaggedHolder params = new TaggedHolder(26, false);
        if (!TextUtils.isEmpty(syncId) && !"00000000-0000-0000-0000-000000000000".equals(syncId)) {
            // The consent sync id is the 32-digit hex MD5 of the given id
            byte[] bytes = syncId.getBytes();
            String consentSyncIdMD5;
            if (bytes != null) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    digest.update(bytes);
                    // BigInteger(1, ...) reads the digest as a positive number, and %032x
                    // left-pads with zeros. For example, a digest whose first byte is 0x0a gives
                    // "0a..." rather than "a...", so the result is always exactly 32 lowercase hex
                    // characters.
                    consentSyncIdMD5 = String.format(Locale.US, "%032x", new BigInteger(1, digest.digest()));
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.error("Utils", " MD5 algorithm not found");
                    consentSyncIdMD5 = "";
                }
            } else {
                consentSyncIdMD5 = "";
            }

            // The empty fallback used when MD5 is unavailable is skipped here, which leaves the
            // payload unset.
            if (!TextUtils.isEmpty(consentSyncIdMD5)) {
                // A 32-character hex string is within the allowed 22 to 150 characters of the
                // pattern, so a computed hash always takes the else branch.
                if (!consentSyncIdMD5.matches("^[0-9a-zA-Z+.=\\/_,$\\-{}]{22,150}$")) {
                    Log.e("UserMessagingPlatform", "The UMP SDK requires a valid consent sync ID matching the following regex: ^[0-9a-zA-Z+.=\\/_,$\\-{}]{22,150}$. See the setConsentSyncId() API documentation for more details.");
                } else {
                    params.payload = consentSyncIdMD5;
                }
            }

            // At debug level the hash is logged, including an empty one.
            String[] logParts = {"[consentSyncIdMD5] ", consentSyncIdMD5};
            if (LogUtil.level >= 3) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < 2; i++) {
                    buffer.append(logParts[i]);
                }
                Log.d("COLUMBUS-AD-SDK-".concat("AdsConsentManager"), buffer.toString());
            }
        }
        com.google.gson.internal.e_2 consentRequestParameters = new com.google.gson.internal.e_2(params);
        g5.d_2 information = this.consentInformation;
        GlideImageCallback onConsentInfoUpdateSuccess = new GlideImageCallback(this, activity, callback, 15);
        MultiTypeDispatcher onConsentInfoUpdateFailure = new MultiTypeDispatcher(callback, 26);
        c1_2 informationImpl = (c1_2) information;
        synchronized (informationImpl.d) {
            informationImpl.g = true;
        }
        informationImpl.i = consentRequestParameters;
        ((Queue) informationImpl.f.f.get()).add(Long.valueOf(System.currentTimeMillis()));
        com.google.android.gms.internal.consent_sdk.b_2 sdkComponent = informationImpl.b;
        sdkComponent.getClass();
        // The task receives the same parameters object that was stored on the information object
        // above, together with both listeners.
        l3_2 requestTask = new l3_2(sdkComponent, activity, consentRequestParameters, onConsentInfoUpdateSuccess, onConsentInfoUpdateFailure);
        ((G_2) sdkComponent.c).execute(requestTask);
    }

    /**
     * Instance entry point that delegates to the static method below.
     */
    public final void showForm(Activity activity, ConsentCallback callback) {
        showConsentForm(activity, callback);
    }

    public static void showConsentForm(final Activity activity, final ConsentCallback callback) {
        // When enable is false, the callback completes immediately with a null error.
        if (enable) {
            ConsentFormListener listener = new ConsentFormListener(callback);
            com.google.android.gms.internal.consent_sdk.b_2 sdkComponent = com.google.android.gms.internal.consent_sdk.b_2.d(activity);
            // When this check returns true, the listener is told the form was dismissed with no
            // error, and no form is loaded.
            if (((c1_2) ((i3_2) sdkComponent.h).zzb()).a()) {
                listener.onConsentFormDismissed(null);
                return;
            }
            ((Queue) ((C_2) ((i3_2) sdkComponent.g_3).zzb()).i.get()).add(Long.valueOf(System.currentTimeMillis()));
            o_2 formLoader = (o_2) ((i3_2) sdkComponent.e).zzb();
            H_2.a();
            n_2 showListener = new n_2(activity, listener);
            G2_2 failureListener = new G2_2(listener, 3);
            formLoader.getClass();
            H_2.a();
            p_2 formFactory = (p_2) formLoader.c.get();
            // Without a form factory, failure is reported with code 3 and the method returns
            // before any form is built.
            if (formFactory == null) {
                failureListener.b(new q0_2(3, "No available form can be built.").a());
                return;
            }
            com.google.android.gms.internal.consent_sdk.c_2 formBuilder = (com.google.android.gms.internal.consent_sdk.c_2) formLoader.a.zzb();
            formBuilder.getClass();
            com.google.android.gms.internal.consent_sdk.b_2 builderComponent = formBuilder.a;
            G2_2 appProvider = (G2_2) builderComponent.b;
            i3_2 sharedProvider = i3_2.a(new com.google.android.gms.internal.consent_sdk.e_2(appProvider, 2));
            G2_2 formFactoryProvider = new G2_2(formFactory, 9);
            G2_2 formProvider = new G2_2(8);
            SessionState sessionState = new SessionState((G2_2) builderComponent.b, sharedProvider, (i3_2) builderComponent.f, (MultiRoleHolder) builderComponent.i, formProvider, (i3_2) builderComponent.c);
            n_2 sessionHolder = new n_2(sharedProvider, sessionState);
            ComponentHost componentHost = new ComponentHost((G2_2) builderComponent.b, (i3_2) builderComponent.d, sharedProvider, (i3_2) builderComponent.c, formFactoryProvider, sessionHolder, (i3_2) builderComponent.g_3, 7);
            i3_2 formInstanceProvider = i3_2.a(componentHost);
            // formProvider was created just above, so this slot is still empty; a second
            // assignment would throw.
            if (formProvider.h != null) {
                throw new IllegalStateException();
            }
            formProvider.h = formInstanceProvider;
            k_2 consentForm = (k_2) formProvider.zzb();
            // The form is marked before being shown, and its result then reaches either the show
            // listener or the failure listener.
            consentForm.n = true;
            consentForm.b(showListener, failureListener);
        } else {
            callback.onConsentComplete(null);
        }
    }

    public static void dispatchCallback(ConsentCallback callback, e_2 formError) {
        callback.onConsentComplete(formError);
    }

    /**
     * Only the first context used is kept; later calls return the existing manager whatever
     * context they pass.
     */
    public static AdsConsentManager getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }
        if (adsConsentManager == null) {
            adsConsentManager = new AdsConsentManager(context.getApplicationContext());
        }
        return adsConsentManager;
    }
}
