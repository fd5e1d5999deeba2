/*
 * Shows a non-cancelable dialog with one row per debug option and turns each edit into a text
 * command for DebugOptionsManager. onCreate starts a main-thread coroutine that builds the dialog
 * inside a suspension that is never resumed, so the coroutine's scope stays active for the rows'
 * command launches. The dialog passes its focus changes to the activity's onWindowFocusChanged,
 * which dismisses the dialog and removes the task on any loss of focus.
 */
package io.branch.search.internal.workflow.debugOptions

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.config.BoolType
import app.config.ConfigValue
import app.config.StringType
import app.debug2.DebugOptionImpl
import app.debug2.DebugOptionsManager
import io.branch.search.internal.image.dpToPx
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DebugUi : Activity() {
    private val store = DebugOptionsManager
    /**
     * Set once the dialog is shown and read on focus loss to dismiss it. While it is null, focus
     * loss only finishes the activity.
     */
    private var dialog: AlertDialog? = null

    private suspend fun showDialog(scope: CoroutineScope) {
        // The continuation is never resumed, so the calling coroutine stays suspended while the dialog lives.
        suspendCoroutine<Unit> {
            val container = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                val p = resources.dpToPx(24)
                val y = resources.dpToPx(8)
                setPadding(p, y, p, y)
            }

            // The layout is cleared first, so a repeat call rebuilds the rows instead of appending
            // duplicates. Custom options come before the defaults.
            fun renderChildren(layout: LinearLayout) {
                layout.removeAllViews()
                (store.customOptions + DebugOptionsManager.defaultOptions).forEach { option ->
                    addOptionRow(scope, layout.context, option, layout)
                }
            }

            renderChildren(container)

            // With cancelable false and no cancel listener, the dialog closes only through Done or
            // through the activity's focus handling.
            dialog = DebugDialog(this, false, null) {
                onWindowFocusChanged(it)
            }.apply {
                setTitle(this@DebugUi.title)
                setView(container)
                setButton(AlertDialog.BUTTON_POSITIVE, "Done") { _, _ -> finishAndRemoveTask() }
                show()
            }
        }
    }

    private fun addOptionRow(scope: CoroutineScope, context: Context, value: ConfigValue, layout: LinearLayout) {
        // Any value that is not a DebugOptionImpl makes this cast throw ClassCastException.
        val option = value as DebugOptionImpl
        fun buildRow(context: Context): RelativeLayout {
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return RelativeLayout(context).apply {
                val y = context.resources.dpToPx(8)
                setPadding(0, y, 0, 0)
            }
        }

        DebugViews.run {
            buildRow(context).apply {
                // The control on the right gets this id, and the header is laid out to the left of
                // it.
                val viewId = View.generateViewId()
                val header = addHeader(this, option.key, viewId)

                // Only StringType and BoolType add a control. Other types get just the header and
                // description.
                when (option.type) {
                    is StringType -> addEditText(
                        this,
                        (store.options[option.key] as? String) ?: option.type.peekValue() as? String,
                        viewId,
                        onTextChanged = { inputText ->
                            scope.launch {
                                // With key foo and input bar, the command is "#foo bar;". Empty
                                // input gives "#foo;".
                                val command = buildString {
                                    append("#")
                                    append(option.key)

                                    if (inputText.isNotEmpty()) {
                                        append(" ")
                                        append(inputText)
                                    }

                                    append(";")
                                }
                                store.executeCommand(command)
                            }
                        }
                    )
                    is BoolType -> addSwitch(
                        this,
                        (store.options[option.key] as Boolean?)
                            ?: (option.type.peekValue() as? Boolean) ?: false,
                        viewId,
                        onClick = {
                            scope.launch {
                                // The new checked state is not part of the command, so toggling
                                // either way sends the same "#key;" string.
                                val command = buildString {
                                    append("#")
                                    append(option.key)
                                    append(";")
                                }

                                store.executeCommand(command)
                            }
                        }
                    )
                }

                if (option.description != null) {
                    addLabel(this, option.description, header.id)
                }
            }.also { layout.addView(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dispatchers.Main keeps view building on the UI thread. The rows launch their commands in
        // this coroutine's scope, so those commands also start on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            showDialog(this)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // This runs for the activity's own window and, through DebugDialog, for the dialog window.
        if (!hasFocus) {
            dialog?.dismiss()
            finishAndRemoveTask()
        }
        super.onWindowFocusChanged(hasFocus)
    }

    companion object
}
