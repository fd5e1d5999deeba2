/*
 * Holds standalone helpers that share no state except the native-loader delegate that init and
 * isDelegateEnabled keep on CommonUtils under a lock on that class, so init must run before
 * isDelegateEnabled. Cookie parsing runs each Set-Cookie header through parseCookieDate, which
 * splits tokens with indexOfEncodedChar, and sends Domain values through canonicalizeHost, which
 * calls parseIpv6Address for hosts with a colon. buildOptions sorts and prunes byte strings, then
 * has the recursive buildTrie write a flat int trie into a Buffer2 that is read back into an
 * IntArray. The rest are single calls: camera crop-rect math, emoji font provider lookup, seeded
 * generator setup and a size-bounded UTF-8 asset read.
 */
package app.util3

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.util.Rational
import androidx.emoji2.text.m_2
import androidx.emoji2.text.n_2
import app.asset.AssetReadException
import app.camera.SurfaceSpec
import app.check.Checks
import app.dispatch2.CameraUseCase
import app.font.FontRequestSpec
import app.http.Cookie
import app.http.Headers
import app.http.HttpUrl
import app.http.internal.HttpStringUtil
import app.search.ImageUtils
import okhttp3.internal.publicsuffix.PublicSuffixDatabase
import java.io.FileInputStream
import java.io.IOException
import java.net.IDN
import java.net.InetAddress
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale
import java.util.regex.Pattern
import app.finder.json.ComponentHost
import java.nio.Buffer

/** Functions of CommonUtils that nothing in the app calls, kept whole. */
object CommonUtilsLib {
    @JvmField
    var delegate: LoadTask? = null

    /**
     * Builds an AdCache whose state comes from the 64-bit seed and advances it before handing it
     * out, so equal seeds always give equal sequences.
     */
    @JvmStatic
    fun seedRandom(l: Long): AdCache {
        // The low 32 bits become seed1 and the high 32 bits become seed2; for l =
        // 0x0000000500000007, seed1 is 7 and seed2 is 5.
        val seed1 = l.toInt()
        val seed2 = (l shr 32).toInt()
        val random = AdCache()
        random.x = seed1
        random.y = seed2
        random.z = 0
        random.w = 0
        // v is the bitwise complement of the low half, and addend mixes seed1 shifted left by 10
        // with seed2 shifted right (unsigned) by 4.
        random.v = seed1.inv()
        random.addend = (seed1 shl 10) xor (seed2 ushr 4)
        if ((seed1 or seed2 or random.v) == 0) {
            throw IllegalArgumentException("Initial state must have at least one non-zero element.")
        }
        // Discard the first values of the generator.
        for (i in 0..63) {
            random.nextInt()
        }
        // The returned generator has already produced 64 values, so its first visible output is
        // the 65th.
        return random
    }

