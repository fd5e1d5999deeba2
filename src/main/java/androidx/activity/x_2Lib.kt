/*
 * Gathers standalone helpers on one object, each working only from its arguments and from
 * singletons such as PluginSerializers, RenderController, FrameRate and ChannelConstants. They
 * cover tagging a view, finding a serializer for a KType, and choosing a channel form from a
 * capacity and an overflow setting. They also copy a fixed number of bytes and fill a new Glide
 * Registry with components in a fixed sequence. The rest pick default values and property names
 * for bean getters, build keyframe lists from animation JSON, and check a WorkManager limit
 * against a count read from the workspec table. No function depends on another having run first,
 * and the object keeps no state of its own.
 */
package androidx.activity

import android.view.View
import viewtree.ViewTag

import serialization.SerializationUtil
import serializercache.PluginSerializers
import typeargs.CoroutineUtils
import app.util6.AppUtils
import app.search.config.ColumnFactory
import shared.DescriptorInitializer
import stats.StatsEvent
import app.cache.base.SearchTracerBase
import channels.ChannelConstants
import channels.ChannelWithOverflow
import core.Factory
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
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.ParcelFileDescriptor
import android.view.ViewGroup
import com.fasterxml.jackson.databind.JavaType
import java.io.File
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer
import workconfig.WorkLimits
import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.WorkDatabase

/** Functions of x_2 that nothing in the app calls, kept whole. */
object x_2Lib {
    /**
     * Stores the tag under the R.id.n_viewtag key of the view's keyed tags, so the view's plain
     * tag is left alone; passing null stores null under that key.
     */
    @JvmStatic
    fun View.setViewTag(viewTag: ViewTag?) {
        setTag(R.id.n_viewtag, viewTag)
    }

    /**
     * Looks the type up in the PluginSerializers caches first, choosing one of four by whether the
     * type has arguments and whether it is marked nullable. It then falls back to building a
     * parametrized serializer from serializers of its arguments; null means neither way found one.
     */
    @JvmStatic
    fun serializerOrNull(
        module: ColumnFactory,
        type: KType,
        failOnMissingTypeArgSerializer: Boolean
    ): KSerializer<*>? {
        val classifier = SerializationUtil.classifierOf(type)
        val isMarkedNullable = type.isMarkedNullable
        // Every type argument must carry a type; a star projection such as List<*> fails here with
        // IllegalArgumentException before any cache is read.
        val list = type.arguments.map { arg ->
            requireNotNull(arg.type) { "Star projections in type arguments are not allowed, but had $type" }
        }
        val cached: KSerializer<*>? = if (list.isEmpty()) {
            if (!isMarkedNullable) PluginSerializers.plain.lookup(classifier)
            else PluginSerializers.nullable.lookup(classifier)
        } else {
            val nonNullArg = if (!isMarkedNullable)
                PluginSerializers.parametrized.lookupParametrized(classifier, list)
            else
                PluginSerializers.parametrizedNullable.lookupParametrized(classifier, list)
            // The flag matters only when the parametrized lookup fails: with it set, the failure
            // falls through to the build below, and without it the function returns null at once.
            if (failOnMissingTypeArgSerializer) {
                nonNullArg.getOrNull()
            } else {
                if (nonNullArg.exceptionOrNull() != null) return null
                nonNullArg.getOrNull()
            }
        }
        // A hit from the caches is returned as it is; only a serializer built below is passed
        // through AppUtils.nullable.
        if (cached != null) return cached

        // Fall back to building the serializer from the type arguments
        val t_: KSerializer<*>? = if (list.isEmpty()) null else {
            // A null from serializersForArguments ends the whole lookup with null, and a type with
            // no arguments never reaches this build, so a cache miss for it ends with null.
            val typeArgs = CoroutineUtils.serializersForArguments(
                module,
                list,
                failOnMissingTypeArgSerializer
            ) ?: return null
            CoroutineUtils.parametrizedSerializer(classifier, list, typeArgs)
        }
        // For a marked-nullable parametrized type such as List<Int>?, the built serializer goes
        // through AppUtils.nullable; for List<Int> it is returned unchanged.
        return if (t_ == null) null else if (isMarkedNullable) {
            AppUtils.nullable(t_)
        } else t_
    }

