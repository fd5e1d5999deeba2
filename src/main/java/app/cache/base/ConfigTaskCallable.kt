package app.cache.base

import android.bluetooth.BluetoothAdapter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.Build
import android.os.CancellationSignal
import app.db.SqliteSessionHelper
import app.finder.startup.AppContext
import logging.Logger2
import app.search.config2.FinderConfig
import app.search.config2.SearchPrefs
import app.tagged.TaggedWrapper
import app.state.SearchState
import app.store.SearchStore
import app.util2.CommonUtils
import java.lang.reflect.Method
import java.util.Locale

/**
 * One callable that picks its work by type, so each lookup can be passed wherever a () -> Any? is
 * expected. Any type other than 0 to 11 falls through to a new SearchState.
 */
class ConfigTaskCallable(@JvmField val type: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (type) {
            0 -> {
                // Unset strategy prefs are reported as 1, except similarity_threshold, which
                // defaults to 2. The personalized sort flag is sent as "1" or "0", and every value
                // is sent as a string.
                mapOf(
                    Pair("order_strategy", (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
                        .getInt("correction_and_order_strategy", 1).toString()),
                    Pair("abb_strategy", (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
                        .getInt("abbreviation_strategy", 1).toString()),
                    Pair("categories_strategy", (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
                        .getInt("categories_applications", 1).toString()),
                    Pair("personalized_sort_switch", if (SearchPrefs.isPersonalizedSortSwitchOn()) "1" else "0"),
                    Pair("sort_strategy", (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
                        .getInt("sort_strategy", 1).toString()),
                    Pair("hot_strategy", (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
                        .getInt("hot_strategy", 1).toString()),
                    Pair("similarity_threshold", (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
                        .getInt("similarity_threshold", 2).toString()),
                    Pair("os_version", app.config2.CommonUtils.getOsVersionName())
                )
            }
            1 -> {
                // The literal "null" is returned when no launcher package is found, the package
                // has no versionName, or the lookup throws. Callers therefore always get a
                // non-null string.
                var version = "null"
                try {
                    val context = AppContext.appContext
                    val launcherPack = CommonUtils.getLauncherPackage(context)
                    if (!launcherPack.isNullOrEmpty()) {
                        val pack = context.packageManager.getPackageInfo(launcherPack, PackageManager.GET_ACTIVITIES)
                        if (pack!=null) {
                            version = pack.versionName ?:"null"
                        }
                    }
                } catch (e: Exception) {
                    // Failures are only logged; the "null" default is still returned.
                    Logger2.logError("search_page_imp", "get home version error: ${e.message}")
                }
                version
            }
            2 -> {
                io.branch.search.internal.sqlite.BranchSQLiteManager.createNullProvider()
            }
            3 -> {
                // A missing launcher package is sent as an empty string. Region and language are
                // upper-cased with the default locale, so an empty language stays empty.
                mapOf(
                    Pair("finderui", FinderConfig.getAnonymousUserId()),
                    Pair("model", Build.MODEL),
                    Pair("product", Build.PRODUCT),
                    Pair("launcher_pkg", CommonUtils.getLauncherPackage(AppContext.appContext) ?: ""),
                    Pair("miui_region", (CommonUtils.getRegion() ?: "").uppercase(Locale.getDefault())),
                    Pair("language", (Locale.getDefault().language.takeIf { it.isNotEmpty() } ?: "").uppercase(Locale.getDefault())),
                    Pair("rom_code", Build.VERSION.INCREMENTAL),
                    Pair("finder_code", 10022400),
                    Pair("app_version", CommonUtils.getVersionCode(AppContext.application)),
                    Pair("finder_config", FinderConfig.getRemoteFinderSwitch()),
                    Pair("finder_switch", TaggedWrapper.getInstance().getGlobalFlag("setting_finder_query", true, true)),
                    Pair("quick_switch", TaggedWrapper.getInstance().getGlobalFlag("setting_quick_search", true, true)),
                    Pair("recommend_switch", TaggedWrapper.getInstance().getGlobalFlag("com.miui.home.setting_recommend_app", true, false)),
                    Pair("os_version", app.config2.CommonUtils.getOsVersionName())
                )
            }
            4 -> {
                var method: Method? = null
                try {
                    // getThreadSession is not public on SQLiteDatabase, so it is looked up by name
                    // and made accessible. Any Throwable, including a missing method, yields null
                    // instead of propagating.
                    val declaredMethod = SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
                    declaredMethod.isAccessible = true
                    method = declaredMethod
                } catch (e: Throwable) {
                    // 反射失败时返回 null
                }
                method
            }
            5 -> {
                var method: Method? = null
                try {
                    // If SqliteSessionHelper holds no session method, nothing is looked up and
                    // null is returned.
                    val value = SqliteSessionHelper.threadSessionMethod.value as Method?
                    if (value != null) {
                        // The parameter types must match exactly (int, SQLiteTransactionListener,
                        // int, CancellationSignal). A mismatch throws and the result is null.
                        method = value.returnType.getDeclaredMethod(
                            "beginTransaction",
                            Int::class.javaPrimitiveType,
                            SQLiteTransactionListener::class.java,
                            Int::class.javaPrimitiveType,
                            CancellationSignal::class.java
                        )
                    }
                } catch (e: Throwable) {
                    // 反射失败时返回 null
                }
                method
            }
            6 -> {
                true
            }
            7 -> {
                BluetoothAdapter.getDefaultAdapter()
            }
            8 -> {
                androidx.lifecycle.MutableLiveData<Any?>()
            }
            9 -> {
                com.google.gson.Gson()
            }
            10 -> {
                Unit
            }
            11 -> {
                SearchStore()
            }
            else -> {
                SearchState()
            }
        }
    }
}
