package app.zennorex

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.FrameMetricsAggregator
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import backends.BackendRegistry

import base.ScheduleTask




import collectionutil.Iterables
import collectionutil.Maps

import com.fasterxml.jackson.databind.JavaType
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem
import com.xiaomi.onetrack.a_2




import di.SingletonProvider



import io.branch.search.internal.BranchError

import external.ExternalTypedProperty

import extras.Extras

import functions.Producer


import graph.Dependencies

import inject.Factory

import io.sentry.android.core.SentryAndroidOptions

import java.io.IOException
import java.util.concurrent.Executor


import jobs.WorkScheduler


import jsonutil.JsonValues




import kotlin.jvm.internal.d_2
import kotlin.jvm.internal.k_2

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive


import lazy.LazyValue


import lzma.LzmaDecoder

import miuix.miuixbasewidget.widget.FloatingActionButton

import app.news.NewsCardHolder
import newscard.PagerScrollTask

import nodes.Node


import persistence.EventStore


import providers.Provider

import rangecoder.RangeDecoder

import refs.Refs

import registry.ValueRegistry

import runtime.EncodedPayload
import runtime.EventBuilder
import runtime.TransportContext
import runtime.TransportRuntime

import scheduling.DefaultScheduler

import state.StateValue



import synchronization.SynchronizationGuard

import tabs.TabSelectListener



import tokens.TokenBuffer

import app.core.Encoding
import app.core.Event
import transport.ScheduleCallback
import app.core.Transformer



import util.Utils

import values.BooleanValue
import values.DependencyVisitor
import values.DoubleValue
import values.ListValue
import values.LongValue
import values.MapValue
import values.NullValue
import values.StringValue
import values.Value
import values.ValueMeta

import viewmodel.ModelProvider

import walk.Graphs

/**
 * Holds five untyped slots whose meaning depends on the constructor that was used.
 */
class PropertyBuffer : Factory, LazyValue, TabSelectListener {

    constructor(B_2: d_2, C_2: Producer, D_2: Producer, E_2: Producer) {
        config = B_2
        properties = C_2 as k_2
        nameIndex = D_2 as k_2
        names = E_2 as k_2
    }

    @JvmField
    var reader: Any? = null

    @JvmField
    var config: Any? = null

    @JvmField
    var names: Any? = null

    @JvmField
    var properties: Any? = null

    @JvmField
    var nameIndex: Any? = null

    /**
     * Used by the length decoder. config holds the two choice probabilities, properties and
     * nameIndex hold one 8-entry low and mid tree for each of 16 slots, and names holds the
     * 256-entry high tree.
     */
    constructor(k: LzmaDecoder) {
        reader = k
        config = ShortArray(2)
        properties = Array(16) { ShortArray(8) }
        nameIndex = Array(16) { ShortArray(8) }
        names = ShortArray(256)
    }

    constructor(config: Any?, properties: Any?, nameIndex: Any?, names: Any?, reader: Any?) {
        this.config = config
        this.properties = properties
        this.nameIndex = nameIndex
        this.names = names
        this.reader = reader
    }

