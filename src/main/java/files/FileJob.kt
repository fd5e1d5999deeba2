package files

import java.io.File
import java.util.function.Consumer

/**
 * A job that hands a file to its handler.
 */
class FileJob(val handler: Consumer<File>)
