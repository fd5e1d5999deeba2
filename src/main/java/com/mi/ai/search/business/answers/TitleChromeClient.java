/*
 * When a page reports its title, sets the hosting web page activity's title and hides its progress
 * bar. A non-empty title already held by the activity wins over the page's title. The received
 * title is shown only when the activity's own title is null or empty.
 */
package com.mi.ai.search.business.answers;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mi.appfinder.ui.globalsearch.utils.CommercialWebViewActivity;

/**
 * Shared title handler. Kind 0 casts the activity to AlteFenWebViewActivity and any other kind
 * to CommercialWebViewActivity, so a mismatch throws ClassCastException.
 */
public final class TitleChromeClient extends WebChromeClient {

    public final int kind;
    public final Activity activity;

    public TitleChromeClient(int i, Activity activity) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onReceivedTitle(WebView webView, String str) {
        switch (this.kind) {
            case 0:
                AlteFenWebViewActivity alteFenWebViewActivity = (AlteFenWebViewActivity) this.activity;
                // Example: an activity title of "Help" keeps "Help" whatever the page sends, while
                // an empty one shows the page's title.
                if (TextUtils.isEmpty(alteFenWebViewActivity.title)) {
                    alteFenWebViewActivity.setTitle(str);
                } else {
                    alteFenWebViewActivity.setTitle(alteFenWebViewActivity.title);
                }
                // The progress bar hides as soon as any title arrives.
                alteFenWebViewActivity.progressBar.setVisibility(View.GONE);
                return;
            default:
                CommercialWebViewActivity commercialWebViewActivity = (CommercialWebViewActivity) this.activity;
                if (TextUtils.isEmpty(commercialWebViewActivity.title)) {
                    commercialWebViewActivity.setTitle(str);
                } else {
                    commercialWebViewActivity.setTitle(commercialWebViewActivity.title);
                }
                // The same rule as kind 0, applied to the commercial activity's fields.
                commercialWebViewActivity.progressBar.setVisibility(View.GONE);
                return;
        }
    }
}
