package async;

import ad.omid.OmidJsBridge;

import android.webkit.WebView;

/**
 * A runnable of several kinds; kind 9: OmidJsBridge.callBridge's script, posted to the WebView's
 * own thread, runs there.
 */
public final class AdvertisingIdFetchTask implements Runnable {
    private final Object target;
    private final WebView webView;
    private final String script;
    private final int kind;

    public AdvertisingIdFetchTask(Object target, WebView webView, String script, int kind) {
        this.target = target;
        this.webView = webView;
        this.script = script;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 9) {
            OmidJsBridge.evaluateScript(webView, script);
        }
    }
}
