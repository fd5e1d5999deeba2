/*
 * Wraps an encoding name as a value object whose equality and hash depend only on that name.
 */
package app.core;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        // Rejecting null up front lets equals and hashCode dereference name without checks.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Encoding) {
            Encoding that = (Encoding) o;
            return (this.name.equals(that.name));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The result is 1000003 XOR the name's hash, so equal names always hash alike.
        int h = 1;
        h *= 1000003;
        h ^= name.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Encoding{"
                + "name=\"" + name + "\""
                + "}";
    }
}
