/*
 * Turns each Container variant into a JSON object tagged by a "type" string, and rebuilds the
 * matching variant from such an object. getElements pairs each variant class with its own
 * serializer. A single deserialize method switches on the tag, and registerAdapters registers both
 * on the same builder. Optional fields are written only when non-null and read back as null when
 * absent or JSON null. Nested values such as entities, images and text sources are handed to the
 * Gson context, so the adapters for those types must be registered on the same builder.
 */
package io.branch.search.internal.gson

import errors.ElfException
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import io.branch.search.internal.ui.AppEntityResolver
import io.branch.search.internal.ui.Container
import io.branch.search.internal.ui.ImageResolver
import io.branch.search.internal.ui.LinkEntityResolver
import io.branch.search.internal.ui.TextSource
import java.lang.reflect.Type

/**
 * De/Serializes [Container]s.
 */
internal class ContainerAdapter : JsonListDeserializer<Any> {

    /**
     * Deserialization is bound to the base class, so any value declared as Container is read
     * through the type tag in deserialize.
     */
    override fun getTargetClass() = Container::class.java

    /**
     * Gson's registerTypeAdapter matches the exact class it is given, so each variant needs its
     * own serializer entry here.
     */
    override fun getElements() = listOf(
        Container.AppsContainer::class.java to JsonSerializer<Container.AppsContainer> { src, _, ctx ->
            JsonObject().apply {
                // The tag written here must equal the string deserialize switches on, or the
                // object cannot be read back.
                add("type", JsonPrimitive("AppsContainer"))
                // AppsContainer keeps its header as a plain string, while LinksContainer passes
                // its header through the context as a TextSource.
                src.header?.let { add("header", JsonPrimitive(it)) }
                add("entities", ctx.serialize(src.entities))
                src.maxApps?.let { add("maxApps", JsonPrimitive(it)) }
                src.containerType?.let { add("containerType", JsonPrimitive(it)) }
            }
        },
        Container.LinksContainer::class.java to JsonSerializer<Container.LinksContainer> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("LinksContainer"))
                src.header?.let { add("header", ctx.serialize(it)) }
                src.primaryImage?.let { add("primaryImage", ctx.serialize(it)) }
                add("entities", ctx.serialize(src.entities))
                src.includeAppAtTop?.let { add("includeAppAtTop", ctx.serialize(it)) }
                src.containerType?.let { add("containerType", JsonPrimitive(it)) }
            }
        },
        Container.FlatLinkContainer::class.java to JsonSerializer<Container.FlatLinkContainer> { src, _, ctx ->
            JsonObject().apply {
                add("type", JsonPrimitive("FlatLinkContainer"))
                // Only the header's key is stored, and deserialize wraps that string in
                // TextSource.Dictionary, so the header comes back as a Dictionary holding the same
                // key.
                src.header?.let { add("header", JsonPrimitive(it.key)) }
                add("entities", ctx.serialize(src.entities))
                src.includeAppAtTop?.let { add("includeAppAtTop", ctx.serialize(it)) }
                src.containerType?.let { add("containerType", JsonPrimitive(it)) }
            }
        }
    )

    /**
     * Builds the variant named by the tag and reads nested members through the context with the
     * resolver class given for each. For example, an object with type "AppsContainer", an entities
     * member and maxApps 4 gives an AppsContainer with maxApps 4 and a null header and
     * containerType.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Container {
        val obj = json.asJsonObject
        // A missing or JSON-null tag becomes null here, matches no branch and ends in the
        // exception below.
        val type = obj.getMemberOrNull("type")?.asString
        when (type) {
            "AppsContainer" -> return Container.AppsContainer(
                header = obj.getMemberOrNull("header")?.asString,
                entities = context.deserialize(
                    obj.get("entities"),
                    AppEntityResolver::class.java
                ),
                maxApps = obj.getMemberOrNull("maxApps")?.asInt,
                containerType = obj.getMemberOrNull("containerType")?.asString
            )
            "LinksContainer" -> return Container.LinksContainer(
                header = obj.getMemberOrNull("header")?.let { header ->
                    context.deserialize(header, TextSource::class.java)
                },
                primaryImage = obj.getMemberOrNull("primaryImage")?.let { pi ->
                    context.deserialize(pi, ImageResolver::class.java)
                },
                entities = context.deserialize(
                    obj.get("entities"),
                    LinkEntityResolver::class.java
                ),
                includeAppAtTop = obj.getMemberOrNull("includeAppAtTop")?.let { iA ->
                    context.deserialize(iA, AppEntityResolver::class.java)
                },
                containerType = obj.getMemberOrNull("containerType")?.asString
            )
            "FlatLinkContainer" -> return Container.FlatLinkContainer(
                header = obj.getMemberOrNull("header")?.asString?.let { dicEntry ->
                    TextSource.Dictionary(dicEntry)
                },
                entities = context.deserialize(
                    obj.get("entities"),
                    LinkEntityResolver::class.java
                ),
                includeAppAtTop = obj.get("includeAppAtTop")?.let { iA ->
                    context.deserialize(iA, AppEntityResolver::class.java)
                },
                containerType = obj.getMemberOrNull("containerType")?.asString
            )
        }
        // Reached only when no branch returned; the message holds the target class name and the
        // tag, which prints as "null" when absent.
        throw ElfException("Unknow " + targetClass.simpleName + " type " + type, 18)
    }
}
