package app.web

import android.webkit.WebView

/**
 * Holds a WebView until a task destroys it.
 */
class WebViewHolder(@JvmField val webView: WebView)
