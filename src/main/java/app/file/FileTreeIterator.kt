/*
 * Walks a file tree lazily with a stack of per-directory nodes: computeNext asks the top node for
 * its next file, pops nodes that return null, and pushes a new node for each child directory, so
 * output is depth-first. walk.direction decides whether nodes are top-down or bottom-up. A
 * plain-file root gets a CarouselItem node, and a root that is neither file nor directory sets
 * state 2 at once, the value computeNext also sets when the stack empties.
 */
package app.file

import Bc.FileWalk
import Fc.ElfException
import gc.ComputingIterator
import java.io.File
import java.util.ArrayDeque

class FileTreeIterator(@JvmField val walk: FileWalk) : ComputingIterator() {

    @JvmField val stack: ArrayDeque<DirNode> = ArrayDeque()

    init {
        if ((walk.root as File).isDirectory) {
            stack.push(newDirNode(walk.root as File))
        } else if ((walk.root as File).isFile) {
            stack.push(CarouselItem(walk.root as File))
        } else {
            state = 2
        }
    }

    override fun computeNext() {
        var result: File? = null

        while (true) {
            val node = stack.peek() ?: break
            result = node.next()

            if (result == null) {
                stack.pop()
            } else {
                // The node's own root and plain files are emitted; a child directory is not
                // returned here but entered by pushing its node.
                if (result == node.root || !result!!.isDirectory) {
                    break
                }
                // depth is not limited
                if (stack.size >= Int.MAX_VALUE) {
                    break
                }
                stack.push(newDirNode(result!!))
            }
        }

        if (result != null) {
            nextValue = result
            state = 1
        } else {
            state = 2
        }
    }

    fun newDirNode(dir: File): DirectoryNode =
        when((walk.direction as WalkDirection).ordinal) {
            0   ->      TopDownDirNode(this, dir)
            1   ->      BottomUpDirNode(this, dir)
            else ->     throw ElfException('\u0000', 20)
        }
}
