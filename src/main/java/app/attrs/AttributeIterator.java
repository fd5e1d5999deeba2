/*
 * Walks an Attributes collection by slot index and hands out a new Attribute for each slot that
 * points back at the collection. It can also delete the last returned slot in place. next and
 * remove share the cursor i, so remove must follow a next. remove steps the cursor back, so
 * iteration continues at the entry shifted into the freed slot.
 */
package app.attrs;

import java.util.Iterator;

public final class AttributeIterator implements Iterator {
    public final Attributes attributes;
    public int i;

    public AttributeIterator(Attributes attributes) {
        this.attributes = attributes;
        this.i = 0;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.i < this.attributes.size;
    }

    @Override // java.util.Iterator
    public final Object next() {
        Attributes attributes = this.attributes;
        String[] strArr = attributes.vals;
        int i = this.i;
        String str = strArr[i];
        String str2 = attributes.keys[i];
        if (str == null) {
            str = "";
        }
        Attribute attribute = new Attribute();
        if (str2 == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
        // Keys are trimmed, and a null key or one that is blank after trimming stops iteration
        // with IllegalArgumentException. Since setValue matches the trimmed key exactly, an entry
        // whose stored key had surrounding spaces updates only itself.
        attribute.key = str2.trim();
        if (attribute.key.length() == 0) {
            throw new IllegalArgumentException("String must not be empty");
        }
        attribute.value = str;
        attribute.parent = attributes;
        this.i++;
        return attribute;
    }

    @Override // java.util.Iterator
    public final void remove() {
        int next = this.i;
        int i = next - 1;
        this.i = i;
        Attributes attributes = this.attributes;
        int size = attributes.size;
        if (i >= size) {
            throw new IllegalArgumentException("Must be false");
        }
        // Example: size 3 and cursor 2 after two next calls. remove sets i to 1, moves one entry
        // from slot 2 to slot 1, shrinks size to 2 and nulls slot 2, so the next call to next
        // returns the former third entry.
        int moved = size - i - 1;
        if (moved > 0) {
            String[] strArr = attributes.keys;
            System.arraycopy(strArr, next, strArr, i, moved);
            String[] strArr2 = attributes.vals;
            System.arraycopy(strArr2, next, strArr2, i, moved);
        }
        int last = attributes.size - 1;
        attributes.size = last;
        attributes.keys[last] = null;
        attributes.vals[last] = null;
    }
}
