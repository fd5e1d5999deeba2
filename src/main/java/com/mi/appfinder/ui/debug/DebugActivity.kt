/*
 * A debug screen that binds two toggles, two URL buttons and a key/value form to SearchPrefs.
 * onCreate wires each view to a listener object and seeds both checkboxes from stored preferences.
 * writeDebugValue, also reachable as applyValue, parses a string according to a requested class,
 * stores it and confirms with a toast.
 */
package com.mi.appfinder.ui.debug

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Space
import android.widget.Toast
import app.activity2.BaseActivity
import app.finder.adapter.SearchClickListener
import com.mi.appfinder.R
import app.debug.DebugSwitchListener
import app.debug.UrlInputClickListener
import app.dispatch2.SwitchDispatcher
import app.search.config2.SearchPrefs
import viewcompat.ViewCompatHelper
import viewcompat.ViewCompatHolder

class DebugActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)

        val rootView = findViewById<View>(R.id.root_view)
        // Insets for the root view are handled by a SwitchDispatcher built with 28.
        val insetsListener = SwitchDispatcher(28)
        val viewMap = ViewCompatHolder.viewMap
        ViewCompatHelper.setOnApplyInsetsListener(
            rootView,
            insetsListener
        )

        val editText = findViewById<EditText>(R.id.et_debug_url)
        val touchTargetRight = findViewById<Button>(R.id.btn_normal_url)
        val touchTargetLeft = findViewById<Button>(R.id.btn_debug_url)

        val sandboxModeCheckBox = findViewById<CheckBox>(R.id.checkbox_sandbox_mode)
        val sandboxModeLayout = findViewById<Space>(R.id.cb_sandbox_debug_space)
        // Both the sandbox checkbox and its spacer are forced visible, whatever visibility the
        // layout gives them.
        sandboxModeCheckBox.visibility = View.VISIBLE
        sandboxModeLayout.visibility = View.VISIBLE
        // The stored sandbox flag is applied before the listener is attached, so seeding the box
        // does not fire DebugSwitchListener.
        sandboxModeCheckBox.isChecked = SearchPrefs.isSandboxMode()
        sandboxModeCheckBox.setOnCheckedChangeListener(DebugSwitchListener(0))
        val useMockCheckBox = findViewById<CheckBox>(R.id.checkbox_use_mock_mode)
        // Reads the raw use_mock_mode key with false as the default, so the box starts unchecked
        // when the key is absent.
        useMockCheckBox.isChecked =
            (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("use_mock_mode", false)
        useMockCheckBox.setOnCheckedChangeListener(DebugSwitchListener(1))

        // Both URL buttons share the same EditText and differ only in the mode argument: 0 for the
        // debug button and 1 for the normal one.
        touchTargetLeft.setOnClickListener(UrlInputClickListener(editText, this, 0))
        touchTargetRight.setOnClickListener(UrlInputClickListener(editText, this, 1))

        val debugEditKey = findViewById<EditText>(R.id.et_debug_key)
        val debugEditValue = findViewById<EditText>(R.id.et_debug_value)

        // The generic debug button passes the key and value fields, plus this activity, to a
        // SearchClickListener.
        findViewById<Button>(R.id.btn_debug).setOnClickListener(SearchClickListener(debugEditKey, debugEditValue, this, 7))
    }

    fun writeDebugValue(
        type: Class<*>,
        key: String,
        valueStr: String
    ) {
        val instance = SearchPrefs.getPrefs()

        // Matching is on boxed Java classes. Integer::class.java is java.lang.Integer, so passing
        // the primitive int class falls through to else and the value is stored as a string.
        when (type) {
            Integer::class.java -> {
                // putInt and putLong take the value first and the key second, unlike putBoolean
                // and putString. toInt and toLong throw NumberFormatException on text such as
                // "12a".
                instance.putInt(valueStr.toInt(), key)
            }
            java.lang.Long::class.java -> {
                instance.putLong(valueStr.toLong(), key)
            }
            // Float bypasses the SearchPrefs wrapper and writes through the SharedPreferences
            // editor, and apply() saves asynchronously.
            java.lang.Float::class.java -> {
                (instance.sharedPreferences).edit().putFloat(key, valueStr.toFloat()).apply()
            }
            java.lang.Boolean::class.java -> {
                // toBoolean yields true only for "true" in any letter case; any other text,
                // including "1", stores false.
                instance.putBoolean(key, valueStr.toBoolean())
            }
            else -> {
                instance.putString(key, valueStr)
            }
        }

        // For example, Long with "42" stores 42L, and the toast ends with "(Long)", the simple
        // name of the class.
        val typeStr = type.simpleName
        Toast.makeText(this, "已写入 $key = $valueStr ($typeStr)", Toast.LENGTH_SHORT).show()
    }

    /** The type picker's name for [writeDebugValue]. */
    fun applyValue(type: Class<*>, key: String, valueStr: String) = writeDebugValue(type, key, valueStr)

    companion object {
        const val defaultValue = 0
        const val state = 0
    }
}
