/*
 * Holds one key/value pair as a Map.Entry that is tied to the Attributes collection it came from,
 * so setValue writes through to that collection's parallel arrays as well as to the entry.
 * Equality and hashing use key and value only, and parent plays no part, so entries from different
 * collections with equal text compare equal.
 */
package app.attrs;

import java.util.Map;

public final class Attribute implements Map.Entry, Cloneable {
    public String key;
    public Attributes parent;
    public String value;

    @Override // java.lang.Object
    public final Object clone() {
        try {
            return (Attribute) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Attribute.class != obj.getClass()) {
            return false;
        }
        Attribute attribute = (Attribute) obj;
        String str = this.key;
        if (str == null ? attribute.key != null : !str.equals(attribute.key)) {
            return false;
        }
        String str2 = this.value;
        String str3 = attribute.value;
        if (str2 != null) {
            return str2.equals(str3);
        }
        if (str3 != null) {
            return false;
        }
        return true;
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        return this.key;
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        return this.value;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        String str = this.key;
        // Key hash times 31 plus value hash, with a null counting as 0, so entries that are equal
        // under equals get equal hashes; key null and value null give 0.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.value;
        return hashCode + (str2 != null ? str2.hashCode() : 0);
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object obj) {
        String str = (String) obj;
        Attributes attributes = this.parent;
        String str2 = this.key;
        int indexOfKey = attributes.indexOfKey(str2);
        String str3 = "";
        if (indexOfKey != -1) {
            String str4 = attributes.vals[indexOfKey];
            if (str4 != null) {
                str3 = str4;
            }
        }
        int indexOfKey2 = attributes.indexOfKey(str2);
        if (indexOfKey2 != -1) {
            attributes.vals[indexOfKey2] = str;
        }
        this.value = str;
        return str3;
    }
}
