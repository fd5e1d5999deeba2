package textutil

import app.text2.TextNormalizer

/**
 * This text as it is searched: lower-cased and normalized. With [shouldKeepOneSpaceLeft], a
 * trailing space the user typed stays as one space, so a finished word is told from a prefix.
 */
fun String.toSearchText(shouldKeepOneSpaceLeft: Boolean = false): String {
    val text = TextNormalizer.toSearchText(this, true)
    return if (shouldKeepOneSpaceLeft && text.isNotEmpty() && last().isWhitespace()) "$text " else text
}