    /**
     * Writes a trie node for the sorted byteStrings in [fromIndex, toIndex), all sharing their
     * first byteStringOffset bytes, into targetBuffer as 4-byte ints. A select node is count,
     * prefixIndex, the distinct bytes, then one slot per byte. An infix node is -length,
     * prefixIndex, the infix bytes, then one slot. A slot is a result index from indexes
     * (non-negative) or a child position in ints negated. nodeOffset is the position in ints where
     * targetBuffer will begin in the final trie.
     */
    @JvmStatic
    fun buildTrie(
        nodeOffset: Long,
        targetBuffer: Buffer2,
        byteStringOffset: Int,
        byteStrings: ArrayList<ByteString>,
        fromIndex: Int,
        toIndex: Int,
        indexes: ArrayList<Int>
    ) {
        // Preconditions: the range holds at least one entry and none is shorter than the bytes
        // already matched.
        require(fromIndex < toIndex)
        for (i in fromIndex until toIndex) {
            require(byteStrings[i].size() >= byteStringOffset)
        }

        var from = fromIndex
        var begin = byteStrings[from]
        val end = byteStrings[toIndex - 1]
        val prefixIndex: Int
        // Only the first entry can be fully consumed: the list is sorted, so a string equal to the
        // matched prefix sorts before its longer siblings.
        if (byteStringOffset == begin.size()) {
            // The first byte string is fully matched, so it is the prefix of this node.
            prefixIndex = indexes[from]
            from++
            begin = byteStrings[from]
        } else {
            prefixIndex = -1
        }

        // The range is sorted and shares its prefix, so if its first and last strings agree at
        // this offset, every string between them agrees too.
        if (begin.getByte(byteStringOffset) != end.getByte(byteStringOffset)) {
            // If the bytes are different, then this is a select node.

            // Count the number of children.
            var selectChoiceCount = 1
            // Each change of byte between neighbours starts a new child; bytes a,a,b,c give 3
            // choices.
            for (i in from + 1 until toIndex) {
                if (byteStrings[i - 1].getByte(byteStringOffset) != byteStrings[i].getByte(byteStringOffset)) {
                    selectChoiceCount++
                }
            }

            // What's the start position of everything below this select node? First we need to write
            // out the tree's elements: selectChoiceCount, prefixIndex and then the select bytes.
            val childNodesOffset = targetBuffer.size / 4L + nodeOffset + 2 + selectChoiceCount * 2

            // Header size is 2 + 2 * choices ints (count, prefixIndex, one byte per choice, one
            // slot per choice), so with 3 choices the children begin 8 ints after this node.
            targetBuffer.writeInt(selectChoiceCount)
            targetBuffer.writeInt(prefixIndex)
            // Writes each distinct byte once, in sorted order, masked to 0..255 so a signed byte
            // such as -1 is stored as 255.
            for (i in from until toIndex) {
                val rangeByte = byteStrings[i].getByte(byteStringOffset)
                if (i == from || rangeByte != byteStrings[i - 1].getByte(byteStringOffset)) {
                    targetBuffer.writeInt(rangeByte.toInt() and 0xff)
                }
            }

            // Invoke this method recursively for each subtree.
            val childNodes = Buffer2()
            // Walks the runs of equal bytes at this offset; rangeEnd is the first index whose byte
            // differs, or toIndex for the last run.
            var rangeStart = from
            while (rangeStart < toIndex) {
                val rangeByte = byteStrings[rangeStart].getByte(byteStringOffset)
                var rangeEnd = toIndex
                for (i in rangeStart + 1 until toIndex) {
                    if (rangeByte != byteStrings[i].getByte(byteStringOffset)) {
                        rangeEnd = i
                        break
                    }
                }

                // A run of one string that ends right after this byte needs no subtree, so the
                // slot holds its result index directly.
                if (rangeStart + 1 == rangeEnd && byteStringOffset + 1 == byteStrings[rangeStart].size()) {
                    // If the byte string is exhausted, write its result index. This is always a leaf node.
                    targetBuffer.writeInt(indexes[rangeStart])
                } else {
                    // Otherwise write the offset of the subtree, inverted to distinguish it from a
                    // result index.
                    targetBuffer.writeInt((childNodes.size / 4L + childNodesOffset).toInt() * -1)
                    // The child is written into childNodes, whose own base is childNodesOffset, so
                    // the offset written in the slot above points to where this child will land
                    // once childNodes is appended.
                    buildTrie(childNodesOffset, childNodes, byteStringOffset + 1, byteStrings, rangeStart, rangeEnd, indexes)
                }
                rangeStart = rangeEnd
            }
            // Children go after every slot of this node, which matches the childNodesOffset
            // computed from the header size.
            targetBuffer.writeAll(childNodes)
        } else {
            // If the bytes are the same, then this is an infix node.

            // Count the length of the infix.
            var prefixLength = 0
            // Counts bytes where the first and last strings agree; by the sort order, every string
            // in the range agrees over that stretch.
            val minSize = Math.min(begin.size(), end.size())
            for (i in byteStringOffset until minSize) {
                if (begin.getByte(i) != end.getByte(i)) {
                    break
                }
                prefixLength++
            }

            // What's the start position of everything below this infix node?
            val childNodesOffset = targetBuffer.size / 4L + nodeOffset + 2 + prefixLength + 1L

            // Write out the tree's elements: -prefixLength, prefixIndex and then the infix bytes.
            targetBuffer.writeInt(-prefixLength)
            targetBuffer.writeInt(prefixIndex)
            // infixEnd is the offset the child node continues matching from; with offset 2 and
            // infix length 3 it is 5.
            val infixEnd = byteStringOffset + prefixLength
            for (i in byteStringOffset until infixEnd) {
                targetBuffer.writeInt(begin.getByte(i).toInt() and 0xff)
            }

            // A single remaining string must end exactly at the infix end, which check enforces,
            // so its result index fills the slot.
            if (from + 1 == toIndex) {
                // Infix node is immediately followed by a leaf node.
                check(infixEnd == byteStrings[from].size())
                targetBuffer.writeInt(indexes[from])
            } else {
                val childNodes = Buffer2()
                // childNodes is still empty here, so the slot always holds -childNodesOffset, the
                // position right after this node's 2 + length + 1 ints.
                targetBuffer.writeInt((childNodes.size / 4L + childNodesOffset).toInt() * -1)
                // Recurse because the subtree isn't a single value.
                buildTrie(childNodesOffset, childNodes, infixEnd, byteStrings, from, toIndex, indexes)
                // The subtree follows the infix node directly, consistent with childNodesOffset.
                targetBuffer.writeAll(childNodes)
            }
        }
    }

