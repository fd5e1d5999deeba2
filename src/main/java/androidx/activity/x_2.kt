/*
 * Gathers static helpers that several callers share. The contact-action methods pick a handling
 * app for dial, SMS, email and a fixed messaging package. Each goes through buildContactAction or
 * c_2.resolveActivity and writes the package, an icon URI and a flattened component into
 * PrefsStore. The analytics helpers build events and send them. The Parcel writers must pair
 * beginParcelField with endParcelField around each payload, because the header's length is filled
 * in after the payload is written. The rest are small string, array and stream utilities.
 */
package androidx.activity

import app.cache.base.TabSportShowEvent

import app.cache.base.SearchEvent
import logging.Logger

import app.search5.DefaultPackages
import app.search5.PrefsStore

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.provider.Telephony
import android.telecom.TelecomManager

import com.bumptech.glide.c_2

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.net.URL

object x_2 {
    var enabled = false

    @JvmStatic
    fun storeSmsAction(context: Context, prefs: PrefsStore, defaults: DefaultPackages) {
        val configuredSmsApp = Telephony.Sms.getDefaultSmsPackage(context)
        // The system's default SMS package is passed in as the configured app, and all three
        // results are stored even when the package or component is null.
        val (pkg, iconUri, origComponent) = buildContactAction(
            context, defaults, smsIntent("8005551234"), 2131231610, configuredSmsApp,
        )
        prefs.putString("contact_actions_sms_package", pkg)
        prefs.putString("contact_actions_sms_icon_uri", iconUri.toString())
        prefs.putString("contact_actions_sms_component", origComponent)
    }

    @JvmStatic
    fun storeWhatsAppAction(context: Context, prefs: PrefsStore) {
        // Unlike the other actions, this stores no package and no fallback icon: either both the
        // icon URI and component are written, or both keys are set to null.
        val match = c_2.resolveActivity(
            context, "com.whatsapp", whatsAppIntent("fake_convo_id"),
        )
        val whatsAppPkg = match?.activityInfo?.applicationInfo?.packageName
        val icon = match?.activityInfo?.iconResource ?: 0
        val origComponent = match?.activityInfo
            ?.let { ComponentName(it.packageName, it.name).flattenToShortString() }
        // A match with no icon resource (0) counts as unresolved, so a missing icon clears both
        // stored keys.
        if (whatsAppPkg != null && icon != 0 && origComponent != null) {
            prefs.putString(
                "contact_actions_whatsapp_icon_uri",
                c_2.resourceUri(whatsAppPkg, icon).toString(),
            )
            prefs.putString("contact_actions_whatsapp_component", origComponent)
        } else {
            prefs.putString("contact_actions_whatsapp_icon_uri", null)
            prefs.putString("contact_actions_whatsapp_component", null)
        }
    }

    /** Shared builder for contact-action default-app resolution. */
    @JvmStatic
    fun buildContactAction(
        context: Context, defaults: DefaultPackages, intent: Intent, fallbackIcon: Int,
        configuredApp: String?,
    ): Triple<String?, Uri, String?> {
        // With no match, the result is the defaults' contacts package, this app's own fallback
        // icon and a null component. With a match, the activity's icon is used only when its
        // package is known and its icon resource is non-zero. Otherwise the fallback in this app's
        // package is used. The component is the short flattened form, for example "pkg/.Cls" when
        // the class lies under the package.
        val match = c_2.resolveActivity(context, configuredApp, intent)
        return if (match != null) {
            val activityInfo = match.activityInfo
            val origPkg = activityInfo?.applicationInfo?.packageName
            val iconUri =
                if (origPkg != null && (activityInfo?.iconResource ?: 0) != 0) c_2.resourceUri(origPkg, match.activityInfo.iconResource)
                else c_2.resourceUri(context.packageName, fallbackIcon)
            val origComponent = match.activityInfo
                ?.let { ComponentName(it.packageName, it.name).flattenToShortString() }
            Triple(origPkg ?: defaults.defaultContactsPackage, iconUri, origComponent)
        } else {
            Triple(
                defaults.defaultContactsPackage,
                c_2.resourceUri(context.packageName, fallbackIcon),
                null,
            )
        }
    }

