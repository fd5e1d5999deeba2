package io.branch.search.internal

import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Process
import android.os.UserHandle
import io.branch.search.internal.shared.getSDKVersion
import org.json.JSONObject
import java.security.MessageDigest
import java.util.Locale

/**
 * Facts about the host app and the apps installed beside it, read through the platform.
 */
object AppInfo {

    @JvmStatic
    fun sdkVersion(context: Context): String = getSDKVersion()

    /**
     * SHA-256 of the host app's first signing certificate, or null when it cannot be read.
     */
    @JvmStatic
    fun appSignature(context: Context): String? = try {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        info.signingInfo?.apkContentsSigners?.firstOrNull()?.toByteArray()?.let { sha256(it) }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    @JvmStatic
    fun appName(context: Context): String? =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    @JvmStatic
    fun appId(context: Context): String? = context.packageName

    @JvmStatic
    fun getLocale(context: Context): Locale = context.resources.configuration.locales[0]

    /**
     * True when [packageName] is installed and enabled for [handle], the current user when null.
     */
    @JvmStatic
    fun isInstalled(context: Context, packageName: String, handle: UserHandle?): Boolean =
        try {
            context.getSystemService(LauncherApps::class.java)
                ?.isPackageEnabled(packageName, handle ?: Process.myUserHandle()) == true
        } catch (e: Exception) {
            false
        }

    @JvmStatic
    fun isAccessible(context: Context, packageName: String, user: UserHandle): Boolean =
        isInstalled(context, packageName, user)

    @JvmStatic
    fun isPackageVisible(context: Context, packageName: String, user: UserHandle): Boolean =
        isInstalled(context, packageName, user)

    @JvmStatic
    @JvmOverloads
    fun validates(context: Context, pkg: String, user: UserHandle = Process.myUserHandle()): Boolean =
        isInstalled(context, pkg, user)

    /**
     * Hex SHA-256 of [value], used as a stable key that does not reveal it.
     */
    @JvmStatic
    fun hash(value: String): String = sha256(value.toByteArray())

    @JvmStatic
    fun obfuscate(value: String): String = hash(value)

    /**
     * A copy of [json], so that the caller may rewrite its values without touching the original.
     */
    @JvmStatic
    fun obfuscate(json: JSONObject): JSONObject = JSONObject(json.toString())

    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