    /**
     * Finds the sensor region every surface can show, fits the viewport aspect ratio inside it
     * according to viewScaleType, flips it by rotation and mirroring, then maps the result back
     * into each surface's pixel coordinates. The map returned has one rounded Rect per use case.
     * viewScaleType 3 skips the viewport step. Other values must be 0, 1 or 2, and
     * sensorRotationDegrees must be 0, 90, 180 or 270, or it throws.
     */
    @JvmStatic
    fun computeViewportCropRects(
        sensorRect: Rect,
        isBackCamera: Boolean,
        sensorRotatedViewport: Rational,
        sensorRotationDegrees: Int,
        viewScaleType: Int,
        screenRotationDegrees: Int,
        surfaceToCameraMap: Map<CameraUseCase, SurfaceSpec>
    ): HashMap<CameraUseCase, Rect> {
        // A zero or negative sensor width or height is rejected before any matrix is built, since
        // mapping into an empty rect has no meaning.
        Checks.checkArgument(
            "Cannot compute viewport crop rects zero sized sensor rect.",
            sensorRect.width() > 0 && sensorRect.height() > 0
        )

        val sensorSpaceSensorRect = RectF(sensorRect)

        // Map of relative transformations from each surface to camera sensor space.
        val cameraToSurfaceMatrixMap = HashMap<CameraUseCase, Matrix>()

        // The crop rect in sensor space, starting from the full sensor rect.
        var surfaceSensorUnionRect = RectF(sensorRect)

        // The order of iteration over the map does not affect the result, because rect
        // intersection does not depend on order.
        for ((useCase, surfaceSpec) in surfaceToCameraMap) {
            val cameraToSurfaceMatrix = Matrix()
            val surfaceRect = RectF(
                0f,
                0f,
                surfaceSpec.resolution.width.toFloat(),
                surfaceSpec.resolution.height.toFloat()
            )
            // CENTER keeps the surface aspect ratio, so the mapped rect is the largest centered
            // region of the sensor with that ratio; a 4:3 surface on a 1600x900 sensor maps to
            // 1200x900 at x 200..1400.
            cameraToSurfaceMatrix.setRectToRect(
                surfaceRect,
                sensorSpaceSensorRect,
                Matrix.ScaleToFit.CENTER
            )

            cameraToSurfaceMatrixMap[useCase] = cameraToSurfaceMatrix
            val cropRectInSurfaceCoord = RectF()
            cameraToSurfaceMatrix.mapRect(cropRectInSurfaceCoord, surfaceRect)

            // RectF.intersect changes the rect only when the two overlap; if they do not, the
            // running rect is left as it was.
            surfaceSensorUnionRect.intersect(cropRectInSurfaceCoord)
        }

        // Cropping on camera sensor using the rotated viewport aspect ratio.
        val sensorRotatedViewportAspectRatio = ImageUtils.rotateAspectRatio(sensorRotationDegrees, sensorRotatedViewport)
        // Scale type 3 leaves the crop at the intersected region; for other types the viewport
        // ratio's numerator and denominator act as width and height.
        if (viewScaleType != 3) {
            val matrix = Matrix()
            val outputSurface = RectF(
                0f,
                0f,
                sensorRotatedViewportAspectRatio.numerator.toFloat(),
                sensorRotatedViewportAspectRatio.denominator.toFloat()
            )
            // START, CENTER and END place the largest rect with the viewport ratio inside the crop
            // at its top-left, center or bottom-right.
            when (viewScaleType) {
                0 -> matrix.setRectToRect(outputSurface, surfaceSensorUnionRect, Matrix.ScaleToFit.START)
                1 -> matrix.setRectToRect(outputSurface, surfaceSensorUnionRect, Matrix.ScaleToFit.CENTER)
                2 -> matrix.setRectToRect(outputSurface, surfaceSensorUnionRect, Matrix.ScaleToFit.END)
                else -> throw IllegalStateException("Unexpected scale type: $viewScaleType")
            }
            val viewportRect = RectF()
            matrix.mapRect(viewportRect, outputSurface)

            // Flip the viewport rect within the crop rect depending on rotation and mirroring.
            val isMirrored = (screenRotationDegrees == 1) xor isBackCamera
            // Each branch reflects the viewport about the crop rect's center, so a START placement
            // can end up on the opposite edge; all eight rotation and mirroring pairs are covered,
            // and any other rotation reaches the throw.
            if ((sensorRotationDegrees == 0 && !isMirrored) || (sensorRotationDegrees == 90 && isMirrored)) {
                surfaceSensorUnionRect = viewportRect
            } else if ((sensorRotationDegrees == 0 && isMirrored) || (sensorRotationDegrees == 270 && !isMirrored)) {
                // Horizontal reflection: with a crop centered at x 50 and a viewport at 0..40, the
                // result spans 60..100.
                val centerX = surfaceSensorUnionRect.centerX()
                val doubleCenterX = centerX + centerX
                surfaceSensorUnionRect = RectF(
                    doubleCenterX - viewportRect.right,
                    viewportRect.top,
                    doubleCenterX - viewportRect.left,
                    viewportRect.bottom
                )
            } else if ((sensorRotationDegrees == 90 && !isMirrored) || (sensorRotationDegrees == 180 && isMirrored)) {
                val centerY = surfaceSensorUnionRect.centerY()
                val doubleCenterY = centerY + centerY
                surfaceSensorUnionRect = RectF(
                    viewportRect.left,
                    doubleCenterY - viewportRect.bottom,
                    viewportRect.right,
                    doubleCenterY - viewportRect.top
                )
            } else if ((sensorRotationDegrees == 180 && !isMirrored) || (sensorRotationDegrees == 270 && isMirrored)) {
                // Reflects vertically, then horizontally, about the same center, which places the
                // viewport in the diagonally opposite corner.
                val centerY = surfaceSensorUnionRect.centerY()
                val doubleCenterY = centerY + centerY
                val flippedY = RectF(
                    viewportRect.left,
                    doubleCenterY - viewportRect.bottom,
                    viewportRect.right,
                    doubleCenterY - viewportRect.top
                )
                val centerX = surfaceSensorUnionRect.centerX()
                val doubleCenterX = centerX + centerX
                surfaceSensorUnionRect = RectF(
                    doubleCenterX - flippedY.right,
                    flippedY.top,
                    doubleCenterX - flippedY.left,
                    flippedY.bottom
                )
            } else {
                // Reached only when sensorRotationDegrees is not 0, 90, 180 or 270.
                throw IllegalArgumentException(
                    "Invalid argument: mirrored " + isMirrored
                        + " rotation " + sensorRotationDegrees
                )
            }
        }

        val surfaceToSurfaceMap = HashMap<CameraUseCase, Rect>()
        val surfaceSpaceCameraRect = RectF()
        val reversedMatrix = Matrix()
        // Map the crop rect back to each surface's coordinates.
        for ((useCase, matrix) in cameraToSurfaceMatrixMap) {
            // reversedMatrix and surfaceSpaceCameraRect are reused on each pass; invert and
            // mapRect overwrite them fully, so nothing carries over between use cases.
            matrix.invert(reversedMatrix)
            reversedMatrix.mapRect(surfaceSpaceCameraRect, surfaceSensorUnionRect)
            val surfaceRect = Rect()
            // RectF.round rounds each edge to the nearest integer to give the surface-space crop.
            surfaceSpaceCameraRect.round(surfaceRect)
            surfaceToSurfaceMap[useCase] = surfaceRect
        }
        return surfaceToSurfaceMap
    }

