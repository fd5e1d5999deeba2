/*
 * Gathers unrelated callbacks around one delegate object, and each method casts that delegate to
 * the one type it needs, so calling a method on an instance built around a different type throws
 * ClassCastException. Only onMenuModeChange and onMenuItemSelected branch on kind, treating 3 as a
 * JsEngineHolder and any other value as an ActionMenuView. The serializers form one recursive
 * path: serialize picks a writer by runtime type and calls back into itself through
 * serializeCollection and serializeMap for nested values. buildSentryStackFrames likewise relies
 * on isInAppFrame, which needs the delegate to be SentryOptions.
 */
package app.delegate

import android.view.View
import io.sentry.protocol.SentryStackFrame
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd
import app.hermes.JsEngineHolder
import io.sentry.ILogger
import io.sentry.JsonSerializable
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.vendor.gson.stream.JsonWriter
import java.io.IOException
import java.net.InetAddress
import java.net.URI
import java.util.Arrays
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicIntegerArray
import miuix.appcompat.widget.Button
import miuix.smooth.SmoothContainerDrawable2
import app.flags.AppMeasurement
import app.flags.ResponseSink
import camera.capture.StringBuilderFactory

/** Functions of TaggedDelegate that nothing in the app calls, kept whole. */
class TaggedDelegateLib(val delegate: Any?, val kind: Int) {
    /**
     * Builds Sentry stack frames, skipping Sentry's own frames; returns null for a missing or empty trace.
     */
    fun buildSentryStackFrames(elements: Array<StackTraceElement?>?): ArrayList<SentryStackFrame>? {
        // Stays null only for a null or empty array; an array holding nothing but filtered-out
        // frames still gives an empty list.
        val stackFrameList: ArrayList<SentryStackFrame>?
        if (elements != null && elements.isNotEmpty()) {
            stackFrameList = ArrayList()
            for (element in elements) {
                if (element != null) {
                    val className = element.className
                    // Drops Sentry's own frames but keeps its samples and mobile packages:
                    // "io.sentry.Hub" is skipped, while "io.sentry.samples.Main" and
                    // "com.example.Foo" are kept.
                    if (!className.startsWith("io.sentry.")
                        || className.startsWith("io.sentry.samples.")
                        || className.startsWith("io.sentry.mobile.")
                    ) {
                        val stackFrame = SentryStackFrame()
                        // The value can be true, false or null, because isInAppFrame returns null
                        // when no include or exclude prefix matches.
                        stackFrame.inApp = isInAppFrame(className)

                        stackFrame.module = className
                        stackFrame.function = element.methodName
                        stackFrame.filename = element.fileName
                        // A negative line number, which StackTraceElement gives when the line is
                        // unknown, leaves lineno unset instead of storing the negative value.
                        if (element.lineNumber >= 0) {
                            stackFrame.lineno = element.lineNumber
                        }
                        stackFrame._native = element.isNativeMethod

                        stackFrameList.add(stackFrame)
                    }
                }
            }
            // A Java trace starts with the innermost call, so after reversing, the list runs from
            // the outermost caller to the frame that threw.
            Collections.reverse(stackFrameList)
        } else {
            stackFrameList = null
        }
        return stackFrameList
    }

    /**
     * Starts from a JSON object built by create(0, 0, 0, 0) and adds only the noOutputDevice flag;
     * the view argument is not read.
     */
    fun getDeviceStateJson(view: View?): JSONObject {
        var noOutputDevice = false
        val json = n6.ViewStateJson.create(0, 0, 0, 0)
        val uiModeManager = com.bumptech.glide.d_2.a_4
        // The device status is read only when the manager exists and its currentModeType is 4 (the
        // != 1 test adds nothing); otherwise the status 2 is mapped.
        val outputStatus = if (uiModeManager != null && uiModeManager.currentModeType.let { it != 1 && it == 4 }) {
            app.util4.DeviceStatus.outputStatus
        } else {
            2
        }
        // Only a mapped value of 1 sets the flag, so every other status reports false.
        when (n6.StatusMappings.outputDevice[g.EnumOrdinals.ordinal(outputStatus)]) {
            1 -> noOutputDevice = true
            else -> {}
        }
        // A failed put is logged and the object is still returned, in that case without the flag.
        try {
            json.put("noOutputDevice", noOutputDevice)
        } catch (e: JSONException) {
            app.util4.OmidLogger.error("Error with setting output device status", e)
        }
        return json
    }

