/*
 * Holds helpers that share no state: combining Releasable tasks into one future, asking a list of
 * header parsers for an image's type or orientation, listing the libraries an ELF file's dynamic
 * section names, and building image variants, Firebase components, a solver lookup and a fixed
 * thread pool. The image helpers try each parser in list order from the same start point and
 * return the first known answer. The ELF reader passes one 8-byte buffer through readBytesAt for
 * every field: it reads the header, walks the program headers to find the dynamic entries, counts
 * the needed-library entries and finds the string table address, maps that address to a file
 * offset through a loadable segment, then reads each name.
 */
package app.util2

import concurrent.callbacks.CancelableFuture
import elf.ElfException
import imaging.GlideImageCallback
import imaging.ImageCodec
import imaging.ImageCodecEntry
import imaging.ImageFormat
import imaging.ImageVariant
import imaging.Releasable
import executors.Executor2
import executors.FutureAdapter
import executors.RenderConfig
import futures.ResourceHolder
import futures.Tasks
import streams.ImageStreamReader
import elfio.ElfReader
import app.finder.search.SearchFillTask
import pool.ArrayPool
import app.config.Marker
import app.dispatch.MultiTaskHandler
import app.dispatch2.MultiTypeDispatcher
import imageheader.HeaderParser
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.google.firebase.components.Component
import com.google.firebase.components.Dependency
import com.google.firebase.components.MultiKindInsetsListener
import app.display.ModeHolder
import app.reflect.ReflectClassifierMember
import android.content.Context
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import checks.StateChecks
import mms.SmsItem
import threadfactory.PriorityThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Functions of CommonUtils that nothing in the app calls, kept whole. */
object CommonUtilsLib {
    // タスクを組み合わせる関数
    @JvmStatic
    fun combineTasks(
        tasks: List<Releasable>, executor: Executor2?, errorHandler: RenderConfig?
    ): CancelableFuture {
        val wrappedTasks = ArrayList<Any?>()
        // Each task's getTask result is wrapped on its own before the whole list is collected into
        // one ResourceHolder.
        tasks.forEach { task -> wrappedTasks.add(Tasks.wrap(task.getTask())) }
        val allTasks: ResourceHolder = Tasks.collect(wrappedTasks)
        val finalTask = FutureAdapter.getFuture(SearchFillTask(allTasks, errorHandler, 5000L, 2))
        // The original task list, not the wrapped one, is handed to the outer callback together
        // with the executor.
        return FutureAdapter.getFuture(GlideImageCallback(finalTask, executor, tasks))
    }

    // タスクを解放する関数
    @JvmStatic
    fun releaseAll(tasks: List<Releasable>) {
        // Calls release on every task in list order; an exception from one stops the rest.
        tasks.forEach { it.release() }
    }

    @JvmStatic
    fun getImageType(
        list: ArrayList<HeaderParser?>,
        inputStream: InputStream?,
        arrayPool: ArrayPool?
    ): ImageType {
        // A null stream gives UNKNOWN without calling any parser.
        if (inputStream == null) return ImageType.UNKNOWN
        var stream = inputStream
        // A stream without mark support is wrapped in ImageStreamReader, and that wrapper is what
        // gets marked and reset below.
        if (!stream.markSupported()) {
            stream = ImageStreamReader(stream, arrayPool)
        }
        // The mark covers 5 MB, so a parser can read up to 5 * 1024 * 1024 = 5242880 bytes before
        // reset back to the start.
        stream.mark(5 * 1024 * 1024)
        // Parsers are asked in list order and the first non-UNKNOWN type wins; an empty list gives
        // UNKNOWN, and a null entry throws at the !! call.
        for (parser in list) {
            try {
                val type = parser!!.getTypeFromStream(stream)
                if (type != ImageType.UNKNOWN) {
                    return type
                }
            } finally {
                // The reset runs even when a parser throws, so the stream is back at its start,
                // though the exception still leaves the method.
                stream.reset()
            }
        }
        return ImageType.UNKNOWN
    }

    @JvmStatic
    fun getImageTypeFromBuffer(
        list: ArrayList<HeaderParser?>,
        byteBuffer: ByteBuffer?
    ): ImageType {
        if (byteBuffer == null) return ImageType.UNKNOWN
        for (parser in list) {
            try {
                val type = parser!!.getTypeFromBuffer(byteBuffer)
                if (type != ImageType.UNKNOWN) {
                    return type
                }
            } finally {
                // The buffer's position is set back to 0 after each parser, so every parser reads
                // from the start of the buffer.
                byteBuffer.position(0)
            }
        }
        return ImageType.UNKNOWN
    }