    /**
     * Looks up content providers that answer the emoji font intent and keeps the first one whose
     * application has FLAG_SYSTEM. It builds a FontRequestSpec from that provider's authority,
     * package and signing certificates. It returns null when no such provider exists or its
     * package cannot be found.
     */
    @JvmStatic
    fun createEmojiConfig(context: Context): n_2? {
        val packageManager: PackageManager = context.packageManager
        Checks.checkNotNull(packageManager, "Package manager required to locate emoji font provider")

        val emojiProviderQuery = Intent("androidx.content.action.LOAD_EMOJI_FONT")
        var providerInfo: ProviderInfo? = null

        // Entries without providerInfo are skipped; the order returned by the package manager
        // decides which system provider wins.
        for (resolveInfo in packageManager.queryIntentContentProviders(emojiProviderQuery, 0)) {
            val info = resolveInfo.providerInfo ?: continue

            // Make sure it's a system package
            val applicationInfo = info.applicationInfo
            // Comparing the masked flags to FLAG_SYSTEM checks that the single system bit is set.
            if (applicationInfo != null
                && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
            ) {
                providerInfo = info
                break
            }
        }

        var query: FontRequestSpec? = null
        if (providerInfo != null) {
            try {
                val providerAuthority = providerInfo.authority
                val providerPackage = providerInfo.packageName
                // GET_SIGNATURES fills PackageInfo.signatures; the !! turns a null array into a
                // NullPointerException, which the catch below does not handle.
                val signatures = packageManager.getPackageInfo(providerPackage, PackageManager.GET_SIGNATURES).signatures!!

                // Convert each Signature to a bare byte[].
                val output = ArrayList<ByteArray>()
                for (i in signatures.indices) {
                    output.add(signatures[i].toByteArray())
                }

                // The certificates are wrapped in a one-element list, so every signature of the
                // provider package forms a single certificate set.
                query = FontRequestSpec(
                    providerAuthority, providerPackage, Collections.singletonList(output),
                    "emojicompat-emoji-font"
                )
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package is logged through Log.wtf, and query stays null, so the method
                // returns null.
                Log.wtf("emoji2.text.DefaultEmojiConfig", e)
            }
        }

        // Returns null when query is null, so callers must handle both a missing and an unreadable
        // provider.
        return if (query != null) n_2(m_2(context, query)) else null
    }

    /**
     * Scans toRetain in [start, end) and returns the first index whose character falls in the
     * date-character set when allowEmoji is false, or outside it when allowEmoji is true; it
     * returns end if none does. For "Wed, 09" a call with false from 0 gives 0, and a call with
     * true from 1 gives 3, the comma.
     */
    @JvmStatic
    fun indexOfEncodedChar(start: Int, end: Int, toRetain: String, allowEmoji: Boolean): Int {
        for (i in start until end) {
            val c = toRetain[i]
            // Characters that may be part of a cookie date token.
            val dateCharacter = (c < ' ' && c != '\t') || c >= '\u007f'
                || (c <= '9' && '0' <= c)
                || (c <= 'z' && 'a' <= c)
                || (c <= 'Z' && 'A' <= c)
                || c == ':'
            // The flag only flips the test, so one loop both skips delimiters and finds the end of
            // a token.
            if (dateCharacter == !allowEmoji) {
                return i
            }
        }
        return end
    }

    /**
     * Parses input[start, end) as IPv6 text into 16 bytes, two per group, allowing one "::" and a
     * trailing dotted IPv4 part. It returns null on any syntax error rather than throwing.
     */
    @JvmStatic
    fun parseIpv6Address(start: Int, end: Int, input: String): InetAddress? {
        val address = ByteArray(16)
        var b = 0
        var compress = -1
        var groupOffset = -1
        var pos = start
        while (pos < end) {
            // b counts bytes written; with all 16 filled, any further text means more than eight
            // groups.
            if (b == address.size) {
                // Too many groups.
                return null
            }
            // The pos + 2 <= end check keeps the "::" inside the range even when the string goes
            // on past end.
            if (pos + 2 <= end && input.startsWith("::", pos)) {
                // Compression marker ("::"). Only one is allowed.
                if (compress != -1) {
                    return null
                }
                pos += 2
                // The marker reserves two bytes, and compress marks where the zero fill will go;
                // in "::1" compress is 2 and the group 1 lands at bytes 2..3 before being shifted
                // to 14..15.
                b += 2
                compress = b
                if (pos == end) {
                    break // The compression marker was the last thing in the address.
                }
            } else if (b != 0) {
                // Expect a colon, or a dot that starts an embedded IPv4 address.
                if (input.startsWith(":", pos)) {
                    pos++
                } else if (input.startsWith(".", pos)) {
                    // Decode the IPv4 address, starting over from the last group read.
                    val addressOffset = b - 2
                    // The digits just read as a hex group were really the first IPv4 octet, so
                    // parsing restarts at groupOffset and overwrites those two bytes.
                    var ipv4Index = addressOffset
                    var ipv4Pos = groupOffset
                    while (ipv4Pos < end) {
                        if (ipv4Index == address.size) {
                            return null
                        }
                        // Every octet after the first must be preceded by a dot.
                        if (ipv4Index != addressOffset) {
                            if (input[ipv4Pos] != '.') {
                                return null
                            }
                            ipv4Pos++
                        }
                        var octet = 0
                        val octetStart = ipv4Pos
                        while (ipv4Pos < end) {
                            val c = input[ipv4Pos]
                            if (c < '0' || c > '9') {
                                break
                            }
                            // A zero octet followed by another digit is rejected, so "01" fails
                            // but "0" and "10" pass.
                            if (octet == 0 && octetStart != ipv4Pos) {
                                return null // Leading zeros are not allowed.
                            }
                            octet = octet * 10 + (c - '0')
                            if (octet > 255) {
                                return null
                            }
                            ipv4Pos++
                        }
                        if (ipv4Pos - octetStart == 0) {
                            return null
                        }
                        address[ipv4Index++] = octet.toByte()
                    }
                    // Exactly four octets must fill bytes b - 2 through b + 1; "1.2.3" leaves
                    // ipv4Index at b + 1 and fails.
                    if (ipv4Index != b + 2) {
                        return null // Invalid IPv4 address.
                    }
                    b += 2
                    // The IPv4 part must end the address, so the outer loop stops here.
                    break
                } else {
                    return null // Invalid character.
                }
            }

            // Read a group, one to four hex digits.
            var groupValue = 0
            groupOffset = pos
            while (pos < end) {
                val hexDigit = HttpStringUtil.hexDigitToDecimal(input[pos])
                if (hexDigit == -1) break
                // Each hex digit shifts the group left by 4 bits, so "db8" becomes 0xdb8.
                groupValue = (groupValue shl 4) + hexDigit
                pos++
            }
            val groupLength = pos - groupOffset
            // A group such as "12345" has 5 digits and is rejected, even though its value would
            // still be computed.
            if (groupLength == 0 || groupLength > 4) {
                return null // Group is the wrong size.
            }

            // We've successfully read a group. Assign its value to our byte array.
            address[b++] = (groupValue ushr 8 and 0xff).toByte()
            address[b++] = (groupValue and 0xff).toByte()
        }

        if (b != address.size) {
            // We have too few groups. Give up unless there was a compression marker.
            if (compress == -1) return null
            // Shift the bytes after the compression marker to the end and fill the gap with 0s.
            System.arraycopy(address, compress, address, address.size - (b - compress), b - compress)
            // For "1::2" the bytes are 00 01 ?? ?? 00 02 with compress at 4 and b at 6. The tail
            // 00 02 moves to bytes 14..15, and bytes 4..13 are zeroed.
            Arrays.fill(address, compress, compress + (address.size - b), 0.toByte())
        }
        return InetAddress.getByAddress(address)
    }