    @JvmStatic
    fun storeDialerAction(context: Context, prefs: PrefsStore, defaults: DefaultPackages) {
        // The default dialer reported by TelecomManager becomes the configured app, mirroring the
        // SMS path.
        val configuredDialerApp =
            context.getSystemService(TelecomManager::class.java).defaultDialerPackage
        val (pkg, iconUri, origComponent) = buildContactAction(
            context, defaults, dialIntent("8005551234"), 2131231591, configuredDialerApp,
        )
        prefs.putString("contact_actions_dialer_package", pkg)
        prefs.putString("contact_actions_dialer_icon_uri", iconUri.toString())
        prefs.putString("contact_actions_dialer_component", origComponent)
    }

    @JvmStatic
    fun storeEmailAction(context: Context, prefs: PrefsStore, defaults: DefaultPackages) {
        // No configured app is given for email, so resolution has no preferred package.
        val (pkg, iconUri, origComponent) = buildContactAction(
            context, defaults, mailIntent("tester@example.com"), 2131231595, null,
        )
        prefs.putString("contact_actions_email_package", pkg)
        prefs.putString("contact_actions_email_icon_uri", iconUri.toString())
        prefs.putString("contact_actions_email_component", origComponent)
    }

    @JvmStatic
    fun dialIntent(phone: String): Intent =
        Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    @JvmStatic
    fun mailIntent(mail: String): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$mail")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    @JvmStatic
    fun smsIntent(smsNumber: String): Intent {
        return Intent(Intent.ACTION_SENDTO, Uri.parse("sms:$smsNumber")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @JvmStatic
    fun whatsAppIntent(phone: String): Intent {
        // The component is explicit, so this intent targets exactly that package and class;
        // CLEAR_TASK together with NEW_TASK replaces any existing task of that activity.
        return Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone"))
            .setComponent(ComponentName.unflattenFromString("com.whatsapp/.Conversation"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @JvmStatic
    fun trackSportCategory(sportCategory: String) {
        // The set is shared through TabSportShowEvent, so each category is sent at most once while
        // that set keeps its entries. The category is added only after send returns, so a throwing
        // send leaves it unrecorded.
        val shownCategories = TabSportShowEvent.shownCategories
        if (shownCategories.contains(sportCategory)) {
            return
        }
        val statsEvent = TabSportShowEvent("tab_sport_show")
        statsEvent.putParam("sport_category", sportCategory)
        statsEvent.send(false)
        shownCategories.add(sportCategory)
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun logSearchNode(
        statusCode: Int, wallTime: Long, cpuTime: Long, name: String, parentName: String,
        statusMessage: String, extendsStr: String,
    ) {
        // The event is named after the node.
        val statsEvent = SearchEvent(name).apply {
            putParam("node_name", name)
            putParam("node_parent", parentName)
            // The numeric values go straight into params so they keep their Long and Int types;
            // the string values go through putParam.
            params["node_wall_time"] = wallTime
            params["node_cpu_time"] = cpuTime
            params["node_status_code"] = statusCode
            putParam("node_status_msg", statusMessage)
            putParam("node_extends", extendsStr)
        }
        statsEvent.send(false)
        // The same fields are also written to the log under the "search_b" tag.
        Logger.i(
            "search_b",
            "name:$name,parentName:$parentName,wallTime:$wallTime,cpuTime:$cpuTime,statusCode:$statusCode,statusMsg:$statusMessage,extends:$extendsStr",
        )
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun decapitalizeFrom(offset: Int, decapitalize: String): String? {
        // offset must not exceed the length; equal length means nothing follows, so null is
        // returned.
        if (decapitalize.length == offset) return null
        val codePoint = decapitalize[offset]
        val c2 = Character.toLowerCase(codePoint)
        if (codePoint == c2) return decapitalize.substring(offset)
        // An uppercase second letter marks an acronym, which is kept as is. For example, offset 3
        // turns "getURL" into "URL" but "getName" into "name".
        if (offset + 1 < decapitalize.length && Character.isUpperCase(decapitalize[offset + 1])) {
            return decapitalize.substring(offset)
        }
        return StringBuilder(decapitalize.length - offset)
            .append(c2)
            .append(decapitalize, offset + 1, decapitalize.length)
            .toString()
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeBundleField(dest: Parcel, fieldFlag: Int, bundle: Bundle?) {
        // A null value writes nothing, not even a header, so the field is simply absent from the
        // parcel.
        if (bundle == null) return
        val lbl = beginParcelField(fieldFlag, dest)
        dest.writeBundle(bundle)
        endParcelField(lbl, dest)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeBinderField(dest: Parcel, fieldFlag: Int, binder: IBinder?) {
        if (binder == null) return
        val lbl = beginParcelField(fieldFlag, dest)
        dest.writeStrongBinder(binder)
        endParcelField(lbl, dest)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeParcelableField(dest: Parcel, fieldFlag: Int, parcelable: Parcelable?, flags: Int) {
        if (parcelable == null) return
        val lbl = beginParcelField(fieldFlag, dest)
        parcelable.writeToParcel(dest, flags)
        endParcelField(lbl, dest)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeStringField(dest: Parcel, fieldFlag: Int, string: String?) {
        if (string == null) return
        val lbl = beginParcelField(fieldFlag, dest)
        dest.writeString(string)
        endParcelField(lbl, dest)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeParcelableArrayField(
        dest: Parcel,
        fieldFlag: Int,
        parcelables: Array<Parcelable?>?,
        flags: Int
    ) {
        if (parcelables == null) return
        val lbl = beginParcelField(fieldFlag, dest)
        val len = parcelables.size
        // The element count comes first. Each element then has an int that is 0 for null or its
        // byte length. The 1 written first is overwritten afterwards: a payload from p+4 to p+16
        // rewrites position p with 12, then the position moves back to p+16.
        dest.writeInt(len)
        for (i in 0 until len) {
            val parcelable = parcelables[i]
            if (parcelable == null) {
                dest.writeInt(0)
            } else {
                val position: Int = dest.dataPosition()
                dest.writeInt(1)
                val startPos: Int = dest.dataPosition()
                parcelable.writeToParcel(dest, flags)
                val endPos: Int = dest.dataPosition()
                dest.setDataPosition(position)
                dest.writeInt(endPos - startPos)
                dest.setDataPosition(endPos)
            }
        }
        endParcelField(lbl, dest)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeParcelableListField(
        dest: Parcel,
        fieldFlag: Int,
        parcelables: List<*>?
    ) {
        if (parcelables == null) return
        val lbl = beginParcelField(fieldFlag, dest)

        val len = parcelables.size
        dest.writeInt(len)
        for (i in 0 until len) {
            // Any non-null entry that is not Parcelable throws ClassCastException; the entries are
            // always written with flags 0.
            val parcelable = parcelables[i] as Parcelable?
            if (parcelable == null) {
                dest.writeInt(0)
            } else {
                val position = dest.dataPosition()
                dest.writeInt(1)
                val startPos = dest.dataPosition()
                parcelable.writeToParcel(dest, 0)
                val endPos = dest.dataPosition()
                dest.setDataPosition(position)
                dest.writeInt(endPos - startPos)
                dest.setDataPosition(endPos)
            }
        }

        endParcelField(lbl, dest)
    }

    @JvmStatic
    fun enumFromCode(value: Int): Int =
        when(value) {
            // Codes 0, 1 and 2 map to 1, 2 and 3, and any other code falls back to 1, the same
            // result as 0.
            0 -> 1
            1 -> 2
            2 -> 3
            else -> 1
        }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeIntPair(dest: Parcel, v1: Int, v2: Int) {
        // v2 fills the high 16 bits and v1 the low ones, so v1 = 5 and v2 = 2 give 0x00020005; v1
        // is not masked, so values above 0xFFFF overlap v2's bits.
        val i = v1 or (v2 shl 16)
        dest.writeInt(i)
    }

    /** Writes the field header with a placeholder length and returns the position where the payload starts. */
    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun beginParcelField(fieldId: Int, dest: Parcel): Int {
        // ORing with -65536 sets all upper 16 bits, leaving the id in the low 16 bits. The 0 that
        // follows is the 4-byte length placeholder.
        dest.writeInt(fieldId or -65536)
        dest.writeInt(0)
        return dest.dataPosition()
    }

    /** Goes back to the placeholder written by [beginParcelField] and fills in the payload length. */
    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun endParcelField(startPos: Int, parcel: Parcel) {
        val endPos: Int = parcel.dataPosition()
        // The placeholder sits in the 4 bytes just before startPos. If the header starts at 100,
        // the payload starts at 108 and ends at 120, so 12 is written at 104 and the position
        // returns to 120.
        parcel.setDataPosition(startPos - 4)
        val int: Int = endPos - startPos
        parcel.writeInt(int)
        parcel.setDataPosition(endPos)
    }

    @JvmStatic
    fun Closeable?.closeQuietly() {
        if (this != null) {
            try {
                close()
            } catch (rethrown: RuntimeException) {
                throw rethrown
            } catch (throwable: Exception) {
                // ignore
            }
        }
    }

    @JvmStatic
    fun Serializable?.toLongArray(): LongArray? {
        val value: Any? = this
        // An IntArray is widened into a new LongArray, a LongArray is returned as the same
        // instance, and any other value, including null, gives null.
        return if (value is IntArray) LongArray(value.size) { value[it].toLong() } else if (value is LongArray) value else null
    }

    @Throws(IOException::class)
    @JvmStatic
    fun copyStream(from: InputStream, to: OutputStream) {
        // The stream is copied in 8192-byte chunks until read returns -1. Neither stream is closed
        // or flushed here, so the caller keeps ownership of both.
        val buf = ByteArray(8192)
        while (true) {
            val r = from.read(buf)
            if (r == -1) {
                break
            }
            to.write(buf, 0, r)
        }
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun lowercaseFrom(prefixLen: Int, name: String): String? {
        if (name.length == prefixLen) return null

        val sb = StringBuilder(name.length - prefixLen)
        var codePoint = name[prefixLen]
        codePoint = Character.toLowerCase(codePoint)
        // If the first character is unchanged by lowercasing, the rest is returned untouched.
        // Otherwise leading characters are lowercased until one does not change. With prefixLen 3,
        // "getURLValue" becomes "urlvalue" and "getName" becomes "name".
        if (name[prefixLen] == codePoint) {
            return name.substring(prefixLen)
        } else {
            sb.append(codePoint)
            for (i in prefixLen + 1 until name.length) {
                codePoint = name[i]
                val c2: Char = Character.toLowerCase(codePoint)
                if (name[i] != c2) {
                    sb.append(c2)
                } else {
                    sb.append(name.substring(i))
                    break
                }
            }
        }
        return sb.toString()
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun bytesToHex(bytes: ByteArray): String {
        val result = StringBuilder(bytes.size * 2)
        for (i in bytes.indices) {
            // Formatting a Byte with %02x treats it as unsigned, so -1 becomes "ff" and 10 becomes
            // "0a".
            result.append(String.format("%02x", bytes[i]))
        }
        return result.toString()
    }

    /** Keeps the live channel's share link (app.finder.holder.TaskRunnable kind 21). */
    fun setLiveShareLink(shareLink: String) {
        // This overwrites a single global value, so the last caller's link wins.
        app.live.LiveConfig.shareLink = shareLink
    }
}
