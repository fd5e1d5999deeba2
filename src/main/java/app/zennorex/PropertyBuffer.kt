/*
 * Keeps five untyped slots that different constructors and callers fill with unrelated objects,
 * then reads them back by casting. The no-argument constructor fills them with a fresh AES key,
 * its two halves, a random hex id and a concurrent map, and the companion's getInstance shares one
 * such buffer lazily. convertJsonElement turns a parsed JSON tree into expressions,
 * buildDependencyGraph links workflow definitions by key before visiting each, and onTabSelected
 * drives news-card views on a tab change. Each method works only when the slots hold the types it
 * casts them to.
 */
package app.zennorex

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import collectionutil.Iterables
import collectionutil.Maps

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem
import com.xiaomi.onetrack.MiscHelpers

import graph.Dependencies

import java.util.Arrays
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator

import jsonutil.JsonValues

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import miuix.miuixbasewidget.widget.FloatingActionButton

import newscard.NewsCardHolder
import newscard.PagerScrollTask

import app.workflow.ref.WorkflowRef

import refs.Refs

import app.search.expression.TaggedHolder

import app.workflow.dto.WorkflowDefinition
import graph.key

import util.Utils

import app.expression.BooleanExpression
import app.expression.DefinitionResolver
import app.expression.DoubleExpression
import app.expression.ListExpression
import app.expression.LongExpression
import app.expression.MapLiteralExpression
import app.expression.EmptyExpression
import app.expression.StringExpression
import app.expression.Expression
import app.expression.ExpressionMetadata

import walk.Graphs

/**
 * Holds five untyped slots whose meaning depends on the constructor that was used.
 */
class PropertyBuffer {

    /**
     * After the no-argument constructor this is a ConcurrentHashMap; onTabSelected instead casts
     * it to a ViewPager2.
     */
    @JvmField
    var reader: Any? = null

    /**
     * Holds the 32 encoded key bytes after the no-argument constructor, or a NewsCardHolder for
     * onTabSelected.
     */
    @JvmField
    var config: Any? = null

    @JvmField
    var names: Any? = null

    @JvmField
    var properties: Any? = null

    /**
     * Holds the last 16 key bytes after the no-argument constructor; convertJsonElement casts it
     * to TaggedHolder and onTabSelected to an image view.
     */
    @JvmField
    var nameIndex: Any? = null

    /** The workflow engine's names for the nameIndex and reader slots. */
    var reservedNames: Any?
        get() = nameIndex
        set(value) { nameIndex = value }

    /**
     * Another name for the reader slot, with reads and writes going straight through to it.
     */
    var sourceLocations: Any?
        get() = reader
        set(value) { reader = value }

    /** The map kept in the reader slot, under the name the clearing task reads it by. */
    val results: Map<*, *>?
        get() = reader as? Map<*, *>

    /** The Sentry options kept in properties. */
    val options: Any?
        get() = properties

    constructor(config: Any?, properties: Any?, nameIndex: Any?, names: Any?, reader: Any?) {
        this.config = config
        this.properties = properties
        this.nameIndex = nameIndex
        this.names = names
        this.reader = reader
    }