    @JvmStatic
    fun getOrientation(
        list: ArrayList<HeaderParser?>,
        inputStream: InputStream?,
        arrayPool: ArrayPool?
    ): Int {
        // -1 means no orientation was found, both for a null stream and after every parser has
        // answered -1.
        if (inputStream == null) return -1
        var stream = inputStream
        if (!stream.markSupported()) {
            stream = ImageStreamReader(stream, arrayPool)
        }
        stream.mark(5 * 1024 * 1024)
        for (parser in list) {
            var orientation = -1
            try {
                orientation = parser!!.getOrientation(stream, arrayPool)
            } finally {
                stream.reset()
            }
            // The stream is reset before the result is checked, so it is back at its start whether
            // this parser's answer is returned or the next parser is asked.
            if (orientation != -1) {
                return orientation
            }
        }
        return -1
    }

    @JvmStatic
    fun readBytesAt(reader: ElfReader, buf: ByteBuffer, numBytes: Int, offset: Long) {
        // Reads exactly numBytes into buf from position 0, so numBytes must not exceed the
        // buffer's capacity; the ELF reader's buffer holds 8.
        buf.position(0)
        buf.limit(numBytes)
        var currentOffset = offset
        // A read may return fewer bytes than asked, so reading goes on at the advanced offset
        // until the buffer is full or the reader returns -1.
        while (buf.remaining() > 0) {
            val bytesReadAtOffset = reader.read(buf, currentOffset)
            if (bytesReadAtOffset == -1) {
                break
            }
            currentOffset += bytesReadAtOffset.toLong()
        }
        // Stopping on -1 with bytes still missing is reported as a truncated file.
        if (buf.remaining() > 0) {
            throw ElfException("ELF file truncated", 12)
        }
        // Position goes back to 0 so the caller's get, getShort, getInt or getLong reads the bytes
        // just filled.
        buf.position(0)
    }

    @JvmStatic
    fun readUnsignedInt(reader: ElfReader, buf: ByteBuffer, offset: Long): Long {
        readBytesAt(reader, buf, 4, offset)
        // The signed int is masked to its unsigned value, so bytes that read as -1 give
        // 4294967295.
        return buf.int.toLong() and 0xFFFFFFFFL
    }

