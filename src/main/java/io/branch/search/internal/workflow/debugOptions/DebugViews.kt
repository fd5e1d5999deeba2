/*
 * Builds the views of one option row in a RelativeLayout: a header on the left, a switch or text
 * field on the right, and an optional label below the header. Each builder adds its view to the
 * row before returning it, and the public add functions only forward to the builders. Placement
 * depends on ids. The caller's generated id goes to the control, and the header is laid out to the
 * left of it. The header also gets its own generated id, and the label uses that id to sit below
 * it.
 */
package io.branch.search.internal.workflow.debugOptions

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import io.branch.search.internal.image.dpToPx

/**
 * Builders for the views of a single row in the debug options dialog.
 */
internal object DebugViews {

    fun addHeader(rowLayout: RelativeLayout, text: String?, rightAlignId: Int): TextView =
        buildHeader(rowLayout, text, rightAlignId)

    fun addLabel(rowLayout: RelativeLayout, text: String?, belowId: Int): TextView =
        buildLabel(rowLayout, text, belowId)

    fun addSwitch(rowLayout: RelativeLayout, isChecked: Boolean, viewId: Int, onClick: () -> Unit) =
        buildSwitch(rowLayout, isChecked, viewId, onClick)

    fun addEditText(rowLayout: RelativeLayout, text: String?, viewId: Int, onTextChanged: (value: String) -> Unit) =
        buildEditText(rowLayout, text, viewId, onTextChanged)

    private fun buildEditText(
        rowLayout: RelativeLayout,
        someText: String?,
        rightAlignId: Int,
        onTextChanged: (value: String) -> Unit
    ): EditText {
        // Text edits are debounced on the main looper. Each change removes the previously posted
        // runnable and posts a new one 250 ms later. Typing a, b and c within 250 ms therefore
        // calls onTextChanged once, with "abc".
        val handler = Handler(Looper.getMainLooper())
        var debounceRunnable: Runnable? = null
        val runOnUi = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                debounceRunnable?.run { handler.removeCallbacks(this) }
                val q = Runnable {
                    // The Editable is read when the runnable runs, so the callback receives the
                    // text as it is at that moment.
                    if (p0 != null) onTextChanged.invoke(p0.toString())
                }
                handler.postDelayed(q, 250)
                debounceRunnable = q
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        return EditText(rowLayout.context).apply {
            id = rightAlignId
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
            // The text is set before the watcher is attached, so the initial value does not
            // trigger onTextChanged.
            setText(someText)
            textSize = 15f
            minWidth = resources.dpToPx(80)
            addTextChangedListener(runOnUi)
        }.also { rowLayout.addView(it) }
    }

    private fun buildSwitch(rowLayout: RelativeLayout, isChecked: Boolean, rightAlignId: Int, onClick: () -> Unit): Switch {
        return Switch(rowLayout.context).apply {
            // The checked state is set before the listener is attached, so the initial value does
            // not fire onClick.
            setChecked(isChecked)
            setOnCheckedChangeListener { _, _ ->
                onClick()
            }
            id = rightAlignId
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
        }.also { rowLayout.addView(it) }
    }

    private fun buildLabel(
        rowLayout: RelativeLayout,
        info: String?,
        belowViewId: Int
    ): TextView {
        return TextView(rowLayout.context).apply {
            text = info
            textSize = 14f

            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                // The label is placed under the header whose id the caller passes in. The label
                // itself gets no id.
                addRule(RelativeLayout.BELOW, belowViewId)
            }
        }.also { rowLayout.addView(it) }
    }

    private fun buildHeader(rowLayout: RelativeLayout, someText: String?, rightAlignId: Int): TextView {
        return TextView(rowLayout.context).apply {
            text = someText
            textSize = 16f
            // This fresh id lets a label be laid out below the header.
            id = View.generateViewId()
            // The 8 dp right padding leaves a gap before the control that the header sits to the
            // left of.
            setPadding(0, 0, resources.dpToPx(8), 0)
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.LEFT_OF, rightAlignId)
            }
        }.also {
            rowLayout.addView(it)
        }
    }
}
