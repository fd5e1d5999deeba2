/*
 * Groups unrelated routines that share five untyped fields, each routine casting them to what its
 * role needs: external type id handling during JSON bean deserialization, JWT parsing and
 * verification, an LZMA length decoder, frame statistics, camera surface release and linking, a
 * lazily made ViewModel, and event scheduling. In the JSON role, nameIndex maps a property name to
 * one index or a list of indices, names holds type ids, reader holds buffered values and
 * properties holds the external typed properties. tryBufferProperty and bufferOrApplyAll fill
 * these while parsing, and completeBean or completeWithCreator then finish the leftover pairs.
 */
package app.zennorex

import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import androidx.core.app.FrameMetricsAggregator
import base.CameraInputInfo
import base.SurfaceOutputRef
import base.TextJoin
import app.finder.json.PropertyValueBuffer
import checks.Preconditions
import codec.CompressionCodec
import com.google.android.gms.internal.measurement.MultiKindTask
import com.xiaomi.onetrack.MiscHelpers
import context.DeserializationContext
import context.SettableProperty
import crypto.SignatureValidator
import databind.DeserializationFeature
import databind.ObjectReader
import edges.LinkSurfaceFunction
import edges.OutputEdge
import effect.CloseSurfaceCallback
import effect.ProcessorSession
import external.ExternalTypedProperty
import futures.CallbackListener
import futures.Futures
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroidOptions
import java.io.IOException
import java.security.interfaces.ECPublicKey
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Objects
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import json.JsonParser
import json.JsonToken
import jwt.ClaimTimeException
import jwt.CompressionCodecs
import jwt.IncorrectClaimException
import jwt.Jwt
import jwt.MalformedJwtException
import jwt.SignatureAlgorithm
import jwtimpl.Base64Url
import jwtimpl.DefaultClaims
import jwtimpl.DefaultHeader
import jwtimpl.DefaultJws
import jwtimpl.DefaultJwsHeader
import jwtimpl.JwtCharsets
import jwtimpl.PlainHeader
import lang.Assert
import lang.Strings
import log.Logger
import outputs.DualOutConfig
import processing.CameraHandle
import strings.Builders
import support.StringBuilders
import support.SurfaceOutputs
import tasks.TaggedRunnable
import threads.Threads
import tokens.ClassUtil
import tokens.PropertyBasedCreator
import tokens.TokenBuffer
import typeimpl.TypeDeserializerBase
import typing.TypeDeserializer
import util.Utils
import androidx.core.app.FrameMetricsAggregator
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import base.ScheduleTask
import com.fasterxml.jackson.databind.JavaType
import io.branch.search.internal.BranchError
import extras.Extras
import functions.Producer
import io.sentry.android.core.SentryAndroidOptions
import java.io.IOException
import kotlin.jvm.internal.d_2
import kotlin.jvm.internal.k_2
import lazy.LazyValue
import lzma.LzmaDecoder
import rangecoder.RangeDecoder
import runtime.EncodedPayload
import runtime.EventBuilder
import runtime.TransportContext
import runtime.TransportRuntime
import tokens.TokenBuffer
import viewmodel.ModelProvider
import tabs.TabSelectListener
import app.core.Encoding
import app.core.Event
import transport.ScheduleCallback
import app.core.Transformer
import backends.BackendRegistry
import di.SingletonProvider
import inject.Factory
import java.util.concurrent.Executor
import jobs.WorkScheduler
import persistence.EventStore
import providers.Provider
import scheduling.DefaultScheduler
import synchronization.SynchronizationGuard

/** Functions of PropertyBuffer that nothing in the app calls, kept whole. */
class PropertyBufferLib {
    /**
     * Method needed for external type id handling
     */
    fun getExternalValue(parser: JsonParser, ctxt: DeserializationContext, bean: Any?, property: Int, typeId: String?) {
        // The value was buffered before its type id was known, so it is replayed from its
        // TokenBuffer here. This requires reader[property] to be non-null, or the !! throws.
        val t = (this.reader as Array<TokenBuffer?>)[property]!!.asParser(parser)
        val token = t.nextToken()
        val h1 = this.properties as Array<ExternalTypedProperty>
        // A JSON null skips type resolution entirely and sets the property to null.
        if (token == JsonToken.VALUE_NULL) {
            h1[property].property.set(bean, null)
            return
        }

        // Rebuilds the value as a two-element array of the type id and the value, for example
        // ["circle", {...}], and the property's deserializeAndSet then reads that merged array.
        val merged = TokenBuffer(parser, ctxt)
        merged.writeStartArray()
        merged.writeString(typeId)
        merged.copyCurrentStructure(t)
        merged.writeEndArray()
        val p2 = merged.asParser(parser)
        // Moves the merged parser onto the opening array token before deserialization starts.
        p2.nextToken()

        h1[property].property.deserializeAndSet(p2, ctxt, bean)
    }

