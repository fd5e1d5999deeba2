/*
 * Wraps one untyped delegate object and implements many unrelated callback, factory and reader
 * interfaces over it. Each method that needs the delegate casts it to the one type it expects and
 * forwards the call. Which methods work therefore depends on what the constructor stored. The
 * ByteBuffer constructor enables the reading methods, the (mode, flag) constructor builds its own
 * delegate, and the no-argument constructor leaves it null. A wrong or missing delegate fails at
 * call time, when the cast throws, not at construction.
 */
package app.config

import accessibility.ViewCommand
import app.registry.AiAnswerConfig
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Process
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.ViewConfigurationCompat
import android.webkit.WebView
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import assembly.ParserSpec
import blocks.BlockConfig
import boundary.BoundaryReflection
import camera.CloseableHandle
import camera.ConfigBuilder
import camera2.ConfigBundle
import camera2.ValueFactory
import cameraimpl.MutableConfig
import cameraimpl.MutableOptions
import cameraimpl.OptionsBundle
import cameraimpl.ReadableConfig
import camerainterop.OptionVisitor
import com.google.common.base.SplittingIterator
import com.google.common.base.SplitterStrategy
import com.google.common.base.Splitter
import com.google.common.util.concurrent.ListenableFuture
import com.mi.appfinder.ui.config.remote.HintConfigManager as RemoteServerConfigFetcher
import com.mi.appfinder.ui.config.remote.RemoteConfigResponseHandler
import app.finder3.AppFinderHelper
import encoders.JsonEncoderConfig
import encoders.JsonValueWriter
import eventstore.EventSchemaManager
import executors.AppExecutors
import app.flags.FlagValueSupplier
import flinging.FlingTarget
import flow.MutableStateHolder
import flowcollect.ValueCollector
import functions.ValueFunction
import futures.AsyncTransform
import futures.FutureValues
import futures.ResultCallback
import app.gradient.GradientKeyframe
import app.gradient.GradientParser as SettingsJsonTransform
import http.HttpCall
import http.HttpCallback
import http.HttpResponse
import imageheader.ByteReader
import imageheader.EndOfFileException
import injection.InstanceHolder
import injection.InstanceProvider
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.v_2
import io.sentry.NoOpLogger
import io.sentry.OutboxEnvelopeSender
import io.sentry.SendFireAndForgetFactory
import java.io.File
import java.io.IOException
import java.io.StringWriter
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.HashSet
import loaders.ContentUriLoader
import loaders.Loader
import loaders.LoaderFactory
import loaders.LoaderRegistry
import loaders.UriFetcherFactory
import miuix.pickerwidget.widget.NumberPicker
import miuix.pickerwidget.widget.TimePicker
import miuix.preference.BaseCheckBoxPreference
import miuix.preference.RadioButtonPreference
import miuix.preference.RadioSetPreferenceCategory
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.json.JSONException
import org.json.JSONObject
import io.sentry.OutboxSender
import pager.SuggestionPager
import feature.registry.ParserOptions
import parser.ParserStyle
import picker.ValueChangeListener
import preferencedialog.ContentViewFactory
import preferencedialog.DialogDecorator
import preferencedialog.DialogInitializer
import app.delegate.PreferenceCheckListener
import preferences.CheckStateListener
import querypool.PooledQuery
import app.settings.AutoSuggestCache
import sqlite.BindableStatement
import sqlite.SqliteQuery
import app.media.MultiServiceProvider
import webview.WebViewFactoryBridge

