package converters

/**
 * Turns the JSON of a Uri back into a Uri; the AI answers database registers it with Gson.
 */
typealias UriJsonConverter = com.mi.ai.search.business.answers.database.UriDeserializer