    /**
     * Sets the delegate used for native library loading, unless one is already set.
     */
    @JvmStatic
    fun init(delegate: LoadTask) {
        // The first locked read lets an already-set delegate return quietly. The second locked
        // block checks again, so a delegate set by another thread between the two blocks raises
        // IllegalStateException instead of being replaced.
        val initialized = synchronized(CommonUtils::class.java) {
            CommonUtils.delegate != null
        }
        if (!initialized) {
            synchronized(CommonUtils::class.java) {
                if (CommonUtils.delegate != null) throw IllegalStateException("Cannot re-initialize NativeLoader.")
                CommonUtils.delegate = delegate
            }
        }
    }

    /**
     * Asks the delegate whether it is enabled.
     *
     * @throws IllegalStateException if no delegate has been set.
     */
    @JvmStatic
    fun isDelegateEnabled(): Boolean {
        // The delegate is read under the class lock, but isEnabled is called after the lock is
        // released.
        val delegate = synchronized(CommonUtils::class.java) {
            CommonUtils.delegate
                ?: throw IllegalStateException("NativeLoader has not been initialized.  To use standard native library loading, call NativeLoader.init(new SystemDelegate()).")
        }
        return delegate.isEnabled()
    }

    /**
     * Returns ByteStringOptions holding the caller's byte strings in their original order plus an
     * int trie that maps input bytes to the caller index of the matching option. Empty strings and
     * exact duplicates are rejected. An option with an earlier option as its prefix is dropped.
     */
    @JvmStatic
    fun buildOptions(vararg byteStrings: ByteString): ByteStringOptions {
        // [0, -1] is a select node with no choices and prefixIndex -1, so every lookup yields -1.
        if (byteStrings.isEmpty()) {
            // With no choices we must always return -1.
            return ByteStringOptions(arrayOf(), intArrayOf(0, -1))
        }

        // Sort the byte strings, remembering the caller's index of each one.
        val byteStringsList = byteStrings.toCollection(ArrayList())
        byteStringsList.sort()
        // indexes starts as -1 per entry and is filled so that indexes[sorted position] is the
        // caller's position.
        val indexes = arrayListOf(*byteStrings.map { -1 }.toTypedArray())
        byteStrings.forEachIndexed { callerIndex, byteString ->
            val sortedIndex = byteStringsList.binarySearch(byteString)
            // binarySearch works because byteStringsList is sorted; for input ["b","a"] the sorted
            // list is ["a","b"] and indexes becomes [1, 0].
            indexes[sortedIndex] = callerIndex
        }

        // Verify that the empty string option (if any) is before all other options.
        require(byteStringsList[0].size() > 0) {
            "the empty byte string is not a supported option"
        }

        // Remove options that are never reachable because an earlier option is their prefix.
        var a = 0
        // For caller order ["ab","abc"], "abc" has prefix "ab" and a larger caller index, so it is
        // removed because "ab" would always match first. For caller order ["abc","ab"], both are
        // kept.
        while (a < byteStringsList.size) {
            val prefix = byteStringsList[a]
            var b = a + 1
            while (b < byteStringsList.size) {
                val byteString = byteStringsList[b]
                if (!byteString.rangeEquals(prefix, prefix.size())) {
                    break
                }
                // An entry that starts with the prefix and has the same length is equal to it, so
                // duplicates fail here.
                require(byteString.size() != prefix.size()) { "duplicate option: $byteString" }

                // After a removal, b is not advanced because the next entry shifted into slot b.
                if (indexes[b] > indexes[a]) {
                    byteStringsList.removeAt(b)
                    indexes.removeAt(b)
                } else {
                    b++
                }
            }
            a++
        }

        val trieBytes = Buffer2()
        // The root node starts at offset 0 and covers the whole pruned list with no bytes matched
        // yet.
        buildTrie(0L, trieBytes, 0, byteStringsList, 0, byteStringsList.size, indexes)

        // Every Buffer2 write was a 4-byte int, so the byte size divided by 4 is the int count,
        // and readInt drains them in write order.
        val trie = IntArray((trieBytes.size / 4).toInt())
        var arrayIndex = 0
        while (!trieBytes.exhausted()) {
            trie[arrayIndex++] = trieBytes.readInt()
        }

        // Options keep the caller's order and include pruned entries, so trie results index
        // straight into this array.
        @Suppress("UNCHECKED_CAST")
        val options = byteStrings.copyOf() as Array<ByteString>
        return ByteStringOptions(options, trie)
    }

