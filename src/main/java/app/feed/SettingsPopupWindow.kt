/*
 * Builds a non-focusable popup that holds a settings button, a hint dot, an icon and a title,
 * themed for dark or light mode. Tapping the button starts SettingsActivity through the host's
 * startActivityForResult with request code 100. Each show refreshes the hint dot from SearchPrefs
 * and, once the popup window exists, dims what lies behind it.
 */
package app.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import app.activity.ActivityHost
import app.search.config2.SearchPrefs
import app.util7.AppUtils
import com.mi.appfinder.ui.globalsearch.settings.SettingsActivity
import ui.helper.ViewHelper
import util.coroutine.CoroutineUtils

class SettingsPopupWindow(private val context: Context?) : PopupWindow(context), View.OnClickListener {

    private var container: View? = null
    private var settingsButton: View? = null
    private var hintView: View? = null
    private var iconView: ImageView? = null
    private var titleView: TextView? = null

    init {
        // The context is nullable in the signature but must not be null here, or construction
        // throws.
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(2131624044, null)

        container = popupView.findViewById(2131427891)
        settingsButton = popupView.findViewById(2131428368)
        hintView = popupView.findViewById(2131428369)
        iconView = popupView.findViewById(2131428705)
        titleView = popupView.findViewById(2131428706)

        ViewHelper.applyRipple(settingsButton)
        settingsButton?.setOnClickListener(this)

        contentView = popupView
        // Because the popup is not focusable, it takes no key input and back presses reach the
        // window beneath; outside touches still dismiss it.
        isFocusable = false
        isOutsideTouchable = true
        // A background drawable is set so that outside touches can dismiss the popup. It is
        // transparent.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val themeContext = contentView?.context ?: context
        // Only the container background differs by mode; the icon background is the same in both.
        if (AppUtils.isDarkMode) {
            container?.setBackground(themeContext.getDrawable(2131231038))
            iconView?.setBackgroundResource(2131231216)
        } else {
            container?.setBackground(themeContext.getDrawable(2131231037))
            iconView?.setBackgroundResource(2131231216)
        }

        val titleColor = themeContext.getResources().getColor(2131100061)
        titleView?.setTextColor(titleColor)

        val animStyle = if (CoroutineUtils.useAlternateAnimation()) 2132017793 else 2132017792
        setAnimationStyle(animStyle)
    }

    override fun onClick(v: View?) {
        if (v?.id == 2131428368) {
            if (context != null) {
                val intent = Intent(context, SettingsActivity::class.java)
                intent.putExtra("from", "setting")
                // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                // The context must also implement ActivityHost, which sends the request.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                (context as ActivityHost).startActivityForResult(intent, 100)
            }
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // The base call runs first because only after it does the content's root view carry the
        // window LayoutParams edited below.
        super.showAtLocation(parent, gravity, x, y)

        val rootView = contentView?.rootView
        hintView?.visibility = if (SearchPrefs.shouldShowSurveyRedDot()) View.VISIBLE else View.GONE

        rootView?.let { root ->
            val layoutParams = root.layoutParams as WindowManager.LayoutParams
            // Dims the content behind the popup by half; updateViewLayout applies the changed
            // flags to the live window.
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            layoutParams.dimAmount = 0.5f

            val windowManager = root.context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
            windowManager.updateViewLayout(root, layoutParams)
        }
    }
}