    /**
     * When propName is this index's type id property, the id is either stored in names or, if a
     * bean exists and its value is already buffered, applied at once. In the second case the
     * buffer is cleared and the id is never stored, so completeBean later finds neither and skips
     * the index.
     */
    fun handleTypeIdValue(parser: JsonParser, ctxt: DeserializationContext, propName: String, bean: Any?, typeName: String?, idx: Int): Boolean {
        val p: ExternalTypedProperty = (this.properties as Array<ExternalTypedProperty>)[idx]
        // matching property? if so, just update state
        if (propName != p.typePropertyName) {
            // not a property for this buffer, don't handle
            return false
        }
        // also: may be able to complete?
        if (bean != null) {
            val readers = this.reader as Array<TokenBuffer?>
            if (readers[idx] != null) {
                getExternalValue(parser, ctxt, bean, idx, typeName)
                readers[idx] = null
                return true
            }
        }
        (this.names as Array<String?>)[idx] = typeName
        return true
    }

    /**
     * Snapshoots the current frame stats buffers from the provided frameMetricsAggregator.
     *
     * @return A [io.sentry.android.core.b_2] object with the current captured frame stats, or null if frame
     * tracking is disabled or there is no aggregator.
     */
    fun collectFrameStats(): io.sentry.android.core.b_2? {
        // Returns null unless an aggregator is present and frames tracking is enabled in the
        // options.
        if (!isFrameTrackingEnabled()) {
            return null
        }
        val frameMetricsAggregator = config as FrameMetricsAggregator? ?: return null
        val buffers = frameMetricsAggregator.a.h
        val metrics = buffers as Array<SparseIntArray?>
        var totalFrames = 0
        var slowFrames = 0
        var frozenFrames = 0

        // Only the first SparseIntArray is read. As the loop uses it, each key is a frame duration
        // in milliseconds and each value is how many frames had that duration.
        if (metrics.isNotEmpty() && metrics[0] != null) {
            val frameTimes = metrics[0]!!
            for (i in 0 until frameTimes.size()) {
                val frameTime = frameTimes.keyAt(i)
                val numFrames = frameTimes.valueAt(i)
                totalFrames += numFrames
                // Every entry adds to the total. An entry of 20 ms with 3 frames also adds 3 to
                // slow, an 800 ms entry adds to frozen, and entries of 16 ms or less count only
                // toward the total.
                when {
                    frameTime > 700 -> {
                        // frozen frames, threshold is 700ms, so anything > 16ms & < 700ms are slow
                        frozenFrames += numFrames
                    }

                    frameTime > 16 -> {
                        slowFrames += numFrames
                    }
                }
            }
        }

        return io.sentry.android.core.b_2(totalFrames, slowFrames, frozenFrames)
    }

    /**
     * Must run on the main thread. It closes the preview surface, then the image surface and the
     * secondary surface when they exist. For each one it adds a CloseSurfaceCallback, run on the
     * main-thread executor when that surface's termination future completes. The preview gets the
     * primary surface ref and int 0, the image gets null and 1, and the secondary gets the
     * secondary ref and 2.
     */
    fun releaseSurfaces() {
        Threads.checkMainThread()

        val outputProvider_ = this.nameIndex as SurfaceOutputs
        Threads.checkMainThread()

        val editing = outputProvider_.session as ProcessorSession
        val primarySurface = outputProvider_.primarySurface as SurfaceOutputRef
        val secondarySurface = outputProvider_.secondarySurface as SurfaceOutputRef?

        val previewSurface = editing.previewSurface
        Objects.requireNonNull(previewSurface)
        previewSurface.close()
        val previewSurfaceAgain = editing.previewSurface
        Objects.requireNonNull(previewSurfaceAgain)
        Futures.nonCancellationPropagating(previewSurfaceAgain.terminationFuture)
            .addListener(CloseSurfaceCallback(primarySurface, 0), Utils.mainThreadExecutor())

        // The image surface is optional; when it is null, no callback is registered for it.
        val imageSurface = editing.imageSurface
        if (imageSurface != null) {
            imageSurface.close()
            Futures.nonCancellationPropagating(editing.imageSurface.terminationFuture)
                .addListener(CloseSurfaceCallback(null, 1), Utils.mainThreadExecutor())
        }

        // if only preview configured, secondarySurface will be null
        if (editing.outputs.size > 1) {
            val secondary = editing.secondarySurface
            if (secondary != null) {
                secondary.close()
                Futures.nonCancellationPropagating(editing.secondarySurface.terminationFuture)
                    .addListener(CloseSurfaceCallback(secondarySurface, 2), Utils.mainThreadExecutor())
            }
        }
    }

