/*
 * Decides whether the process behind the current Binder call is accepted. A call from this app's
 * own uid passes immediately. Otherwise, the caller's package name must appear in
 * ALLOWED_PACKAGES, and that package's signing certificates must match this app's, compared one by
 * one in order.
 */
package app.verify

import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Process
import android.text.TextUtils
import java.security.MessageDigest
import java.util.Arrays

object CallerVerifier {

    @JvmField
    val ALLOWED_PACKAGES = arrayOf(
        "com.mi.appfinder",
        "com.mi.demo.minus"
    )

    /** 调用方是否可信：自调用，或白名单中的包且其签名与本应用一致 */
    @JvmStatic
    fun isTrustedCaller(context: Context?): Boolean {
        if (context == null) return false

        // Binder.getCallingUid returns the caller's uid only while a Binder transaction is being
        // handled. Outside one it returns this process's uid, which then passes the next check.
        val callingUid = Binder.getCallingUid()
        if (callingUid == Process.myUid()) return true

        val pm = context.packageManager
        val callingPkg = pm?.getNameForUid(callingUid)
        if (TextUtils.isEmpty(callingPkg)) return false

        outer@ for (pkg in ALLOWED_PACKAGES) {
            // Only the entry equal to the caller's package name is checked; the other entries are
            // skipped.
            if (!TextUtils.equals(callingPkg, pkg)) continue
            try {
                val expPkgInfo = context.packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
                val expSigningInfo = expPkgInfo.signingInfo!!
                val expSigners = expSigningInfo.apkContentsSigners

                val thisPkgInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                val thisSigningInfo = thisPkgInfo.signingInfo!!
                val thisSigners = thisSigningInfo.apkContentsSigners

                // 比较签名
                if (expSigners.size != thisSigners.size) continue
                try {
                    // Each certificate is hashed with SHA-256 and compared with the certificate at
                    // the same index, so the same signers in a different order fail. One mismatch
                    // moves on to the next allowed entry.
                    for (i in expSigners.indices) {
                        // 使用SHA-256算法比较两个签名是否相同
                        if (!Arrays.equals(MessageDigest.getInstance("SHA-256").digest(expSigners[i].toByteArray()),
                                MessageDigest.getInstance("SHA-256").digest(thisSigners[i].toByteArray()))
                        ) {
                            continue@outer
                        }
                    }
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (e: PackageManager.NameNotFoundException) {
                // If a package is not installed, the exception is logged and the loop moves on, so
                // the method can still end at false.
                e.printStackTrace()
            }
        }

        // Reached when no allowed entry matched the caller with equal signers.
        return false
    }
}