    /**
     * Splits the 32 encoded bytes of a 256-bit AES key: bytes 0 to 15 go to properties and 16 to
     * 31 to nameIndex, 16 bytes each. names gets a random UUID with its four dashes removed, 32
     * hex characters.
     */
    constructor() {
        this.reader = ConcurrentHashMap<Any, Any>()
        val config: ByteArray? = this.config as ByteArray?
        // 当 config 为空时生成新的密钥
        if (config == null || config.size == 0) {
            // Any failure, including a key that does not encode to 32 bytes, is printed and
            // swallowed, so config and names may already be set while properties and nameIndex
            // stay null.
            try {
                val keyGen = KeyGenerator.getInstance("AES")
                keyGen.init(256)
                val key = keyGen.generateKey()
                val encoded = key.encoded
                this.config = encoded
                this.names = UUID.randomUUID().toString().replace("-", "")
                if (encoded == null || encoded.size != 32) {
                    throw IllegalArgumentException("")
                }
                this.properties = Arrays.copyOfRange(encoded, 0, 16)

                if (encoded == null || encoded.size != 32) {
                    throw IllegalArgumentException("")
                }
                this.nameIndex = Arrays.copyOfRange(encoded, 16, encoded.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Maps a JSON tree to expressions recursively, each with empty metadata; for example {"k":
     * [null]} becomes a MapLiteralExpression mapping k to a ListExpression holding one
     * EmptyExpression. A string is first offered to Refs.resolve with nameIndex, and only a null
     * result makes it a plain StringExpression, so nameIndex must hold a TaggedHolder or the cast
     * throws.
     */
    fun convertJsonElement(element: JsonElement): Expression = when (element) {
        is JsonNull -> EmptyExpression
        is JsonPrimitive -> when (val o = JsonValues.primitiveValue(element)) {
            is String -> Refs.resolve(
                o,
                this.nameIndex as TaggedHolder
            ) ?: StringExpression(ExpressionMetadata(null, null), o)

            is Long -> LongExpression(ExpressionMetadata(null, null), o.toLong())
            is Double -> DoubleExpression(ExpressionMetadata(null, null), o.toDouble())
            is Boolean -> BooleanExpression(ExpressionMetadata(null, null), o)
            // A primitive whose value comes back null yields EmptyExpression; any value other than
            // these four types throws IllegalStateException.
            null -> EmptyExpression
            else -> throw IllegalStateException(MiscHelpers.j(o, "Not allowed value "))
        }

        is JsonObject ->
            MapLiteralExpression(
                ExpressionMetadata(null, null),
                element.entries.associateTo(LinkedHashMap(Maps.mapCapacity(element.size))) {
                    // Entries keep their JSON order because the target is a LinkedHashMap.
                    it.key to convertJsonElement(it.value)
                }
            )

        is JsonArray -> {
            val meta = ExpressionMetadata(null, null)
            // The list is presized and filled in array order.
            val list = ArrayList<Expression>(Iterables.collectionSizeOrDefault(element, 10))
            for (item in element) {
                list.add(convertJsonElement(item))
            }
            ListExpression(meta, list)
        }

        else -> throw NoWhenBranchMatchedException()
    }

    /**
     * Builds a dependency graph based on the provided list of state values.
     *
     * @param stateValues A list of Values representing the state values.
     */
    fun buildDependencyGraph(stateValues: List<*>) {
        val stateValueMap = HashMap<String, WorkflowDefinition>()
        val idToNodeMap = LinkedHashMap<String, WorkflowRef>()

        // First pass: each definition key and each key it depends on gets one WorkflowRef, reused
        // through getOrPut, so a definition listed twice adds its dependencies to the same node.
        for (stateValue in stateValues as List<WorkflowDefinition>) {
            // Get or create the node for the current key
            val currentNode = idToNodeMap.getOrPut(stateValue.key) { WorkflowRef(stateValue.key) }

            for (dependencyKey in Dependencies.of(stateValue)) {
                // Get or create the dependency node
                val dependencyNode = idToNodeMap.getOrPut(dependencyKey) { WorkflowRef(dependencyKey) }

                // establish the "currentNode depends on dependencyNode" relationship
                currentNode.dependencies.add(dependencyNode)
            }
        }

        // Roots follow the input order; a key that appears only as a dependency gets a node but is
        // never a root, and a key listed twice is visited twice.
        val nodes = stateValues.mapNotNull { idToNodeMap[it.key] }

        // If keys repeat, the later definition wins in stateValueMap; allStateKeys holds only
        // definition keys, not bare dependency keys.
        val allStateKeys = HashSet<String>()
        for (stateValue in stateValues) {
            stateValueMap[stateValue.key] = stateValue
            allStateKeys.add(stateValue.key)
        }

        for (node in nodes) {
            // Each root is visited with a resolver built from the key set, this buffer, the root
            // and the definition map.
            Graphs.visit(node, DefinitionResolver(allStateKeys, this, node, stateValueMap))
        }
    }

    /**
     * Expects properties to be a NewsCardItem, config a NewsCardHolder, nameIndex an image view,
     * names a FloatingActionButton and reader a ViewPager2; the scroll task is posted to the
     * pager, so it runs after this call returns.
     */
    fun onTabSelected(index: Int) {
        var newsCardItem = this.properties as NewsCardItem
        var sharePlugin = this.config as NewsCardHolder
        NewsCardHolder.selectPage(newsCardItem, index)
        newsCardItem.setCurSelectedPager(index)

        (nameIndex as AppCompatImageView).visibility = View.GONE
        Utils.log(sharePlugin.tag, "onTabSelect: $index")
        // canScrollVertically(1) is false once the list cannot move further down, so the button
        // shows only at the bottom.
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
     * Leaves all five slots null.
     */
    constructor(ignored: Int)

    companion object {
        @JvmField
        @Volatile
        var instance: PropertyBuffer? = null

        @JvmField
        var count: Int = 0

        // The volatile read skips the lock once set, and the second check inside the lock keeps
        // two threads from both building a buffer, so every caller shares one generated key.
        @JvmStatic
        fun getInstance(): PropertyBuffer {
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
