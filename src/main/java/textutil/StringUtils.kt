package textutil

object StringUtils {
    /**
     * The index of the last [part] in [text], or -1; a file path's name starts after it. The
     * start index and flags are the defaults' placeholders and are not read.
     */
    @JvmStatic
    fun indexOf(text: String, part: String, startIndex: Int, defaults: Int): Int = text.lastIndexOf(part)
}
