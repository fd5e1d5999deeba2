// Stand-in for miuix's Folme animation library (not served by any registry): a property of any
// object, with the step below which it counts as settled.
package miuix.animation.property;

public abstract class ValueProperty extends FloatProperty<Object> {
    public final float minVisibleChange;

    public ValueProperty(String name) {
        this(name, 0.002f);
    }

    public ValueProperty(String name, float minVisibleChange) {
        super(name);
        this.minVisibleChange = minVisibleChange;
    }
}