    /**
     * Finishes external type handling for a bean built through a creator: deserializes the buffered
     * values, assigns creator parameters, builds the bean and sets the remaining properties.
     */
    fun completeWithCreator(
        parser: JsonParser,
        ctxt: DeserializationContext,
        buffer: PropertyValueBuffer,
        creator: PropertyBasedCreator
    ): Any? {
        // The first loop turns each buffered external value into values[index] and passes creator
        // parameters to the buffer. The bean is built only after that loop, and values[] is kept
        // so the second loop can set the properties that are not creator parameters.
        val props = properties as Array<ExternalTypedProperty>
        val length = props.size
        val values = arrayOfNulls<Any>(length)
        for (index in 0 until length) {
            var typeId: String? = (this.names as Array<String?>)[index]
            var typeIdValue: Any? = typeId
            val extProp = props[index]
            var value: Any? = null
            val tokens = this.reader as Array<TokenBuffer?>
            // With no type id seen, an index with no buffered value is skipped. A buffered value
            // falls back to the type deserializer's default implementation, and the missing id is
            // reported as an input mismatch when there is none.
            if (typeIdValue == null) {
                if (tokens[index] == null) {
                    continue
                }
                val typeDeserializer = extProp.typeDeserializer
                val base = typeDeserializer as TypeDeserializerBase
                val noAnnotations = ClassUtil.NO_ANNOTATIONS
                val defaultImpl = base.defaultImpl
                if ((if (defaultImpl == null) null else defaultImpl.g) == null) {
                    // the report call always throws
                    ctxt.reportInputMismatch("Missing external type id property '%s'", extProp.typePropertyName)
                    throw NullPointerException()
                }
                val defaultBase = typeDeserializer as TypeDeserializerBase
                val defaultType = defaultBase.defaultImpl
                val defaultClass = if (defaultType == null) null else defaultType.g
                // The id comes from the id resolver applied to the default class, so the merged
                // array below carries a usable id instead of null.
                if (defaultClass == null) {
                    typeId = null
                    typeIdValue = null
                } else {
                    typeId = defaultBase.idResolver.idFromValueAndType(defaultClass, null)
                    typeIdValue = typeId
                }
            } else if (tokens[index] == null) {
                // the report call always throws
                ctxt.reportInputMismatch(
                    "Missing property '%s' for external type id '%s'",
                    extProp.property.fullName.simpleName,
                    extProp.typePropertyName
                )
                throw NullPointerException()
            }
            val buffered = tokens[index]!!.asParser(parser)
            // A buffered JSON null leaves the value null without using the type id.
            if (buffered.nextToken() != JsonToken.VALUE_NULL) {
                val merged = TokenBuffer(parser, ctxt)
                merged.writeStartArray()
                merged.writeString(typeId)
                merged.copyCurrentStructure(buffered)
                merged.writeEndArray()
                val mergedParser = merged.asParser(parser)
                mergedParser.nextToken()
                value = props[index].property.deserialize(mergedParser, ctxt)
            }
            values[index] = value
            val prop: SettableProperty = extProp.property
            // A property with a creator index goes to the creator, not to set(). If its type id
            // property is also a creator parameter, the id is assigned as well, converted first
            // when the id property's type is not String.
            if (prop.getCreatorIndex() >= 0) {
                buffer.assignParameter(prop, values[index])
                val typeProp = extProp.typeProperty
                if (typeProp != null && typeProp.getCreatorIndex() >= 0) {
                    // type id property is not a String: deserialize the id with its own deserializer
                    if (!typeProp.type.y(String::class.java)) {
                        val idBuffer = TokenBuffer(parser, ctxt)
                        idBuffer.writeString(typeId)
                        val deserializer = typeProp.getValueDeserializer()
                        // The single-string buffer is read with the buffer's own codec, and
                        // nextToken positions the parser on the string before the id's
                        // deserializer runs.
                        val idParser = idBuffer.asCodecParser(idBuffer.codec)
                        idParser.nextToken()
                        typeIdValue = deserializer.deserialize(idParser, ctxt)
                    }
                    buffer.assignParameter(typeProp, typeIdValue)
                }
            }
        }
        // creator.build consumes every assigned parameter. The loop then sets the remaining
        // properties, which have a negative creator index, from values[].
        val bean = creator.build(ctxt, buffer)
        for (index in 0 until length) {
            val prop = props[index].property
            if (prop.getCreatorIndex() < 0) {
                prop.set(bean, values[index])
            }
        }
        return bean
    }

    /**
     * Finishes external type handling for an already created bean, using natural or default
     * type ids where the type id was not seen.
     */
    fun completeBean(parser: JsonParser, ctxt: DeserializationContext, bean: Any?) {
        // For each external property, this decides which type id to use and then calls
        // getExternalValue. An index with neither an id nor a buffered value is skipped.
        val props = properties as Array<ExternalTypedProperty>
        val length = props.size
        for (index in 0 until length) {
            var typeId: String? = (this.names as Array<String?>)[index]
            val tokens = this.reader as Array<TokenBuffer?>
            if (typeId == null) {
                val buffer = tokens[index] ?: continue
                // Only a buffer whose first token type is marked scalarValue is tried as a natural
                // value. When deserializeIfNatural returns a result, that result is set directly
                // and no type id is needed. A non-scalar value keeps a null id and still reaches
                // getExternalValue.
                if (buffer.first.type(0).scalarValue) {
                    val buffered = buffer.asParser(parser)
                    buffered.nextToken()
                    val extProp = props[index].property
                    val result = TypeDeserializer.deserializeIfNatural(buffered, extProp.type)
                    if (result != null) {
                        extProp.set(bean, result)
                        continue
                    }
                    val typeDeserializer = props[index].typeDeserializer
                    val base = typeDeserializer as TypeDeserializerBase
                    val noAnnotations = ClassUtil.NO_ANNOTATIONS
                    val defaultImpl = base.defaultImpl
                    if ((if (defaultImpl == null) null else defaultImpl.g) == null) {
                        // the report call always throws
                        ctxt.reportPropertyInputMismatch(
                            "Missing external type id property '%s'",
                            props[index].typePropertyName
                        )
                        throw NullPointerException()
                    }
                    val defaultBase = typeDeserializer as TypeDeserializerBase
                    val defaultType = defaultBase.defaultImpl
                    val defaultClass = if (defaultType == null) null else defaultType.g
                    typeId = if (defaultClass == null) {
                        null
                    } else {
                        defaultBase.idResolver.idFromValueAndType(defaultClass, null)
                    }
                }
            } else if (tokens[index] == null) {
                // An id with no buffered value fails only if the property is marked required or
                // FAIL_ON_MISSING_EXTERNAL_TYPE_ID_PROPERTY is enabled. Otherwise the method
                // returns, and later indices are not processed.
                val extProp = props[index].property
                val required = extProp.metadata.required
                if (required != null && required ||
                    ctxt.isEnabled(DeserializationFeature.FAIL_ON_MISSING_EXTERNAL_TYPE_ID_PROPERTY)
                ) {
                    // the report call always throws
                    ctxt.reportPropertyInputMismatch(
                        "Missing property '%s' for external type id '%s'",
                        extProp.fullName.simpleName,
                        props[index].typePropertyName
                    )
                    throw NullPointerException()
                }
                return
            }
            getExternalValue(parser, ctxt, bean, index, typeId)
        }
    }

