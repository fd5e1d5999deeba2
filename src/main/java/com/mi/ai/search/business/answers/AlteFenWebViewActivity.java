/*
 * Shows one URL from the launching Intent in a full-screen WebView, themed by a boolean extra that
 * defaults to true. The Intent also supplies an optional title. Without a URL the activity logs
 * and finishes. The up button and onStop both finish it, so it does not survive being stopped.
 */
package com.mi.ai.search.business.answers;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.ui.util.UiUtils;

public class AlteFenWebViewActivity extends Activity {
    public static final int MIXED_CONTENT_ALLOW = 0;
    /**
     * Starts as true, but onCreate overwrites it from the extra before any other read.
     */
    public boolean darkMode = true;
    public ProgressBar progressBar;
    public String title;
    public String url;
    public final android.webkit.WebViewClient webViewClient;
    public WebView webView;

    public AlteFenWebViewActivity() {
        String str = null;
        this.url = str;
        this.title = str;
        this.webViewClient = new android.webkit.WebViewClient();
        this.chromeClient = new TitleChromeClient(0, this);
    }

    public final TitleChromeClient chromeClient;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        this.darkMode = getIntent().getBooleanExtra("extra_ui_mode", true);
        // The theme is set before super.onCreate so it applies to the window and to the content
        // created afterward.
        setTheme(this.darkMode ? 2132017160 : 2132017159);
        super.onCreate(bundle);
        // The action bar overlays the content. This request must come before setContentView, or
        // the platform throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(2131624214);
        // When darkMode is true, the light status and navigation bar flags are set, so the system
        // draws dark icons on those bars. Otherwise only the full-screen layout flag is set.
        if (this.darkMode) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (this.darkMode) {
            // The status bar and the action bar use the same color resource for each mode.
            getWindow().setStatusBarColor(getColor(2131100279));
        } else {
            getWindow().setStatusBarColor(getColor(2131100199));
        }
        if (getActionBar() != null) {
            ActionBar actionBar = getActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(2.0f);
            if (this.darkMode) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getColor(2131100279)));
            } else {
                actionBar.setBackgroundDrawable(new ColorDrawable(getColor(2131100199)));
            }
        }
        this.title = getIntent().getStringExtra("extra_title");
        // The title is applied only when it is non-empty; otherwise the existing title stays.
        if (!TextUtils.isEmpty(this.title)) {
            setTitle(this.title);
        }
        this.webView = (WebView) findViewById(2131429083);
        this.progressBar = (ProgressBar) findViewById(2131428545);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.chromeClient);
        // Key events from the WebView go to a KeyListener that holds this activity.
        this.webView.setOnKeyListener(new KeyListener(this, 0));
        WebSettings settings = this.webView.getSettings();
        // Text zoom is fixed at 100 percent, while built-in pinch zoom stays enabled.
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // In compatibility mode the WebView decides, per resource type, whether insecure content
        // on a secure page loads.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.url = getIntent().getStringExtra("extra_url");
        // A null or empty URL finishes the activity at once. onCreate still returns normally, with
        // nothing loaded.
        if (TextUtils.isEmpty(this.url)) {
            UiUtils.logDebug("AlteFenWebViewActivity", "start url is null");
            finish();
        } else {
            this.webView.loadUrl(this.url);
            UiUtils.logDebug("AlteFenWebViewActivity", "loadData start url is " + this.url);
        }
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the item with this id finishes the activity. Every other item goes to the default
        // handling.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override // android.app.Activity
    public final void onStop() {
        super.onStop();
        if (isFinishing()) {
            return;
        }
        finish();
    }
}
