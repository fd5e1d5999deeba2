/*
 * Shows a web page whose address, title and light or dark look all come from the launching intent.
 * onCreate picks a theme before the window exists, then colours the status bar and action bar to
 * match. It wires the web view's clients, back-key handling, cookies and settings, and then loads
 * the url, or finishes at once if there is none. The back key first walks the page history, while
 * the home button and onStop both close the activity.
 */
package com.mi.appfinder.ui.globalsearch.utils

import ads_mobile_sdk.zzjx
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import com.google.android.gms.internal.consent_sdk.r_2
import com.mi.ai.search.business.answers.TitleChromeClient
import com.mi.appfinder.R
import common.CommonUtils
import app.thread2.ThreadPools
import app.util7.WebViewTask
import logging.Logger

open class CommercialWebViewActivity : Activity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    private var url: String? = null
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    @JvmField
    var title: String? = null
    /**
     * Overwritten in onCreate from the "extra_ui_mode" extra, which also defaults to true, so a
     * missing extra gives the dark look.
     */
    private var darkMode: Boolean = true

    private val webViewClient = r_2(this, 2)

    private val webChromeClient = TitleChromeClient(1, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        darkMode = intent.getBooleanExtra("extra_ui_mode", true)
        // setTheme must run before super.onCreate so the chosen style is in place when the window
        // and action bar are built.
        setTheme(if (darkMode) R.style.CommercialWebViewTheme_Dark else R.style.CommercialWebViewTheme_Light)
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY)

        setContentView(R.layout.commercial_webview_layout)
        if (darkMode) {
            window.decorView.systemUiVisibility = 0x00002410
        } else {
            window.decorView.systemUiVisibility = 0x00000400
        }
        if (darkMode) {
            window.statusBarColor = getColor(R.color.webview_statusbar_color_dark)
        } else {
            window.statusBarColor = getColor(R.color.webview_statusbar_color_light)
        }
        // The action bar is null when the theme has none, and then the home button and bar styling
        // are skipped.
        if (null != getActionBar()) {
            getActionBar()?.run {
                setHomeButtonEnabled(true)
                setDisplayHomeAsUpEnabled(true)
                elevation = 2.0f
                if (darkMode) {
                    setBackgroundDrawable(ColorDrawable(getColor(R.color.webview_statusbar_color_dark)))
                } else {
                    setBackgroundDrawable(ColorDrawable(getColor(R.color.webview_statusbar_color_light)))
                }
            }
        }
        title = intent.getStringExtra("extra_title")
        // A null or empty title leaves the activity's default label.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title)
        }

        webView = findViewById(R.id.webView)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        progressBar = findViewById(R.id.progress_bar)
        webView.webViewClient = webViewClient
        webView.setWebChromeClient(webChromeClient)
        // Only ACTION_DOWN of the back key is consumed, and only when the page can go back. In
        // every other case the listener returns false, so the activity handles back and finishes.
        webView.setOnKeyListener({ view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if ((view as WebView).canGoBack()) {
                        view.goBack()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        })

        val webSettings = webView.settings.apply {
            textZoom = 100
            builtInZoomControls = true
            javaScriptEnabled = true
            domStorageEnabled = true
            setGeolocationEnabled(true)
            mediaPlaybackRequiresUserGesture = false
        }
        if (!CommonUtils.adsSdkInitialized) {
            ThreadPools.cpuExecutor.execute(WebViewTask(this, 0));
        } else {
            zzjx.zza.zza().zzd().zza(webView)
        }

        // Compatibility mode lets a secure page load some insecure subresources, following
        // WebView's rules.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        progressBar.setVisibility(View.VISIBLE)

        url = intent.getStringExtra("extra_url")
        // isEmpty also covers null, so the url!! below only runs with a non-empty url.
        if (TextUtils.isEmpty(url)) {
            Logger.debug("WebViewActivity", "start url is null")
            finish()
        } else {
            webView.loadUrl(url!!)
            Logger.debug("WebViewActivity", "loadData start url is $url")

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // finish activity when home button clicked
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Any stop that isn't already a finish ends the activity, so leaving the app does not keep
     * this page in the back stack.
     */
    override fun onStop() {
        super.onStop()
        if (!isFinishing) {
            finish()
        }
    }
}