class DelegatingAdapter : ConfigBuilder, ResultCallback, ViewCommand, SqliteQuery, LoaderFactory,
    UriFetcherFactory, AsyncTransform, ByteReader, InstanceProvider, WebViewFactoryBridge, ValueFactory,
    CheckStateListener, FlingTarget, SplitterStrategy, HttpCallback, DialogInitializer, ContentViewFactory,
    ValueChangeListener, SendFireAndForgetFactory {

    /**
     * This is the only per-instance state; it is public and mutable, so the methods that read it
     * see whatever was assigned last.
     */
    @JvmField
    var delegate: Any? = null

    constructor(delegate: Any?) {
        this.delegate = delegate
    }

    // Mode 1 starts from empty camera options, mode 29 from a Sentry helper, any other mode from an empty set.
    constructor(mode: Int, flag: Boolean) {
        // The flag argument is not read. fromConfig passes mode 1, so its adapter wraps a
        // MutableOptions, which is the type createSource casts to.
        val htmlContext = when (mode) {
            1 -> {
                MutableOptions.create()
            }
            29 -> {
                v_2(NoOpLogger.getInstance())
            }
            else -> {
                HashSet<Any?>()
            }
        }
        delegate = htmlContext
    }

    // Reads the wrapped buffer as big-endian data.
    constructor(buffer: ByteBuffer) {
        this.delegate = buffer
        // ByteBuffer.order changes the buffer object itself, so any other holder of the same
        // buffer also reads big-endian afterwards.
        buffer.order(ByteOrder.BIG_ENDIAN)
    }

    /**
     * The delegate stays null here, so it must be assigned before calling any method that casts
     * it.
     */
    constructor()

    /**
     * On failure the delegate is closed as a CloseableHandle; onSuccess is empty, so this adapter
     * does not close it on success.
     */
    override fun onFailure(e: Throwable) {
        (delegate as CloseableHandle).close()
    }

    /**
     * The isFetching flag is cleared here and also in onResponse, so it is reset on both outcomes
     * of the HTTP call.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        AppLog.info(
            "RemoteServerConfigFetcher",
            "${Process.myPid()}-${Thread.currentThread().name}: fetchRemoteServerConfig()--onFailure()"
        )
        AppLog.warn("RemoteServerConfigFetcher", "onFailure() FAIL:" + e.message)
        (delegate as RemoteServerConfigFetcher).isFetching = false
    }

    /**
     * The parameter is the value being encoded. It is written with the indent, separator,
     * null-dropping and HTML-escaping settings read from the JsonEncoderConfig delegate, then
     * finished and flushed into the StringWriter.
     */
    fun serialize(writer: Any?): String {
        val stringWriter = StringWriter()
        try {
            val delegate = delegate as JsonEncoderConfig

            val jsonWriter = JsonValueWriter(
                stringWriter,
                delegate.indent,
                delegate.separator,
                delegate.dropNullables,
                delegate.escapeHtml
            )

            jsonWriter.write(writer)
            jsonWriter.finish()
            jsonWriter.output.flush()
        } catch (e: IOException) {
            // Write errors are ignored; whatever was written so far is returned.
        }
        return stringWriter.toString()
    }

    /**
     * Requires the delegate to be a ContentResolver; each call builds a new fetcher for the given
     * uri.
     */
    override fun openFetcher(
        uri: Uri
    ): com.bumptech.glide.load.data.DataFetcher<Any> {
        return com.bumptech.glide.load.data.DelegatingLocalUriFetcher(
            delegate as ContentResolver,
            uri,
            1
        )
    }

    /**
     * Forwards to k1 on the category; when k1 is null the elvis operator returns true, so the
     * change is accepted.
     */
    override fun onCheckChanged(
        preference: BaseCheckBoxPreference?,
        newValue: Boolean?
    ): Boolean {
        return (delegate as RadioSetPreferenceCategory).k1?.onCheckChanged(
            preference,
            newValue
        ) ?: true
    }

    override fun getSqlText(): String? {
        val popupQuery = ((delegate) as PooledQuery).sql
        return popupQuery
    }


    /**
     * Only settings_version 3 uses AppFinderHelper; any other value, for example 2, is logged and
     * handled by MultiServiceProvider instead. getInt throws JSONException when the key is missing
     * or not numeric, and that exception propagates to the caller.
     */
    @Throws(JSONException::class)
    fun parseSettings(
        json: JSONObject
    ): GradientKeyframe {
        val settingsVersion = json.getInt("settings_version")

        val settingsJsonTransform: SettingsJsonTransform = when (settingsVersion) {
            3 -> {
                AppFinderHelper(1)
            }
            else -> {
                Log.e(
                    "FirebaseCrashlytics",
                    "Could not determine SettingsJsonTransform for settings version $settingsVersion. Using default settings values.",
                    null
                )
                MultiServiceProvider(1)
            }
        }

        val transform = settingsJsonTransform.parse(
            delegate as FlagValueSupplier,
            json
        )

        val gradientKeyframe = transform
        return gradientKeyframe
    }

    override fun resolveSource(): MutableConfig {

        throw NullPointerException()
    }

    /**
     * The function runs synchronously on the calling thread before the already-completed future is
     * built, so an exception it throws propagates out of apply rather than failing the returned
     * future.
     */
    override fun apply(input: Any?): ListenableFuture<*> {
        return FutureValues.immediate((delegate as ValueFunction).apply(input))
    }

    /**
     * The fields are read in one order but passed to ParserOptions in another: header, body,
     * footer, larger block, inline style, block style, AI answer. Keep that argument order when
     * editing. Each cast throws if a field holds a different type.
     */
    override fun buildSnapshot(): Any {
        val delegate = delegate as ParserSpec

        val headerConfig = delegate.headerConfig as BlockConfig
        val inlineStyle = delegate.inlineStyle as ParserStyle
        val blockStyle = delegate.blockStyle as ParserStyle
        val bodyConfig = delegate.bodyConfig as BlockConfig
        val footerConfig = delegate.footerConfig as BlockConfig
        val largerBlockConfig = delegate.largerBlockConfig as BlockConfig
        val aiAnswerConfig = delegate.aiAnswerConfig as AiAnswerConfig

        return ParserOptions(
            headerConfig,
            bodyConfig,
            footerConfig,
            largerBlockConfig,
            inlineStyle,
            blockStyle,
            aiAnswerConfig
        )
    }

    /**
     * The object returned by the factory delegate is adapted to the boundary interface by
     * BoundaryReflection.castTo before it is returned.
     */
    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface {
        return BoundaryReflection.castTo(
            WebViewProviderBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).createWebView(webView)
        ) as WebViewProviderBoundaryInterface
    }

    /**
     * The outbox path comes from the delegate's own options, while the logger, reader, serializer
     * and timeout come from the options argument. A null path, or one that hasValidPath rejects,
     * logs an error and returns null.
     */
    override fun create(
        options: SentryAndroidOptions
    ): OutboxSender? {
        val outboxPath = ((delegate
                as io.sentry.android.core.i_2).options as SentryAndroidOptions).outboxPath
        if (outboxPath != null && SendFireAndForgetFactory.hasValidPath(outboxPath, options.logger)) {
            val envelopeSender = OutboxEnvelopeSender(
                options.envelopeReader,
                options.serializer,
                options.logger,
                options.flushTimeoutMillis
            )
            val logger = options.logger
            val file = File(outboxPath)
            return OutboxSender(logger, outboxPath, envelopeSender, file)
        }
        options.logger.log(SentryLevel.ERROR, "No outbox dir path is defined in options.")
        return null
    }

    override fun initDialog(dialogBuilder: miuix.appcompat.app.AlertDialogBuilder?) {
        DialogDecorator(
            (delegate
                    as PreferenceCheckListener).context,
            dialogBuilder
        )
    }

    override fun isEnabled(): Boolean {
        return true
    }

    // Big-endian: the first byte read is the high byte.
    @Throws(EndOfFileException::class)
    override fun readUint16(): Int {
        // For example, the bytes 0x01 and 0x02 give 0x0102, which is 258. If only one byte
        // remains, that byte is consumed before the second read throws EndOfFileException.
        val byte1 = readUnsignedByte().toInt() shl 8
        val byte2 = readUnsignedByte().toInt()
        val unsignedShort = byte1 or byte2
        return unsignedShort
    }

    /**
     * Each call builds a new EventSchemaManager from the holder's Context and the shared
     * SCHEMA_VERSION.
     */
    override fun get(): Any {
        val context = (delegate as InstanceHolder).instance as Context
        val version = EventSchemaManager.SCHEMA_VERSION
        return EventSchemaManager(context, "com.google.android.datatransport.events", version)
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return BoundaryReflection.castTo(
            StaticsBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).statics
        ) as StaticsBoundaryInterface
    }

    override fun getSupportedFeatures(): Array<String> {
        return (delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    /**
     * The skip is clamped to what remains: with 10 bytes left and n = 25, the position advances by
     * 10 and 10 is returned. Calling position through Buffer binds the call to the Buffer method
     * rather than the covariant ByteBuffer override added in Java 9.
     */
    override fun skipBytes(n: Long): Long {
        val byteBuffer = delegate as ByteBuffer
        val skipped = minOf(byteBuffer.remaining().toLong(), n).toInt()
        (byteBuffer as Buffer).position(byteBuffer.position() + skipped)
        return skipped.toLong()
    }

    /**
     * Masking with 0xFF turns a signed byte such as -1 into 255, so results range over 0 to 255.
     */
    @Throws(EndOfFileException::class)
    override fun readUnsignedByte(): Short {
        val byteBuffer = delegate as ByteBuffer
        if (byteBuffer.remaining() < 1) {
            throw EndOfFileException()
        }
        val byteVal = byteBuffer.get().toInt() and 0xFF
        return byteVal.toShort()
    }

    /**
     * The target index is the passed ViewPager2's current item plus one. d is called only when x
     * is set, yet true is returned either way.
     */
    override fun advancePage(v: View?): Boolean {
        val i = (v as ViewPager2).getCurrentItem() + 1
        val delegate = (delegate
                as AutoSuggestCache).viewPager as SuggestionPager
        if (delegate.x) {
            delegate.d(
                i,
                true,
                false
            )
        }
        return true
    }

    /**
     * Each call returns a new SplittingIterator over str with this adapter passed as its first
     * argument; the delegate is not used.
     */
    override fun l(
        text: Splitter,
        str: CharSequence
    ): Iterator<*> {
        val iterator = SplittingIterator(
            this,
            text,
            str,
            0
        )
        return iterator
    }

    /**
     * A zero velocity is rejected with false. Otherwise any running scroll is stopped first, and
     * the velocity is truncated toward zero for fling, so 1234.7 becomes 1234.
     */
    override fun scrollVertically(i: Float): Boolean {
        if (i == 0.0f) {
            return false
        }
        abortScroll()
        (delegate as NestedScrollView)
            .fling((i.toInt()))
        return true
    }

    /**
     * The context argument is ignored; the listener creates the view itself.
     */
    override fun createContentView(context: Context): View? {
        return (delegate as PreferenceCheckListener).onCreateContentView()
    }

    /**
     * isFetching is cleared before the response is inspected. Only a successful response with a
     * non-null body is handed to RemoteConfigResponseHandler on the background executor, so
     * parsing happens off the callback thread. Every other case is only logged.
     */
    override fun onResponse(call: HttpCall, response: HttpResponse) {
        AppLog.info(
            "RemoteServerConfigFetcher",
            "${Process.myPid()}-${Thread.currentThread().name}: fetchRemoteServerConfig()--onResponse()"
        )
        (delegate as RemoteServerConfigFetcher).isFetching = false
        val body = response.body
        if (response.isSuccessful() && body != null) {
            val fetcher = delegate as RemoteServerConfigFetcher
            AppLog.info("RemoteServerConfigFetcher", "handleResponse()")
            AppExecutors.background.execute(RemoteConfigResponseHandler(fetcher, body))
        } else {
            AppLog.warn(
                "RemoteServerConfigFetcher",
                "onResponse() FAIL:[code]" + response.code + "[message]" + response.message + "[toString]" + response
            )
        }
    }

    override fun onSuccess(result: Any?) {
    }

    /**
     * Reads into the start of target and returns the count: with 3 bytes left and numElems = 8, it
     * returns 3. Zero remaining bytes, or numElems = 0, returns -1.
     */
    override fun readBytes(numElems: Int, target: ByteArray): Int {
        val byteBuffer = delegate as ByteBuffer
        val readLen = minOf(numElems, byteBuffer.remaining())
        if (readLen == 0) {
            return -1
        }
        byteBuffer.get(target, 0, readLen)
        return readLen
    }

    /**
     * A RadioButtonPreference sets the category's checked state from e1 before the click is
     * forwarded to k1, when k1 is present.
     */
    override fun onClick(preference: BaseCheckBoxPreference?) {
        val context = delegate as RadioSetPreferenceCategory
        if (preference is RadioButtonPreference) {
            val newChecked = preference.e1
            context.setChecked(newChecked)
        }
        context.k1?.onClick(preference)
    }

    // Binding types: 1 long, 2 double, 3 string, 4 blob, 5 null.
    override fun bindTo(statement: BindableStatement) {
        val query = delegate as PooledQuery
        val length = query.bindingTypes.size
        // SQLite parameters are 1-based, so the loop starts at index 1 and slot 0 of the arrays is
        // never bound. A type outside 1 to 5 binds nothing, and a null string or blob in a slot
        // marked 3 or 4 throws at the !! operator.
        for (i in 1 until length) {
            when (query.bindingTypes[i]) {
                1 -> statement.bindLong(i, query.longBindings[i])
                2 -> statement.bindDouble(i, query.doubleBindings[i])
                3 -> statement.bindString(i, query.stringBindings[i]!!)
                4 -> statement.bindBlob(i, query.blobBindings[i]!!)
                5 -> statement.bindNull(i)
            }
        }
    }

    /**
     * Returns the negated scaled vertical scroll factor for the view's context, so its sign is
     * opposite to the platform value.
     */
    override fun getScrollFactor(): Float {
        val delegate = delegate as NestedScrollView
        val v: Float = -ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(delegate.context), delegate.context)
        return v
    }

    /**
     * A change between 11 and 12 in either direction while g is false flips h and calls b; a is
     * called after every change, whether or not h flipped.
     */
    override fun onPickerChanged(
        picker: NumberPicker?,
        oldVal: Int,
        newVal: Int
    ) {
        val delegate = delegate as TimePicker
        if (!delegate.g && (oldVal == 11 && newVal == 12 || oldVal == 12 && newVal == 11)) {
            delegate.h = delegate.h.not()
            delegate.b()
        }

        delegate.a()
    }

    override fun bindView(preferenceView: View?) {
        (delegate as PreferenceCheckListener).onBindView(preferenceView)
    }

    /**
     * The registry is not used; the returned loader is given this adapter.
     */
    override fun createCallbacks(registry: LoaderRegistry): Loader {
        return ContentUriLoader(this)
    }

    override fun abortScroll() {
        // The scroller is private; a zero smooth scroll replaces the running fling.
        (delegate as NestedScrollView).smoothScrollBy(0, 0)
    }

    /**
     * Requires the MutableOptions delegate that the mode 1 constructor or fromConfig produces; it
     * is passed through OptionsBundle.copyOf.
     */
    fun createSource(): ConfigBundle {
        return ConfigBundle(
            OptionsBundle.copyOf((delegate
                    as MutableOptions)),
            1
        )
    }

    /**
     * The Nothing return type means this function never returns normally; it ends only when
     * collect throws, for example on cancellation.
     */
    suspend fun collectValues(
        values: ValueCollector
    ): Nothing {
        val delegate = delegate as MutableStateHolder
        delegate.collect(values)
    }

    companion object {

        @Volatile
        @JvmField
        var sharedInstance: DelegatingAdapter? = null

        /**
         * Starts from an adapter with empty MutableOptions and passes it, together with the
         * config, to OptionVisitor, which config.visitOptions then runs.
         */
        @JvmStatic
        fun fromConfig(config: ReadableConfig): DelegatingAdapter {
            val adapter = DelegatingAdapter(1, false)
            config.visitOptions(OptionVisitor(0, adapter, config))
            return adapter
        }
    }
}
