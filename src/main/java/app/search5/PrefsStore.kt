/*
 * Wraps the library's private SharedPreferences file and takes a snapshot of package names and
 * icon URIs at construction. The call, SMS and email icon URIs come from c_2.resourceUri, given
 * this app's package name and a drawable id, and are stored as strings. contactsPackage,
 * callPackage and smsPackage all copy defaults.defaultContactsPackage. So they hold the same value
 * and do not follow later changes to defaults.
 */
package app.search5

import android.content.Context
import android.content.SharedPreferences
import com.bumptech.glide.c_2

class PrefsStore(context: Context, defaults: DefaultPackages)
{
    val callIconUri: String
    val callPackage: String
    val contactsPackage: String
    val emailIconUri: String
    val prefs: SharedPreferences
    val smsIconUri: String
    val smsPackage: String

    init
    {
        val storeName = "__ssml_lib_preferences"
        val sharedPrefs: SharedPreferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE)
        val contactPackage = defaults.defaultContactsPackage

        val cid = R.drawable.ssml_call_icon2
        val packageFragment = context.packageName
        val callUri = c_2.resourceUri(packageFragment, cid)

        val callIntentPackage = defaults.defaultContactsPackage

        val smsId = R.drawable.ssml_sms_icon
        val smsUriRaw = c_2.resourceUri(packageFragment, smsId)

        val smsIntentPackage = defaults.defaultContactsPackage

        val emailId = R.drawable.ssml_email_icon
        val emailUriRaw = c_2.resourceUri(packageFragment, emailId)

        prefs = sharedPrefs
        contactsPackage = contactPackage
        callIconUri = callUri.toString()
        callPackage = callIntentPackage
        smsIconUri = smsUriRaw.toString()
        smsPackage = smsIntentPackage
        emailIconUri = emailUriRaw.toString()
    }

    fun readBoolean(key: String?, default: Boolean): Boolean
    {
        val sharedPrefs = prefs
        return sharedPrefs.getBoolean(key, default)
    }

    fun clearRebuildFlag()
    {
        val editor = prefs.edit()
        val key = "invoke_db_rebuild"
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // readBoolean right after returns false for this key.
        editor.putBoolean(key, false).apply()
    }

    fun putString(key: String?, value: String?)
    {
        val editor = prefs.edit()
        editor.putString(key, value).apply()
    }

    companion object
}