    @JvmStatic
    fun readElfNeededLibraries(reader: ElfReader): Array<String> {
        // One 8-byte buffer serves every field read in this method; each read overwrites it, so a
        // value must be taken out before the next read.
        val buf = ByteBuffer.allocate(8)
        buf.order(ByteOrder.LITTLE_ENDIAN)
        // The magic is read in little-endian order, before the byte order of the file is known.
        val magic = readUnsignedInt(reader, buf, 0L)
        if (magic != 1179403647L) { // \u007fELF
            throw ElfException("file is not ELF: 0x" + magic.toString(16), 12)
        }
        readBytesAt(reader, buf, 1, 4L)
        // Byte 4 equal to 1 selects 32-bit field sizes; any other value is read as 64-bit.
        val isElf32 = (buf.get().toInt() and 0xFF) == 1
        readBytesAt(reader, buf, 1, 5L)
        // Byte 5 equal to 2 switches the buffer to big-endian for all later reads; any other value
        // stays little-endian.
        val isBigEndian = (buf.get().toInt() and 0xFF) == 2
        if (isBigEndian) {
            buf.order(ByteOrder.BIG_ENDIAN)
        }

        val dynamicSectionOffset: Long
        if (isElf32) {
            // The value read at 28 (32-bit) or 32 (64-bit) is where both program header walks
            // below start.
            dynamicSectionOffset = readUnsignedInt(reader, buf, 28L)
        } else {
            readBytesAt(reader, buf, 8, 32L)
            dynamicSectionOffset = buf.long
        }

        val programHeaderCount: Long
        val programHeaderEntrySize: Int
        if (isElf32) {
            readBytesAt(reader, buf, 2, 44L)
            programHeaderCount = (buf.short.toInt() and 0xFFFF).toLong()
        } else {
            readBytesAt(reader, buf, 2, 56L)
            programHeaderCount = (buf.short.toInt() and 0xFFFF).toLong()
        }
        // The size read here is the stride between program header entries in both walks.
        val phEntrySizeOffset = if (isElf32) 42L else 54L
        readBytesAt(reader, buf, 2, phEntrySizeOffset)
        programHeaderEntrySize = buf.short.toInt() and 0xFFFF

        var headerCount = programHeaderCount
        // A count of 65535 is replaced by a 32-bit count read from the table whose offset is at 32
        // (32-bit) or 40 (64-bit), at 28 or 44 past that offset.
        if (programHeaderCount == 65535L) {
            val shdrOffset: Long
            if (isElf32) {
                shdrOffset = readUnsignedInt(reader, buf, 32L)
            } else {
                readBytesAt(reader, buf, 8, 40L)
                shdrOffset = buf.long
            }
            if (isElf32) {
                headerCount = readUnsignedInt(reader, buf, shdrOffset + 28)
            } else {
                headerCount = readUnsignedInt(reader, buf, shdrOffset + 44)
            }
        }

        var dynamicOffsetInProgramHeaders = 0L
        var progHeaderBase = dynamicSectionOffset
        for (i in 0 until headerCount) {
            val programHeaderType = readUnsignedInt(reader, buf, progHeaderBase)
            // The first entry of type 2 gives the offset of the dynamic entries: at +4 for 32-bit
            // files, at +8 for 64-bit ones.
            if (programHeaderType == 2L) {
                if (isElf32) {
                    dynamicOffsetInProgramHeaders = readUnsignedInt(reader, buf, progHeaderBase + 4)
                } else {
                    readBytesAt(reader, buf, 8, progHeaderBase + 8)
                    dynamicOffsetInProgramHeaders = buf.long
                }
                break
            }
            progHeaderBase += programHeaderEntrySize.toLong()
        }
        // This fails both when no type-2 entry exists and when that entry's offset is 0.
        if (dynamicOffsetInProgramHeaders == 0L) {
            throw ElfException(
                "ELF file does not contain dynamic linking information",
                12
            )
        }

        var dynTagCount = 0
        var stringTableAddress = 0L
        var dynamicSectionOffsetCopy = dynamicOffsetInProgramHeaders
        var tag: Long
        // The first pass only counts the entries with tag 1 and keeps the address from tag 5; it
        // stops after the entry with tag 0.
        do {
            tag =
                if (isElf32) readUnsignedInt(reader, buf, dynamicSectionOffsetCopy) else {
                    readBytesAt(
                        reader,
                        buf,
                        8,
                        dynamicSectionOffsetCopy
                    ); buf.long
                }
            if (tag == 1L) {
                // The count is checked before it is raised, so it never wraps past Int.MAX_VALUE.
                if (dynTagCount == 2147483647) {
                    throw ElfException("malformed DT_NEEDED section", 12)
                }
                dynTagCount++
            } else if (tag == 5L) {
                if (isElf32) {
                    stringTableAddress =
                        readUnsignedInt(reader, buf, dynamicSectionOffsetCopy + 4)
                } else {
                    readBytesAt(reader, buf, 8, dynamicSectionOffsetCopy + 8)
                    stringTableAddress = buf.long
                }
            }
            // Each dynamic entry is 8 bytes wide in 32-bit files and 16 in 64-bit ones: a tag
            // followed by its value.
            dynamicSectionOffsetCopy += if (isElf32) 8L else 16L
        } while (tag != 0L)
        // An address of 0 here means no tag-5 entry was seen.
        if (stringTableAddress == 0L) {
            throw ElfException("Dynamic section string-table not found", 12)
        }

        var fileOffsetOfStringTable = 0L
        progHeaderBase = dynamicSectionOffset
        for (i in 0 until headerCount) {
            if (readUnsignedInt(reader, buf, progHeaderBase) == 1L) {
                val loadSegStartMemoryAddress: Long
                if (isElf32) {
                    loadSegStartMemoryAddress = readUnsignedInt(reader, buf, progHeaderBase + 8)
                } else {
                    readBytesAt(reader, buf, 8, progHeaderBase + 16)
                    loadSegStartMemoryAddress = buf.long
                }
                val loadSegLength: Long
                if (isElf32) {
                    loadSegLength = readUnsignedInt(reader, buf, progHeaderBase + 20)
                } else {
                    readBytesAt(reader, buf, 8, progHeaderBase + 40)
                    loadSegLength = buf.long
                }
                // A type-1 segment holds the string table when the address lies in [start, start +
                // length); for example, start 0x1000, length 0x2000, file offset 0x800 and address
                // 0x1400 give a file offset of 0x800 + 0x400 = 0xC00.
                if (loadSegStartMemoryAddress <= stringTableAddress && stringTableAddress < loadSegLength + loadSegStartMemoryAddress) {
                    val loadSegOffset: Long
                    if (isElf32) {
                        loadSegOffset = readUnsignedInt(reader, buf, progHeaderBase + 4)
                    } else {
                        readBytesAt(reader, buf, 8, progHeaderBase + 8)
                        loadSegOffset = buf.long
                    }
                    fileOffsetOfStringTable =
                        loadSegOffset + (stringTableAddress - loadSegStartMemoryAddress)
                    break
                }
            }
            progHeaderBase += programHeaderEntrySize.toLong()
        }
        // This fails when no type-1 segment holds the address, or when the mapped file offset is
        // 0.
        if (fileOffsetOfStringTable == 0L) {
            throw ElfException(
                "did not find file offset of DT_STRTAB table",
                12
            )
        }

        // The array is sized from the first pass, and the second pass fills it in the same entry
        // order.
        val needed = arrayOfNulls<String>(dynTagCount)
        var neededIdx = 0
        dynamicSectionOffsetCopy = dynamicOffsetInProgramHeaders
        do {
            tag =
                if (isElf32) readUnsignedInt(reader, buf, dynamicSectionOffsetCopy) else {
                    readBytesAt(
                        reader,
                        buf,
                        8,
                        dynamicSectionOffsetCopy
                    ); buf.long
                }
            if (tag == 1L) {
                val stringTableNameOffset: Long
                if (isElf32) {
                    stringTableNameOffset = readUnsignedInt(reader, buf, dynamicSectionOffsetCopy + 4)
                } else {
                    readBytesAt(reader, buf, 8, dynamicSectionOffsetCopy + 8)
                    stringTableNameOffset = buf.long
                }
                // Each tag-1 value is an offset into the string table, so the name starts at that
                // offset plus the table's file offset.
                var stringOffset = stringTableNameOffset + fileOffsetOfStringTable
                val nameBuffer = StringBuilder()
                // Names are read one byte at a time up to a zero byte, and each byte becomes the
                // char with the same value.
                while (true) {
                    readBytesAt(reader, buf, 1, stringOffset)
                    val ch = buf.get().toInt() and 0xFF
                    if (ch == 0) break
                    nameBuffer.append(ch.toChar())
                    stringOffset++
                }
                needed[neededIdx] = nameBuffer.toString()
                if (neededIdx == Int.MAX_VALUE) {
                    throw ElfException("malformed DT_NEEDED section", 12)
                }
                neededIdx++
            }
            dynamicSectionOffsetCopy += if (isElf32) 8L else 16L
        } while (tag != 0L)
        // Both passes must find the same number of tag-1 entries; only then is every slot of the
        // array filled.
        if (neededIdx != dynTagCount) {
            throw ElfException("malformed DT_NEEDED section", 12)
        }
        return needed as Array<String>
    }

