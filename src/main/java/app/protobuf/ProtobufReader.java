/*
 * Decodes protobuf wire data from a ByteArrayInput held in source. readTag splits each tag into
 * fieldNumber and wireType, and each read method checks that wireType against the requested kind
 * before calling its decode method, which reads without the check. The IntegerEncoding ordinal
 * picks the integer form: 0 for a plain varint, 1 for a ZigZag varint, 2 for little-endian fixed
 * bytes. previousTag and pushedBack let readTag hand back the previous tag once more. The second
 * constructor fills the same fields from NetworkCapabilities instead.
 */
package app.protobuf;

import app.errors.ElfException;

import app.sort.MalformedProtobufException;

import app.format.ProtobufFormatException;

import ads_mobile_sdk.MessageBuilders;

import android.net.NetworkCapabilities;

import com.xiaomi.onetrack.MiscHelpers;

import app.arrays.ArrayFormatter;

import io.sentry.android.core.BuildInfoProvider;

import app.config2.CommonUtils;

import app.input.ByteArrayInput;

import app.wire.IntegerEncoding;

public final class ProtobufReader {
    /**
     * Typed as Object so it can hold either a ByteArrayInput or a String; every decoding method
     * casts it to ByteArrayInput.
     */
    public final Object source;
    public int fieldNumber;
    public int wireType;
    public int previousTag;
    public boolean pushedBack;

    public ProtobufReader(ByteArrayInput input) {
        this.source = input;
        // -1 in both fields marks no current tag, the same state updateTag sets for a -1 tag.
        this.fieldNumber = -1;
        this.wireType = -1;
    }

    // The same fields hold the link bandwidths, signal strength, VPN transport and connection type here.
    public ProtobufReader(NetworkCapabilities capabilities, BuildInfoProvider buildInfoProvider) {
        CommonUtils.requireNonNull(capabilities, "NetworkCapabilities is required");
        CommonUtils.requireNonNull(buildInfoProvider, "BuildInfoProvider is required");
        // Objects built here have a String source, so the decoding methods, which cast source to
        // ByteArrayInput, work only on objects from the first constructor.
        this.fieldNumber = capabilities.getLinkDownstreamBandwidthKbps();
        this.wireType = capabilities.getLinkUpstreamBandwidthKbps();
        int signalStrength = capabilities.getSignalStrength();
        // Readings at or below -100 become 0: -100 stores 0, while -99 stays -99.
        this.previousTag = signalStrength <= -100 ? 0 : signalStrength;
        this.pushedBack = capabilities.hasTransport(4);
        String type;
        // Checked in the order 3, 1, 0, so the first transport present names the type; with both 3
        // and 1 present it is "ethernet".
        if (capabilities.hasTransport(3)) {
            type = "ethernet";
        } else if (capabilities.hasTransport(1)) {
            type = "wifi";
        } else if (capabilities.hasTransport(0)) {
            type = "cellular";
        } else {
            type = null;
        }
        // If none of the three transports is present, source becomes an empty string, never null.
        this.source = type == null ? "" : type;
    }

    /**
     * Runs before any slice or allocation, so a negative decoded length fails with a format error;
     * a length of zero passes and gives an empty result.
     */
    public static void checkLength(int length) {
        if (length < 0) {
            throw new ProtobufFormatException(MiscHelpers.h(length, "Unexpected negative length: "));
        }
    }

