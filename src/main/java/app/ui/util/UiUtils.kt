/*
 * Groups stateless UI helpers: logging switched on by a system log property, locale and night-mode
 * checks, Glide image loads with preset placeholders, and system-bar flag toggles on a window's
 * decor view. The only shared state is mainHandler. It is created on the first getMainHandler call
 * and returned on every later call, and hideSoftInput sends its messages through it to
 * ImeMessageHandler.
 */
package app.ui.util

import ads_mobile_sdk.MessageBuilders
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import app.config2.CommonUtils
import com.bumptech.glide.Glide
import com.mi.ai.search.business.answers.AlteFenActivity
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import miuix.appcompat.app.EdgeToEdgeActivity

/**
 * Generic UI / theming utilities.
 */
object UiUtils {

    var homePage: String = "HOME"
    var nonePage: String = "NONE"

    /**
     * Null until getMainHandler first runs; from then on the same Handler is returned.
     */
    var mainHandler: Handler? = null
    val sizeUnits: Array<String> = arrayOf("B", "KB", "MB", "GB", "TB")


    @JvmStatic
    fun logDebug(tag: String, message: String) {
        // Logs only when the tag LOCAL_LOGCAT_ENABLE is loggable at VERBOSE, which is off unless
        // the matching log.tag system property is set. The caller's tag is never the one that gets
        // checked.
        if (Log.isLoggable("LOCAL_LOGCAT_ENABLE", Log.VERBOSE)) {
            Log.d(tag, message)
        }
    }

    fun logError(tag: String, message: String) {
        if (Log.isLoggable("LOCAL_LOGCAT_ENABLE", Log.VERBOSE)) {
            Log.e(tag, message)
        }
    }

    fun logErrorWithException(tag: String, message: String, throwable: Throwable) {
        if (Log.isLoggable("LOCAL_LOGCAT_ENABLE", Log.VERBOSE)) {
            // The caller's tag is wrapped, e.g. "Net" logs as "AlteFen[Net]".
            Log.e("AlteFen" + "[" + tag + "]", message, throwable)
        }
    }



    /**
     * Lazily-created main-thread handler shared for IME / rotation messages.
     *
     * @param context Any context; the application context is used.
     * @return The main-thread [Handler].
     */
    @JvmStatic
    fun getMainHandler(context: Context): Handler {
        // The application context is passed in so the long-lived handler does not hold on to the
        // caller's context. Mode 0 makes ImeMessageHandler require the input method service.
        if (mainHandler == null) {
            mainHandler = Handler(
                Looper.getMainLooper(),
                ImeMessageHandler(context.applicationContext, 0)
            )
        }
        return mainHandler!!
    }


