/*
 * Yields the directory itself first, then each direct child in listing order, then null, giving a
 * pre-order walk when FileTreeIterator descends into child directories.
 */
package app.file

import java.io.File

class TopDownDirNode(@JvmField val iterator: FileTreeIterator, rootDir: File) : DirectoryNode(rootDir) {

    @JvmField var rootVisited = false
    @JvmField var files: Array<File>? = null
    @JvmField var index: Int = 0

    override fun next(): File? {
        var result: File? = null

        if (!rootVisited) {
            rootVisited = true
            result = root
        } else if (files == null || index < files!!.size) {
            if (files == null) {
                files = root.listFiles()

                // An empty listing stays stored, so later calls fall through to null; a null
                // listing leaves files null, so each later call lists again.
                if (files?.isEmpty() != false) {
                    return null
                }
            }

            files?.apply {
                result = get(index)
                index += 1
            }

        }

        return result
    }
}
