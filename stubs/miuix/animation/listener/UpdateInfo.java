// Stand-in for miuix's Folme animation library (not served by any registry): the current value of
// one animated property.
package miuix.animation.listener;

import java.util.Collection;

import miuix.animation.property.FloatProperty;

public class UpdateInfo {
    public final FloatProperty property;
    public double value;

    public UpdateInfo(FloatProperty property, double value) {
        this.property = property;
        this.value = value;
    }

    public float getFloatValue() {
        return (float) value;
    }

    public int getIntValue() {
        return (int) value;
    }

    public static UpdateInfo findByName(Collection<UpdateInfo> updates, String name) {
        for (UpdateInfo info : updates) {
            if (info.property.getName().equals(name)) {
                return info;
            }
        }
        return null;
    }

    public static UpdateInfo findBy(Collection<UpdateInfo> updates, FloatProperty property) {
        for (UpdateInfo info : updates) {
            if (info.property == property) {
                return info;
            }
        }
        return null;
    }
}
