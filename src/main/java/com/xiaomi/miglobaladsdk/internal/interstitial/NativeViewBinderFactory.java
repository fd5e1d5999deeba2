/*
 * Builds the view binder for the full-screen native interstitial, which pairs one layout resource
 * with the IDs of the views that receive each ad asset, such as title, body, media, icon, call to
 * action and the ad-choices and dislike containers.
 */
package com.xiaomi.miglobaladsdk.internal.interstitial;

import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;

public abstract class NativeViewBinderFactory {
    /**
     * Returns a new binder on every call; nothing is cached.
     */
    public static NativeViewBinder createNativeViewBinder() {
        return new NativeViewBinder.Builder(R.layout.style_native_interstitial_full_screen_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container)
                .build();
    }
}
