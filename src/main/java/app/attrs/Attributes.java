/*
 * Stores string pairs in two parallel arrays, keys and vals, where only the first size slots are
 * in use and a shared index ties each key to its value. Lookups scan those slots linearly.
 * Iteration goes through AttributeIterator, which can also delete in place, and Attribute entries
 * write back by finding their slot through indexOfKey.
 */
package app.attrs;

import java.util.Arrays;
import java.util.Iterator;

public final class Attributes implements Iterable, Cloneable {
    /**
     * A shared zero-length starting value for both arrays, so an empty collection allocates no
     * arrays of its own.
     */
    public static final String[] EMPTY_STRINGS = new String[0];
    public int size = 0;
    public String[] keys = EMPTY_STRINGS;
    public String[] vals = EMPTY_STRINGS;

    /**
     * Returns the first in-use slot whose key equals str exactly, with case and spaces counting,
     * or -1. Slots at or past size are ignored, and a null str is rejected.
     */
    public final int indexOfKey(String str) {
        if (str == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
        for (int i = 0; i < this.size; i++) {
            if (str.equals(this.keys[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override // java.lang.Object
    public final Object clone() {
        try {
            Attributes attributes = (Attributes) super.clone();
            attributes.size = this.size;
            // The trimmed copies go to this instance; the clone keeps the previous arrays.
            String[] strArr = this.keys;
            int length = strArr.length;
            // Copies are cut to exactly size slots, and Math.min guards against an array shorter
            // than size. Example: keys of length 8 with size 3 gives an array of length 3.
            int i = this.size;
            String[] strArr2 = new String[i];
            System.arraycopy(strArr, 0, strArr2, 0, Math.min(length, i));
            this.keys = strArr2;
            String[] strArr3 = this.vals;
            String[] strArr4 = new String[this.size];
            System.arraycopy(strArr3, 0, strArr4, 0, Math.min(strArr3.length, this.size));
            this.vals = strArr4;
            return attributes;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Attributes.class != obj.getClass()) {
            return false;
        }
        Attributes attributes = (Attributes) obj;
        if (this.size != attributes.size) {
            return false;
        }
        // Whole arrays are compared, so array length counts: the same entries held in arrays of
        // different lengths are unequal, and hashCode likewise covers whole arrays.
        if (!Arrays.equals(this.keys, attributes.keys)) {
            return false;
        }
        return Arrays.equals(this.vals, attributes.vals);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return (this.size * 31 + Arrays.hashCode(this.keys)) * 31 + Arrays.hashCode(this.vals);
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        // Each call starts a new cursor at slot 0.
        return new AttributeIterator(this);
    }
}