    @JvmStatic
    fun buildImageVariants(
        primaryFormat: ImageFormat,
        fallbackFormat: ImageFormat
    ): ArrayList<ImageVariant> {
        val variants: ArrayList<ImageVariant> = ArrayList()
        // The variants come out in a fixed order, both with the PRIV codec for the primary format:
        // first with a JPEG fallback, then with a JPEG_R fallback.
        variants.add(
            ImageVariant(
                ImageCodecEntry.create(ImageCodec.PRIV, primaryFormat),
                ImageCodecEntry.create(ImageCodec.JPEG, fallbackFormat)
            )
        )
        variants.add(
            ImageVariant(
                ImageCodecEntry.create(ImageCodec.PRIV, primaryFormat),
                ImageCodecEntry.create(ImageCodec.JPEG_R, fallbackFormat)
            )
        )
        return variants
    }

    @JvmStatic
    fun buildRegistrarComponent(name: String, version: String): Component<*> {
        // Name and version are put into one Marker, and MultiTypeDispatcher kind 27 is the factory
        // that gets it.
        val component = Marker(name, version)
        val builder = Component.builder(Marker::class.java)
        builder.type = 1
        builder.factory = MultiTypeDispatcher(component, 27)
        return builder.build()
    }

    @JvmStatic
    fun buildContextComponent(name: String, version: MultiKindInsetsListener): Component<*> {
        val builder = Component.builder(Marker::class.java)
        builder.type = 1
        // Unlike buildRegistrarComponent, this component declares a required Context dependency,
        // and its factory is MultiTaskHandler kind 11 with the name and listener.
        builder.add(Dependency.required(Context::class.java))
        builder.factory = MultiTaskHandler(11, name, version)
        return builder.build()
    }

    @JvmStatic
    fun findSolverByName(solver: ExpressionParser.solver, name: String): ModeHolder {
        // Scans ExpressionParser.solver.b for the first element whose simpleName equals name; with
        // no match the !! throws a NullPointerException.
        val match = (ExpressionParser.solver.b as Iterable<*>)
            .firstOrNull { (it as ReflectClassifierMember).simpleName == name }!!
        return ModeHolder(match as ReflectClassifierMember, 17)
    }

    @JvmStatic
    fun createFixedThreadPool(isHighThread: Boolean): ExecutorService {
        val threadFactory = PriorityThreadFactory(isHighThread)
        val availableProcessors = Runtime.getRuntime().availableProcessors()
        // The thread count is one less than the processor count, limited to between 2 and 4: 1 or
        // 2 processors give 2, 4 give 3, and 8 give 4.
        val threadCount = maxOf<Int>(2, minOf<Int>(availableProcessors - 1, 4))
        return Executors.newFixedThreadPool(threadCount, threadFactory)
    }
}