    /**
     * Ordinal 2 defers to readFixedInt, and any ordinal other than 0, 1 or 2 throws ElfException.
     * Ordinal 1 ZigZag-maps the varint, so 3 becomes -2 and 4 becomes 2; the final XOR with the
     * sign bit undoes the sign copied in by the arithmetic shift.
     */
    public int decodeInt(IntegerEncoding encoding) {
        int ordinal = encoding.ordinal();
        ByteArrayInput input = (ByteArrayInput) this.source;
        int shift = 0;
        int result;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw new ElfException((char) 0, 20);
                }
                result = readFixedInt();
            } else {
                int position = input.position;
                int limit = input.limit;
                if (position == limit) {
                    // Checked here because the fast path indexes bytes directly instead of going
                    // through readByte.
                    throw new MalformedProtobufException("Unexpected EOF");
                }
                int next = position + 1;
                byte[] bytes = input.bytes;
                int value = bytes[position];
                varint: {
                    if (value < 0) {
                        // Fast path for a two-byte varint.
                        if (limit - position > 1) {
                            int afterSecond = position + 2;
                            // combined stays negative only when the second byte has no
                            // continuation bit. For example, 0xAC 0x02 gives 0xFFFFFEAC, and the
                            // XOR with 0xffffff80 then leaves 300.
                            int combined = bytes[next] << 7 ^ value;
                            if (combined < 0) {
                                input.position = afterSecond;
                                value = combined ^ 0xffffff80;
                                break varint;
                            }
                        }
                        // The slow path starts again from the first byte, since position has not
                        // moved yet, and reads up to five bytes; a fifth byte that still has its
                        // continuation bit set makes shift reach 35, and the varint is rejected.
                        value = 0;
                        while (true) {
                            if (shift >= 32) {
                                throw new MalformedProtobufException("Input stream is malformed: Varint too long (exceeded 32 bits)");
                            }
                            int current = input.readByte();
                            value |= (current & 0x7f) << shift;
                            if ((current & 0x80) == 0) {
                                break;
                            }
                            shift += 7;
                        }
                    } else {
                        // A first byte with its high bit clear is a complete one-byte varint.
                        input.position = next;
                    }
                }
                // ZigZag decoding.
                result = (value << 31 >> 31 ^ value) >> 1 ^ 0x80000000 & value;
            }
        } else {
            // Keeps only the low 32 bits of the 64-bit varint.
            result = (int) input.readVarLong(false);
        }
        return result;
    }

    /**
     * Uses the same ordinal scheme as decodeInt, widened to 64 bits; the ZigZag varint is read
     * whole, so 1 becomes -1 and 2 becomes 1.
     */
    public long decodeLong(IntegerEncoding encoding) {
        int ordinal = encoding.ordinal();
        ByteArrayInput input = (ByteArrayInput) this.source;
        long result;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw new ElfException((char) 0, 20);
                }
                result = readFixedLong();
            } else {
                long raw = input.readVarLong(false);
                // ZigZag decoding.
                result = raw & 0x8000000000000000L ^ (raw << 63 >> 63 ^ raw) >> 1;
            }
        } else {
            result = input.readVarLong(false);
        }
        return result;
    }

    public ByteArrayInput readLengthDelimitedInput() {
        if (this.wireType != 2) {
            throw new ProtobufFormatException("Expected wire type 2, but found " + this.wireType);
        }
        return decodeLengthDelimitedInput();
    }

    /**
     * Reads a varint length and builds a new ByteArrayInput from input.bytes whose end is position
     * + length and which starts at the current position; this input then skips those bytes. For
     * example, position 10 and length 5 give a slice starting at 10 with end 15, and this input
     * moves to 15.
     */
    public ByteArrayInput decodeLengthDelimitedInput() {
        int length = decodeInt(IntegerEncoding.DEFAULT);
        checkLength(length);
        ByteArrayInput input = (ByteArrayInput) this.source;
        input.checkAvailable(length);
        int end = input.position + length;
        byte[] bytes = input.bytes;
        ByteArrayInput slice = new ByteArrayInput(bytes, end);
        slice.position = input.position;
        input.position += length;
        return slice;
    }

    public byte[] readByteArray() {
        if (this.wireType != 2) {
            throw new ProtobufFormatException("Expected wire type 2, but found " + this.wireType);
        }
        return decodeByteArray();
    }

    public byte[] decodeByteArray() {
        int length = decodeInt(IntegerEncoding.DEFAULT);
        checkLength(length);
        ByteArrayInput input = (ByteArrayInput) this.source;
        input.checkAvailable(length);
        byte[] result = new byte[length];
        int position = input.position;
        // copied is the smaller of length and the bytes left before limit, and position advances
        // by copied, so length 0 returns an empty array and leaves position unchanged.
        int copied = Math.min(length, input.limit - position);
        ArrayFormatter.copyRange(input.bytes, 0, position, result, position + copied);
        input.position += copied;
        return result;
    }

    /**
     * The fixed encoding expects wire type 5 and every other encoding expects wire type 0, so a
     * ZigZag int is read from a varint field.
     */
    public int readInt(IntegerEncoding encoding) {
        int expected;
        if (encoding == IntegerEncoding.FIXED) {
            expected = 5;
        } else {
            expected = 0;
        }
        if (this.wireType != expected) {
            throw new ProtobufFormatException(MessageBuilders.p(expected, "Expected wire type ", ", but found ").append(this.wireType).toString());
        }
        return decodeInt(encoding);
    }

    /**
     * 64-bit fixed values expect wire type 1 rather than 5.
     */
    public long readLong(IntegerEncoding encoding) {
        int expected;
        if (encoding == IntegerEncoding.FIXED) {
            expected = 1;
        } else {
            expected = 0;
        }
        if (this.wireType != expected) {
            throw new ProtobufFormatException(MessageBuilders.p(expected, "Expected wire type ", ", but found ").append(this.wireType).toString());
        }
        return decodeLong(encoding);
    }

    /**
     * With pushedBack set, the tag saved in previousTag becomes current again without reading
     * input, and the tag it replaces is saved in its place; otherwise the current tag is saved
     * before a new one is read.
     */
    public int readTag() {
        if (this.pushedBack) {
            this.pushedBack = false;
            int currentTag = this.fieldNumber << 3 | this.wireType;
            int number = updateTag(this.previousTag);
            this.previousTag = currentTag;
            return number;
        }
        this.previousTag = this.fieldNumber << 3 | this.wireType;
        return updateTag((int) ((ByteArrayInput) this.source).readVarLong(true));
    }

    /**
     * The field number is the bits above the low three, and the wire type is the low three bits;
     * for example, 26 gives field 3 and wire type 2. A tag of -1 clears both fields and is
     * returned unchanged.
     */
    public int updateTag(int tag) {
        int number = -1;
        if (tag == -1) {
            this.fieldNumber = -1;
            this.wireType = -1;
        } else {
            number = tag >>> 3;
            this.fieldNumber = number;
            this.wireType = tag & 7;
        }
        return number;
    }

    /**
     * Little-endian order: the first byte is least significant, so 01 00 00 00 gives 1. The & 255
     * stops a negative byte from sign-extending over the higher bits.
     */
    public int readFixedInt() {
        int result = 0;
        for (int index = 0; index < 4; index++) {
            result |= (((ByteArrayInput) this.source).readByte() & 255) << (index * 8);
        }
        return result;
    }

    public long readFixedLong() {
        long result = 0L;
        for (int index = 0; index < 8; index++) {
            // The cast to long comes before the shift, because an int shift by 32 or more wraps
            // around and would overwrite the low bytes.
            result |= (long) (((ByteArrayInput) this.source).readByte() & 255) << (index * 8);
        }
        return result;
    }
}
