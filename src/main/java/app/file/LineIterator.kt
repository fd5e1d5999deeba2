/*
 * Iterates a BufferedReader's lines with one line of lookahead: hasNext reads and caches a line,
 * next hands it out and clears the cache, and once readLine returns null the done flag stops
 * further reads.
 */
package app.file

import Bc.ReaderLines

import java.io.BufferedReader
import java.util.NoSuchElementException

class LineIterator(@JvmField val reader: ReaderLines) : MutableIterator<String> {

    @JvmField var nextLine: String? = null
    @JvmField var done = false

    override fun hasNext(): Boolean {
        if (nextLine == null && !done) {
            nextLine = (reader.bufferedReader as BufferedReader).readLine()
            if (nextLine == null) {
                done = true
            }
        }
        return (nextLine != null)
    }

    override fun next(): String {
        // Because hasNext fills nextLine, next works without a prior hasNext call.
        if (hasNext()) {
            val answer = nextLine!!
            nextLine = null
            return answer
        } else {
            throw NoSuchElementException()
        }
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
