package com.xiaomi.mobileads.admob;

/**
 * Only forwards the init status to the configuration's log.
 */
public final class AdmobInitListener implements B4.e_2 {

    @Override
    public final void a(B4.d_2 initsituation) {
        AdmobAdapterConfiguration.logInitStatus(initsituation);
    }
}