    /**
     * Links the consumer side of the edge stored in the entry's value. It builds CameraInputInfo
     * for the primary and secondary outputs of the DualOutConfig key. When the edge's surface
     * future completes, it runs LinkSurfaceFunction and reports the outcome to a MultiKindTask on
     * the main thread.
     */
    fun linkOutputEdge(
        parentProcessingNode: CameraHandle,
        childProcessingNode: CameraHandle,
        parentOutputNode: OutputEdge,
        childOutputNode: OutputEdge,
        edge: Map.Entry<*, *>
    ) {
        val outputEdge = edge.value as OutputEdge

        Logger.debug("DualSurfaceProcessorNode", "     -> outputEdge = $outputEdge")
        // Each CameraInputInfo gets its processing node only when the matching output node has a
        // transform; otherwise it gets null.
        val viewPortCropRect = CameraInputInfo(
            parentOutputNode.streamSpec.resolution,
            (edge.key as DualOutConfig).primary.cropRect,
            if (parentOutputNode.hasTransform) parentProcessingNode else null,
            (edge.key as DualOutConfig).primary.rotationDegrees,
            (edge.key as DualOutConfig).primary.mirroring
        )
        val inputViewPortCropRect = CameraInputInfo(
            childOutputNode.streamSpec.resolution,
            (edge.key as DualOutConfig).secondary.cropRect,
            if (childOutputNode.hasTransform) childProcessingNode else null,
            (edge.key as DualOutConfig).secondary.rotationDegrees,
            (edge.key as DualOutConfig).secondary.mirroring
        )

        val connect = (edge.key as DualOutConfig).primary
        Threads.checkMainThread()
        outputEdge.checkNotClosed()
        // consumerLinked is set right after the check, so a second call for the same edge fails
        // this precondition. A closed edge fails checkNotClosed first.
        Preconditions.checkState("Consumer can only be linked once.", !outputEdge.consumerLinked)
        outputEdge.consumerLinked = true
        val outputEdgeNode = outputEdge.surface
        val shaderProgram = LinkSurfaceFunction(
            outputEdge,
            outputEdgeNode, connect.format,
            viewPortCropRect, inputViewPortCropRect
        )

        // transformAsync runs LinkSurfaceFunction on the main-thread executor once surfaceFuture
        // completes.
        val glReleaserFuture = Futures.transformAsync(
            outputEdgeNode.surfaceFuture(), shaderProgram, Utils.mainThreadExecutor()
        )
        val settableCallback = MultiKindTask(8, this, outputEdge, false)
        val mainThread = Utils.mainThreadExecutor()
        glReleaserFuture.addListener(
            CallbackListener(0, glReleaserFuture, settableCallback),
            mainThread
        )
    }

    /**
     * Method called to see if given property/value pair is a type id property,
     * and if so, handle buffering/linking to correct one.
     */
    fun tryBufferProperty(parser: JsonParser, value: Any?, propName: String, ctxt: DeserializationContext): Boolean {
        // A name absent from nameIndex is not an external-type property here and yields false,
        // with nothing consumed from the parser.
        val o1 = (this.nameIndex as HashMap<*, *>)[propName] ?: return false
        val h1 = this.properties as Array<ExternalTypedProperty>
        val readers = this.reader as Array<TokenBuffer?>
        val names0 = this.names as Array<String?>

        // A list means several properties share this name, for example indices [2, 5]. The first
        // index decides whether the name is the type id property, and the result is copied to
        // every listed index. All of them then share one type id, or one TokenBuffer instance.
        if (o1 is List<*>) {
            val it = o1.iterator()
            val ix = it.next() as Int

            // either use known type id; or, if not known yet, buffer
            val typeId: String?
            if (propName == h1[ix].typePropertyName) { // is type id this one?
                typeId = parser.getText()
                // skipChildren moves past any structured value, so the parser stays aligned after
                // the id is read as text.
                parser.skipChildren()
                names0[ix] = typeId

                // And all others
                while (it.hasNext()) {
                    names0[it.next() as Int] = typeId
                }
            } else { // nope, buffer it
                val b = TokenBuffer(parser, ctxt)
                b.copyCurrentStructure(parser)
                readers[ix] = b

                // And all others
                while (it.hasNext()) {
                    readers[it.next() as Int] = b
                }
            }
            return true
        }

        // Easy case; just a single type id property
        val idx = o1 as Int

        // is type id this one?
        val typeId: String?
        if (propName == h1[idx].typePropertyName) {
            names0[idx] = parser.getText()
            parser.skipChildren()
            // With the id stored, completion happens only when both a target (value) and a
            // buffered value exist; otherwise the id waits in names.
            if (value == null || readers[idx] == null) {
                return true
            }
        } else { // nope, buffer it
            val b = TokenBuffer(parser, ctxt)
            b.copyCurrentStructure(parser)
            readers[idx] = b
            if (value == null || names0[idx] == null) {
                return true
            }
        }
        // both type id and value are known: complete now
        typeId = names0[idx]
        names0[idx] = null
        getExternalValue(parser, ctxt, value, idx, typeId)
        readers[idx] = null
        return true
    }

