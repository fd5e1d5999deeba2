package app.appset

import android.content.Context
import android.content.SharedPreferences

/**
 * The app set id client of an app: the id and the time it was last used are kept in the
 * "app_set_id_storage" preferences.
 */
class AppSetIdClient(val context: Context) {
    val target: Any?
        get() = context

    companion object {
        @JvmStatic
        fun storage(context: Context): SharedPreferences = context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE)

        @JvmStatic
        fun getPrefs(context: Context): SharedPreferences = storage(context)
    }
}