    /**
     * Returns true only when appId is null or empty and the logger accepts level 3; with any
     * non-empty appId the logger is never consulted.
     */
    fun isLoggingEnabled(): Boolean {
        val measurement = delegate as AppMeasurement

        if (TextUtils.isEmpty(measurement.appId)) {
            val logger = measurement.logger
            AppMeasurement.checkInitialized(logger)
            if (logger.isLoggable(3)) {
                return true
            }
        }

        return false
    }

    override fun onMenuModeChange(menu: m.MenuBuilder) {
        when (kind) {
            // For kind 3 an open overflow menu closes panel 108, and otherwise the panel is opened
            // only after onPreparePanel(0, …) agrees, so a refusing callback leaves the menu
            // closed.
            3 -> {
                val actionBar = delegate as JsEngineHolder
                val overflowShowing = actionBar.decorToolbar.toolbar.isOverflowMenuShowing()
                val callback = actionBar.windowCallback
                if (overflowShowing) {
                    callback.onPanelClosed(108, menu)
                } else if (callback.onPreparePanel(0, null, menu)) {
                    callback.onMenuOpened(108, menu)
                }
            }

            else -> {
                // For other kinds the change only goes to the ActionMenuView's callback, and
                // nothing happens if none is set.
                val callback = (delegate as ActionMenuView).mMenuBuilderCallback
                if (callback != null) {
                    callback.onMenuModeChange(menu)
                }
            }
        }
    }

    override fun onMenuItemSelected(menu: m.MenuBuilder, item: MenuItem): Boolean {
        when (kind) {
            // Kind 3 never consumes a selection.
            3 -> return false
            else -> {
                val listener = (delegate as ActionMenuView).mOnMenuItemClickListener
                var handled = false
                if (listener != null) {
                    // Requires the click listener to be a ListenerWrapper around a Toolbar. The
                    // toolbar's menu host helper gets the item first, and only if it declines does
                    // the toolbar's own item listener, unwrapped down to the JsEngineHolder window
                    // callback, receive it as feature 0.
                    val toolbar = (listener as app.bridge.ListenerWrapper).target as Toolbar
                    val consumed = if (toolbar.mMenuHostHelper.onMenuItemSelected(item)) {
                        true
                    } else {
                        val itemClickListener = toolbar.mOnMenuItemClickListener
                        if (itemClickListener != null) {
                            ((itemClickListener as app.hermes.CallbackAdapter).target as JsEngineHolder)
                                .windowCallback.wrapped.onMenuItemSelected(0, item)
                        } else {
                            false
                        }
                    }
                    if (consumed) {
                        handled = true
                    }
                }
                // Stays false when the ActionMenuView has no click listener.
                return handled
            }
        }
    }

    /**
     * Never asks to be shown, and setShowing ignores its argument.
     */
    override fun shouldShow() = false

    override fun setShowing(showing: Boolean) {}

    /**
     * Prefers the config of the state for index. If that is missing but the state has a fallback,
     * a new SharedDelegate of type 0 that targets the fallback is returned. It returns null when
     * the button's n is null or neither is present.
     */
    override fun findAdForPosition(index: Boolean): Ad.SharedDelegate? {
        val button = delegate as Button
        val stateList = button.n ?: return null
        val state = stateList.getState(index)
        var result: Ad.SharedDelegate? = state?.config
        val fallback = button.n.getState(index)?.fallback
        if (result == null && fallback != null) {
            result = Ad.SharedDelegate('\u0000', 1)
            result.type = 0
            result.target = fallback
        }
        return result
    }

    override fun bindAd(nativeAd: Ad.SharedDelegate) {
        // Ad events for the native ad go through a CallbackAdapter of kind 18 that wraps nativeAd.
        val adPresenter = app.hermes.CallbackAdapter(nativeAd, 18)
        (this.delegate as NativeAd).setAdEventListener(adPresenter)
    }

    override fun registerViewForInteraction(view: View) {
        (this.delegate as NativeAd).registerViewForInteraction(view)
    }

    override fun attachView(v: View) = (this.delegate as CustomViewController).attachView(v)

    override fun registerListener(dialog: miuix.appcompat.app.AlertDialogBuilder) = (this.delegate as CustomViewController).register(dialog)

