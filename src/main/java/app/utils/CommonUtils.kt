/*
 * A set of static helpers in the companion of an abstract class. They cover level-gated logging, a
 * string match that strips one layer of parentheses, single-element coroutine-context operations,
 * status queries to a capability content provider, a one-at-a-time confirmation dialog,
 * dp-to-pixel conversion, and certificate and key handling. On the certificate path,
 * getVerifiedEcPublicKey parses three certificates through parseCertificate, checks each signature
 * link with verifyCertificateSignature, and then runs PKIX validation anchored at a built-in root.
 * The shared mutable state is logLevel, which every log helper reads, and dialog, which only
 * showConfirmDialog reads and writes.
 */
package app.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import app.capability.CapabilityProvider
import app.capability.NlpManager
import app.cache.base.SearchEvent
import logging.Logger
import app.overlay.OverlayState
import app.overlay.OverlayManager
import app.search.config2.SearchPrefs
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow
import miuix.appcompat.app.AlertDialogBuilder
import miuix.appcompat.app.BaseAlertDialog
import java.io.ByteArrayInputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.CertPath
import java.security.cert.CertPathValidator
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.PKIXCertPathValidatorResult
import java.security.cert.PKIXParameters
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import java.security.interfaces.ECPublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyAgreement
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import ui.results.ButtonClickListener

abstract class CommonUtils() {

    /**
     * The Int is discarded, so this constructor behaves exactly like the no-argument one.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(ignored: Int) : this()

    abstract fun areItemsTheSame(first: Any?, second: Any?): Boolean
    abstract fun getVersion(): VersionInfo
    abstract fun getItemViewType(item: Any?): Int

    companion object {
        /** Throws IllegalStateException with the message when the condition does not hold. */
        @JvmStatic
        fun checkState(message: String, condition: Boolean) {
            if (!condition) throw IllegalStateException(message)
        }

        /** The advertising id, or the anonymous id where ads are not personalized. */
        @JvmStatic
        fun getGaid(): String = app.config2.CommonUtils.getGaid() ?: ""

        /**
         * Being volatile, an unlocked read sees a fully constructed instance.
         */
        @Volatile
        @JvmField
        var sInstance: CommonUtils? = null

        /**
         * Compared against android.util.Log priorities (VERBOSE 2 up to ERROR 6); lowering it lets
         * more levels through without any system log property.
         */
        @JvmField
        var logLevel = 3 // Default to DEBUG

        /**
         * Holds the last dialog shown by showConfirmDialog so a second call can see it is still on
         * screen and skip creating another.
         */
        @JvmField
        var dialog: BaseAlertDialog? = null


        @JvmStatic
        fun isLoggable(level: Int, tag: String): Boolean {
            // A message passes if either check allows it. With logLevel 3, DEBUG (3), INFO, WARN
            // and ERROR pass on the first test, while VERBOSE (2) depends on the tag's system log
            // setting.
            return logLevel <= level || Log.isLoggable(tag, level)
        }

        @JvmStatic
        fun logDebug(tag: String, msg: String) {
            if (isLoggable(Log.DEBUG, tag)) {
                Log.d(tag, msg)
            }
        }

        @JvmStatic
        fun logDebugWithThrowable(tag: String, msg: String, throwable: Throwable) {
            if (isLoggable(Log.DEBUG, tag)) {
                Log.d(tag, msg, throwable)
            }
        }

        @JvmStatic
        fun logError(tag: String, msg: String) {
            if (isLoggable(Log.ERROR, tag)) {
                Log.e(tag, msg)
            }
        }

        @JvmStatic
        fun logErrorWithThrowable(tag: String, msg: String, throwable: Throwable) {
            if (isLoggable(Log.ERROR, tag)) {
                Log.e(tag, msg, throwable)
            }
        }

        @JvmStatic
        fun logInfo(tag: String, msg: String) {
            if (isLoggable(Log.INFO, tag)) {
                Log.i(tag, msg)
            }
        }

        @JvmStatic
        fun logWarn(tag: String, msg: String) {
            if (isLoggable(Log.WARN, tag)) {
                Log.w(tag, msg)
            }
        }

        @JvmStatic
        fun logWarnWithThrowable(tag: String, msg: String, throwable: Throwable) {
            if (isLoggable(Log.WARN, tag)) {
                Log.w(tag, msg, throwable)
            }
        }

