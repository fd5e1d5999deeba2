package omidsession;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/** Stand-in for the Open Measurement SDK's session state publisher: the ad's WebView, weakly held. */
public final class OmidSession {
    public WeakReference<WebView> webViewRef = new WeakReference<>(null);

    public WebView getWebView() {
        return webViewRef.get();
    }
}