    /**
     * Helper method for checking for property id
     */
    fun bufferOrApplyAll(parser: JsonParser, value: Any?, propName: String, ctxt: DeserializationContext) {
        // Reads the current token's text as the type id and passes it to handleTypeIdValue for
        // every index mapped to propName. Unknown names are ignored, and handleTypeIdValue's
        // result is not used.
        val ix = (this.nameIndex as HashMap<*, *>)[propName] ?: return
        val typeId = parser.getText()
        if (ix is List<*>) {
            for (x in ix as List<Int>) {
                handleTypeIdValue(parser, ctxt, propName, value, typeId, x)
            }
            return
        }

        handleTypeIdValue(parser, ctxt, propName, value, typeId, ix as Int)
    }

    fun parseJsonMap(json: String): Map<*, *>? {
        try {
            // Any IOException from the reader becomes a MalformedJwtException that includes the
            // raw JSON text.
            return (this.config as ObjectReader).readValue(json) as Map<*, *>?
        } catch (e: IOException) {
            throw MalformedJwtException("Unable to read JSON value: " + json, e, 23)
        }
    }

    /**
     * Splits a compact JWT into header, payload and signature, then decodes the payload and
     * decompresses it if the header asks for that. It verifies the signature with the EC public
     * key in properties, checks exp and nbf against the current time with no skew, and compares
     * every expected claim in names. Only a signed JWT whose body is claims is returned; every
     * other combination throws.
     */
    fun parseJwt(str: String): DefaultJws {
        val jwt = str
        if (!Strings.hasText(jwt)) {
            throw IllegalArgumentException("JWT String argument cannot be null or empty.")
        }
        if (!Strings.hasText(jwt)) {
            throw IllegalArgumentException("JWT String argument cannot be null or empty.")
        }

        val sb = StringBuilder(128)
        var tokenIndex = 0
        var base64UrlPayload: String? = null
        var base64UrlHeader: String? = null

        // Each '.' closes a segment: the buffered text is trimmed of surrounding whitespace, an
        // empty segment becomes null, and the first two segments go to header and payload. For
        // example, "a.b.c" gives header a and payload b, and leaves c in sb as the signature.
        for (i in jwt.toCharArray()) {
            // Check if the character is the separator
            if (i == '.') {
                var trimmedToken: CharSequence?
                if (sb.length > 0) {
                    val len = sb.length
                    var first = 0
                    while (first < len && Character.isWhitespace(sb[first])) {
                        first++
                    }
                    var last = len
                    while (first < len && Character.isWhitespace(sb[last - 1])) {
                        last--
                    }
                    trimmedToken = if (first > 0 || last < len) sb.subSequence(first, last) else sb
                } else {
                    trimmedToken = sb
                }
                if (trimmedToken == null || trimmedToken.length <= 0) {
                    trimmedToken = null
                }
                val currentTokenStr = trimmedToken?.toString()

                if (tokenIndex == 0) {
                    base64UrlHeader = currentTokenStr
                } else if (tokenIndex == 1) {
                    base64UrlPayload = currentTokenStr
                }

                tokenIndex++
                sb.setLength(0)
            } else {
                sb.append(i)
            }
        }

        // Exactly two separators are required, so both "a.b" and "a.b.c.d" fail here.
        if (tokenIndex != 2) {
            val message = MiscHelpers.h(tokenIndex, "JWT strings must contain exactly 2 period characters. Found: ")
            throw MalformedJwtException(message, 23)
        }

        // What remains in the buffer is the signature part
        val base64UrlDigest = if (sb.length > 0) sb.toString() else null

        if (base64UrlPayload == null) {
            throw MalformedJwtException(TextJoin.join("JWT string '", jwt, "' is missing a body/payload."), 23)
        }

        var headerInfo: DefaultHeader?
        var compressionCodec: CompressionCodec?
        if (base64UrlHeader != null) {
            val headerBytes = Base64Url.DECODER.decode(base64UrlHeader)
            val headerMap = parseJsonMap(String(headerBytes, JwtCharsets.UTF_8))
            // Whether a signature segment exists decides the header type: DefaultJwsHeader when it
            // does, PlainHeader when it does not.
            headerInfo = if (base64UrlDigest != null) {
                DefaultJwsHeader(headerMap)
            } else {
                PlainHeader(headerMap)
            }

            val headerValues = headerInfo.map
            // The compression name comes from zip, or from calg when zip is blank. DEF and GZIP
            // match case-insensitively, a blank name means no compression, and any other name is
            // rejected.
            val zip = headerValues["zip"]
            var algorithmName: String? = if (zip != null) zip.toString() else null
            if (!Strings.hasText(algorithmName)) {
                val calg = headerValues["calg"]
                algorithmName = if (calg != null) calg.toString() else null
            }
            if (!Strings.hasText(algorithmName)) {
                compressionCodec = null
            } else if ("DEF".equals(algorithmName, ignoreCase = true)) {
                compressionCodec = CompressionCodecs.DEFLATE
            } else {
                if (!"GZIP".equals(algorithmName, ignoreCase = true)) {
                    throw MalformedJwtException(
                        TextJoin.join("Unsupported compression algorithm '", algorithmName, "'"),
                        23
                    )
                }
                compressionCodec = CompressionCodecs.GZIP
            }
        } else {
            compressionCodec = null
            headerInfo = null
        }

        // Now base64-decode the payload component (claims/plaintext)
        val payload: String
        if (compressionCodec != null) {
            val decodedPayload = Base64Url.DECODER.decode(base64UrlPayload)
            Assert.notNull(decodedPayload, "compressed bytes cannot be null.")
            val decompressed = try {
                compressionCodec.decompress(decodedPayload)
            } catch (e: IOException) {
                throw MalformedJwtException("Unable to decompress bytes.", e, 23)
            }
            payload = String(decompressed, Strings.UTF_8)
        } else {
            val decodedBytes = Base64Url.DECODER.decode(base64UrlPayload)
            payload = String(decodedBytes, JwtCharsets.UTF_8)
        }
        var body: Any = payload

        // Only a payload that starts with '{' and ends with '}' is parsed as claims; any other
        // text stays a plain string body.
        val claims: DefaultClaims? = if (payload[0] == '{' && payload[payload.length - 1] == '}') {
            DefaultClaims(parseJsonMap(payload))
        } else {
            null
        }

        // verify the signature if there is one
        if (base64UrlDigest != null) {
            val jwsHeader = headerInfo as DefaultJwsHeader?
            var alg: SignatureAlgorithm? = null
            if (headerInfo != null) {
                val algValue = jwsHeader!!.map["alg"]
                val algName = if (algValue != null) algValue.toString() else null
                if (Strings.hasText(algName)) {
                    var found: SignatureAlgorithm? = null
                    // The header's alg must match a SignatureAlgorithm value case-insensitively,
                    // or parsing fails. A missing alg or NONE is rejected just below, because a
                    // signature is present.
                    for (possibleAlg in SignatureAlgorithm.values()) {
                        if (possibleAlg.value.equals(algName, ignoreCase = true)) {
                            found = possibleAlg
                            break
                        }
                    }
                    if (found == null) {
                        throw MalformedJwtException(
                            TextJoin.join("Unsupported signature algorithm '", algName, "'"),
                            23
                        )
                    }
                    alg = found
                }
            }

            if (alg == null || alg == SignatureAlgorithm.NONE) {
                throw MalformedJwtException(
                    "JWT string has a digest/signature, but the header does not reference a valid signature algorithm.",
                    23
                )
            }
            // The signed input is the raw header and payload segments joined by '.', encoded as
            // ASCII bytes. It is checked against the Base64URL-decoded signature, and a key that
            // does not suit the algorithm fails when the validator is constructed.
            val key = this.properties as ECPublicKey?
            Assert.notNull(key, "A signing key must be specified if the specified JWT is digitally signed.")
            val withoutSignature: String = base64UrlHeader + "." + base64UrlPayload
            val verifier: SignatureValidator
            try {
                verifier = SignatureValidator(alg, key)
            } catch (e: IllegalArgumentException) {
                val builder = StringBuilder("The parsed JWT indicates it was signed with the ")
                val algName = alg.value
                val message = Builders.appendTail(
                    builder.append(algName)
                        .append(" signature algorithm, but the specified signing key of type ")
                        .append(key!!.javaClass.name).append(" may not be used to validate "),
                    algName,
                    " signatures.  Because the specified signing key reflects a specific and expected algorithm, and the JWT does not reflect this algorithm, it is likely that the JWT was not expected and therefore should not be trusted.  Another possibility is that the parser was configured with the incorrect signing key, but this cannot be assumed for security reasons."
                )
                throw MalformedJwtException(message, e, 23)
            }
            val bytes = withoutSignature.toByteArray(SignatureValidator.US_ASCII)
            val signatureBytes = Base64Url.DECODER.decode(base64UrlDigest)
            if (!verifier.delegate.isValid(bytes, signatureBytes)) {
                throw MalformedJwtException(
                    "JWT signature does not match locally computed signature. JWT validity cannot be asserted and should not be trusted.",
                    23
                )
            }
        }

        if (claims != null) {
            val now = Date()
            val time = now.time
            // exp and nbf are compared with zero tolerance: an exp one millisecond in the past, or
            // an nbf one millisecond ahead, throws ClaimTimeException.
            val expiration = claims.get(Date::class.java, "exp") as Date?
            if (expiration != null && now.after(expiration)) {
                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                val expirationText = format.format(expiration)
                val nowText = format.format(now)
                val difference = time - expiration.time
                val message = Builders.appendLongTail(
                    StringBuilders.of("JWT expired at ", expirationText, ". Current time: ", nowText, ", a difference of "),
                    difference,
                    " milliseconds.  Allowed clock skew: 0 milliseconds."
                )
                throw ClaimTimeException(message, 23)
            }
            val notBefore = claims.get(Date::class.java, "nbf") as Date?
            if (notBefore != null && now.before(notBefore)) {
                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                val notBeforeText = format.format(notBefore)
                val nowText = format.format(now)
                val difference = notBefore.time - time
                val message = Builders.appendLongTail(
                    StringBuilders.of(
                        "JWT must not be accepted before ", notBeforeText, ". Current time: ", nowText,
                        ", a difference of "
                    ),
                    difference,
                    " milliseconds.  Allowed clock skew: 0 milliseconds."
                )
                throw ClaimTimeException(message, 23)
            }

            // every expected claim must be present with an equal value
            val expected = this.names as DefaultClaims
            for (claimName in expected.map.keys as Set<String>) {
                var expectedValue = expected.map[claimName]
                var actualValue = claims.map[claimName]
                if ("iat" != claimName && "exp" != claimName && "nbf" != claimName) {
                    if (expectedValue is Date && actualValue != null && actualValue is Long) {
                        actualValue = Date(actualValue)
                    }
                } else {
                    expectedValue = expected.get(Date::class.java, claimName)
                    actualValue = claims.get(Date::class.java, claimName)
                }
                val exception: IncorrectClaimException? = if (actualValue == null) {
                    val message = String.format(
                        "Expected %s claim to be: %s, but was not present in the JWT claims.",
                        claimName,
                        expectedValue
                    )
                    IncorrectClaimException(message, 23)
                } else if (!expectedValue!!.equals(actualValue)) {
                    val message = String.format("Expected %s claim to be: %s, but was: %s.", claimName, expectedValue, actualValue)
                    IncorrectClaimException(message, 23)
                } else {
                    null
                }
                if (exception != null) {
                    exception.claimValue = expectedValue
                    throw exception
                }
            }
        }

        if (claims != null) {
            body = claims
        }

        // A signature segment produces DefaultJws; without one, an unsigned result is built
        // instead.
        val result: Jwt = if (base64UrlDigest != null) {
            DefaultJws(headerInfo as DefaultJwsHeader?, body, base64UrlDigest)
        } else {
            io.sentry.internal.debugmeta.c_2(20, headerInfo, body, false)
        }

        // A signed result is returned only when its payload is claims. A signed plain-text result
        // and every unsigned result end in MalformedJwtException.
        if (result is DefaultJws) {
            if (result.payload !is DefaultClaims) {
                throw MalformedJwtException("Signed plaintext JWSs are not supported.", 23)
            }
            return result
        }
        if (result.body is DefaultClaims) {
            throw MalformedJwtException("Unsigned Claims JWTs are not supported.", 23)
        }
        throw MalformedJwtException("Unsigned plaintext JWTs are not supported.", 23)
    }