        @JvmStatic
        fun walkParents(inputConnection: InputConnection?, editorInfo: EditorInfo, textView: TextView) {
            if (inputConnection != null && editorInfo.hintText == null) {
                // Walks up the ancestors; nothing is read from them.
                var current = textView.parent
                while (current is View) {
                    current = current.parent
                }
            }
        }



        /**
         * Returns true when current equals secondParameter, either directly or after removing one
         * pair of enclosing parentheses and trimming. For example, "( abc )" against "abc" is
         * true, "((a))" against "a" is false because only one layer is removed, and "(a)(b)" is
         * false.
         */
        @JvmStatic
        fun matchesWrapped(current: String, secondParameter: String?): Boolean {
            if (current == secondParameter) return true
            // An empty string can only match through the equality check above, so it stops here
            // before indexing position 0.
            if (current.isEmpty()) return false
            var nestingDepth = 0
            for (i in current.indices) {
                val c = current[i]
                if (i == 0 && c != '(') return false
                if (c == '(') {
                    nestingDepth++
                } else if (c == ')') {
                    nestingDepth--
                    if (nestingDepth == 0 && i != current.lastIndex) {
                        return false
                    }
                }
            }
            // A non-zero depth means unbalanced parentheses, for example "(a" ends at depth 1 and
            // returns false.
            return if (nestingDepth != 0) {
                false
            } else {
                // The outer pair is dropped by taking indexes 1 until lastIndex. For "()", this
                // yields "", which matches an empty secondParameter.
                current.substring(1, current.lastIndex).trim() == secondParameter
            }
        }

        /**
         * Gives the result of removing a key from a context made of just this element: empty when
         * the key matches, otherwise the element unchanged.
         */
        @JvmStatic
        fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
            if (element.key == key) EmptyCoroutineContext else element

