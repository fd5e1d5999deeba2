/*
 * Holds app-wide UI and formatting helpers as a single object: permission checks over the storage
 * permission list, a touch test for taps on empty RecyclerView space, duration, relative-time,
 * date and file-size formatters, an extension-to-icon map, keyword highlighting, a cached
 * blur-capability probe and a web-search launcher. Mutable fields such as isDarkMode,
 * searchPackage and blurState are shared by the whole process. blurState caches the first probe
 * outcome, so later isBlurSupported calls return without reading preferences or system properties.
 * isDarkMode changes only when updateDarkMode runs, while isLightMode reads the current
 * configuration on every access.
 */
package app.util7

import android.Manifest
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View

import androidx.annotation.DrawableRes
import androidx.core.app.ActivityCompat
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import miuix.core.util.SystemProperties

import logging.Logger

import app.finder.startup.AppContext
import app.search.config2.SearchPrefs
import device.DeviceVersionInfo
import app.search.ui.UiController
import app.activity.ActivityHost
import starter.ActivityStarter

object AppUtils {
    val dialogHelper: AlertDialogHelper = AlertDialogHelper()
    // DarkModeUtil
    var isDarkMode = false
    /**
     * When set, openWebSearch first targets this package; null lets the system pick any web-search
     * handler.
     */
    var searchPackage: String? = null
    var defaultIcon : Drawable? = null
    /**
     * Recomputed from the app context's configuration on each read, so it follows night-mode
     * changes without updateDarkMode; any night value other than YES counts as light.
     */
    @JvmStatic
    val isLightMode: Boolean
        get() = (AppContext.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
    /**
     * Unit steps for formatFileSize; each step divides by 1000, not 1024.
     */
    val sizeUnits = arrayOf("B", "KB", "MB", "GB", "TB")
    var blurChecked = false
    // 0: 未检测，1: 支持模糊，-1: 不支持
    var blurState = 0
    @JvmField var handler: Handler? = null
    /**
     * Logs the query, then compares the granted state; a null permission throws at the non-null
     * assertion instead of returning false.
     */
    fun hasPermission(context: Context, permission: String?): Boolean {
        Logger.i("PermissionUtil", "checkSelfPermission(): permission:$permission")
        return ActivityCompat.checkSelfPermission(context, permission!!) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * True only when every entry of storagePermissions is granted, stopping at the first denied
     * one; on API 33 and above that means all three media permissions, below it the single write
     * permission.
     */
    fun hasAllPermissions(context: Context): Boolean {
        val permissions = storagePermissions
        for (permission in permissions) {
            if (!hasPermission(context, permission)) {
                return false
            }
        }
        return true
    }
    /**
     * Decides whether a touch counts as a tap on empty list space: returns true for an empty
     * layout or a point below the lowest visible item, and in both cases first tells the host to
     * disallow swiping; false for a null context or list.
     */
    fun isTouchOutsideItems(context: Context?,recyclerView: RecyclerView?, ev: MotionEvent): Boolean {
        if (context == null) return false
        if (recyclerView == null) return false
        val x = ev.x
        val y = ev.y
        // A view directly under the point means an item was hit, so the event is left alone.
        val child = recyclerView.findChildViewUnder(x, y)
        if (child != null) {
            // 点击到 item -> 不拦截
            return false
        }

        // 没点到 child，需要量一下各 item 的范围
        val layoutManager = recyclerView.layoutManager ?: return false
        // childCount covers attached views only, so items scrolled off screen are not measured.
        val childCount = layoutManager.childCount
        if (childCount == 0) {
            // The non-null assertion and cast require the context to map to a UiController whose
            // themeWrapper is an ActivityHost, otherwise this throws.
            val wrapper = UiController.fromContext(context)!!.themeWrapper
            (wrapper as ActivityHost).setAllowSwipe(false)
            return true  // 空列表点击 -> 拦截
        }

       var  bottomEdge = 0f
        var touchInItem = false
        for (i in 0 until childCount) {
            val itemView = layoutManager.getChildAt(i)
            if (itemView == null) continue
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            // Edges include margins and translationY so items mid-animation are measured where
            // they are drawn; e.g. top 100, topMargin 8, translationY 20 gives a top edge of 112.
            val topEdge = itemView.top - params.topMargin.toFloat()+ itemView.translationY
            val itemBottom = itemView.bottom + params.bottomMargin.toFloat() + itemView.translationY
            // Keeps the lowest bottom edge seen so far, which the check after the loop compares
            // against.
            if (itemBottom > bottomEdge) {
                bottomEdge = itemBottom
            }
            if (y >= topEdge && y <= itemBottom) {
                // 点在这个item范围内 -> 不拦截
                touchInItem = true
                break
            }
        }
        // A point that misses every item but lies above bottomEdge, such as a gap between items,
        // falls through and is not intercepted.
        if (!touchInItem && y > bottomEdge) {
            // 点在 item 下方的空白 -> 拦截
            val wrapper = UiController.fromContext(context)!!.themeWrapper
            (wrapper as ActivityHost).setAllowSwipe(false)
            return true
        }

        // 其它点击区域 -> 不拦截
        return false
    }
    /**
     * Truncates to whole seconds and drops the hours field when it is zero; e.g. 3,725,000 ms
     * gives 01:02:05 and 125,000 ms gives 02:05.
     */
    fun formatDuration(durationMs: Long): String {
        val totalSeconds = durationMs / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }
    // 格式化时间戳为相对时间（如：刚刚、3小时前、2天前）
    @JvmStatic
    fun formatRelativeTime(timestamp: Long): String {
        // Any exception, such as a missing resource, yields an empty string.
        return try {
            // 计算时间差
            val currentTime = System.currentTimeMillis()
            // A future timestamp gives a negative diff and so lands in the just-now branch.
            val diff = currentTime - timestamp
            val resources: Resources = AppContext.context.resources
            // 不超过1分钟
            if (diff <= 60 * 1000) {
                return resources.getString(R.string.just_now)

            }

            // 小于1小时
            if (diff < 60 * 60 * 1000) {
                // Floor division; e.g. a diff of 150,000 ms gives 2 minutes.
                val minutes = (diff / (60 * 1000)).toInt()
                return resources.getQuantityString(R.plurals.minutes_ago, minutes, minutes)

            }

            // 小于1天
            if (diff < 24 * 60 * 60 * 1000) {
                // e.g. a diff of 7,500,000 ms floors to 2 hours.
                val hours = (diff / (60 * 60 * 1000)).toInt()
                return resources.getQuantityString(R.plurals.hours_ago, hours, hours)

            }

            // 小于7天
            if (diff < 7 * 24 * 60 * 60 * 1000) {
                // e.g. a diff of 200,000,000 ms floors to 2 days.
                val days = (diff / (24 * 60 * 60 * 1000)).toInt()
                return resources.getQuantityString(R.plurals.days_ago, days, days)
            }

            // 超过7天显示具体日期
            val dateFormat = SimpleDateFormat(resources.getString(R.string.date_format), Locale.getDefault())
            // Seven days or more falls back to an absolute date in the localized date_format
            // pattern.
            dateFormat.format(Date(timestamp))
        } catch (e: Exception) {
            ""
        }
    }
    // 格式化时间戳为完整日期时间
    fun formatDateTime(timestamp: Long): String {
        // Absolute date and time in the localized full_date_format pattern, with no relative
        // wording and no exception guard.
        val resources: Resources = AppContext.context.resources
        val dateFormat = SimpleDateFormat(resources.getString(R.string.full_date_format), Locale.getDefault())

        dateFormat.timeZone = TimeZone.getDefault()
        return dateFormat.format(Date(timestamp))
    }
    /**
     * Matches raw suffixes case-sensitively, first branch wins, so JPG or jpeg fall to the other
     * icon and a name ending in apk.1 still gets the apk icon.
     */
    @DrawableRes
    fun getFileIconRes(fileName: String): Int {
        return when {
            fileName.endsWith("jpg") || fileName.endsWith("png") -> R.drawable.file_icon_jpg
            fileName.endsWith("doc") || fileName.endsWith("docx") || fileName.endsWith("wps") || fileName.endsWith("md") -> R.drawable.file_icon_wps
            fileName.endsWith("mp3") -> R.drawable.file_icon_mp3
            fileName.endsWith("mp4") -> R.drawable.file_icon_mp4
            fileName.endsWith("pdf") -> R.drawable.file_icon_pdf
            fileName.endsWith("txt") -> R.drawable.file_icon_txt
            fileName.endsWith("xls") || fileName.endsWith("xlsx") -> R.drawable.file_icon_xls
            fileName.endsWith("ppt") || fileName.endsWith("pptx") -> R.drawable.file_icon_ppt
            fileName.endsWith("zip") || fileName.endsWith("rar") -> R.drawable.file_icon_zip
            fileName.endsWith("apk") || fileName.endsWith("apk.1") -> R.drawable.file_icon_apk
            fileName.endsWith("mtz") -> R.drawable.file_icon_mtz
            fileName.endsWith("exe") -> R.drawable.file_icon_exe
            else -> R.drawable.file_icon_other
        }
    }
    /**
     * API 33 and above split storage access into per-media read permissions, so the list depends
     * on the running SDK; the nullable element type fits hasPermission's parameter.
     */
    val storagePermissions: Array<String?>
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf<String?>(
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            } else {
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    /**
     * Divides by 1000 while the value exceeds 1000 and a larger unit remains, then rounds to no
     * decimals; e.g. 1,500,000 becomes 1.5 and prints 2MB, while exactly 1000 stays 1000B.
     */
    fun formatFileSize(sizeInBytes: Float): String {
        var size = sizeInBytes
        var index = 0
        while (size > 1000 && index < sizeUnits.size - 1) {
            size /= 1000f
            index++
        }
        return String.format(Locale.getDefault(), "%.0f%s", size, sizeUnits[index])
    }
    /**
     * Marks only the first case-insensitive occurrence with white and bold spans; no match, or a
     * null or empty keyword, returns the text unstyled.
     */
    @JvmStatic
    fun highlightKeyword(text: String, keyword: String?): SpannableString {
        val spannable = SpannableString(text)
        if (keyword != null && !keyword.isEmpty()) {
            val lowerText = text.lowercase(Locale.getDefault())
            val lowerKeyword = keyword.lowercase(Locale.getDefault())

            val start = lowerText.indexOf(lowerKeyword)
            if (start != -1) {
                spannable.setSpan(
                    ForegroundColorSpan("#FFFFFF".toColorInt()),
                    start,
                    start + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),  // 设置文字加粗
                    start,
                    start + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannable
    }
    // 判断当前设备是否支持高斯模糊
    fun isBlurSupported(): Boolean {
        // blurState caches the answer: negative means unsupported, positive supported, zero not
        // yet probed, so the checks below run only until an outcome is stored.
        if (blurState < 0) return false
        if (blurState > 0) return true

        try {
            // 读取缓存的 MIUI Lite 标记
            var miuiLiteVersion = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("MIUILITE_VERSION", -1)

            // -1 means no stored flag; the Lite check result is stored as 1 or 0 so later launches
            // read it instead of checking again.
            if (miuiLiteVersion == -1) {
                miuiLiteVersion = if (DeviceVersionInfo.isMiuiLite()) {
                    1
                } else {
                    0
                }
                // 如果是第一次运行，则将判断结果保存到 SharedPreferences 中
                SearchPrefs.getPrefs().putInt(miuiLiteVersion, "MIUILITE_VERSION")
            }

            // Either the stored Lite flag or the blur-disabled check rules blur out before any
            // system property is read.
            if (miuiLiteVersion == 1 || DeviceVersionInfo.isBlurDisabled()) {
                // MIUI Lite 等设备不支持高斯模糊
                blurState = -1
                return false
            }

            // 检查系统属性来判断是否支持图形层模糊
            val blurSupport: Int

            blurSupport = try {
                // A missing or non-numeric property throws while parsing and counts as 0, i.e.
                // unsupported.
                Integer.parseInt(SystemProperties.get("ro.surface_flinger.supports_background_blur"))
            } catch (e: Exception) {
                0
            }

            if (blurSupport < 1) {
                // 如果系统不支持高斯模糊，则返回 false
                blurState = -1
                return false
            }

        } catch (e: Exception) {
            // 发生异常时返回 false
            blurState = -1
            return false
        }

        // 使用反射检查是否支持 setBackgroundBlur 方法
        try {
            // Reflection confirms View exposes setBackgroundBlur(int, float[], int[][]); only when
            // it exists is blurState set to supported.
            val paramTypes = arrayOf<Class<*>>(
                Integer.TYPE,  // blurRadius
                FloatArray::class.java,  // rect
                Array<IntArray>::class.java // regions
            )
            // 确保该方法存在
            View::class.java.getMethod("setBackgroundBlur", *paramTypes)
        } catch (e: NoSuchMethodException) {
            // 如果方法不存在，则返回 false
            blurState = -1
            return false
        }

        // 如果所有条件均满足，则支持高斯模糊
        blurState = 1
        return true
    }
    /**
     * Tries the preferred searchPackage first; if no activity handles that, resends an
     * unrestricted ACTION_WEB_SEARCH through ActivityStarter, and any failure there is dropped
     * silently.
     */
    fun openWebSearch(context: Context, query: String) {
        try {
            val intent = Intent(Intent.ACTION_WEB_SEARCH)
            searchPackage?.let {
                intent.setPackage(it)
            }
            intent.putExtra(SearchManager.QUERY, query)
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }catch (e: ActivityNotFoundException) {
            try {
                val fallback = Intent(Intent.ACTION_WEB_SEARCH)
                fallback.putExtra(SearchManager.QUERY, query)
                fallback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ActivityStarter.start(context, fallback)
            } catch (e2: Exception) {
            }
        }
    }
    /**
     * Sets isDarkMode from the context's night mask and logs it; the later lines rebuild uiMode
     * from a copy of the same configuration, keeping its non-night bits and the night bits read
     * just before.
     */
    fun updateDarkMode(context: Context) {
        isDarkMode = (context.getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        Logger.log("DarkModeUtil", "setCurrentDarkMode: $isDarkMode")
        val config: Configuration = context.getResources().getConfiguration()
        val uiMode: Int = config.uiMode and Configuration.UI_MODE_NIGHT_MASK
        Logger.log("DarkModeUtil", "updateActivityUiMode: $uiMode")
        val newConfig: Configuration = Configuration(config)
        config.uiMode = (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or uiMode
    }
}