    /**
     * Runs the given runnable directly on the main thread, or posts it there otherwise;
     * failures are only logged.
     */
    fun runSafelyOnUiThread(runnable: Runnable, tag: String?) {
        try {
            val id = Thread.currentThread().id
            // Comparing thread ids decides whether to run inline. From any other thread, the
            // runnable is wrapped in TaggedRunnable and posted to the Handler reached through
            // names.
            if (Looper.getMainLooper().thread.id == id) {
                runnable.run()
            } else {
                val handler = this.names as io.sentry.android.core.v_2
                val task = TaggedRunnable(this, runnable, tag, 10)
                (handler.a_4 as Handler).post(task)
            }
        } catch (e: Throwable) {
            // Any Throwable from running or posting is swallowed, and a warning is logged only
            // when a tag was given.
            if (tag != null) {
                (properties as SentryAndroidOptions).logger.log(SentryLevel.WARNING, "Failed to execute " + tag)
            }
        }
    }

    /**
     * Each constructor, and each method's casts, gives these five fields a different meaning, so
     * an instance serves only the role it was built for.
     */
    private var config: Any? = null
    private var properties: Any? = null
    private var nameIndex: Any? = null
    private var names: Any? = null
    private var reader: Any? = null

    /**
     * ViewModel role: config keeps the d_2 that getValue uses. properties, nameIndex and names
     * produce the store, the factory and the creation extras, and reader stays null until getValue
     * caches the model.
     */
    constructor(B_2: d_2, C_2: Producer, D_2: Producer, E_2: Producer) {
        config = B_2
        properties = C_2 as k_2
        nameIndex = D_2 as k_2
        names = E_2 as k_2
    }

