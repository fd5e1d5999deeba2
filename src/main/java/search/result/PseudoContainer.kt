/*
 * One result section: an optional header and image, a content list and a container type.
 */
package search.result

data class PseudoContainer(val header: String?, val primaryImage: ContactConstants?, val content: List<Any>, val containerType: String)