    /**
     * Copies the type, properties and name index of another instance and
     * allocates fresh per-property buffers.
     */
    constructor(src: PropertyBuffer) {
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
     * Converts recursively, so nesting depth is bounded by the thread's stack.
     */
    fun convertJsonElement(element: JsonElement): Value = when (element) {
        is JsonNull -> NullValue.INSTANCE
        is JsonPrimitive -> when (val o = JsonValues.primitiveValue(element)) {
            is String -> Refs.resolve(
                o,
                this.nameIndex as ValueRegistry
            ) ?: StringValue(ValueMeta(null, null), o)

            is Long -> LongValue(ValueMeta(null, null), o.toLong())
            is Double -> DoubleValue(ValueMeta(null, null), o.toDouble())
            is Boolean -> BooleanValue(ValueMeta(null, null), o)
            null -> NullValue.INSTANCE
            else -> throw IllegalStateException(a_2.j(o, "Not allowed value "))
        }

        is JsonObject ->
            MapValue(
                ValueMeta(null, null),
                element.entries.associateTo(LinkedHashMap(Maps.mapCapacity(element.size))) {
                    it.key to convertJsonElement(it.value)
                }
            )

        is JsonArray -> {
            val meta = ValueMeta(null, null)
            val list = ArrayList<Value>(Iterables.collectionSizeOrDefault(element, 10))
            for (item in element) {
                list.add(convertJsonElement(item))
            }
            ListValue(meta, list)
        }

        else -> throw BranchError('\u0000', 20)
    }





    /**
     * Builds a dependency graph based on the provided list of state values.
     *
     * @param stateValues A list of Values representing the state values.
     */
    fun buildDependencyGraph(stateValues: List<*>) {
        // Builds one node per key. Keys that appear only as dependencies still get nodes, so an
        // edge can point outside the state list.
        val stateValueMap = HashMap<String, StateValue>()
        val idToNodeMap = LinkedHashMap<String, Node>()

        for (stateValue in stateValues as List<StateValue>) {
            // Get or create the node for the current key
            val currentNode = idToNodeMap.getOrPut(stateValue.key) { Node(stateValue.key) }

            for (dependencyKey in Dependencies.of(stateValue)) {
                // Get or create the dependency node
                val dependencyNode = idToNodeMap.getOrPut(dependencyKey) { Node(dependencyKey) }

                // establish the "currentNode depends on dependencyNode" relationship
                currentNode.dependencies.add(dependencyNode)
            }
        }

        // Only keys of the given state values are visited, in input order. A duplicate key yields
        // its node twice.
        val nodes = stateValues.mapNotNull { idToNodeMap[it.key] }

        val allStateKeys = HashSet<String>()
        for (stateValue in stateValues) {
            // With duplicate keys the last state value wins in the map.
            stateValueMap[stateValue.key] = stateValue
            allStateKeys.add(stateValue.key)
        }

        for (node in nodes) {
            // allStateKeys lets the visitor tell real state keys apart from dependency-only keys.
            Graphs.visit(node, DependencyVisitor(allStateKeys, this, node, stateValueMap))
        }
    }


    /**
     * This is the length decoder. choice bit 0 selects the low tree for slot textLength, which
     * must be 0..15; otherwise choice bit 1 selects the mid tree for that slot; otherwise the
     * shared high tree is used. The offsets 2, 10 and 18 make the three ranges consecutive: with
     * 8-entry trees, low gives 2..9, mid gives 10..17 and high starts at 18.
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
        // Requires both an aggregator and frame tracking enabled in the options.
        return (config as FrameMetricsAggregator?) != null &&
            (this.properties as SentryAndroidOptions).isEnableFramesTracking
    }

    /**
     * Each call invokes all five providers and builds a new DefaultScheduler from them.
     */
    override fun get(): Any {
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

    override fun getValue(): Any {
        // The view model is created on first use and cached in reader. Later calls return it
        // without invoking the producers.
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

    override fun onTabSelect(index: Int) {
        var newsCardItem = this.properties as NewsCardItem
        var sharePlugin = this.config as NewsCardHolder
        NewsCardHolder.selectPage(newsCardItem, index)
        newsCardItem.setCurSelectedPager(index)

        (nameIndex as AppCompatImageView).visibility = View.GONE
        Utils.log(sharePlugin.tag, "onTabSelect: $index")
        // canScrollVertically(1) is false at the bottom of the list; only there is the button
        // shown.
        if (!(sharePlugin.recyclerView as RecyclerView).canScrollVertically(1)) {
            (names as FloatingActionButton).visibility = View.VISIBLE
        } else {
            (names as FloatingActionButton).visibility = View.GONE
        }
        (reader as ViewPager2).post(
            PagerScrollTask(
                sharePlugin,
                (reader as ViewPager2),
                newsCardItem,
                1
            )
        )
    }



    /**
     * Resets all probability tables of the length decoder.
     */
    fun reset() {
        // config holds the two choice probabilities. The loops reset the low and mid trees for
        // every slot, and nameIndex must have at least as many entries as properties.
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
        val context = config as TransportContext
        val transportName = this.names as String?
        val transformer = this.nameIndex as Transformer?
        if (transformer == null) {
            // A transformer is required; the transport name and encoding may be null.
            throw NullPointerException("Null transformer")
        }
        val encoding = properties as Encoding?
        val runtime = this.reader as TransportRuntime
        // The event's priority is applied to a copy of the context used for scheduling.
        val prioritized = context.withPriority(event.priority)
        val builder = EventBuilder()
        builder.autoMetadata = HashMap()
        builder.eventMillis = runtime.eventClock.getTime()
        builder.uptimeMillis = runtime.uptimeClock.getTime()
        builder.transportName = transportName
        builder.encodedPayload = EncodedPayload(encoding, transformer.transform(event.payload) as ByteArray)
        builder.code = null
        val eventInternal = builder.build()
        val scheduler = runtime.scheduler as DefaultScheduler
        val task = ScheduleTask(scheduler, prioritized, callback, eventInternal, 1)
        // Scheduling runs on the scheduler's executor, so this method returns before the event is
        // stored or sent.
        scheduler.executor.execute(task)
    }

    /**
     * Leaves all five slots null.
     */
    constructor(ignored: Int)

    companion object {
        @JvmField
        var instance: PropertyBuffer? = null

        @JvmField
        var count: Int = 0

        @JvmStatic
        fun getInstance(): PropertyBuffer {
            // The lock is taken only while no instance exists. The second check inside it keeps
            // racing callers from creating two instances.
            if (instance == null) {
                synchronized(PropertyBuffer::class.java) {
                    if (instance == null) {
                        instance = PropertyBuffer()
                    }
                }
            }
            return instance!!
        }
    }
}
