/*
 * Handles the consent form's dismissal by logging the current GDPR and AC content from the stored
 * context at debug level. It changes no state and ignores the error it receives.
 */
package com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.consent;

import android.content.Context;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.CMPLib;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.util.LogUtil;

import g5.e_2;

public final class FormDismissedListener implements g5.a {
    public final Context context;

    public FormDismissedListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onConsentFormDismissed(e_2 e) {
        if (LogUtil.level >= 3) {
            LogUtil.debug("CMPLib", "getGDPRContent: " + CMPLib.getGDPRContent(this.context));
            LogUtil.debug("CMPLib", "getACContent: " + CMPLib.getACContent(this.context));
        }
    }
}
