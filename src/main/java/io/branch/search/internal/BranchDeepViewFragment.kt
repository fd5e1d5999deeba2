package io.branch.search.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import io.branch.search.internal.ui.EntityActions
import logging.Logger
import org.json.JSONObject

/**
 * The deep view of one link: a dialog with the link's title and description and a button that
 * opens it. DeepViewDisplayer shows [instance] in a FragmentActivity, [legacyInstance] elsewhere.
 */
class BranchDeepViewFragment(private val link: AppLink) {

    val instance: DialogFragment by lazy { Support().also { it.deepView = this } }

    val legacyInstance: android.app.DialogFragment by lazy { Legacy().also { it.deepView = this } }

    private fun createView(inflater: LayoutInflater, savedState: Bundle?, dismiss: Runnable): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(context).apply { text = link.title })
        root.addView(TextView(context).apply { text = link.description })
        root.addView(Button(context).apply {
            text = "Open"
            setOnClickListener { b(savedState, root, link, dismiss, it) }
        })
        return root
    }

    // A dialog the system recreates (after a configuration change) has lost its link and closes.
    class Support : DialogFragment() {
        var deepView: BranchDeepViewFragment? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            deepView?.createView(inflater, savedInstanceState) { dismissAllowingStateLoss() }
                ?: View(inflater.context).also { dismissAllowingStateLoss() }
    }

    @Suppress("DEPRECATION")
    class Legacy : android.app.DialogFragment() {
        var deepView: BranchDeepViewFragment? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            deepView?.createView(inflater, savedInstanceState) { dismissAllowingStateLoss() }
                ?: View(inflater.context).also { dismissAllowingStateLoss() }
    }

    companion object {
        /** Records how opening [link] went: an opened link pings its click tracking urls. */
        @JvmStatic
        fun a(link: AppLink, opened: Boolean, error: JSONObject?) {
            if (opened) {
                EntityActions.LinkEntityParams(link).performAction()
            } else {
                Logger.info("BranchDeepViewFragment", "link not opened: $error")
            }
        }

        /** The open button's click: tries the link's rules in order, records the outcome, then dismisses. */
        @JvmStatic
        fun b(savedState: Bundle?, root: View?, link: AppLink?, dismiss: Runnable?, clicked: View?) {
            if (link == null) return
            var error: JSONObject? = null
            val opened = EntityActions.LinkEntityParams(link).linkingRules.any { rule ->
                val intent = rule.toIntent() ?: return@any false
                runCatching { clicked!!.context.startActivity(intent) }
                    .onFailure { error = JSONObject().put("message", it.toString()) }
                    .isSuccess
            }
            a(link, opened, error)
            dismiss?.run()
        }
    }
}
