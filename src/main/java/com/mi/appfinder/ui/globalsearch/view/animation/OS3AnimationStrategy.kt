/*
 * Drives a window's background blur from an animated "blurRadius" value, and remembers whether the
 * search keyboard was shown. As a ValueTarget it receives transition frames through blurHelper,
 * which passes each value to setBlurRadius. That method clamps negatives to 0 and calls
 * doPremiumBlurTransition. blurWindow then tries blur by API level, through reflected
 * SurfaceControl transactions or the window's blur APIs. When blur is unavailable or reports
 * failure, backgroundContainer gets the background_gray colour. window and searchContainer are
 * lateinit and must be assigned before setBlurRadius or showHideSoftInput runs.
 */
package com.mi.appfinder.ui.globalsearch.view.animation

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceControl
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.Keep
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.xiaomi.onetrack.MiscHelpers
import app.config2.SystemUtil
import device.DeviceVersionInfo
import app.finder5.FinderHolder
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import logging.Logger
import miuix.animation.FolmeEase
import miuix.animation.ValueTarget
import miuix.animation.base.AnimConfig
import search.InGlobalSearchManager

class OS3AnimationStrategy : ValueTarget() {
    /**
     * Target of every blur call; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var window: Window
    /** Applies the animated "blurRadius" value to the window on every frame of a transition. */
    @JvmField var blurHelper: TransitionListener = object : TransitionListener() {
        override fun onUpdate(tag: Any?, updates: Collection<UpdateInfo>) {
            UpdateInfo.findByName(updates, "blurRadius")?.let { setBlurRadius(it.intValue) }
        }
    }

    /**
     * Used only for the fallback background; when it is null, a failed blur changes nothing
     * visible.
     */
    var backgroundContainer: ViewGroup? = null
    lateinit var searchContainer: SearchContainerView

    /**
     * Last requested keyboard state, so repeated show or hide requests do nothing.
     */
    private var softInputVisible = false
    @JvmField
    var inputHeight: Float =  0f
    /** The screen height in px: how far the content travels while a drag follows the touch. */
    @JvmField
    var currentDistance: Float = 0f
    /**
     * Integer view of currentDistance: a read truncates toward zero (812.7 gives 812) and a write
     * replaces the float entirely.
     */
    var pendingCount: Int
        get() = currentDistance.toInt()
        set(value) { currentDistance = value.toFloat() }
    /**
     * Wrapper over the public ready field; both accessors use the same flag.
     */
    var isReady: Boolean
        get() = ready
        set(value) {
            ready = value
        }
    @JvmField var ready: Boolean = false

    /**
     * Holds the value as passed in, before clamping, so after setBlurRadius(-5) getBlurRadius
     * returns -5 although 0 was applied.
     */
    @Keep
    private var mBlurRadius: Int = 0

    companion object {
        init {
            FolmeEase.spring(0.9f, 0.7f)
        }
        val springStyle = FolmeEase.spring(0.9f, 0.7f)
        @JvmField
        val springConfig = AnimConfig().setEase(FolmeEase.spring(0.9f, 0.3f))
        init {
            FolmeEase.spring(0.86f, 0.2f)
        }
        /** The release-touch exit's blur spring (the value the block above builds). */
        val exitSpringStyle = FolmeEase.spring(0.86f, 0.2f)
        @JvmField
        val sinOutEase = FolmeEase.sinOut(0)
        @JvmField
        val sinOutEaseSecondary = FolmeEase.sinOut(0)
    }


    /**
     * Calls searchBarController only on a state change. A show while InGlobalSearchManager is
     * active leaves the keyboard hidden but still sets the flag, so a later show is skipped while
     * a later hide still calls hideSoftInput.
     */
    fun showHideSoftInput(isShow: Boolean) {
        Log.d("OS3AnimationStrategy", "showHideSoftInput : $isShow")
        searchContainer.run {
            if (isShow && !softInputVisible) {
                if(!InGlobalSearchManager.isActive()){
                    searchBarController.showSoftInput()
                }
                softInputVisible = true
            }
            if(!isShow && softInputVisible){
                searchBarController.hideSoftInput()
                softInputVisible = false
            }
        }
    }

    @Keep
    fun getBlurRadius(): Int {
        return mBlurRadius
    }

    @Keep
    fun setBlurRadius(blurRadius: Int) {
        var radius: Int = blurRadius
        if (radius < 0) {
            radius = 0
        }
        val window = window
        val backgroundContainer = backgroundContainer
        doPremiumBlurTransition(window, backgroundContainer, radius)
        mBlurRadius = blurRadius
    }

