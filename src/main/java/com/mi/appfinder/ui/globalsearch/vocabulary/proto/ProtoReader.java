/*
 * Walks a byte range of protobuf wire data with a single cursor. Callers read a tag, then read a
 * string or a nested message for the fields they know, and skip the rest. Each nested message gets
 * its own reader over a slice of the same array, so no bytes are copied.
 */
package com.mi.appfinder.ui.globalsearch.vocabulary.proto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the protobuf wire format of the vocabulary files: varints, length-delimited fields and
 * skipped fields of other types.
 */
final class ProtoReader {
    private final byte[] data;
    private int position;
    private final int end;

    ProtoReader(byte[] data, int start, int end) {
        this.data = data;
        this.position = start;
        this.end = end;
    }

    boolean atEnd() {
        return position >= end;
    }

    /**
     * A tag packs the field number and wire type as field << 3 | type, so field 1,
     * length-delimited, reads as 10.
     */
    int readTag() throws IOException {
        return (int) readVarint();
    }

    /**
     * Each byte adds its low 7 bits, lowest group first, until a byte has its high bit clear: 0xAC
     * 0x02 gives 44 + 2·128 = 300. Ten bytes cover 64 bits, and more than that throws.
     */
    long readVarint() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (position >= end) {
                throw new IOException("Truncated varint");
            }
            byte b = data[position++];
            result |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("Malformed varint");
    }

    private int readLength() throws IOException {
        int length = (int) readVarint();
        // The negative check also catches a varint too large for int, which the cast turns
        // negative.
        if (length < 0 || position + length > end) {
            throw new IOException("Truncated field");
        }
        return length;
    }

    String readString() throws IOException {
        int length = readLength();
        String value = new String(data, position, length, StandardCharsets.UTF_8);
        position += length;
        return value;
    }

    ProtoReader readMessage() throws IOException {
        int length = readLength();
        // The sub-reader shares the array and stops at the field's end, while this reader jumps
        // past the whole field.
        ProtoReader message = new ProtoReader(data, position, position + length);
        position += length;
        return message;
    }

    void skip(int tag) throws IOException {
        // The low three bits give the wire type: 0 is a varint, 1 is eight fixed bytes, 2 is
        // length-prefixed and 5 is four fixed bytes. Group types 3 and 4 throw.
        switch (tag & 7) {
            case 0:
                readVarint();
                break;
            case 1:
                position += 8;
                break;
            case 2:
                position += readLength();
                break;
            case 5:
                position += 4;
                break;
            default:
                throw new IOException("Unsupported wire type " + (tag & 7));
        }
    }
}
