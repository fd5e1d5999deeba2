/*
 * Base for per-directory cursors whose next returns the following file, or null once the directory
 * is exhausted.
 */
package app.file

import java.io.File

abstract class DirNode(@JvmField val root: File) {

    abstract fun next(): File?
}