    /**
     * Length-decoder role: config holds two choice probabilities, properties and nameIndex each
     * hold 16 tables of 8 probabilities, and names holds one table of 256. The decoder itself is
     * kept in reader.
     */
    constructor(k: LzmaDecoder) {
        reader = k
        config = ShortArray(2)
        properties = Array(16) { ShortArray(8) }
        nameIndex = Array(16) { ShortArray(8) }
        names = ShortArray(256)
    }

    /**
     * Copies the type, properties and name index of another instance and
     * allocates fresh per-property buffers.
     */
    constructor(src: PropertyBuffer) {
        // JSON role: properties and nameIndex refer to the same objects as src. names and reader
        // are new null-filled arrays sized to the property count, so type ids and buffered values
        // start empty for each instance.
        config = src.config as JavaType?
        val props = src.properties as Array<ExternalTypedProperty>
        properties = props
        nameIndex = src.nameIndex as HashMap<*, *>?
        val nameCount = props.size
        names = arrayOfNulls<String>(nameCount)
        // and externals get their own Builder array
        reader = arrayOfNulls<TokenBuffer>(nameCount)
    }

    /**
     * Choice bit 0 unset decodes from the textLength-th table in properties and adds 2. Otherwise
     * choice bit 1 unset uses nameIndex's table and adds 10, and otherwise the shared names table
     * is used and 18 is added. For example, a tree result of 3 gives 5, 13 or 21 depending on the
     * branch.
     */
    @Throws(IOException::class)
    fun computeEncodedSize(textLength: Int): Int {
        val p = reader as LzmaDecoder
        val canonical = p.rangeDecoder
        val config_0 = config as ShortArray

        if (canonical.decodeBit(config_0, 0) == 0) {
            val name = (properties as Array<ShortArray>)[textLength]
            return p.rangeDecoder.decodeBitTree(name) + 2
        }
        if (p.rangeDecoder.decodeBit(config_0, 1) == 0) {
            val name = (nameIndex as Array<ShortArray>)[textLength]
            return p.rangeDecoder.decodeBitTree(name) + 10
        }
        return p.rangeDecoder.decodeBitTree(names as ShortArray) + 18
    }

