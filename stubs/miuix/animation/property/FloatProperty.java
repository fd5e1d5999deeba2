// Stand-in for miuix's Folme animation library (not served by any registry): a named float
// property of a target.
package miuix.animation.property;

public abstract class FloatProperty<T> {
    private final String name;

    public FloatProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract float getValue(T target);

    public abstract void setValue(T target, float value);
}
