package app.delegate

import android.view.View
import io.sentry.protocol.SentryStackFrame
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

/** Functions of TaggedDelegate that nothing in the app calls, kept whole. */
class TaggedDelegateLib {
    /**
     * Builds Sentry stack frames, skipping Sentry's own frames; returns null for a missing or empty trace.
     */
    fun buildSentryStackFrames(elements: Array<StackTraceElement?>?): ArrayList<SentryStackFrame>? {
        val stackFrameList: ArrayList<SentryStackFrame>?
        if (elements != null && elements.isNotEmpty()) {
            stackFrameList = ArrayList()
            for (element in elements) {
                if (element != null) {
                    val className = element.className
                    // Frames from classes under io.sentry. are dropped, except those in the
                    // samples and mobile subpackages.
                    if (!className.startsWith("io.sentry.")
                        || className.startsWith("io.sentry.samples.")
                        || className.startsWith("io.sentry.mobile.")
                    ) {
                        val stackFrame = SentryStackFrame()
                        stackFrame.inApp = isInAppFrame(className)

                        stackFrame.module = className
                        stackFrame.function = element.methodName
                        stackFrame.filename = element.fileName
                        // Negative line numbers leave lineno unset.
                        if (element.lineNumber >= 0) {
                            stackFrame.lineno = element.lineNumber
                        }
                        stackFrame._native = element.isNativeMethod

                        stackFrameList.add(stackFrame)
                    }
                }
            }
            // JVM traces list the innermost call first; reversing puts the outermost call first
            // and the throwing frame last.
            Collections.reverse(stackFrameList)
        } else {
            stackFrameList = null
        }
        return stackFrameList
    }

    /**
     * noOutputDevice is true only when the mapped output status is 1. If putting the field fails,
     * the error is logged and the JSON is returned without it.
     */
    fun getDeviceStateJson(view: View?): JSONObject {
        var noOutputDevice = false
        val json = n6.ViewStateJson.create(0, 0, 0, 0)
        val uiModeManager = com.bumptech.glide.d_2.a_4
        val outputStatus = if (uiModeManager != null && uiModeManager.currentModeType.let { it != 1 && it == 4 }) {
            app.util4.DeviceStatus.outputStatus
        } else {
            2
        }
        when (n6.StatusMappings.outputDevice[g.EnumOrdinals.ordinal(outputStatus)]) {
            1 -> noOutputDevice = true
            else -> {}
        }
        try {
            json.put("noOutputDevice", noOutputDevice)
        } catch (e: JSONException) {
            app.util4.OmidLogger.error("Error with setting output device status", e)
        }
        return json
    }
}