    /**
     * 判断帧统计采集功能是否已启用。
     *
     * @return 如果帧统计已启用则返回true，否则返回false
     */
    fun isFrameTrackingEnabled(): Boolean {
        // Both conditions are needed: an aggregator in config and frames tracking enabled in the
        // options held in properties.
        return (config as FrameMetricsAggregator?) != null &&
            (this.properties as SentryAndroidOptions).isEnableFramesTracking
    }

    fun getValue(): Any {
        // The model is created on the first call and cached in reader, so the three producers run
        // only while no model has been stored.
        var viewModel = this.reader as ViewModel?
        if (viewModel == null) {
            val factory = (nameIndex as k_2 as Producer).invoke() as ViewModelProvider.Factory
            val store = (properties as k_2 as Producer).invoke() as ViewModelStore
            val creationExtras = (names as k_2 as Producer).invoke() as Extras
            viewModel = ModelProvider(store, factory, creationExtras)
                .get(com.bumptech.glide.d_2.t(config as d_2))
            this.reader = viewModel
        }
        return viewModel
    }

    /**
     * Resets all probability tables of the length decoder.
     */
    fun reset() {
        // Resets the two choice probabilities and every table. The second loop indexes nameIndex
        // with properties' indices, which fits because the decoder constructor gives both 16
        // tables.
        RangeDecoder.initProbs(config as ShortArray)
        val lowCoders = properties as Array<ShortArray>
        for (index in lowCoders.indices) {
            RangeDecoder.initProbs(lowCoders[index])
        }
        for (index in lowCoders.indices) {
            RangeDecoder.initProbs((nameIndex as Array<ShortArray>)[index])
        }
        RangeDecoder.initProbs(names as ShortArray)
    }

    /**
     * Encodes the event and hands it to the runtime's scheduler.
     */
    fun schedule(event: Event, callback: ScheduleCallback) {
        // Stamps the event with the runtime's event and uptime clocks, and encodes the payload
        // with the stored transformer and encoding. It then executes a ScheduleTask carrying the
        // priority-adjusted context on the scheduler's executor. A null transformer throws before
        // any of this is built.
        val context = config as TransportContext
        val transportName = this.names as String?
        val transformer = this.nameIndex as Transformer?
        if (transformer == null) {
            throw NullPointerException("Null transformer")
        }
        val encoding = properties as Encoding?
        val runtime = this.reader as TransportRuntime
        val prioritized = context.withPriority(event.priority)
        val builder = EventBuilder()
        builder.autoMetadata = HashMap()
        builder.eventMillis = runtime.eventClock.getTime()
        builder.uptimeMillis = runtime.uptimeClock.getTime()
        builder.transportName = transportName
        // The transformer's result is cast to ByteArray, so any other result type fails here with
        // a ClassCastException.
        builder.encodedPayload = EncodedPayload(encoding, transformer.transform(event.payload) as ByteArray)
        builder.code = null
        val eventInternal = builder.build()
        val scheduler = runtime.scheduler as DefaultScheduler
        val task = ScheduleTask(scheduler, prioritized, callback, eventInternal, 1)
        scheduler.executor.execute(task)
    }

    fun get(): Any {
        // Builds a new DefaultScheduler on every call from five providers, read in the order
        // config, properties, nameIndex, names, reader, and casts each value to the constructor
        // parameter type in that order.
        var executor = (config as Provider).get()
        val scheduledExecutorService = (properties as Provider).get()
        val gson = (nameIndex as SingletonProvider).get()
        val cacheDir = (names as Provider).get()
        val cache = (reader as Provider).get()

        return DefaultScheduler(
            executor as Executor,
            scheduledExecutorService as BackendRegistry,
            gson as WorkScheduler,
            cacheDir as EventStore,
            cache as SynchronizationGuard
        )
    }
}
