/*
 * Receives the SDK's initialization-complete callback and passes its status to
 * AdmobAdapterConfiguration.logInitStatus, which only logs it.
 */
package com.xiaomi.mobileads.admob;

import app.status.AdapterStatusProvider;
import app.status.InitializationListener;

public final class AdmobInitListener implements InitializationListener {

    @Override
    public final void onInitializationComplete(AdapterStatusProvider initsituation) {
        AdmobAdapterConfiguration.logInitStatus(initsituation);
    }
}
