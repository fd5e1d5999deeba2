/*
 * Builds event identifier strings from the current time, a process-wide counter, the process id
 * and a SHA-1 hash of an input string. generateEventId packs seconds, milliseconds, counter and
 * pid into ten bytes, turns them into hex with HexUtils, then appends twelve digest characters and
 * uppercases the result. toShortBytes supplies each 2-byte piece, and the AtomicLong sequence is
 * shared by every call in the process.
 */
package app.cache.base;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import app.util7.HexUtils;

/**
 * Generates unique event IDs.
 * Combines timestamp, sequence counter, pid, and hashed input.
 */
public abstract class EventIdGenerator {

    /** Thread-safe sequence counter for uniqueness */
    public static final AtomicLong sequence = new AtomicLong(0);

    /** Convert a long (truncated to 16 bits) into a 2-byte big-endian array. */
    public static byte[] toShortBytes(long value) {
        // Use ByteBuffer to pack a short (truncate to 16 bits) into
        // a 2-byte array in big-endian order (high byte first).
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(2);
        // The cast keeps only the low 16 bits, so 70000 (0x11170) becomes 0x1170. ByteBuffer
        // writes big-endian by default, so the order call after the put leaves the bytes
        // unchanged.
        bb.putShort((short) value);
        bb.order(java.nio.ByteOrder.BIG_ENDIAN);
        bb.position(0);
        return bb.array();
    }

    public static String generateEventId(String str) {
        // Null or empty input skips hashing and returns "e_" plus the epoch milliseconds.
        if (TextUtils.isEmpty(str)) {
            return "e_" + System.currentTimeMillis();
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The int cast below keeps the low 32 bits of the epoch-second count. The milliseconds
        // remainder, 0 to 999, fits in the two bytes from toShortBytes.
        long seconds = currentTimeMillis / 1000;
        long millis = currentTimeMillis % 1000;
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(4);
        bb.putInt((int) seconds);
        bb.order(java.nio.ByteOrder.BIG_ENDIAN);
        bb.position(0);
        byte[] integerBytes = bb.array();
        byte byte1 = integerBytes[0];
        byte byte2 = integerBytes[1];
        byte byte3 = integerBytes[2];
        byte byte4 = integerBytes[3];
        byte[] shortBytes = toShortBytes(millis);
        byte byte5 = shortBytes[0];
        byte byte6 = shortBytes[1];
        // incrementAndGet makes the first id use 1, and a counter of 65536 wraps to bytes 00 00.
        byte[] shortBytes2 = toShortBytes(
                sequence.incrementAndGet());
        byte byte7 = shortBytes2[0];
        byte byte8 = shortBytes2[1];
        Integer num = Integer.valueOf(
                android.os.Process.myPid());
        // Only the low 16 bits of the pid survive, so pids that differ by 65536 give the same two
        // bytes.
        byte[] shortBytes3 = toShortBytes(
                ((long) Integer.valueOf(num.intValue()).shortValue()));
        String hexString = HexUtils.toHex(
                new byte[] { byte1, byte2, byte3, byte4, byte5, byte6, byte7, byte8, shortBytes3[0],
                        shortBytes3[1] });
        char[] hexDigits = HexUtils.hexDigits;
        String str_digest;
        // getBytes uses the platform default charset, so the hash depends on that encoding for
        // non-ASCII input.
        byte[] data = str.getBytes();
        java.security.MessageDigest instance = null;
        try {
            instance = java.security.MessageDigest
                    .getInstance("SHA-1");
        } catch (java.security.NoSuchAlgorithmException e) {
            Log.e("DigestUtil",
                    "Could not create hashing algorithm: SHA-1, returning empty string." + e.getLocalizedMessage());
            instance = null;
        }
        if (instance == null) {
            str_digest = "";
        } else {
            instance.update(data);
            str_digest = HexUtils.toHex(instance.digest());
        }
        // The three slices rejoin in order, giving hex characters 0 to 19 followed by the first 12
        // digest characters, 32 in all, uppercased with the US locale.
        return String.format(
                Locale.US,
                "%s%s%s%s",
                hexString.substring(0, 12),
                hexString.substring(12, 16),
                hexString.subSequence(16, 20),
                str_digest.substring(0, 12)).toUpperCase(
                Locale.US);
    }
}
