// Stand-in for miuix's Folme animation library (not served by any registry): a named state, the
// value of each property in it.
package miuix.animation.controller;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimState {
    public final String name;
    public final Map<Object, Double> values = new LinkedHashMap<>();

    public AnimState(String name) {
        this.name = name;
    }

    public AnimState add(Object property, double value) {
        values.put(property, value);
        return this;
    }
}
