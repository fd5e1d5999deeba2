package androidx.activity

import app.cache.base.SearchSourceUpland

import viewtree.ViewTag

import serialization.SerializationUtil
import serializercache.PluginSerializers
import typeargs.CoroutineUtils
import app.util6.AppUtils
import app.search.config.ColumnFactory
import shared.DescriptorInitializer

import stats.StatsEvent
import app.cache.base.SearchTracerBase
import logging.Logger2

import app.search5.DefaultPackages
import app.search5.PrefsStore

import channels.ChannelConstants
import channels.ChannelWithOverflow

import core.Factory

import workconfig.WorkLimits

import components.AnimationSource
import components.DrawableEncoder

import pool.ArrayStore
import pool.BitmapStore

import assets.AssetDescriptorSource
import assets.AssetSource

import bitmap.BitmapSampler
import bitmap.BitmapWriter
import bitmap.DecoderAdapter
import bitmap.FrameBitmapDecoder
import bitmap.FrameDecoder
import bitmap.PassThroughDecoder
import bitmap.PlatformDecoder
import bitmap.PrimaryHeaderParser
import bitmap.SampledDecoder
import bitmap.SecondaryHeaderParser

import gif.GifBufferDecoder
import gif.GifImage
import gif.GifStreamDecoder

import decode.Decoder

import animation.AnimatedDecoder
import animation.UriDrawableDecoder

import encode.ByteTranscoder
import transcode.GifBytesTranscoder

import model.ContextAssetFactory
import model.ContextResourceFactory
import model.FileLoaderFactory
import model.ResourcesFactory
import model.SimpleFactory
import model.UriStreamFactory
import model.UrlModel

import loaders.StreamFactory
import rewind.RewinderFactory
import resource.ContextUriFactory
import resource.ResourceStreamFactory
import uris.LoaderFactory
import descriptors.DescriptorFactory
import media.MediaStoreFactory
import files.FileDescriptorFactory
import urls.UrlStreamFactory
import drawables.DrawableTranscoder
import video.BufferInitializer
import gifencode.GifWriter
import frames.FrameSequence
import errors.Failures
import modules.RegistryInitializer

import input.ByteSource
import output.ByteSink

import beans.BeanUtils
import inclusion.NonEmptyMarker
import introspect.AnnotatedGetter

import animatable.SearchResultA
import animatable.SearchResultB
import keyframes.KeyFrameBuilder
import keyframes.KeyFrameFactory
import display.FrameRate
import gradient.KeyFrameMerge
import colors.KeyFrame
import spans.KeyframeSpan
import json.BufferedJsonSource
import json.JsonSource
import composition.Composition

import render.RenderController

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.provider.Telephony
import android.telecom.TelecomManager
import android.view.View
import android.view.ViewGroup

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.WorkDatabase

import com.bumptech.glide.c_2

import com.fasterxml.jackson.databind.JavaType

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.net.URL
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import kotlin.reflect.KType

import kotlinx.serialization.KSerializer

object x_2 : Factory {
    @JvmField
    var enabled = false

    @JvmStatic
    fun storeSmsAction(context: Context, prefs: PrefsStore, defaults: DefaultPackages) {
        val configuredSmsApp = Telephony.Sms.getDefaultSmsPackage(context)
        // The number is a sample, used only to build the intent for resolution.
        val (pkg, iconUri, origComponent) = buildContactAction(
            context, defaults, smsIntent("8005551234"), 2131231610, configuredSmsApp,
        )
        prefs.putString2("contact_actions_sms_package", pkg)
        prefs.putString2("contact_actions_sms_icon_uri", iconUri.toString())
        prefs.putString2("contact_actions_sms_component", origComponent)
    }

    @JvmStatic
    fun storeWhatsAppAction(context: Context, prefs: PrefsStore) {
        val match = c_2.D(
            context, "com.whatsapp", whatsAppIntent("fake_convo_id"),
        )
        val whatsAppPkg = match?.activityInfo?.applicationInfo?.packageName
        val icon = match?.activityInfo?.iconResource ?: 0
        val origComponent = match?.activityInfo
            ?.let { ComponentName(it.packageName, it.name).flattenToShortString() }
        // The WhatsApp entries are stored only when the match has a package, a non-zero icon and a
        // component. Otherwise both entries are cleared so no earlier value lingers.
        if (whatsAppPkg != null && icon != 0 && origComponent != null) {
            prefs.putString2(
                "contact_actions_whatsapp_icon_uri",
                c_2.w(whatsAppPkg, icon).toString(),
            )
            prefs.putString2("contact_actions_whatsapp_component", origComponent)
        } else {
            prefs.putString2("contact_actions_whatsapp_icon_uri", null)
            prefs.putString2("contact_actions_whatsapp_component", null)
        }
    }

