/*
 * Names where a text comes from: a literal, a dictionary key, a template around another source, or
 * three marker states.
 */
package io.branch.search.internal.ui

internal sealed class TextSource {
    data class Constant(val value: String) : TextSource()
    data class Dictionary(val key: String) : TextSource()
    data class Template(
        val template: String,
        val field: TextSource
    ) : TextSource()

    object Unset : TextSource()

    object Missing : TextSource()

    object Ignored : TextSource()
}
