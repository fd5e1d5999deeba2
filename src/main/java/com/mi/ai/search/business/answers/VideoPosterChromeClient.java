/*
 * Gives WebView a fresh 1×1 ARGB_8888 bitmap on each call, used in place of the platform's default
 * video poster.
 */
package com.mi.ai.search.business.answers;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

public final class VideoPosterChromeClient extends WebChromeClient {
    @Override
    public Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
