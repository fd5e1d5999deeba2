/*
 * Android TLS platform that hands socket work to a list of adapters and builds certificate
 * checkers from a trust manager. For each socket, configureTlsExtensions and getSelectedProtocol
 * both pick the first candidate whose matchesSocket accepts it, so list order decides which
 * adapter serves a socket. Certificate checking prefers X509TrustManagerExtensions and falls back
 * to a basic checker over the trust root index, while cleartext policy comes from
 * NetworkSecurityPolicy.
 */
package app.search.util

import android.net.http.X509TrustManagerExtensions
import android.security.NetworkSecurityPolicy
import app.dispatch2.AppUtils
import certcheck.BasicCertificateChecker
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import socketadapter.AndroidTlsAdapter
import socketadapter.DeferredTlsAdapter
import socketadapter.ExtensionsCertificateChecker
import socketadapter.PrimaryAdapterFactory
import socketadapter.SecondaryAdapterFactory
import socketadapter.TertiaryAdapterFactory
import socketadapter.TlsSocketAdapter

class AndroidSocketAdapter : TlsPlatform(0) {

    companion object {
        @JvmField
        val supported: Boolean = AppUtils.isDalvikVm()
    }

    /**
     * Built per instance: the Android adapter only on a Dalvik VM, then three deferred adapters,
     * with any whose isSupported is false dropped, so the list can end up empty.
     */
    val candidates: List<TlsSocketAdapter> =
        arrayOf<TlsSocketAdapter?>(
            if (AppUtils.isDalvikVm()) AndroidTlsAdapter() else null,
            DeferredTlsAdapter(PrimaryAdapterFactory.INSTANCE),
            DeferredTlsAdapter(SecondaryAdapterFactory.INSTANCE),
            DeferredTlsAdapter(TertiaryAdapterFactory.INSTANCE)
        ).filterNotNull().filter { it.isSupported() }

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<*>) {
        val adapter = candidates.firstOrNull { it.matchesSocket(sslSocket) }

        // With no matching adapter the socket is left unconfigured.
        if (adapter != null) {
            adapter.configureTlsExtensions(sslSocket, hostname, protocols)
        }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Null when no adapter matches or when the matching adapter itself returns null.
        return candidates.firstOrNull { it.matchesSocket(sslSocket) }?.getSelectedProtocol(sslSocket)
    }

    override fun createCertificateChecker(trustManager: X509TrustManager): io.sentry.config.a {
        var extensions: X509TrustManagerExtensions? = null
        try {
            extensions = X509TrustManagerExtensions(trustManager)
        }
        catch (e: IllegalArgumentException) {
            // Unsupported trust manager; the basic checker is used instead
        }

        return extensions?.let { ExtensionsCertificateChecker(trustManager, it) }
            ?: BasicCertificateChecker(trustRootIndex(trustManager))
    }

    override fun isCleartextTrafficPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }
}
