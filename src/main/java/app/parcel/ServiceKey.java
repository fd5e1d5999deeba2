/*
 * Holds a name, a label and an enabled flag as final fields. Equality and hashing cover all three,
 * and toString returns the name.
 */
package app.parcel;

import java.util.Arrays;

public final class ServiceKey {
    public final String name;
    public final boolean enabled;
    public final String label;

    public ServiceKey(String name, String label, boolean enabled) {
        Checks.requireNotEmpty(name);
        this.name = name;
        Checks.requireNotEmpty(label);
        this.label = label;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceKey)) {
            return false;
        }
        ServiceKey serviceKey = (ServiceKey) obj;
        String otherName = serviceKey.name;
        return Checks.areEqual(this.name, otherName) && Checks.areEqual(this.label, serviceKey.label) && Checks.areEqual(null, null) && this.enabled == serviceKey.enabled;
    }

    @Override
    public final int hashCode() {
        // The null and the number in this array are the same for every instance, so only name,
        // label and enabled vary, which are the fields equals compares, and equal keys therefore
        // hash alike.
        return Arrays.hashCode(new Object[]{this.name, this.label, null, 4225, Boolean.valueOf(this.enabled)});
    }

    @Override
    public final String toString() {
        String result = this.name;
        if (result == null) {
            Checks.requireNonNull(null);
            throw null;
        }
        return result;
    }
}