    /** Shared builder for contact-action default-app resolution. */
    @JvmStatic
    fun buildContactAction(
        context: Context, defaults: DefaultPackages, intent: Intent, fallbackIcon: Int,
        configuredApp: String?,
    ): Triple<String?, Uri, String?> {
        val match = c_2.D(context, configuredApp, intent)
        return if (match != null) {
            val activityInfo = match.activityInfo
            val origPkg = activityInfo?.applicationInfo?.packageName
            // The resolved activity's icon is used only when it has a package and a non-zero icon
            // resource. Otherwise this app's fallback icon is used.
            val iconUri =
                if (origPkg != null && (activityInfo?.iconResource ?: 0) != 0) c_2.w(origPkg, match.activityInfo.iconResource)
                else c_2.w(context.packageName, fallbackIcon)
            val origComponent = match.activityInfo
                ?.let { ComponentName(it.packageName, it.name).flattenToShortString() }
            // A resolved activity without package info still falls back to the default contacts
            // package.
            Triple(origPkg ?: defaults.defaultContactsPackage, iconUri, origComponent)
        } else {
            // When nothing resolves, the default contacts package and fallback icon are stored
            // with no component.
            Triple(
                defaults.defaultContactsPackage,
                c_2.w(context.packageName, fallbackIcon),
                null,
            )
        }
    }

    @JvmStatic
    fun storeDialerAction(context: Context, prefs: PrefsStore, defaults: DefaultPackages) {
        val configuredDialerApp =
            context.getSystemService(TelecomManager::class.java).defaultDialerPackage
        val (pkg, iconUri, origComponent) = buildContactAction(
            context, defaults, dialIntent("8005551234"), 2131231591, configuredDialerApp,
        )
        prefs.putString2("contact_actions_dialer_package", pkg)
        prefs.putString2("contact_actions_dialer_icon_uri", iconUri.toString())
        prefs.putString2("contact_actions_dialer_component", origComponent)
    }

    @JvmStatic
    fun storeEmailAction(context: Context, prefs: PrefsStore, defaults: DefaultPackages) {
        // Unlike SMS and dialer, no configured package is passed here.
        val (pkg, iconUri, origComponent) = buildContactAction(
            context, defaults, mailIntent("tester@example.com"), 2131231595, null,
        )
        prefs.putString2("contact_actions_email_package", pkg)
        prefs.putString2("contact_actions_email_icon_uri", iconUri.toString())
        prefs.putString2("contact_actions_email_component", origComponent)
    }

