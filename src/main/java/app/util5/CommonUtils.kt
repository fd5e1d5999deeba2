package app.util5

import okhttp3.MultipartBody
import okhttp3.RequestBody
import android.content.Context
import android.net.ConnectivityManager
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.cache.base.InstallationIds
import app.cache.base.ResultContentShowEvent
import app.search2.SearchBarController
import com.mi.appfinder.common.bean.IFinderEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.SuggestionsGroupBean
import io.sentry.ILogger
import io.sentry.SentryLevel
import java.io.File
import java.io.IOException
import java.lang.reflect.Field

/**
 * 混合工具类。
 *
 * 职责范围（按方法分布）：
 * - 参数断言（checkNotNull 等）
 * - Parcelable / Appendable / 文件等辅助方法
 * - 搜索卡片 impression 上报（reportCardImpression）
 */
object CommonUtils {

    var cachedContext: Context? = null
    var cachedInstantApp: Boolean? = null

    /** The device's region code (the system property, else the locale's country). */
    @JvmStatic
    fun getRegionCode(): String? = app.util2.CommonUtils.getRegion()



    /**
     * 安全读取结果值：若 [r] 为失败对象，则抛出其中的原始异常。
     * [r] is the raw result handed to a resumed coroutine; a Result keeps a failure as that boxed value.
     */
    @JvmStatic
    fun throwOnFailure(r: Any?) {
        Result.success(r).getOrThrow()
    }

    /** The field [fieldName] of the class named [className], made accessible; throws when either is missing. */
    @JvmStatic
    fun findField(className: String, fieldName: String): java.lang.reflect.Field =
        Class.forName(className).getDeclaredField(fieldName).apply { isAccessible = true }

    /** 断言 [value] 不为 null；若为 null 则以 [message] 抛 IllegalArgumentException。 */
    fun checkNotNull(value: Any?, message: String) {
        if (value == null) throw IllegalArgumentException(message)
    }

    /** 断言字符串不为 null 或空；若为空则以 [message] 抛 IllegalArgumentException。 */
    fun checkNotEmpty(value: String?, message: String) {
        if (TextUtils.isEmpty(value)) throw IllegalArgumentException(message)
    }

    /**
     * 从 [parcel] 读取一个可空 Parcelable 对象。
     * 读取第一个 int 作为非空标记：非 0 表示对象存在，则委托 [creator] 反序列化；0 表示 null。
     */
    fun readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? =
        if (parcel.readInt() != 0) creator.createFromParcel(parcel) else null

    /**
     * 将字符 [c] 追加到 [appendable] 末尾。
     * 捕获 IOException 并重新抛出为 RuntimeException。
     */
    fun appendChar(appendable: Appendable, c: Char) {
        try {
            appendable.append(c)
        } catch (e: IOException) {
            // Callers see a RuntimeException that carries the IOException as its cause.
            throw RuntimeException(e)
        }
    }


    /** 将浮点数数组截取（或以 0 补齐）到 [newLength] 长度。 */
    fun copyOfFloats(arr: FloatArray, newLength: Int): FloatArray {
        // A negative length throws IllegalArgumentException. A longer length pads with 0f, e.g.
        // [1, 2] to length 3 gives [1, 2, 0].
        if (newLength < 0) throw IllegalArgumentException()
        val sourceLength = arr.size
        if (sourceLength < 0) throw ArrayIndexOutOfBoundsException()
        val copyLength = minOf(newLength, sourceLength)
        val result = FloatArray(newLength)
        System.arraycopy(arr, 0, result, 0, copyLength)
        return result
    }





    fun createFilePart(fileName: String?, body: RequestBody): MultipartBody.Part =
        MultipartBody.Part.createFormData("file", fileName, body)

    /** 确保 [file] 的父目录存在；无法创建时抛 IOException。 */
    @Throws(IOException::class)
    fun ensureParentDirs(file: File) {
        // The canonical form resolves a relative path, so a bare file name gets the working
        // directory as its parent. A file with no parent returns without any check.
        val parentFile = file.canonicalFile.parentFile ?: return
        // The mkdirs result is ignored because it is false when the directory already exists.
        // isDirectory covers both cases, and it also fails when a plain file occupies the path.
        parentFile.mkdirs()
        if (!parentFile.isDirectory) {
            throw IOException("Unable to create parent directories of $file")
        }
    }




    /** 获取 ConnectivityManager；为 null 时记录日志。 */
    fun findConnectivityManager(context: Context, logger: ILogger): ConnectivityManager? {
        // "connectivity" is Context.CONNECTIVITY_SERVICE.
        val systemService = context.getSystemService("connectivity") as ConnectivityManager?
        if (systemService == null) {
            logger.log(SentryLevel.INFO, "ConnectivityManager is null and cannot check network status")
        }
        return systemService
    }


    /**
     * 线程安全地检测当前应用是否处于轻量应用（Instant App）状态。
     * 通过缓存 Application Context 避免重复调用 PackageManager。
     */
    @Synchronized
    fun isInstantApp2(context: Context): Boolean {
        val appContext = context.applicationContext
        // The cache is keyed by the identity of the application context. A different application
        // context forces a new query.
        if (cachedContext != null && cachedInstantApp != null && cachedContext === appContext) {
            return cachedInstantApp as Boolean
        }
        // Cleared before querying so that if isInstantApp throws, the next call queries again
        // instead of reusing the old answer.
        cachedInstantApp = null
        val result = appContext.packageManager.isInstantApp
        cachedInstantApp = result
        cachedContext = appContext
        return result
    }


    /**
     * 通过反射查找并返回指定字段，已设置为可访问状态。
     *
     * @param className 目标类全限定名
     * @param fieldName 字段名
     */
    fun findDeclaredField(className: String, fieldName: String): Field {
        // Only fields declared by that class itself are found, not inherited ones.
        // ClassNotFoundException and NoSuchFieldException propagate to the caller.
        val field = Class.forName(className).getDeclaredField(fieldName)
        field.isAccessible = true
        return field
    }



    private fun reportSuggestionCards(
        location: String, query: String, data: IFinderEntity
    ) {
        val list = (data as SuggestionsGroupBean).contents
        if (list.isNullOrEmpty()) return
        for (item in list) {
            // Content is the item's toString(), and items that render as empty are skipped.
            val content = item.toString()
            if (!TextUtils.isEmpty(content)) {
                val event = ResultContentShowEvent()
                ResultContentShowEvent.addKeyboardSwitch(event)
                event.putParam("location_card", location)
                event.putParam("package_name", "")
                event.putParam("content", content)
                ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                event.putParam("query", query)
                event.putParam("source", SearchBarController.hintSource)
                ResultContentShowEvent.addSearchHintSwitch(event)
                event.report()
            }
        }
    }

    /** The failure value of a kotlin.Result holding [error], as runCatching stores it. */
    @JvmStatic
    fun wrapFailure(error: Throwable): Any = app.coroutine2.ResultUtils.failure(error)
}