    private fun doPremiumBlurTransition(
        window: Window,
        backgroundContainer: ViewGroup?,
        radius: Int
    ) {
        MiscHelpers.logValue(radius, "doPremiumBlurTransition:", "AdvanceMaterialUtil")
        val context = FinderHolder.instance.getContext()
        // Blur is tried only when neither device check rules it out. A true result from blurWindow
        // returns here; any other case sets a new ColorDrawable on each call.
        if (!DeviceVersionInfo.isBlurDisabled() && !DeviceVersionInfo.isBlurUnsupported() && blurWindow(window, radius)) {
            return
        }
        // 无法模糊时使用纯色背景
        backgroundContainer?.background = ColorDrawable(context.getColor(R.color.background_gray))
    }

    // 返回 false 表示未进行模糊
    private fun blurWindow(window: Window, radius: Int): Boolean {
        // An empty or non-numeric property leaves 0, which fails the check below and makes the
        // caller use the solid background.
        var miuiVersionInt = 0
        try {
            val miuiVersion = SystemUtil.getSystemProperty("ro.miui.ui.version.code", "")
            if (!TextUtils.isEmpty(miuiVersion)) {
                miuiVersionInt = miuiVersion.toInt()
            }
        } catch (e: Exception) {

        }
        val supportsWindowBlur = miuiVersionInt > 13
        if (!supportsWindowBlur) {
            return false
        }
        // API 34 and later: blur is set on the view root's SurfaceControl through reflected
        // Transaction methods. Window.setBackgroundBlurRadius is then also called, even when the
        // reflection threw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val rootView: View = window.decorView
            try {
                Trace.beginSection("blurScaleRatio")

                val getViewRootImpl = View::class.java.getMethod("getViewRootImpl")
                val viewRootImpl = getViewRootImpl.invoke(rootView)
                val getSurfaceControl = viewRootImpl.javaClass.getMethod("getSurfaceControl")
                val sc = getSurfaceControl.invoke(viewRootImpl) as SurfaceControl
                //使用系统 compositor blur
                val transaction = SurfaceControl.Transaction()

                // Example: radius 100 gives a scale ratio of 0.2; radius 0 gives 0.
                val radiusF = radius * 0.002f
                Log.i("QSB.BlurTransition", "blurWindow: transaction : ${transaction}, sc : ${sc} radiusF : ${radiusF}")

                //提供模糊后的质感
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val setBlurScaleRatio = transaction.javaClass.getMethod("setBlurScaleRatio", SurfaceControl::class.java, Float::class.java)
                    setBlurScaleRatio.invoke(transaction, sc, radiusF)
                }

                val setBackgroundBlurRadius = transaction.javaClass.getMethod("setBackgroundBlurRadius", SurfaceControl::class.java, Int::class.java)
                setBackgroundBlurRadius.invoke(transaction, sc, radius)
                transaction.apply()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                Trace.endSection()
            }

            window.setBackgroundBlurRadius(radius)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.i("QSB.BlurTransition", "using window blur window$window radius:$radius")
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            val SDK_INT = Build.VERSION.SDK_INT
            if (SDK_INT > Build.VERSION_CODES.R) {
                try {
                    val attributeClass = WindowManager.LayoutParams::class.java
                    val setAttributeMethod = attributeClass.getDeclaredMethod(
                        "setBlurBehindRadius",
                        Int::class.javaPrimitiveType
                    )
                    setAttributeMethod.isAccessible = true
                    // The radius is set on the window's attributes, which are then set back so the
                    // window applies them. A failure is printed, and the method still returns true.
                    val attributes = window.attributes
                    setAttributeMethod.invoke(attributes, radius)
                    window.attributes = attributes
                    Logger.log("QSB.BlurTransition", "set window blur radius successful")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // Below API 31: the same reflective SurfaceControl path without the scale ratio; here
            // a failure returns false, so the solid background is used.
            val rootView: View = window.decorView

            try {
                Log.d("QSB.BlurTransition", "blurWindow: ")
                val getViewRootImpl = View::class.java.getMethod("getViewRootImpl")
                val viewRootImpl = getViewRootImpl.invoke(rootView)

                val getSurfaceControl = viewRootImpl.javaClass.getMethod("getSurfaceControl")
                val sc = getSurfaceControl.invoke(viewRootImpl) as SurfaceControl


                val transaction = SurfaceControl.Transaction()
                val setBackgroundBlurRadius = transaction.javaClass.getMethod("setBackgroundBlurRadius",
                        SurfaceControl::class.java, Int::class.java)
                setBackgroundBlurRadius.invoke(transaction, sc, radius)
                transaction.apply()
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        // Reached whenever the version check passes; on API 31 and later a reflective failure above
        // is only printed, so the solid background fallback is then skipped.
        return true
    }

}