    @JvmStatic
    fun dialIntent(phone: String): Intent =
        Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    @JvmStatic
    fun mailIntent(mail: String): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$mail")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    @JvmStatic
    fun smsIntent(smsNumber: String): Intent {
        return Intent(Intent.ACTION_SENDTO, Uri.parse("sms:$smsNumber")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @JvmStatic
    fun whatsAppIntent(phone: String): Intent {
        // The explicit component pins the intent to that activity. CLEAR_TASK together with
        // NEW_TASK starts it in a fresh task.
        return Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone"))
            .setComponent(ComponentName.unflattenFromString("com.whatsapp/.Conversation"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @JvmStatic
    fun trackSportCategory(sportCategory: String) {
        val shownCategories = SearchSourceUpland.shownCategories
        // Each category is reported once while it stays in shownCategories. It is added only after
        // send(), so if send() throws, the event is sent again on the next call.
        if (shownCategories.contains(sportCategory)) {
            return
        }
        val statsEvent: StatsEvent = SearchSourceUpland("tab_sport_show")
        statsEvent.putParam("sport_category", sportCategory)
        statsEvent.send()
        shownCategories.add(sportCategory)
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun logSearchNode(
        statusCode: Int, wallTime: Long, cpuTime: Long, name: String, parentName: String,
        statusMessage: String, extendsStr: String,
    ) {
        val statsEvent: SearchTracerBase = SearchTracerBase().apply {
            this.nodeName = name
            putParam("node_name", name)
            putParam("node_parent", parentName)
            (params as HashMap<String, Any?>)["node_wall_time"] = wallTime
            (params as HashMap<String, Any?>)["node_cpu_time"] = cpuTime
            (params as HashMap<String, Any?>)["node_status_code"] = statusCode
            putParam("node_status_msg", statusMessage)
            putParam("node_extends", extendsStr)
        }
        statsEvent.send()
        Logger2.i(
            "search_b",
            "name:$name,parentName:$parentName,wallTime:$wallTime,cpuTime:$cpuTime,statusCode:$statusCode,statusMsg:$statusMessage,extends:$extendsStr",
        )
    }

    @JvmStatic
    fun serializerOrNull(
        module: ColumnFactory,
        type: KType,
        failOnMissingTypeArgSerializer: Boolean
    ): KSerializer<*>? {
        val classifier = SerializationUtil.classifierOf(type)
        val isMarkedNullable = type.isMarkedNullable
        val list = type.arguments.map { arg ->
            requireNotNull(arg.type) { "Star projections in type arguments are not allowed, but had $type" }
        }
        // Four caches are used, split by whether the type has arguments and whether it is marked
        // nullable. A cache hit is returned as is, while a serializer built below is wrapped for
        // nullability.
        val cached: KSerializer<*>? = if (list.isEmpty()) {
            if (!isMarkedNullable) PluginSerializers.plain.lookup(classifier)
            else PluginSerializers.nullable.lookup(classifier)
        } else {
            val nonNullArg = if (!isMarkedNullable)
                PluginSerializers.parametrized.lookupParametrized(classifier, list)
            else
                PluginSerializers.parametrizedNullable.lookupParametrized(classifier, list)
            if (failOnMissingTypeArgSerializer) {
                nonNullArg.getOrNull()
            } else {
                // With failOnMissingTypeArgSerializer off, a failed cached lookup ends the search
                // with null. With it on, the failure only yields null here, and the code goes on
                // to build the serializer from the arguments.
                if (nonNullArg.exceptionOrNull() != null) return null
                nonNullArg.getOrNull()
            }
        }
        if (cached != null) return cached

        // Fall back to building the serializer from the type arguments
        val t_: KSerializer<*>? = if (list.isEmpty()) null else {
            val typeArgs = CoroutineUtils.serializersForArguments(
                module,
                list,
                failOnMissingTypeArgSerializer
            ) ?: return null
            CoroutineUtils.parametrizedSerializer(classifier, list, typeArgs)
        }
        return if (t_ == null) null else if (isMarkedNullable) {
            AppUtils.nullable(t_)
        } else t_
    }

    @JvmStatic
    fun View.setViewTag(viewTag: ViewTag?) {
        // A null ViewTag clears the tag under this id.
        setTag(R.id.n_viewtag, viewTag)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun decapitalizeFrom(offset: Int, decapitalize: String): String? {
        // If nothing follows the prefix (for example "get" with offset 3), there is no property
        // name. The offset must not exceed the length, or StringIndexOutOfBoundsException is
        // thrown.
        if (decapitalize.length == offset) return null
        val codePoint = decapitalize[offset]
        val c2 = Character.toLowerCase(codePoint)
        // If the first character is already lowercase or is not a letter, the rest is returned
        // unchanged. Example: "get_x" with offset 3 gives "_x".
        if (codePoint == c2) return decapitalize.substring(offset)
        // A leading acronym is kept intact. With offset 3, "getURL" gives "URL", while "getName"
        // gives "name".
        if (offset + 1 < decapitalize.length && Character.isUpperCase(decapitalize[offset + 1])) {
            return decapitalize.substring(offset)
        }
        return StringBuilder(decapitalize.length - offset)
            .append(c2)
            .append(decapitalize, offset + 1, decapitalize.length)
            .toString()
    }

    /** Applies the defaults selected by [defaultsMask] before choosing the channel implementation. */
    @JvmStatic
    fun createChannel(capacity: Int, defaultsMask: Int, onBufferOverflow: Hc.a): Hc.i_2 {
        var channelCapacity = capacity
        var overflow = onBufferOverflow
        // The defaults are applied before the capacity switch. Bit 1 turns any requested capacity
        // into a rendezvous channel, and bit 2 resets any overflow policy to SUSPEND.
        if ((defaultsMask and 1) != 0) {
            channelCapacity = 0
        }
        if ((defaultsMask and 2) != 0) {
            overflow = Hc.a.SUSPEND
        }
        // With a non-SUSPEND policy, the buffered and rendezvous cases both become a one-slot
        // channel with that policy. Int.MAX_VALUE ignores the overflow policy entirely.
        return when (channelCapacity) {
            // buffered
            -2 -> if (overflow == Hc.a.SUSPEND) Hc.i_2(
                ChannelConstants.defaultCapacity,
                null
            ) else ChannelWithOverflow(1, overflow, null)

            // conflated
            -1 -> {
                // Conflated is built as a one-slot DROP_OLDEST buffer. Any overflow policy other
                // than SUSPEND is therefore rejected with IllegalArgumentException.
                require(overflow == Hc.a.SUSPEND) { "CONFLATED capacity cannot be used with non-default onBufferOverflow" }
                ChannelWithOverflow(1, Hc.a.DROP_OLDEST, null)
            }

            // rendezvous
            0 -> if (overflow == Hc.a.SUSPEND) Hc.i_2(
                0,
                null
            ) else ChannelWithOverflow(
                1,
                overflow,
                null
            )

            Int.MAX_VALUE -> Hc.i_2(Int.MAX_VALUE, null)

            else -> if (overflow == Hc.a.SUSPEND) Hc.i_2(
                channelCapacity,
                null
            ) else ChannelWithOverflow(channelCapacity, overflow, null)
        }
    }


    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeBundleField(dest: Parcel, fieldFlag: Int, bundle: Bundle?) {
        // A null value writes nothing, not even the header, so the field is simply absent from the
        // parcel.
        if (bundle == null) return
        val lbl = beginParcelField(fieldFlag, dest)
        dest.writeBundle(bundle)
        endParcelField(lbl, dest)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeBinderField(dest: Parcel, fieldFlag: Int, binder: IBinder?) {
        if (binder == null) return
        val lbl = beginParcelField(fieldFlag, dest)
        dest.writeStrongBinder(binder)
        endParcelField(lbl, dest)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeParcelableField(dest: Parcel, fieldFlag: Int, parcelable: Parcelable?, flags: Int) {
        if (parcelable == null) return
        val lbl = beginParcelField(fieldFlag, dest)
        parcelable.writeToParcel(dest, flags)
        endParcelField(lbl, dest)
    }


    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeStringField(dest: Parcel, fieldFlag: Int, string: String?) {
        if (string == null) return
        val lbl = beginParcelField(fieldFlag, dest)
        dest.writeString(string)
        endParcelField(lbl, dest)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeParcelableArrayField(
        dest: Parcel,
        fieldFlag: Int,
        parcelables: Array<Parcelable?>?,
        flags: Int
    ) {
        if (parcelables == null) return
        val lbl = beginParcelField(fieldFlag, dest)
        val len = parcelables.size
        // The count goes first, so a reader knows how many null or size-prefixed entries follow.
        dest.writeInt(len)
        for (i in 0 until len) {
            val parcelable = parcelables[i]
            if (parcelable == null) {
                dest.writeInt(0)
            } else {
                val position: Int = dest.dataPosition()
                // The 1 is only a placeholder and is overwritten below with the element's byte
                // length. A non-null element is stored as its size followed by its bytes; a null
                // one is a bare 0.
                dest.writeInt(1)
                val startPos: Int = dest.dataPosition()
                parcelable.writeToParcel(dest, flags)
                val endPos: Int = dest.dataPosition()
                // Rewind to the placeholder, store the size, then jump back to the end. Without
                // the final setDataPosition, the next element would overwrite this one's payload.
                dest.setDataPosition(position)
                dest.writeInt(endPos - startPos)
                dest.setDataPosition(endPos)
            }
        }
        endParcelField(lbl, dest)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeParcelableListField(
        dest: Parcel,
        fieldFlag: Int,
        parcelables: List<*>?
    ) {
        if (parcelables == null) return
        val lbl = beginParcelField(fieldFlag, dest)

        val len = parcelables.size
        dest.writeInt(len)
        for (i in 0 until len) {
            // Every element must be null or Parcelable. Anything else throws ClassCastException
            // part-way through, after the header and earlier elements are already in the parcel.
            // Unlike the array variant, elements are always written with flags 0.
            val parcelable = parcelables[i] as Parcelable?
            if (parcelable == null) {
                dest.writeInt(0)
            } else {
                val position = dest.dataPosition()
                dest.writeInt(1)
                val startPos = dest.dataPosition()
                parcelable.writeToParcel(dest, 0)
                val endPos = dest.dataPosition()
                dest.setDataPosition(position)
                dest.writeInt(endPos - startPos)
                dest.setDataPosition(endPos)
            }
        }

        endParcelField(lbl, dest)
    }

    @JvmStatic
    fun enumFromCode(value: Int): Int =
        when(value) {
            // Unknown codes, including negatives, map to 1, the same result as 0.
            0 -> 1
            1 -> 2
            2 -> 3
            else -> 1
        }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun writeIntPair(dest: Parcel, v1: Int, v2: Int) {
        // v1 fills the low 16 bits and v2 the high 16. v1 must stay within 0..65535, or its bits
        // spill into v2's half. Example: v1 = 3 and v2 = 2 give 0x00020003 = 131075.
        val i = v1 or (v2 shl 16)
        dest.writeInt(i)
    }

    /** Writes the field header with a placeholder length and returns the position where the payload starts. */
    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun beginParcelField(fieldId: Int, dest: Parcel): Int {
        // The header keeps the field id in the low 16 bits and sets every high bit (-65536 is
        // 0xFFFF0000). The int after it is a length placeholder that endParcelField overwrites.
        // The id must fit in 16 bits, or its upper bits are hidden under the mask.
        dest.writeInt(fieldId or -65536)
        dest.writeInt(0)
        // The returned position is just past the placeholder, so the placeholder sits exactly 4
        // bytes before it. Callers must pass this value to endParcelField unchanged.
        return dest.dataPosition()
    }

    /** Goes back to the placeholder written by [beginParcelField] and fills in the payload length. */
    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun endParcelField(startPos: Int, parcel: Parcel) {
        val endPos: Int = parcel.dataPosition()
        // This steps back one int to the placeholder. Example: a payload that starts at 108 and
        // ends at 140 gets 32 written at 104, and the position returns to 140 so later writes land
        // after the payload.
        parcel.setDataPosition(startPos - 4)
        val int: Int = endPos - startPos
        parcel.writeInt(int)
        parcel.setDataPosition(endPos)
    }

    @JvmStatic
    fun invalidateGroup(group: ViewGroup) {
        // The flush runs before the invalidation is posted, so the redraw on the next animation
        // frame comes after it.
        RenderController.getInstance().current().flush()
        group.postInvalidateOnAnimation()
    }

    @JvmStatic
    fun checkContentUriLimit(workDatabase: WorkDatabase, configuration: WorkLimits, continuation: b2.m_2) {
        var countWithContentUri = 0
        var countToProcess = 0
        val queue = arrayListOf(continuation)
        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            countWithContentUri += current.children.count { continuationWithChildren ->
                continuationWithChildren.spec.work.ids.isNotEmpty()
            }
        }

        // If no child with ids was counted, the check ends without touching the database.
        if (countWithContentUri == 0) return
        val dao = workDatabase.m()
        val query = RoomSQLiteQuery.a(
            0,
            "Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)"
        )
        val database: RoomDatabase = dao.database
        // Room throws here if this blocking query is issued inside a suspending transaction.
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            // If there is no row, the enqueued count stays 0.
            if (cursor.moveToFirst()) {
                countToProcess = cursor.getInt(0)
            }
        } finally {
            // This runs even if reading fails, so the cursor is always closed and f() is called on
            // the query.
            cursor.close()
            query.f()
        }
        val contentUriWorkerLimit = configuration.contentUriWorkersLimit
        // Both the already enqueued rows and the new ones count against the limit. Example: with
        // limit 8 and 6 enqueued, 3 new gives 9 and throws IllegalArgumentException, while 2 new
        // passes.
        require(countWithContentUri + countToProcess <= contentUriWorkerLimit) {
            "Too many workers with contentUriTriggers are enqueued:\n" +
                "contentUriTrigger workers limit: $contentUriWorkerLimit;\n" +
                "already enqueued count: $countToProcess;\n" +
                "current enqueue operation count: $countWithContentUri." +
                "\n" +
                "To address this issue you can: \n" +
                "1. enqueue less workers or batch some of workers with content uri triggers together;\n" +
                "2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\n" +
                "Please beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed."
        }
    }

    @JvmStatic
    fun Closeable?.closeQuietly() {
        if (this != null) {
            try {
                close()
            } catch (rethrown: RuntimeException) {
                throw rethrown
            } catch (throwable: Exception) {
                // ignore
            }
        }
    }

    @JvmStatic
    fun Serializable?.toLongArray(): LongArray? {
        val value: Any? = this
        // An IntArray is widened into a new LongArray, and a LongArray is returned as the same
        // instance. Null or any other type gives null.
        return if (value is IntArray) LongArray(value.size) { value[it].toLong() } else if (value is LongArray) value else null
    }

    @Throws(IOException::class)
    @JvmStatic
    fun copyStream(from: InputStream, to: OutputStream) {
        val buf = ByteArray(8192)
        while (true) {
            // Reads until end of stream (-1). Neither stream is closed or flushed here.
            val r = from.read(buf)
            if (r == -1) {
                break
            }
            to.write(buf, 0, r)
        }
    }

    /**
     * Copies a specified amount from a raw [ByteSource] to a [ByteSink]
     *
     * @param fromByteSource [ByteSource] to copy the raw bytes from
     * @param toByteSink [ByteSink] to copy the raw bytes to
     * @param amountToBeCopied Amount of bytes to be copied
     */
    @Throws(IOException::class)
    @JvmStatic
    fun copyBytesLimited(fromByteSource: ByteSource, toByteSink: ByteSink, amountToBeCopied: Int) {
        var amountLeft = amountToBeCopied
        val buffer = ByteArray(8192)
        // Zero or a negative amount copies nothing.
        while (amountLeft > 0) {
            val copyLen = minOf(amountLeft, buffer.size)
            val amountCopied = fromByteSource.read(buffer, 0, copyLen)
            // Each read must return the full chunk. A short read throws IOException even if more
            // data would arrive later, and bytes already written stay in the sink. Example: 20000
            // bytes are read as 8192, 8192 and 3616.
            if (amountCopied == copyLen) {
                amountLeft -= amountCopied
                toByteSink.write(buffer, 0, amountCopied)
            } else {
                throw IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.")
            }
        }
    }

    @JvmStatic
    fun createRegistry(
        glide: com.bumptech.glide.b_2,
        modules: List<*>,
        initializer: RegistryInitializer?
    ): com.bumptech.glide.h_2 {
        val bitmapStore: BitmapStore = glide.g
        val glideContext = glide.i
        val applicationContext = glideContext.applicationContext
        val experiments: AssetSource = glideContext.h
        val registry = com.bumptech.glide.h_2()
        val primaryParser = PrimaryHeaderParser()
        val headerParsers = registry.g
        // Each add happens while holding that list's lock.
        synchronized(headerParsers) {
            headerParsers.items.add(primaryParser)
        }
        val secondaryParser = SecondaryHeaderParser()
        val headerParsers2 = registry.g
        synchronized(headerParsers2) {
            headerParsers2.items.add(secondaryParser)
        }
        val resources = applicationContext.resources
        val parsers = registry.e()
        val arrayStore: ArrayStore = glide.j
        val gifBufferDecoder = GifBufferDecoder(applicationContext, parsers, bitmapStore, arrayStore)
        val frameDecoder = FrameDecoder(bitmapStore, io.sentry.hints.i_2(7))
        val sampler = BitmapSampler(registry.e(), resources.displayMetrics, bitmapStore, arrayStore)
        val bufferDecoder: Decoder
        val streamDecoder: Decoder
        // The decoder pair depends on whether the experiments map has c_2's class as a key. Both
        // decoders are registered for Bitmap and, through DecoderAdapter, for BitmapDrawable.
        if ((experiments.entries as Map<*, *>).containsKey(c_2::class.java)) {
            streamDecoder = PlatformDecoder(1)
            bufferDecoder = PlatformDecoder(0)
        } else {
            bufferDecoder = SampledDecoder(sampler, 0)
            streamDecoder = DecoderAdapter(2, sampler, arrayStore)
        }
        registry.d("Animation", InputStream::class.java, Drawable::class.java, AnimatedDecoder(AnimationSource(6, parsers, arrayStore), 1))
        registry.d("Animation", ByteBuffer::class.java, Drawable::class.java, AnimatedDecoder(AnimationSource(6, parsers, arrayStore), 0))
        val uriDrawableDecoder = UriDrawableDecoder(applicationContext)
        val bitmapWriter = BitmapWriter(arrayStore)
        val byteTranscoder = ByteTranscoder(0.toByte(), 4)
        val gifBytesTranscoder = GifBytesTranscoder(1)
        val contentResolver = applicationContext.contentResolver
        registry.a(ByteBuffer::class.java, SimpleFactory(5))
        registry.a(InputStream::class.java, StreamFactory(arrayStore, 8))
        registry.d("Bitmap", ByteBuffer::class.java, Bitmap::class.java, bufferDecoder)
        registry.d("Bitmap", InputStream::class.java, Bitmap::class.java, streamDecoder)
        val fingerprint = Build.FINGERPRINT
        // Under Robolectric the ParcelFileDescriptor SampledDecoder is not registered. The
        // FrameDecoder below is registered either way.
        if ("robolectric" != fingerprint) {
            registry.d("Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java, SampledDecoder(sampler, 1))
        }
        registry.d("Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java, frameDecoder)
        registry.d("Bitmap", AssetFileDescriptor::class.java, Bitmap::class.java, FrameDecoder(bitmapStore, DescriptorInitializer(7)))
        val identity = SimpleFactory.identity
        registry.c(Bitmap::class.java, Bitmap::class.java, identity)
        registry.d("Bitmap", Bitmap::class.java, Bitmap::class.java, PassThroughDecoder(0))
        registry.b(Bitmap::class.java, bitmapWriter)
        registry.d("BitmapDrawable", ByteBuffer::class.java, BitmapDrawable::class.java, DecoderAdapter(resources, bufferDecoder))
        registry.d("BitmapDrawable", InputStream::class.java, BitmapDrawable::class.java, DecoderAdapter(resources, streamDecoder))
        registry.d("BitmapDrawable", ParcelFileDescriptor::class.java, BitmapDrawable::class.java, DecoderAdapter(resources, frameDecoder))
        registry.b(BitmapDrawable::class.java, DrawableEncoder(5, bitmapStore, bitmapWriter, false))
        registry.d("Animation", InputStream::class.java, GifImage::class.java, GifStreamDecoder(parsers, gifBufferDecoder, arrayStore))
        registry.d("Animation", ByteBuffer::class.java, GifImage::class.java, gifBufferDecoder)
        registry.b(GifImage::class.java, GifWriter(9))
        registry.c(FrameSequence::class.java, FrameSequence::class.java, identity)
        registry.d("Bitmap", FrameSequence::class.java, Bitmap::class.java, FrameBitmapDecoder(bitmapStore))
        registry.d("legacy_append", Uri::class.java, Drawable::class.java, uriDrawableDecoder)
        registry.d("legacy_append", Uri::class.java, Bitmap::class.java, DecoderAdapter(1, uriDrawableDecoder, bitmapStore))
        registry.h(RewinderFactory(0))
        registry.c(File::class.java, ByteBuffer::class.java, SimpleFactory(6))
        registry.c(File::class.java, InputStream::class.java, FileLoaderFactory(SimpleFactory(9), 3))
        registry.d("legacy_append", File::class.java, File::class.java, PassThroughDecoder(2))
        registry.c(File::class.java, ParcelFileDescriptor::class.java, FileLoaderFactory(SimpleFactory(8), 3))
        registry.c(File::class.java, File::class.java, identity)
        registry.h(com.bumptech.glide.load.data.l_2(arrayStore))
        // The RewinderFactory(2) rewinder is likewise skipped under Robolectric.
        if ("robolectric" != fingerprint) {
            registry.h(RewinderFactory(2))
        }
        val context = applicationContext
        val resourceStreams = ResourceStreamFactory(context)
        val resourceDescriptors = ContextAssetFactory(context, 0)
        val resourceDrawables = ContextResourceFactory(context, 0)
        val intClass = Int::class.java
        // Both the primitive int class and boxed Integer are registered, because Class lookups
        // treat int and Integer as different keys.
        registry.c(intClass, InputStream::class.java, resourceStreams)
        registry.c(Int::class.javaObjectType, InputStream::class.java, resourceStreams)
        registry.c(intClass, AssetFileDescriptor::class.java, resourceDescriptors)
        registry.c(Int::class.javaObjectType, AssetFileDescriptor::class.java, resourceDescriptors)
        registry.c(intClass, Drawable::class.java, resourceDrawables)
        registry.c(Int::class.javaObjectType, Drawable::class.java, resourceDrawables)
        registry.c(Uri::class.java, InputStream::class.java, UriStreamFactory(context))
        registry.c(Uri::class.java, AssetFileDescriptor::class.java, ContextUriFactory(context, 4))
        val resourceUris = LoaderFactory(resources, 6)
        val resourceFileDescriptors = DescriptorFactory(resources, 7)
        val resourceLoader = ResourcesFactory(resources)
        registry.c(Int::class.javaObjectType, Uri::class.java, resourceUris)
        registry.c(intClass, Uri::class.java, resourceUris)
        registry.c(Int::class.javaObjectType, AssetFileDescriptor::class.java, resourceFileDescriptors)
        registry.c(intClass, AssetFileDescriptor::class.java, resourceFileDescriptors)
        registry.c(Int::class.javaObjectType, InputStream::class.java, resourceLoader)
        registry.c(intClass, InputStream::class.java, resourceLoader)
        registry.c(String::class.java, InputStream::class.java, StreamFactory(7))
        registry.c(Uri::class.java, InputStream::class.java, StreamFactory(7))
        registry.c(String::class.java, InputStream::class.java, SimpleFactory(13))
        registry.c(String::class.java, ParcelFileDescriptor::class.java, SimpleFactory(12))
        registry.c(String::class.java, AssetFileDescriptor::class.java, SimpleFactory(11))
        registry.c(Uri::class.java, InputStream::class.java, AssetSource(context.assets, 8))
        registry.c(Uri::class.java, AssetFileDescriptor::class.java, AssetDescriptorSource(context.assets, 4))
        registry.c(Uri::class.java, InputStream::class.java, ContextAssetFactory(context, 1))
        registry.c(Uri::class.java, InputStream::class.java, ContextResourceFactory(context, 1))
        registry.c(Uri::class.java, InputStream::class.java, MediaStoreFactory(1, context, InputStream::class.java))
        registry.c(Uri::class.java, ParcelFileDescriptor::class.java, MediaStoreFactory(1, context, ParcelFileDescriptor::class.java))
        val resolver = contentResolver
        registry.c(Uri::class.java, InputStream::class.java, LoaderFactory(resolver, 7))
        registry.c(Uri::class.java, ParcelFileDescriptor::class.java, FileDescriptorFactory(resolver))
        registry.c(Uri::class.java, AssetFileDescriptor::class.java, DescriptorFactory(resolver, 8))
        registry.c(Uri::class.java, InputStream::class.java, SimpleFactory(14))
        registry.c(URL::class.java, InputStream::class.java, UrlStreamFactory(6))
        registry.c(Uri::class.java, File::class.java, ContextUriFactory(context, 3))
        registry.c(UrlModel::class.java, InputStream::class.java, StreamFactory(9))
        val byteArrayClass = ByteArray::class.java
        registry.c(byteArrayClass, ByteBuffer::class.java, SimpleFactory(2))
        registry.c(byteArrayClass, InputStream::class.java, SimpleFactory(4))
        registry.c(Uri::class.java, Uri::class.java, identity)
        registry.c(Drawable::class.java, Drawable::class.java, identity)
        registry.d("legacy_append", Drawable::class.java, Drawable::class.java, PassThroughDecoder(1))
        registry.i(Bitmap::class.java, BitmapDrawable::class.java, ResourcesFactory(resources))
        registry.i(Bitmap::class.java, byteArrayClass, byteTranscoder)
        registry.i(Drawable::class.java, byteArrayClass, DrawableTranscoder(bitmapStore, byteTranscoder, gifBytesTranscoder))
        registry.i(GifImage::class.java, byteArrayClass, gifBytesTranscoder)
        val bufferFrameDecoder = FrameDecoder(bitmapStore, BufferInitializer(7))
        registry.d("legacy_append", ByteBuffer::class.java, Bitmap::class.java, bufferFrameDecoder)
        registry.d("legacy_append", ByteBuffer::class.java, BitmapDrawable::class.java, DecoderAdapter(resources, bufferFrameDecoder))
        val iterator = modules.iterator()
        // Any module in the list makes this throw; only an empty list lets the registry be
        // returned.
        if (iterator.hasNext()) {
            throw Failures.fromIterator(iterator)
        }
        // The initializer runs last and sees every built-in registration already in place.
        initializer?.registerComponents(context, glide, registry)
        return registry
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun JavaType.defaultValueFor(): Any? {
        val cls = this.g
        val wrapperType: Class<*>? = BeanUtils.primitiveTypeOf(cls)
        if (wrapperType != null) {
            // Primitives get their zero value. Since wrapperType is compared against primitive
            // classes, any other non-null result throws IllegalArgumentException.
            return when {
                wrapperType == Int::class.javaPrimitiveType -> 0
                wrapperType == Long::class.javaPrimitiveType -> 0L
                wrapperType == Boolean::class.javaPrimitiveType -> false
                wrapperType == Double::class.javaPrimitiveType -> 0.0
                wrapperType == Float::class.javaPrimitiveType -> 0.0f
                wrapperType == Byte::class.javaPrimitiveType -> 0.toByte()
                wrapperType == Short::class.javaPrimitiveType -> 0.toShort()
                wrapperType == Char::class.javaPrimitiveType -> '\u0000'
                else -> throw IllegalArgumentException("Class ${wrapperType.name} is not a primitive type")
            }
        }
        return when {
            // Non-primitive defaults are the NON_EMPTY marker when C() or d() holds, an empty
            // string for String, and time 0 when F holds for Date or Calendar. Anything else has
            // no default and yields null.
            this.C() || this.d() -> NonEmptyMarker.NON_EMPTY
            cls == String::class.java -> ""
            this.F(Date::class.java) -> Date(0)
            this.F(Calendar::class.java) -> GregorianCalendar().apply {
                timeInMillis = 0
            }

            else -> null
        }
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun lowercaseFrom(prefixLen: Int, name: String): String? {
        if (name.length == prefixLen) return null

        val sb = StringBuilder(name.length - prefixLen)
        // The whole leading run of uppercase letters is lowercased, and the rest is copied once a
        // character is unchanged by lowercasing. With prefixLen 3, "getURLValue" gives "urlvalue"
        // and "getName" gives "name".
        var codePoint = name[prefixLen]
        codePoint = Character.toLowerCase(codePoint)
        if (name[prefixLen] == codePoint) {
            return name.substring(prefixLen)
        } else {
            sb.append(codePoint)
            for (i in prefixLen + 1 until name.length) {
                codePoint = name[i]
                val c2: Char = Character.toLowerCase(codePoint)
                if (name[i] != c2) {
                    sb.append(c2)
                } else {
                    sb.append(name.substring(i))
                    break
                }
            }
        }
        return sb.toString()
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun propertyNameWithPrefix(member: AnnotatedGetter, prefix: String, decapitalize: Boolean): String? {
        val name = member.method.name
        return if (name.startsWith(prefix)) {
            val prefixLen = prefix.length
            if (decapitalize) decapitalizeFrom(prefixLen, name) else lowercaseFrom(prefixLen, name)
        } else null
    }

    @JvmStatic
    fun propertyNameFromGet(member: AnnotatedGetter, getterPrefix: String, decapitalize: Boolean): String? {
        // The name is cut from getterPrefix itself, not from the method name, by dropping its
        // first 3 characters. A getterPrefix of exactly "get" yields null.
        return if (getterPrefix.startsWith("get")) {
            if ("getCallbacks" == getterPrefix) {
                // A getCallbacks whose array component type lives in one of these cglib packages
                // is not treated as a property.
                if (member.method.returnType.isArray) {
                    val pkgName = member.method.returnType.componentType.`package`?.name
                    if (pkgName != null && pkgName.contains(".cglib")) {
                        if (pkgName.startsWith("net.sf.cglib") || pkgName.startsWith("org.hibernate.repackage.cglib")
                            || pkgName.startsWith("org.springframework.cglib")
                        ) return null
                    }
                }
            } else if ("getMetaClass" == getterPrefix) {
                // Likewise, a getMetaClass returning a groovy.lang type is skipped.
                val pkgName = member.method.returnType.`package`?.name
                if (pkgName != null && pkgName.startsWith("groovy.lang")) {
                    return null
                }
            }
            val prefixLen = 3
            if (decapitalize) decapitalizeFrom(prefixLen, getterPrefix) else lowercaseFrom(
                prefixLen,
                getterPrefix
            )
        } else null
    }

    @JvmStatic
    fun propertyNameFromIs(member: AnnotatedGetter, prefix: String, decapitalize: Boolean): String? {
        return if (prefix.startsWith("is")) {
            val retType = member.method.returnType
            // Only a boolean or Boolean return type makes an "is" method a property; any other
            // return type yields null.
            if (retType != java.lang.Boolean::class.java && retType != Boolean::class.javaPrimitiveType
            ) {
                return null
            }
            val prefixLen = 2
            if (decapitalize) decapitalizeFrom(prefixLen, prefix) else lowercaseFrom(prefixLen, prefix)
        } else null
    }


    @JvmStatic
    fun buildFloatKeyFrames(startValue: BufferedJsonSource, endValue: Composition): SearchResultA =
        SearchResultA(0, KeyFrameBuilder.parse(startValue, endValue, 1f, KeyFrameFactory.floatParser, false))

    @JvmStatic
    fun buildScaledKeyFrames(
        afterValue: JsonSource,
        beforeValue: Composition,
        resultIsScaledBy100: Boolean
    ): SearchResultB {
        // With the flag set, values are scaled by FrameRate.scale(); otherwise they are used as
        // parsed.
        val scale = if (resultIsScaledBy100) FrameRate.scale() else 1f
        return SearchResultB(KeyFrameBuilder.parse(afterValue, beforeValue, scale, KeyFrameFactory.scaledParser, false), 8)
    }

    @JvmStatic
    fun buildMergedKeyFrames(startValue: BufferedJsonSource, endValue: Composition, resultScale: Int): SearchResultA {
        val mergeParser = KeyFrameMerge(0)
        mergeParser.count = resultScale
        val merge = KeyFrameBuilder.parse(startValue, endValue, 1f, mergeParser, false)
        for (i in merge.indices) {
            // span is written back on every pass. It only changes when both ends exist and their
            // value arrays differ in length.
            var span = merge[i] as KeyframeSpan
            val start = span.start as KeyFrame?
            val end = span.end as KeyFrame?
            if (start != null && end != null) {
                val startTime = start.values
                val endTime = end.values
                // Both ends must share the same positions, so merge and deduplicate them
                if (startTime.size != endTime.size) {
                    val allTimeValues = FloatArray(startTime.size + endTime.size)
                    System.arraycopy(startTime, 0, allTimeValues, 0, startTime.size)
                    System.arraycopy(endTime, 0, allTimeValues, startTime.size, endTime.size)
                    Arrays.sort(allTimeValues)
                    // NaN starts the run because it equals nothing, so the first value is always
                    // kept. After sorting, duplicates sit next to each other and are squeezed out
                    // in place. Example: [0, 0.5, 1] and [0, 1] give [0, 0.5, 1].
                    var lastValue = Float.NaN
                    var count = 0
                    for (j in allTimeValues.indices) {
                        if (allTimeValues[j] != lastValue) {
                            allTimeValues[count++] = allTimeValues[j]
                            lastValue = allTimeValues[j]
                        }
                    }
                    val timeValues = Arrays.copyOfRange(allTimeValues, 0, count)
                    // Both ends are resampled at the same merged positions.
                    val newStart = start.resampled(timeValues)
                    val newEnd = end.resampled(timeValues)
                    span = KeyframeSpan(newStart, newEnd)
                }
            }
            merge.set(i, span)
        }
        return SearchResultA(1, merge)
    }

    @JvmStatic
    fun buildOffsetKeyFrames(startValue: JsonSource, endValue: Composition): SearchResultA =
        SearchResultA(2, KeyFrameBuilder.parse(startValue, endValue, 1f, KeyFrameFactory.offsetParser, false))

    @JvmStatic
    fun buildRoundedKeyFrames(startValue: BufferedJsonSource, endValue: Composition): SearchResultA =
        SearchResultA(3, KeyFrameBuilder.parse(startValue, endValue, FrameRate.scale(), KeyFrameFactory.roundedParser, true))

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun bytesToHex(bytes: ByteArray): String {
        val result = StringBuilder(bytes.size * 2)
        for (i in bytes.indices) {
            // Each byte becomes two lowercase hex digits, with negative bytes formatted as
            // unsigned. So -1 gives "ff", and {10, -1} gives "0aff".
            result.append(String.format("%02x", bytes[i]))
        }
        return result.toString()
    }
}