    /**
     * The parent context is not passed on, so the controller builds its view on its own.
     */
    override fun createView(parent: Context): View? {
        return (delegate as CustomViewController).createView()
    }

    /**
     * Stores the flag in the button's q, then fades only the inner background. For a LayerDrawable
     * that is layer 0, unwrapped once more through a() when it is a SmoothContainerDrawable2, and
     * other layers keep their alpha. With enabled true that layer gets alpha 0, and with false it
     * gets 255. Without any background nothing is invalidated.
     */
    override fun setHighlightEnabled(enabled: Boolean) {
        val button = this.delegate as Button
        button.q = enabled

        var background: Drawable? = button.background
        if (background != null) {
            if (background is LayerDrawable) {
                background = background.getDrawable(0)
                if (background is SmoothContainerDrawable2) {
                    background = background.a()
                }
            }
            if (background != null) {
                background.alpha = if (!button.q) 255 else 0
            }
            button.invalidate()
        }
    }

    override fun isButtonFlagSet() = (delegate as Button).j

    /**
     * Always null.
     */
    override fun getBackground(): Drawable? {
        return null
    }

    /**
     * Include prefixes win over exclude prefixes, and a null or empty class name counts as in-app.
     * Example: with includes ["com.app."] and excludes ["com."], "com.app.Main" gives true,
     * "com.other.X" gives false and "org.Y" gives null.
     */
    fun isInAppFrame(className: String?): Boolean? {
        return if (className != null && className.isNotEmpty()) {
            val sentryOptions = delegate as SentryOptions
            for (prefix in sentryOptions.inAppIncludes) {
                if (className.startsWith(prefix)) {
                    return true
                }
            }
            for (prefix in sentryOptions.inAppExcludes) {
                if (className.startsWith(prefix)) {
                    return false
                }
            }
            null
        } else {
            true
        }
    }

    /**
     * Runs under the session lock, and the opener is always stopped. Logging and finishClose
     * follow only when the state's ordinal is 4, 5 or 6 and the failure is not a cancellation, so
     * a cancelled open leaves the session's state to others.
     */
    override fun onFailure(t: Throwable) {
        val session = delegate as StringBuilderFactory
        synchronized(session.sessionLock) {
            session.sessionOpener.stop()
            val state = g.EnumOrdinals.ordinal(session.state)
            if ((state == 4 || state == 5 || state == 6) && t !is CancellationException) {
                W.CameraLogger.log(
                    "CaptureSession",
                    "Opening session with fail " + camera.capture.CaptureSessionStates.toName(session.state),
                    t
                )
                session.finishClose()
            }
        }
    }

    override fun onSuccess(result: Any?) {}

    /**
     * With an empty appId the error is logged only when a measurement exists, and with no
     * measurement the event is dropped silently. A non-empty appId hands the event to the sink's
     * scheduler as a UriTask of kind 7.
     */
    override fun logEvent(appId: String?, eventName: String?, params: Bundle?) {
        val empty = TextUtils.isEmpty(appId)
        val sink = delegate as ResponseSink
        if (empty) {
            val measurement = sink.measurement
            if (measurement != null) {
                val logger = measurement.logger
                AppMeasurement.checkInitialized(logger)
                logger.errorLog.log(eventName, "AppId not known when logging event")
                return
            }
        } else {
            sink.scheduler().execute(E6.UriTask(this, appId, eventName, params, 7))
        }
    }

