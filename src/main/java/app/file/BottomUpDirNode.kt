/*
 * Yields a directory's direct children one per call, then the directory itself, then null; because
 * FileTreeIterator pushes a fresh node for each child directory, the whole walk comes out in
 * post-order.
 */
package app.file

import java.io.File

class BottomUpDirNode(@JvmField val iterator: FileTreeIterator, rootDir: File) : DirectoryNode(rootDir) {

    @JvmField var rootVisited = false
    @JvmField var files: Array<File>? = null
    @JvmField var index: Int = 0
    @JvmField var failed = false

    override fun next(): File? {
        var result: File? = null

        if (!failed && files == null) {
            files = root.listFiles()

            // A null listing sets failed, so listFiles is not retried and this node yields just
            // the root, then null.
            if (files == null) {
                failed = true
            }
        }

        files?.apply {
            if (index < size) {
                get(index).also {
                    index += 1
                    result = it
                }
            }
        }

        // the directory itself comes after all of its children
        if (result == null && !rootVisited) {
            rootVisited = true
            result = root
        }

        return result
    }
}
