/*
 * Marks consent gathering as finished by setting CMPLib.gatheringComplete, whether or not an error
 * is passed in. At debug level it also logs any error together with the current GDPR and AC
 * content, both read from the config's appContext.
 */
package com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.consent;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.CMPLib;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.util.LogUtil;

import g5.e_2;

public final class ConsentCallback {

    public final ConsentConfig consentConfig;

    public ConsentCallback(ConsentConfig consentConfig) {
        this.consentConfig = consentConfig;
    }

    public final void onConsentComplete(e_2 e) {
        CMPLib.gatheringComplete = true;
        // Details are logged only at the debug log level or above.
        if (LogUtil.level >= 3) {
            String consentGatheringComplete = "consentGatheringComplete";
            if (e != null) {
                // When an error is present, its two fields are appended to the completion message.
                consentGatheringComplete = consentGatheringComplete + " error: " + e.b + " code: " + e.a;
            }
            LogUtil.debug("CMPLib", consentGatheringComplete);
            LogUtil.debug("CMPLib", "getGDPRContent: " + CMPLib.getGDPRContent(consentConfig.appContext));
            LogUtil.debug("CMPLib", "getACContent: " + CMPLib.getACContent(consentConfig.appContext));
        }
    }
}
