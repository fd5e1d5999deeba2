/*
 * Builds calls into the page's omidBridge JavaScript object and runs them in a WebView on that
 * WebView's own thread. callBridge turns the arguments into a guarded script string, then either
 * evaluates it directly or posts a task to the WebView's handler.
 */
package ad.omid;

import async.AdvertisingIdFetchTask;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

public final class OmidJsBridge {
    public static final OmidJsBridge INSTANCE = new OmidJsBridge();

    public static void evaluateScript(WebView webView, String str) {
        // A null WebView or an empty script does nothing.
        if (webView == null || TextUtils.isEmpty(str)) {
            return;
        }
        try {
            webView.evaluateJavascript(str, null);
        } catch (IllegalStateException e) {
            // If evaluateJavascript throws IllegalStateException, the same script runs through a
            // javascript: URL instead.
            webView.loadUrl("javascript: " + str);
        }
    }

    public final void callBridge(WebView webView, String functionName, Object... objArr) {
        if (webView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(128);
        // The undefined check turns the call into a no-op on pages that have not defined
        // omidBridge.
        sb.append("if(window.omidBridge!==undefined){omidBridge.");
        sb.append(functionName);
        sb.append("(");
        // Example: callBridge(w, "setState", "foregrounded", 3) gives
        // if(window.omidBridge!==undefined){omidBridge.setState("foregrounded",3)}.
        if (objArr.length > 0) {
            for (Object obj : objArr) {
                if (obj == null) {
                    sb.append("null");
                } else if (obj instanceof String) {
                    String str = obj.toString();
                    // JSON objects are passed as-is, other strings are quoted
                    if (!str.startsWith("{")) {
                        sb.append('\"').append(str).append('\"');
                    } else {
                        sb.append(str);
                    }
                } else {
                    sb.append(obj);
                }
                sb.append(",");
            }
            // Drops the comma left after the last argument; with no arguments this block is
            // skipped, so nothing is trimmed.
            sb.setLength(sb.length() - 1);
        }
        sb.append(")}");
        String jsCommand = sb.toString();
        Handler handler = webView.getHandler();
        // With no handler, or when already on the handler's looper, the script runs synchronously;
        // otherwise it is posted so the WebView is only touched on its own thread.
        if (handler == null || Looper.myLooper() == handler.getLooper()) {
            evaluateScript(webView, jsCommand);
        } else {
            handler.post(new AdvertisingIdFetchTask(this, webView, jsCommand, 9));
        }
    }
}