    /**
     * Parses every Set-Cookie value of headers against url and skips any value that fails a check,
     * so one bad cookie never affects the others. Returns an unmodifiable list, or an empty list
     * when nothing was accepted.
     */
    @JvmStatic
    fun parseCookies(url: HttpUrl, headers: Headers): List<Cookie> {
        val cookieStrings = headers.values("Set-Cookie")
        var cookies: MutableList<Cookie>? = null

        for (i in cookieStrings.indices) {
            val setCookie = cookieStrings[i] as String
            // Time is taken for each cookie, so Max-Age is measured from the moment that cookie is
            // parsed.
            val currentTimeMillis = System.currentTimeMillis()
            val cookie: Cookie? = run parse@{
                // The name=value pair runs up to the first ';' (or the end), and its '=' must fall
                // inside that span.
                val cookiePairEnd = HttpStringUtil.delimiterIndex(setCookie, ';', 0, setCookie.length)
                val pairEqualsSign = HttpStringUtil.delimiterIndex(setCookie, '=', 0, cookiePairEnd)
                // "flag;path=/" has no '=' before its first ';', so the whole cookie is dropped.
                if (pairEqualsSign == cookiePairEnd) return@parse null // No '=' in this cookie.

                val cookieName = HttpStringUtil.extractToken(0, pairEqualsSign, setCookie)
                if (cookieName.isEmpty() || HttpStringUtil.controlCharIndex(cookieName) != -1) return@parse null // Invalid name.

                val cookieValue = HttpStringUtil.extractToken(pairEqualsSign + 1, cookiePairEnd, setCookie)
                if (HttpStringUtil.controlCharIndex(cookieValue) != -1) return@parse null // Invalid value.

                // expiresAt and the final expiry both start at the same fixed upper bound, used
                // when no usable Expires or Max-Age is given.
                var expiresAt = 253402300799999L
                // -1 means Max-Age was absent; Long.MIN_VALUE means expire now.
                var deltaSeconds = -1L
                var domain: String? = null
                var path: String? = null
                var secureOnly = false
                var httpOnly = false
                var hostOnly = true
                var persistent = false

                var pos = cookiePairEnd + 1
                val limit = setCookie.length
                while (pos < limit) {
                    val attributePairEnd = HttpStringUtil.delimiterIndex(setCookie, ';', pos, limit)
                    val attributeEqualsSign = HttpStringUtil.delimiterIndex(setCookie, '=', pos, attributePairEnd)
                    val attributeName = HttpStringUtil.extractToken(pos, attributeEqualsSign, setCookie)
                    // An attribute without '=' gets an empty value, so "Secure" and "HttpOnly"
                    // still match below.
                    val attributeValue = if (attributeEqualsSign < attributePairEnd) {
                        HttpStringUtil.extractToken(attributeEqualsSign + 1, attributePairEnd, setCookie)
                    } else {
                        ""
                    }

                    when {
                        attributeName.equals("expires", ignoreCase = true) ->
                            try {
                                // parseCookieDate throws IllegalArgumentException on any unusable
                                // date, which leaves expiresAt and persistent as they were.
                                expiresAt = parseCookieDate(attributeValue.length, attributeValue)
                                persistent = true
                            } catch (e: IllegalArgumentException) {
                                // Ignore this attribute, it isn't recognizable as a date.
                            }

                        attributeName.equals("max-age", ignoreCase = true) ->
                            try {
                                val parsed = attributeValue.toLong()
                                // Non-positive values expire the cookie immediately.
                                deltaSeconds = if (parsed <= 0L) Long.MIN_VALUE else parsed
                                // Max-Age=0 or any negative value sets deltaSeconds to
                                // Long.MIN_VALUE, and the cookie is still marked persistent.
                                persistent = true
                            } catch (e: NumberFormatException) {
                                try {
                                    // An integer too large for a long is clamped.
                                    val pattern = Pattern.compile("-?\\d+")
                                    // Text that is all digits but too long for a Long is clamped:
                                    // "-999..." to Long.MIN_VALUE, otherwise Long.MAX_VALUE.
                                    // Non-numeric text is rethrown and then ignored.
                                    if (!pattern.matcher(attributeValue).matches()) {
                                        throw e
                                    }
                                    deltaSeconds = if (attributeValue.startsWith("-")) Long.MIN_VALUE else Long.MAX_VALUE
                                    persistent = true
                                } catch (e2: NumberFormatException) {
                                    // Ignore this attribute, it isn't recognizable as delta-seconds.
                                }
                            }

                        attributeName.equals("domain", ignoreCase = true) ->
                            try {
                                // A trailing dot or a host that canonicalizeHost rejects throws
                                // here, so the Domain attribute is ignored and the cookie stays
                                // host-only.
                                require(!attributeValue.endsWith("."))
                                // Strip the leading '.' character, if it exists.
                                domain = canonicalizeHost(attributeValue.removePrefix(".")) ?: throw IllegalArgumentException()
                                hostOnly = false
                            } catch (e: IllegalArgumentException) {
                                // Ignore this attribute, we are not able to process it.
                            }

                        attributeName.equals("path", ignoreCase = true) -> path = attributeValue

                        attributeName.equals("secure", ignoreCase = true) -> secureOnly = true

                        attributeName.equals("httponly", ignoreCase = true) -> httpOnly = true
                    }

                    pos = attributePairEnd + 1
                }

                // If 'Max-Age' is present, it is used and 'Expires' is ignored, otherwise 'Expires' is used.
                var cookieExpiresAt = 253402300799999L
                // Max-Age wins whenever it was parsed; Expires is used only when deltaSeconds is
                // still -1.
                if (deltaSeconds == Long.MIN_VALUE) {
                    cookieExpiresAt = Long.MIN_VALUE
                } else if (deltaSeconds != -1L) {
                    // 9223372036854775 is Long.MAX_VALUE / 1000, the largest count of seconds
                    // whose millisecond value still fits in a Long.
                    val deltaMilliseconds = if (deltaSeconds <= 9223372036854775L) deltaSeconds * 1000 else Long.MAX_VALUE
                    val candidate = currentTimeMillis + deltaMilliseconds
                    // A sum that wrapped past Long.MAX_VALUE comes out below currentTimeMillis and
                    // fails the first test. Either failure keeps the default upper bound.
                    if (candidate >= currentTimeMillis && candidate <= 253402300799999L) {
                        cookieExpiresAt = candidate
                    }
                } else {
                    cookieExpiresAt = expiresAt
                }

                // The cookie's domain must match the URL's host, and the host must not be an IP address.
                val urlHost = url.host
                val cookieDomain: String
                // Without a Domain attribute the cookie is bound to the exact request host.
                if (domain == null) {
                    cookieDomain = urlHost
                } else {
                    if (urlHost != domain) {
                        if (!urlHost.endsWith(domain) || urlHost[urlHost.length - domain.length - 1] != '.') {
                            return@parse null // No match.
                        }
                        // A domain that differs from an IP-address host is never accepted.
                        if (HttpStringUtil.ipAddressRegex.matches(urlHost)) {
                            return@parse null
                        }
                    }
                    cookieDomain = domain
                }

                // When the domain is broader than the host, the cookie is dropped if this
                // PublicSuffixDatabase lookup returns null.
                if (urlHost.length != cookieDomain.length && PublicSuffixDatabase.g.a(cookieDomain) == null) {
                    return@parse null
                }

                var cookiePath = path
                // A missing or relative Path falls back to the request path up to its last slash:
                // "/a/b/c" gives "/a/b", and "/index" gives "/".
                if (cookiePath == null || !cookiePath.startsWith("/")) {
                    val encodedPath = url.encodedPath()
                    val lastSlash = encodedPath.lastIndexOf('/')
                    cookiePath = if (lastSlash != 0) encodedPath.substring(0, lastSlash) else "/"
                }

                // hostOnly is false only when a Domain attribute was accepted above.
                Cookie(cookieName, cookieValue, cookieExpiresAt, cookieDomain, cookiePath, secureOnly, httpOnly, persistent, hostOnly)
            }
            // The list is created only once a cookie is accepted, so input with no valid cookies
            // allocates nothing.
            if (cookie != null) {
                if (cookies == null) cookies = ArrayList()
                cookies.add(cookie)
            }
        }

        return if (cookies != null) {
            Collections.unmodifiableList(cookies)
        } else {
            emptyList()
        }
    }

