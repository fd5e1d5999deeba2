/*
 * Tests position and offset against lowerBound and upperBound using four 3-bit groups in flags.
 * Bits 0-2 compare position with lowerBound, bits 4-6 position with upperBound, bits 8-10 offset
 * with lowerBound, and bits 12-14 offset with upperBound. Within a group, 1 means greater, 2 equal
 * and 4 less.
 */
package app.tracking;

public final class RangeFlagsChecker {
    public int flags;
    public int lowerBound;
    public int position;
    public int upperBound;
    public int offset;

    public boolean matches() {
        int code = 2;
        // A group with no bits set is skipped; otherwise the bit for the actual relation must be
        // set. For example, flags 0x60 with position 3 and upperBound 5 gives code 4, and 0x60 &
        // 0x40 passes.
        if ((flags & 7) != 0) {
            code = position > lowerBound ? 1 : position == lowerBound ? 2 : 4;
            if ((flags & code) == 0) {
                return false;
            }
        }
        if ((flags & 0x70) != 0) {
            code = position > upperBound ? 1 : position == upperBound ? 2 : 4;
            if ((flags & (code << 4)) == 0) {
                return false;
            }
        }
        if ((flags & 0x700) != 0) {
            code = offset > lowerBound ? 1 : offset == lowerBound ? 2 : 4;
            if ((flags & (code << 8)) == 0) {
                return false;
            }
        }
        if ((flags & 0x7000) != 0) {
            code = offset > upperBound ? 1 : offset == upperBound ? 2 : 4;
            if ((flags & (code << 12)) == 0) {
                return false;
            }
        }
        return true;
    }
}