    /**
     * The order of the checks matters. Char comes before String, JsonSerializable comes before
     * Collection and Map so that such types write themselves, and Collection comes before the
     * array check. A failed Date or TimeZone conversion writes null instead of throwing.
     */
    @Throws(IOException::class)
    fun serialize(writer: app.dispatch5.JsonObjectWriter, logger: ILogger, value: Any?) {
        val jsonWriter = writer.jsonWriter as JsonWriter
        if (value == null) {
            jsonWriter.nullValue()
        } else if (value is Char) {
            writer.value(Character.toString(value))
        } else if (value is String) {
            writer.value(value)
        } else if (value is Boolean) {
            writer.value(value)
        } else if (value is Number) {
            writer.value(value)
        } else if (value is Date) {
            try {
                writer.value(com.bumptech.glide.c_2.p(value))
            } catch (e: Exception) {
                logger.log(SentryLevel.ERROR, "Error when serializing Date", e)
                jsonWriter.nullValue()
            }
        } else if (value is TimeZone) {
            try {
                writer.value(value.id)
            } catch (e: Exception) {
                logger.log(SentryLevel.ERROR, "Error when serializing TimeZone", e)
                jsonWriter.nullValue()
            }
        } else if (value is JsonSerializable) {
            value.serialize(writer, logger)
        } else if (value is Collection<*>) {
            serializeCollection(writer, logger, value)
        } else if (value.javaClass.isArray) {
            // Any array, primitive arrays included, is read element by element through reflection
            // into a list, so intArrayOf(1, 2) is written as [1,2].
            serializeCollection(writer, logger, List(java.lang.reflect.Array.getLength(value)) { java.lang.reflect.Array.get(value, it) })
        } else if (value is Map<*, *>) {
            serializeMap(writer, logger, value)
        } else if (value is Locale) {
            writer.value(value.toString())
        } else if (value is AtomicIntegerArray) {
            // Each slot is read separately, so concurrent writes can yield a list that never
            // existed as a whole.
            val length = value.length()
            val list = ArrayList<Any?>(length)
            for (index in 0 until length) {
                list.add(value.get(index))
            }
            serializeCollection(writer, logger, list)
        } else if (value is AtomicBoolean) {
            writer.value(value.get())
        } else if (value is URI) {
            writer.value(value.toString())
        } else if (value is InetAddress) {
            writer.value(value.toString())
        } else if (value is UUID) {
            writer.value(value.toString())
        } else if (value is Currency) {
            writer.value(value.toString())
        } else if (value is Calendar) {
            // A Calendar goes out as a JSON object of the map that io.sentry.util.a.a builds from
            // it.
            serializeMap(writer, logger, io.sentry.util.a.a(value))
        } else if (value.javaClass.isEnum) {
            writer.value(value.toString())
        } else {
            try {
                // Unknown types are converted by the delegate, read as an Ad.SharedDelegate, and
                // the result goes through serialize again. Any exception writes the string
                // "[OBJECT]" instead.
                serialize(writer, logger, (delegate as Ad.SharedDelegate).toSerializable(logger, value))
            } catch (e: Exception) {
                logger.log(SentryLevel.ERROR, "Failed serializing unknown object.", e)
                writer.value("[OBJECT]")
            }
        }
    }

    /**
     * Opens the array on the underlying writer itself. Any pending name is written first,
     * beforeValue places the separator, and then scope 1 is pushed, doubling a full stack (32
     * slots become 64). That scope is the one h(']', 1, 2) expects when closing.
     */
    @Throws(IOException::class)
    fun serializeCollection(writer: app.dispatch5.JsonObjectWriter, logger: ILogger, collection: Collection<*>) {
        val jsonWriter = writer.jsonWriter as JsonWriter
        // Opens the array directly on the underlying writer.
        jsonWriter.writeDeferredName()
        jsonWriter.beforeValue()
        val size = jsonWriter.stackSize
        val stack = jsonWriter.stack
        if (size == stack.size) {
            jsonWriter.stack = Arrays.copyOf(stack, size * 2)
        }
        jsonWriter.stack[jsonWriter.stackSize++] = 1
        jsonWriter.out.write(91)
        for (item in collection) {
            serialize(writer, logger, item)
        }
        jsonWriter.h(']', 1, 2)
    }

    /**
     * Only String keys are written, in the map's iteration order, and entries with any other key
     * are skipped together with their values.
     */
    @Throws(IOException::class)
    fun serializeMap(writer: app.dispatch5.JsonObjectWriter, logger: ILogger, map: Map<*, *>) {
        writer.beginObject()
        for (key in map.keys) {
            if (key is String) {
                writer.name(key)
                serialize(writer, logger, map[key])
            }
        }
        writer.endObject()
    }

    /**
     * Uses its own kind argument, not the instance's kind. Only 22 looks up a device quirk, and
     * every other value gives null.
     */
    fun quirkFor(kind: Int): Any? = when (kind) {
            22 -> x.a.DeviceQuirks.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
        else -> null
    }

    /**
     * Wraps value in an Ad.SharedDelegate and uses kind 4.
     */
    constructor(value: Int) : this(Ad.SharedDelegate(value), 4)
}