    /**
     * 获取状态栏高度。
     */
    fun getStatusBarHeight(context: AlteFenActivity): Int {
        // Reads the framework's own dimen from the system resources, so the activity passed in is
        // not used. An identifier of 0 means the dimen was not found, and the method then returns
        // 60.
        val resources = Resources.getSystem()
        val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier)
        }
        return 60 // 默认值
    }

    /**
     * Posts a hide-IME request through the main-thread handler.
     * */
    @JvmStatic
    fun hideSoftInput(context: Context, iBinder: IBinder?) {
        // The hide runs later on the main thread. A null token is passed through unchanged.
        Message.obtain(getMainHandler(context), ImeMessageHandler.MSG_HIDE_IME, iBinder)
            .sendToTarget()
    }

    /**
     * @return true 右到左布局
     * @return false 左到右布局
     * */
    @JvmStatic
    fun isRtlLayout(): Boolean {
        // Sets up the locale on first use so that the value read next is initialized.
        if (!CommonUtils.localeInitialized) {
            CommonUtils.initLocale()
        }
        val locale = CommonUtils.locale
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
    }

    @JvmStatic
    fun isDarkMode(context: Context): Boolean {
        // Keeps only the night bits of uiMode, so UI_MODE_NIGHT_UNDEFINED counts as not dark.
        return (context.getResources().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Glide.with binds the request to the lifecycle of the given context. launch_image is shown
     * while the image loads and again if the load fails.
     */
    fun loadImageWithPlaceholder(context: Context, str: String, imageView: ImageView) {
        Glide.with(context).load(str)
            .apply(
                RequestOptions()
                    .transform(CenterCrop())
                    .placeholder(R.drawable.launch_image)
                    .error(R.drawable.launch_image)
            )
            .into(imageView)
    }

    /**
     * override makes Glide decode the image for a width by height box before it center-crops. For
     * example, 200 and 100 size the bitmap for a 200x100 view, whatever the source size is.
     */
    fun loadImageSized(
        context: Context,
        str: String,
        imageView: ImageView,
        width: Int,
        height: Int
    ) {
        Glide.with(context).load(str)
            .apply(
                RequestOptions()
                    .transform(CenterCrop())
                    .override(width, height)
                    .placeholder(R.drawable.launch_image)
                    .error(R.drawable.launch_image)
            )
            .into(imageView)
    }

    fun loadImageWithDefault(context: Context, str: String, imageView: ImageView) {
        Glide.with(context).load(str)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
            )
            .into(imageView)
    }

    /**
     * Glide image loads scoped to an activity, used by the miuix container path.
     */
    fun loadImageForActivity(
        activity: EdgeToEdgeActivity, str: Any?, imageView: ImageView, i: Int,
        i2: Int
    ) {
        // Skips the load only when it is called on the main thread for a destroyed or finishing
        // activity, where Glide.with would throw for a destroyed one. Calls from other threads
        // skip this check.
        if (Looper.myLooper() == Looper.getMainLooper() && (activity.isDestroyed() || activity.isFinishing())) {
            return
        }
        // Note the parameter order: i is the error drawable and i2 is the placeholder.
        val options = RequestOptions().error(i).placeholder(i2)
        Glide.with(activity).asBitmap().load(str).apply(options).into(imageView)
    }

    fun loadImageRounded(
        context: Context,
        str: String,
        imageView: ImageView,
        i: Int,
        width: Int,
        height: Int
    ) {
        Glide.with(context).load(str)
            .apply(
                RequestOptions()
                    .transform(RoundedCorners(i))
                    .override(width, height)
                    .placeholder(0)
                    .error(0)
            )
            .into(imageView)
    }

    /**
     * true sets the light navigation bar flag. false clears it by ANDing with the inverted mask,
     * which leaves every other visibility bit as it was.
     */
    fun setSystemUiFlagEnabled(window: Window?, z: Boolean) {
        var systemUiVisibility: Int
        var view: View
        if ((window == null)) {
            return
        }
        view = window.getDecorView().rootView
        systemUiVisibility = view.systemUiVisibility
        if (z) {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
        view.systemUiVisibility = systemUiVisibility
    }

    fun setStatusBarDarkMode(activeWindow: Window?) {
        var decorView: View

        if ((activeWindow == null)) {
            return
        }
        try {
            decorView = activeWindow.getDecorView()
            // Sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws the status bar icons dark. Other
            // flags are kept.
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } catch (e: java.lang.Exception) {
            MessageBuilders.logError("setStatusBarDarkMode ex = ", e.message, "Tools")
        }
    }

    fun setStatusBarLightMode(activeWindow: Window?) {
        val decorView: View
        if ((activeWindow == null)) {
            return
        }
        try {
            decorView = activeWindow.getDecorView()
            // Clears only the light-status-bar bit, which turns the icons back to light.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } catch (e: java.lang.Exception) {
            MessageBuilders.logError("setStatusBarLightMode ex = ", e.message, "Tools")
        }
    }

    /**
     * Converts a dp value to pixels using the device display density.
     *
     * @param dp Value in density-independent pixels.
     * @return The equivalent pixel value.
     */
    fun dpToPx(dp: Int): Int {
        val density: Float = Resources.getSystem().getDisplayMetrics().density
        // Truncates instead of rounding: 3 dp at density 2.75 gives 8.25, which is returned as 8.
        return (dp * density).toInt()
    }
}