    /** Parses the date of a cookie's 'Expires' attribute. */
    @JvmStatic
    fun parseCookieDate(length: Int, input: String): Long {
        // Parses a cookie date by splitting input[0, length) into runs of date characters and
        // matching each run against the time, day-of-month, month and year patterns. The first
        // valid value of each field wins. It throws IllegalArgumentException when a field is
        // missing or out of range.
        var pos = indexOfEncodedChar(0, length, input, false)

        val matcher = Cookie.TIME_PATTERN.matcher(input)
        var year = -1
        var hour = -1
        var dayOfMonth = -1
        var month = -1
        var minute = -1
        var second = -1
        // Each pass covers one token from pos up to the next non-date character, then skips
        // delimiters to reach the next token.
        while (pos < length) {
            val end = indexOfEncodedChar(pos + 1, length, input, true)
            matcher.region(pos, end)

            // Patterns are tried in a fixed order and each field is filled at most once, so "09"
            // becomes the day before it can be taken as a year, and a later token that also
            // matches is ignored.
            if (hour == -1 && matcher.usePattern(Cookie.TIME_PATTERN).matches()) {
                hour = matcher.group(1).toInt()
                minute = matcher.group(2).toInt()
                second = matcher.group(3).toInt()
            } else if (dayOfMonth == -1 && matcher.usePattern(Cookie.DAY_OF_MONTH_PATTERN).matches()) {
                dayOfMonth = matcher.group(1).toInt()
            } else if (month == -1 && matcher.usePattern(Cookie.MONTH_PATTERN).matches()) {
                val monthString = matcher.group(1).lowercase(Locale.US)
                // The month number is the index of the lowercased match inside MONTH_PATTERN's
                // source text divided by 4.
                month = Cookie.MONTH_PATTERN.pattern().indexOf(monthString) / 4
            } else if (year == -1 && matcher.usePattern(Cookie.YEAR_PATTERN).matches()) {
                year = matcher.group(1).toInt()
            }

            pos = indexOfEncodedChar(end + 1, length, input, false)
        }

        // Convert two-digit years into the corresponding four-digit years. This is done before range
        // checks so that 99 becomes 1999, not 2099.
        if (year in 70..99) year += 1900
        // Two-digit years map into 1970..2069, so 5 becomes 2005 and 70 becomes 1970.
        if (year in 0..69) year += 2000
        // Years below 1601 and missing or out-of-range fields are rejected with
        // IllegalArgumentException, which parseCookies treats as an unusable Expires.
        require(year >= 1601)
        require(month != -1)
        require(dayOfMonth in 1..31)
        require(hour in 0..23)
        require(minute in 0..59)
        require(second in 0..59)

        val calendar = GregorianCalendar(HttpStringUtil.UTC).apply {
            // Non-lenient mode makes timeInMillis throw IllegalArgumentException for impossible
            // dates such as 31 February instead of rolling them into the next month.
            isLenient = false
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1) // Calendar months are computed from 0
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, second)
            set(Calendar.MILLISECOND, 0)
        }

        // Milliseconds since the epoch for that UTC instant.
        return calendar.timeInMillis
    }

    /**
     * Reads the asset into a byte array and decodes it as UTF-8. An asset longer than maxSize
     * throws AssetReadException unless allowPartial is set, in which case only maxSize bytes are
     * read. A short read throws IOException. The descriptor is always closed in finally.
     */
    @JvmStatic
    @Throws(IOException::class, AssetReadException::class)
    fun readAssetAsString(
        assetFileDescriptor: AssetFileDescriptor,
        maxSize: Int,
        allowPartial: Boolean
    ): String {
        try {
            validateAssetFileDescriptor(assetFileDescriptor)

            val length = assetFileDescriptor.length.toInt()
            val actualSize: Int
            // Compares the full Long length, so a 10-byte asset with maxSize 8 reads 8 bytes when
            // allowPartial is true and throws otherwise.
            if (assetFileDescriptor.length > maxSize) {
                if (!allowPartial) {
                    throw AssetReadException(
                        "AssetFileDescriptor.getLength() should be <= $maxSize"
                    )
                }
                actualSize = maxSize
            } else {
                actualSize = length
            }

            val buffer = ByteArray(actualSize)
            // use closes the ParcelFileDescriptor after reading, even when the read throws.
            assetFileDescriptor.parcelFileDescriptor.use { parcelFileDescriptor ->
                val inputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)
                var totalRead = 0
                // read can return fewer bytes than asked for, so the loop keeps going until the
                // buffer is full or the stream ends.
                while (totalRead < actualSize) {
                    val read = inputStream.read(buffer, totalRead, actualSize - totalRead)
                    if (read < 0) break
                    totalRead += read
                }
                if (totalRead != actualSize) {
                    throw IOException("Couldn't read $actualSize bytes from the AssetFileDescriptor")
                }
            }

            var stringLength = actualSize
            // The trim runs whenever allowPartial is true, even if nothing was cut, so it is also
            // the path for whole files in that mode.
            if (allowPartial && actualSize > 0) {
                // Back track over continuation bytes (0b10xxxxxx) to the start of the last
                // character, and cut the string there.
                stringLength = actualSize - 1
                // (byte and 0x3f.inv()) == -128 tests for the signed-byte form of 0b10xxxxxx. If
                // the last character is incomplete, the string ends just before its first byte,
                // so no truncated multi-byte character reaches the decoder.
                while (stringLength >= 0 && (buffer[stringLength].toInt() and 0x3f.inv()) == -128) {
                    stringLength--
                }
                // If the bytes from the lead byte to the end make a complete sequence, the whole
                // buffer is kept. A buffer ending in E2 82 has its lead at actualSize - 2, and 2
                // is less than 3, so both bytes are dropped. A buffer ending in E2 82 AC gives 3,
                // which is not less than 3, so it is kept.
                if (stringLength >= 0 && actualSize - stringLength >= utf8SequenceLength(buffer[stringLength])) {
                    stringLength = actualSize
                }
            }
            // Decodes only the first stringLength bytes, so a cut-off trailing character never
            // reaches the decoder.
            return String(buffer, 0, stringLength, StandardCharsets.UTF_8)
        } finally {
            // Closing happens on every path, including validation failures and the size exception.
            assetFileDescriptor.close()
        }
    }

    /**
     * Returns how many bytes the UTF-8 sequence starting with lead should have: 0xxxxxxx gives 1,
     * 110xxxxx gives 2, 1110xxxx gives 3, and anything else gives 4. For 0xE2, masking with 0xF0
     * gives 0xE0, so 3.
     */
    private fun utf8SequenceLength(lead: Byte): Int {
        val b = lead.toInt() and 0xff
        return when {
            b < 0x80 -> 1
            (b and 0xe0) == 0xc0 -> 2
            (b and 0xf0) == 0xe0 -> 3
            else -> 4
        }
    }

    /**
     * Canonicalizes the given host. IPv6 addresses are parsed and written in their shortest form
     * (IPv4-mapped addresses as IPv4), other hosts are converted to ASCII and lowercased.
     * Returns null if the host is invalid.
     */
    @JvmStatic
    fun canonicalizeHost(host: String): String? {
        // Any colon sends the host down the IPv6 path; enclosing brackets are stripped before
        // parsing.
        if (host.contains(":")) { // Contains a colon: treat it as an IPv6 address.
            val inetAddress: InetAddress? = if (host.startsWith("[") && host.endsWith("]")) {
                parseIpv6Address(1, host.length - 1, host)
            } else {
                parseIpv6Address(0, host.length, host)
            }

            if (inetAddress == null) return null

            val address = inetAddress.address

            // A 16-byte result is printed in compressed form. A 4-byte result comes from
            // InetAddress.getByAddress turning an IPv4-mapped address into an Inet4Address.
            if (address.size == 16) {
                // Find the longest run of at least two zero groups to replace with "::".
                var longestRunOffset = -1
                var longestRunLength = 0
                var i = 0
                while (i < address.size) {
                    val currentRunOffset = i
                    // Advances over zero groups two bytes at a time; i < 16 is tested first, so
                    // address[i + 1] is never read past the end.
                    while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                        i += 2
                    }
                    val currentRunLength = i - currentRunOffset
                    // Only runs of two or more groups (at least 4 bytes) count, and the strict >
                    // keeps the first of equal runs. 2001:db8:0:0:1:0:0:1 compresses its run at
                    // offset 4, giving "2001:db8::1:0:0:1".
                    if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                        longestRunOffset = currentRunOffset
                        longestRunLength = currentRunLength
                    }
                    i += 2
                }

                val result = Buffer2()
                i = 0
                while (i < address.size) {
                    if (i == longestRunOffset) {
                        result.writeByte(':'.code)
                        i += longestRunLength
                        // A run that reaches the end needs a second colon; the all-zero address
                        // writes ':' at offset 0 and again at 16, giving "::".
                        if (i == 16) result.writeByte(':'.code)
                    } else {
                        if (i > 0) result.writeByte(':'.code)
                        val group = (address[i].toInt() and 0xff) shl 8 or (address[i + 1].toInt() and 0xff)
                        // Groups before and after the run each get a leading ':' when i > 0, so a
                        // run at offset 0 followed by group 1 prints "::1".
                        result.writeHexadecimalUnsignedLong(group.toLong())
                        i += 2
                    }
                }
                return result.readUtf8()
            }

            // Any other address length is not expected from parseIpv6Address and raises
            // AssertionError.
            if (address.size != 4) {
                throw AssertionError("Invalid IPv6 address: '$host'")
            }
            return inetAddress.hostAddress // An IPv4-mapped IPv6 address.
        }

        var canonical: String? = null
        try {
            // IDN.toASCII throws IllegalArgumentException for hosts it cannot convert; the catch
            // below turns that into a null result.
            val result = IDN.toASCII(host).lowercase(Locale.US)
            if (result.isEmpty()) return null

            // Reject control characters, non-ASCII characters and characters that are not
            // allowed in a host.
            for (c in result) {
                // Rejects control characters, DEL and above, and space, '#', '%', '/', ':', '?',
                // '@', '[', '\' and ']'.
                if (c <= '\u001F' || c >= '\u007F' || " #%/:?@[\\]".indexOf(c) != -1) {
                    return null
                }
            }
            canonical = result
        } catch (e: IllegalArgumentException) {
        }
        // Still null if conversion threw, otherwise the lowercased ASCII host.
        return canonical
    }
}