    /** Applies the defaults selected by [defaultsMask] before choosing the channel implementation. */
    @JvmStatic
    fun createChannel(capacity: Int, defaultsMask: Int, onBufferOverflow: Hc.a): Hc.i_2 {
        var channelCapacity = capacity
        var overflow = onBufferOverflow
        // Bit 1 of defaultsMask replaces the capacity with 0 and bit 2 replaces the overflow with
        // SUSPEND, whatever was passed; mask 3 with capacity 10 and DROP_OLDEST therefore yields
        // Hc.i_2(0, null).
        if ((defaultsMask and 1) != 0) {
            channelCapacity = 0
        }
        if ((defaultsMask and 2) != 0) {
            overflow = Hc.a.SUSPEND
        }
        // Only SUSPEND keeps the Hc.i_2 form; any other overflow goes to ChannelWithOverflow, with
        // capacity 1 for the buffered and rendezvous cases and the given size otherwise, so
        // capacity 5 with DROP_OLDEST gives ChannelWithOverflow(5, DROP_OLDEST, null).
        return when (channelCapacity) {
            // buffered
            -2 -> if (overflow == Hc.a.SUSPEND) Hc.i_2(
                ChannelConstants.defaultCapacity,
                null
            ) else ChannelWithOverflow(1, overflow, null)

            // conflated
            -1 -> {
                // Conflated accepts only SUSPEND and then always becomes a capacity-1 DROP_OLDEST
                // channel; any other overflow throws IllegalArgumentException.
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

            // Int.MAX_VALUE ignores the overflow setting and always yields Hc.i_2 with that
            // capacity.
            Int.MAX_VALUE -> Hc.i_2(Int.MAX_VALUE, null)

            else -> if (overflow == Hc.a.SUSPEND) Hc.i_2(
                channelCapacity,
                null
            ) else ChannelWithOverflow(channelCapacity, overflow, null)
        }
    }

    /**
     * The flush on the RenderController's current object is called first;
     * postInvalidateOnAnimation only posts, so the redraw happens on a later animation frame,
     * after the flush has returned.
     */
    @JvmStatic
    fun invalidateGroup(group: ViewGroup) {
        RenderController.getInstance().current().flush()
        group.postInvalidateOnAnimation()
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
        // Copies in chunks of at most 8192 bytes, one buffer reused for all of them; 20000 bytes
        // take reads of 8192, 8192 and 3616.
        var amountLeft = amountToBeCopied
        val buffer = ByteArray(8192)
        // An amount of 0 or less copies nothing and returns without touching either side.
        while (amountLeft > 0) {
            val copyLen = minOf(amountLeft, buffer.size)
            val amountCopied = fromByteSource.read(buffer, 0, copyLen)
            // Each read must fill its whole chunk; a read returning fewer bytes, including -1 at
            // end of input, throws IOException, and that chunk is not written.
            if (amountCopied == copyLen) {
                amountLeft -= amountCopied
                toByteSink.write(buffer, 0, amountCopied)
            } else {
                throw IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.")
            }
        }
    }

    /**
     * Builds a new Registry for the given Glide instance from its bitmap store, array store and
     * context, adding header parsers, decoders, encoders, loaders and transcoders in a fixed
     * sequence, then hands the registry to the initializer.
     */
    @JvmStatic
    fun createRegistry(
        glide: com.bumptech.glide.Glide,
        modules: List<*>,
        initializer: RegistryInitializer?
    ): com.bumptech.glide.Registry {
        val bitmapStore: BitmapStore = glide.g
        val glideContext = glide.i
        val applicationContext = glideContext.applicationContext
        val experiments: AssetSource = glideContext.h
        val registry = com.bumptech.glide.Registry()
        val primaryParser = PrimaryHeaderParser()
        val headerParsers = registry.g
        // Each header parser is added while holding the list's lock, the primary parser before the
        // secondary one.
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
        // When the context's AssetSource entries hold a key of c_2's class, ByteBuffer and
        // InputStream both go to PlatformDecoder; otherwise both go through the shared
        // BitmapSampler.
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
        // Under Robolectric the sampled ParcelFileDescriptor decoder is left out, so frameDecoder
        // is the only one added for that pair; on a device both are added, the sampled one first.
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
        // The same Robolectric check also leaves out RewinderFactory(2).
        if ("robolectric" != fingerprint) {
            registry.h(RewinderFactory(2))
        }
        val context = applicationContext
        val resourceStreams = ResourceStreamFactory(context)
        val resourceDescriptors = ContextAssetFactory(context, 0)
        val resourceDrawables = ContextResourceFactory(context, 0)
        // Each resource factory is added for both the primitive int class and the boxed Integer
        // class, so a model of either class has a matching entry.
        val intClass = Int::class.java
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
        // String and Uri get more than one InputStream component each, added in the order written
        // here.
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
        // Any entry in modules makes this throw the failure built from the iterator, before the
        // initializer runs; only an empty list lets the build finish.
        val iterator = modules.iterator()
        if (iterator.hasNext()) {
            throw Failures.fromIterator(iterator)
        }
        // A null initializer is skipped; otherwise it gets the registry after every builtin
        // component has been added.
        initializer?.registerComponents(context, glide, registry)
        return registry
    }

    /**
     * Gives the value an unset property of this type holds: a zero of the matching primitive, else
     * the NON_EMPTY marker, an empty string, the epoch or null.
     */
    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun JavaType.defaultValueFor(): Any? {
        val cls = this.g
        val wrapperType: Class<*>? = BeanUtils.primitiveTypeOf(cls)
        // When BeanUtils.primitiveTypeOf yields a class, it must be one of the eight primitive
        // classes; any other class throws IllegalArgumentException naming it.
        if (wrapperType != null) {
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
            // This check comes before the String, Date and Calendar checks, so a type for which
            // C() or d() is true gets NON_EMPTY even if it would also match one of them.
            this.C() || this.d() -> NonEmptyMarker.NON_EMPTY
            cls == String::class.java -> ""
            // Date and Calendar both start at epoch millisecond 0; a type matching none of these
            // cases yields null.
            this.F(Date::class.java) -> Date(0)
            this.F(Calendar::class.java) -> GregorianCalendar().apply {
                timeInMillis = 0
            }

            else -> null
        }
    }

    /**
     * Reads the getter method's own name; for a method getUrl with prefix get, the prefix length 3
     * and getUrl go to decapitalizeFrom or lowercaseFrom, and a name without the prefix yields
     * null.
     */
    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    inline fun propertyNameWithPrefix(member: AnnotatedGetter, prefix: String, decapitalize: Boolean): String? {
        val name = member.method.name
        return if (name.startsWith(prefix)) {
            val prefixLen = prefix.length
            if (decapitalize) decapitalizeFrom(prefixLen, name) else lowercaseFrom(prefixLen, name)
        } else null
    }

    /**
     * Reads the name from getterPrefix itself and uses the method only for its return type; the
     * prefix length is fixed at 3, so getterPrefix getName passes 3 and getName on.
     */
    @JvmStatic
    fun propertyNameFromGet(member: AnnotatedGetter, getterPrefix: String, decapitalize: Boolean): String? {
        return if (getterPrefix.startsWith("get")) {
            // Two names yield null: getCallbacks returning an array whose element type is in a
            // cglib package under net.sf.cglib, org.hibernate.repackage.cglib or
            // org.springframework.cglib, and getMetaClass returning a groovy.lang type; otherwise
            // they go on like any other name.
            if ("getCallbacks" == getterPrefix) {
                if (member.method.returnType.isArray) {
                    val pkgName = member.method.returnType.componentType.`package`?.name
                    if (pkgName != null && pkgName.contains(".cglib")) {
                        if (pkgName.startsWith("net.sf.cglib") || pkgName.startsWith("org.hibernate.repackage.cglib")
                            || pkgName.startsWith("org.springframework.cglib")
                        ) return null
                    }
                }
            } else if ("getMetaClass" == getterPrefix) {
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

    /**
     * Accepts a name starting with is only when the method returns boolean or Boolean; isActive on
     * a boolean method passes length 2 and isActive on, while on an int method it yields null.
     */
    @JvmStatic
    fun propertyNameFromIs(member: AnnotatedGetter, prefix: String, decapitalize: Boolean): String? {
        return if (prefix.startsWith("is")) {
            val retType = member.method.returnType
            if (retType != java.lang.Boolean::class.java && retType != Boolean::class.javaPrimitiveType
            ) {
                return null
            }
            val prefixLen = 2
            if (decapitalize) decapitalizeFrom(prefixLen, prefix) else lowercaseFrom(prefixLen, prefix)
        } else null
    }

    /**
     * Parses at scale 1 with the float parser and tags the result 0; the merged, offset and
     * rounded builders below use tags 1, 2 and 3.
     */
    @JvmStatic
    fun buildFloatKeyFrames(startValue: BufferedJsonSource, endValue: Composition): SearchResultA =
        SearchResultA(0, KeyFrameBuilder.parse(startValue, endValue, 1f, KeyFrameFactory.floatParser, false))

    @JvmStatic
    fun buildScaledKeyFrames(
        afterValue: JsonSource,
        beforeValue: Composition,
        resultIsScaledBy100: Boolean
    ): SearchResultB {
        // With the flag set the values are parsed at FrameRate.scale(), otherwise at 1, and the
        // list goes into SearchResultB with 8.
        val scale = if (resultIsScaledBy100) FrameRate.scale() else 1f
        return SearchResultB(KeyFrameBuilder.parse(afterValue, beforeValue, scale, KeyFrameFactory.scaledParser, false), 8)
    }

    @JvmStatic
    fun buildMergedKeyFrames(startValue: BufferedJsonSource, endValue: Composition, resultScale: Int): SearchResultA {
        // resultScale is stored as the merge parser's count before parsing, so it is already set
        // while the keyframes are read.
        val mergeParser = KeyFrameMerge(0)
        mergeParser.count = resultScale
        val merge = KeyFrameBuilder.parse(startValue, endValue, 1f, mergeParser, false)
        for (i in merge.indices) {
            var span = merge[i] as KeyframeSpan
            // Spans missing either end, and spans whose ends hold the same number of positions,
            // are put back unchanged even when those positions differ.
            val start = span.start as KeyFrame?
            val end = span.end as KeyFrame?
            if (start != null && end != null) {
                val startTime = start.values
                val endTime = end.values
                // Both ends must share the same positions, so merge and deduplicate them
                if (startTime.size != endTime.size) {
                    // Start positions 0, 0.5, 1 and end positions 0, 1 sort to 0, 0, 0.5, 1, 1,
                    // which the loop compacts in place to 0, 0.5, 1 with count 3; both ends are
                    // then resampled at those three.
                    val allTimeValues = FloatArray(startTime.size + endTime.size)
                    System.arraycopy(startTime, 0, allTimeValues, 0, startTime.size)
                    System.arraycopy(endTime, 0, allTimeValues, startTime.size, endTime.size)
                    Arrays.sort(allTimeValues)
                    // NaN starts lastValue because NaN equals nothing, so the first sorted value
                    // is always kept.
                    var lastValue = Float.NaN
                    var count = 0
                    for (j in allTimeValues.indices) {
                        if (allTimeValues[j] != lastValue) {
                            allTimeValues[count++] = allTimeValues[j]
                            lastValue = allTimeValues[j]
                        }
                    }
                    val timeValues = Arrays.copyOfRange(allTimeValues, 0, count)
                    val newStart = start.resampled(timeValues)
                    val newEnd = end.resampled(timeValues)
                    span = KeyframeSpan(newStart, newEnd)
                }
            }
            // Every index is written back, changed or not, so the list keeps its length and order.
            merge.set(i, span)
        }
        return SearchResultA(1, merge)
    }

    /**
     * Parses at scale 1 with the offset parser and tags the result 2.
     */
    @JvmStatic
    fun buildOffsetKeyFrames(startValue: JsonSource, endValue: Composition): SearchResultA =
        SearchResultA(2, KeyFrameBuilder.parse(startValue, endValue, 1f, KeyFrameFactory.offsetParser, false))

    /**
     * Parses at FrameRate.scale() with the rounded parser and tags the result 3; it is the only
     * builder here that passes true as the last parse flag.
     */
    @JvmStatic
    fun buildRoundedKeyFrames(startValue: BufferedJsonSource, endValue: Composition): SearchResultA =
        SearchResultA(3, KeyFrameBuilder.parse(startValue, endValue, FrameRate.scale(), KeyFrameFactory.roundedParser, true))

    /**
     * Counts the children whose work spec has ids, over the continuation and the parents reached
     * from it. It adds the workspec rows that have content_uri_triggers and a state outside 2, 3
     * and 5; the sum must not exceed configuration.contentUriWorkersLimit.
     */
    @JvmStatic
    fun checkContentUriLimit(workDatabase: WorkDatabase, configuration: WorkLimits, continuation: b2.m_2) {
        var countWithContentUri = 0
        var countToProcess = 0
        val queue = arrayListOf(continuation)
        // Walks breadth-first from the given continuation toward its parents, taking each entry
        // off the front of the queue.
        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            countWithContentUri += current.children.count { continuationWithChildren ->
                continuationWithChildren.spec.work.ids.isNotEmpty()
            }
            current.parents?.let { queue.addAll(it) }
        }

        // With nothing counted from the continuations, the database is not queried at all.
        if (countWithContentUri == 0) return
        val dao = workDatabase.m()
        val query = RoomSQLiteQuery.a(
            0,
            "Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)"
        )
        val database: RoomDatabase = dao.database
        // Room's assertNotSuspendingTransaction forbids running this query inside a suspending
        // transaction, and the check runs before the cursor opens.
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            // An empty cursor leaves countToProcess at 0.
            if (cursor.moveToFirst()) {
                countToProcess = cursor.getInt(0)
            }
        } finally {
            // The cursor is closed and query.f() is called whether reading succeeded or threw.
            cursor.close()
            query.f()
        }
        val contentUriWorkerLimit = configuration.contentUriWorkersLimit
        // A limit of 8 with 3 already enqueued and 6 from this operation gives 9, which fails
        // require with IllegalArgumentException carrying the message below.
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
}