        @JvmStatic
        fun plus(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext =
            element + context

        /**
         * A single-element context can only hold its own key, so any other key yields null.
         */
        @JvmStatic
        fun getElementOrNull(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? =
            if (element.key == key) element else null

        @JvmStatic
        fun fold(
            element: CoroutineContext.Element,
            initial: Any?,
            operation: Function2<Any?, CoroutineContext.Element, Any?>
        ): Any? {
            // With one element, the fold is a single application of operation to the initial
            // value.
            return operation.invoke(initial, element)
        }

        @JvmStatic
        fun trackTabRefresh(action: Int, channelType: String) {
            val event = SearchEvent("tab_refresh")
            (event.params as HashMap<String, Any>)["action"] = action
            event.putParam("channel_type", channelType)
            event.report()
        }

        /**
         * Asks the capability provider for the permission status of packageName in the given
         * scope. It returns -1002 when the call throws, returns a null bundle, or the bundle lacks
         * "Status". The status is logged at debug level in every case.
         */
        @JvmStatic
        fun checkPermission2(context: Context, scope: Int, packageName: String): Int {
            val extras = Bundle().apply {
                putInt("Capability", 5000)
                putInt("scope", scope)
            }
            var status = -1002
            try {
                context.contentResolver.call(CapabilityProvider.CONTENT_URI, "check_permission", packageName, extras)?.let {
                    status = it.getInt("Status", -1002)
                }
            } catch (e: Exception) {
                Logger.error("qsb.NLPManager", "checkPermission() ", e)
            }
            Logger.debug("qsb.NLPManager", "checkPermission pkg = $packageName,sco=$scope,state = $status")
            return status
        }

        /**
         * Asks the provider to initialise for packageName with only a scope extra, with no
         * capability code, unlike the other two queries. It falls back to -1002 in the same three
         * cases as checkPermission2.
         */
        @JvmStatic
        fun initCapability2(context: Context, scope: Int, packageName: String): Int {
            val extras = Bundle().apply {
                putInt("scope", scope)
            }
            var status = -1002
            try {
                context.contentResolver.call(CapabilityProvider.CONTENT_URI, "init_nls", packageName, extras)?.let {
                    status = it.getInt("Status", -1002)
                }
            } catch (e: Exception) {
                Logger.error("qsb.NLPManager", "initCapability() ", e)
            }
            return status
        }


        @JvmStatic
        fun isLocalRagEnabled(): Boolean {
            // All conditions must hold for true: the switch value is exactly 2, the NLP manager is
            // enabled and reports a satisfying version, the permission flag is off, the stored
            // negative flag is false or absent, and the setting switch is on, which defaults to
            // true.
            if (SearchPrefs.getLocalRagSwitch() == 2) {
                val nlpManager = NlpManager.instance
                if (nlpManager.isEnabled() && nlpManager.isAicrVersionSatisfied()) {
                    if (!SearchPrefs.isLocalRagPermissionOn() && !(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("local_rag_permission_negative", false) && SearchPrefs.getSwitch("local_rag_setting_switch", true)) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun isSupportCapability2(context: Context, scope: Int, packageName: String): Int {
            // -2002 is both the result when the required package is not installed and the fallback
            // when the provider call fails or returns no "Status".
            var status = -2002
            try {
                // getPackageInfo throws when the package is missing. The catch then returns -2002
                // at once, so the provider is never called.
                context.packageManager.getPackageInfo("com.xiaomi.aicr", 0)
            } catch (e: Exception) {
                return status
            }
            // The elapsed milliseconds logged below cover only the provider call, not the package
            // lookup.
            val startTime = System.currentTimeMillis()
            val extras = Bundle().apply {
                putInt("Capability", 5000)
                putInt("scope", scope)
            }
            try {
                context.contentResolver.call(CapabilityProvider.CONTENT_URI, "is_support", packageName, extras)?.let {
                    status = it.getInt("Status", -2002)
                    Logger.debug("qsb.NLPManager", "检查相册NLP支持情况： ${it.getInt("1")}")
                }
            } catch (e: Exception) {
                Logger.info("qsb.NLPManager", "isSupportCapability() " + e.message)
            }
            Logger.debug("qsb.NLPManager", "初始化耗时：${System.currentTimeMillis() - startTime}")
            return status
        }


        /**
         * Shows a non-cancelable confirmation dialog whose two buttons both report to listener,
         * wrapped with indexes 0 and 1. It returns without showing anything in four cases: for a
         * non-Activity context when the overlay window exists but is not SHOWN, when the previous
         * dialog is still showing, or when the Activity is destroyed or finishing.
         */
        @JvmStatic
        fun showConfirmDialog(context: Context, listener: Function1<Boolean, Unit>) {
            val window = OverlayManager.getInstance().overlayWindow as SearchOverlayWindow?
            val isActivity = context is Activity

            // If the overlay window is null, the safe call yields null, which is not equal to
            // false, so a non-Activity context still proceeds to show the dialog.
            if (!isActivity && window?.isShowing(OverlayState.SHOWN) == false) {
                return
            }

            val currentDialog: Dialog? = dialog
            if (currentDialog != null && currentDialog.isShowing) {
                return
            }

            val activityContext = context as? Activity
            if (activityContext != null && activityContext.isDestroyed) {
                return
            }

            val activity = context as? Activity
            if (activity != null && activity.isFinishing) {
                return
            }

            val builder = AlertDialogBuilder(context).apply {
                r(R.string.title_confirm)
                g(R.string.content_confirm)
                n(R.string.btn_confirm, ButtonClickListener(0, listener))
                j(R.string.btn_cancel, ButtonClickListener(1, listener))
                l { }
                c(false)
            }
            val builderDialog = builder.a()
            builderDialog.show()

            // Stored only after show(), so the showing check above blocks a second dialog while
            // this one is visible.
            dialog = builderDialog
        }

        @JvmStatic
        fun dpToPxFloat(dp: Float): Float {
            // Uses the system display density, not a density from any Context, so it ignores
            // per-context configuration overrides.
            return dp * Resources.getSystem().displayMetrics.density
        }

        @JvmStatic
        fun dpToPx(dp: Int): Int {
            // The product is truncated, not rounded. For example, 10 dp at density 2.75 gives
            // 27.5, which becomes 27.
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }


        @JvmStatic
        @Throws(
            InvalidAlgorithmParameterException::class,
            NoSuchAlgorithmException::class,
            CertificateException::class
        )
        /**
         * Accepts intermediate and leaf certificates as PEM or bare Base64 in the URL-safe
         * alphabet. It trusts only the embedded root and returns the leaf's EC public key. Any
         * broken signature link throws CertificateException, a failed path check throws
         * SecurityException, and a non-EC leaf key throws IllegalArgumentException.
         */
        fun getVerifiedEcPublicKey(
            intermediateCertPem: String,
            leafCertPem: String
        ): ECPublicKey {
            val rootCert = parseCertificate("MIICyzCCAnGgAwIBAgIUNNLPi_osWCRdGlzp0nbncsqmGl4wCgYIKoZIzj0EAwIwfTELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JlaWppbmcxEDAOBgNVBAcMB0JlaWppbmcxFDASBgNVBAoMC1hpYW9taSBJbmMuMRIwEAYDVQQLDAlYaWFvbWkgQ0ExIDAeBgNVBAMMF1hpYW9taSBSb290IENBKEVDLVAyNTYpMCAXDTI0MDUwODA4NDE0M1oYDzIwNTQwNTAxMDg0MTQzWjB9MQswCQYDVQQGEwJDTjEQMA4GA1UECAwHQmVpamluZzEQMA4GA1UEBwwHQmVpamluZzEUMBIGA1UECgwLWGlhb21pIEluYy4xEjAQBgNVBAsMCVhpYW9taSBDQTEgMB4GA1UEAwwXWGlhb21pIFJvb3QgQ0EoRUMtUDI1NikwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATRhXriJjvqDmWKyhsBqWYCoVqQ_kmEkkMoypg8_vHJ_sHdBR8a_C6HTI1NPcus41VRiAT5qTuArWd0Fn95ghQ9o4HMMIHJMA8GA1UdEwEB_wQFMAMBAf8wDgYDVR0PAQH_BAQDAgGmMB0GA1UdDgQWBBRCQv--O82EYMaLtXIXrG6X4CmizTBHBggrBgEFBQcBAQQ7MDkwNwYIKwYBBQUHMAKGK2h0dHA6Ly9jYS5taW9mZmljZS5jbi9taXBob25lLWRhdGEvcm9vdC5wZW0wPgYDVR0fBDcwNTAzoDGgL4YtaHR0cDovL2NhLm1pb2ZmaWNlLmNuL21pcGhvbmUtY2FkYXRhL3Jvb3QuY3JsMAoGCCqGSM49BAMCA0gAMEUCIDdOj5IPEY8D8ZHMdv7KvJmT8Kd7MtvBVuHu_aMXQ0n_AiEAipSE3pUQaTBISLgTmAZxpdRDNuOGpGXZmAAeNlpsSgw=")
            val intermediateCert = parseCertificate(intermediateCertPem)
            val leafCert = parseCertificate(leafCertPem)
            // Checks the signatures in order: the root against itself, then the intermediate
            // against the root, then the leaf against the intermediate. The first mismatch stops
            // the method before any PKIX work.
            verifyCertificateSignature(
                rootCert,
                rootCert
            )
            verifyCertificateSignature(intermediateCert, rootCert)
            verifyCertificateSignature(leafCert, intermediateCert)
            val arrayList =
                ArrayList<X509Certificate>()
            arrayList.add(leafCert)
            arrayList.add(intermediateCert)
            arrayList.add(rootCert)
            val pKIXParameters =
                PKIXParameters(
                    setOf(
                        TrustAnchor(
                            // The anchor is the built-in root, the last in the list.
                            arrayList.last(), null
                        )
                    )
                )
            // With revocation checking off, the validator consults no CRL or OCSP source. Validity
            // periods are still checked against the current time by default.
            pKIXParameters.isRevocationEnabled = false
            val generateCertPath: CertPath = CertificateFactory
                .getInstance("X.509")
                .generateCertPath(arrayList.subList(0, arrayList.size - 1))
            val instance: CertPathValidator =
                CertPathValidator.getInstance("PKIX")
            try {
                instance.validate(
                    generateCertPath,
                    pKIXParameters
                ) as PKIXCertPathValidatorResult?
            } catch (e: CertPathValidatorException) {
                Log.e(
                    "Mipcckeymanager",
                    "Failed to verify drasatia certificate chain" + e.message
                )
                // The validator exception is kept as the cause, so callers catching
                // SecurityException can still inspect the failure reason.
                throw SecurityException(
                    "Certificate validation failed",
                    e
                )
            }
            val publicKey = leafCert.publicKey
            if (publicKey is ECPublicKey) {
                return publicKey
            }
            throw IllegalArgumentException("public key in not ECC type")
        }

        @JvmStatic
        @Throws(
            InvalidKeyException::class,
            NoSuchPaddingException::class,
            BadPaddingException::class,
            NoSuchAlgorithmException::class,
            IllegalBlockSizeException::class,
            InvalidAlgorithmParameterException::class
        )
        /**
         * Expects encData to be a 12-byte IV followed by ciphertext with a 16-byte tag, which the
         * 128-bit tag length requires. For example, 40 bytes split into a 12-byte IV and 28 bytes
         * that decrypt to 12 bytes of plaintext. Input shorter than 12 bytes makes the array size
         * negative and throws NegativeArraySizeException.
         */
        fun decryptAesGcm(aesKey: ByteArray, encData: ByteArray): String {
            val iv =
                ByteArray(12)
            val cipherText = ByteArray(encData.size - 12)
            System.arraycopy(
                encData,
                0,
                iv,
                0,
                12
            )
            System.arraycopy(
                encData,
                12,
                cipherText,
                0,
                encData.size - 12
            )
            // The key must be 16, 24 or 32 bytes; any other length fails in init with
            // InvalidKeyException.
            val secretKeySpec =
                SecretKeySpec(
                    aesKey,
                    "AES"
                )
            val instance: Cipher =
                Cipher.getInstance(
                    "AES/GCM/NoPadding"
                )
            // The mode value 2 is Cipher.DECRYPT_MODE. The IV is taken from the first 12 bytes of
            // the input.
            instance.init(
                2,
                secretKeySpec,
                GCMParameterSpec(
                    128,
                    iv
                )
            )
            // A wrong key, IV or altered data fails the tag check and throws AEADBadTagException,
            // a BadPaddingException, so no partial plaintext is returned.
            val doFinal = instance.doFinal(cipherText)
            String(doFinal)
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            return String(doFinal)
        }

        @JvmStatic
        @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        fun decodePublicKey(publicKey: String): PublicKey {
            // The string must be URL-safe Base64 of an X.509 SubjectPublicKeyInfo holding an EC
            // key. Standard-alphabet characters such as '+' or '/' make the decoder throw
            // IllegalArgumentException.
            return KeyFactory
                .getInstance("EC")
                .generatePublic(
                    X509EncodedKeySpec(
                        Base64.getUrlDecoder()
                            .decode(publicKey)
                    )
                )
        }

        @JvmStatic
        @Throws(CertificateException::class)
        fun parseCertificate(certPEM: String): X509Certificate {
            // Removes the PEM header and footer and then all whitespace, including line breaks, so
            // both wrapped PEM text and a bare Base64 string reduce to the same input.
            val cleanPEM =
                certPEM.replace(
                    "-----BEGIN CERTIFICATE-----", ""
                ).replace(
                    "-----END CERTIFICATE-----", ""
                ).replace("\\s".toRegex(), "")
            // The URL-safe decoder rejects '+' and '/', so the text must use '-' and '_' instead;
            // trailing '=' padding is accepted.
            val decode = Base64.getUrlDecoder()
                .decode(cleanPEM)
            return CertificateFactory.getInstance("X.509").generateCertificate(
                ByteArrayInputStream(decode)
            ) as X509Certificate
        }

        @JvmStatic
        @Throws(CertificateException::class)
        fun verifyCertificateSignature(
            certToVerify: X509Certificate,
            issuerCert: X509Certificate
        ) {
            // Succeeds only if certToVerify was signed by the private key matching issuerCert's
            // public key.
            try {
                certToVerify.verify(
                    issuerCert.publicKey
                )
            } catch (e: Exception) {
                // Every failure, including a signature mismatch or an unsupported key type, is
                // rethrown as CertificateException naming the issuer's subject.
                throw CertificateException(
                    String.format(
                        "Certificate signature verification failed (issued by: %s)",
                        issuerCert.subjectDN
                    ),
                    e
                )
            }
        }

        @JvmStatic
        @Throws(
            InvalidKeyException::class,
            NoSuchAlgorithmException::class
        )
        /**
         * Both keys must be EC keys on the same curve, or init or doPhase throws
         * InvalidKeyException. The result is the raw shared secret with no hashing applied, and
         * its length follows the curve size, for example 32 bytes on P-256.
         */
        fun deriveEcdhSecret(
            privateKey: PrivateKey,
            publicKey: PublicKey
        ): ByteArray {
            val instance: KeyAgreement = KeyAgreement.getInstance("ECDH")
            instance.init(privateKey)
            // Passing true marks this as the last phase, which two-party ECDH requires before
            // generateSecret can be called.
            instance.doPhase(
                publicKey,
                true
            )
            return instance.generateSecret()
        }




    }
}
